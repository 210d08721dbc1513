/*
 * Three callbacks that each receive the DragSlidePanel involved; the change callback also gets a
 * boolean state.
 */
package unnamed;

public interface ItemListener2 {
    void onItemAdded(DragSlidePanel panel);

    void onItemChanged(DragSlidePanel panel, boolean state);

    void onItemRemoved(DragSlidePanel panel);
}
