/*
 * Receives a Slider and its current value through two callbacks, onValueMoving and onValueChanged.
 */
package unnamed;

public interface SliderListener {
    void onValueMoving(Slider slider, float value);

    void onValueChanged(Slider slider, float value);
}
