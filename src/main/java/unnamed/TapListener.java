/*
 * Receives the events TapDetector reports, each with that detector as source.
 */
package unnamed;

public interface TapListener {
    void onDrag(TapDetector src, InputEvent sel);

    void onPress(TapDetector src, InputEvent sel);

    void onRelease(TapDetector src, InputEvent sel);

    void onTap(TapDetector src);
}
