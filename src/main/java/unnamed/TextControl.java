/*
 * An ItemView of kind 1 that holds a label and passes it to registerAction, with its listener and
 * itself, when the pointer is reported as no longer over it or a long press occurs.
 */
package unnamed;

final class TextControl extends ItemView {
    private String label;

    public TextControl() {
        super(1);
    }

    @Override
    protected void onPointerChanged(InputEvent e, Point p, boolean over) {
        super.onPointerChanged(e, p, over);
        if (!over) {
            registerAction(label, getListener(), this);
        }

    }

    @Override
    protected void onPointerHeld(InputEvent e, Point cur, boolean down, boolean longPress) {
        super.onPointerHeld(e, cur, down, longPress);
        if (longPress) {
            registerAction(label, getListener(), this);
        }

    }

    public void setLabel(String label) {
        this.label = label;
    }
}
