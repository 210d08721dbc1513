/*
 * Receives ClipStrip notices when a selection settles or a bar's title changes.
 */
package unnamed;

public interface StripListener {
    void onItemSelectedChanged(ClipStrip clipStrip, boolean selected);

    void onItemsChanged(ClipStrip clipStrip);
}
