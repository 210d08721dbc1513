/*
 * Frame that wraps a single LabelView child. New bounds go straight to the child, and the frame's
 * layout size is copied from the child's measured size. setText hands its text to the child's
 * matchesPrefix, and style ids are remapped through ClassIds.resolveId with 63.
 */
package unnamed;

public final class Painter extends Frame {
    private final LabelView label;

    public Painter() {
        super(257, 6000);
        setState(0);
        this.label = new LabelView();
        addChild(this.label);
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        this.label.setLayoutRect(bounds);
    }

    @Override
    protected void onLayout(int i, int i1, int i2, int i3) {
        this.label.setBounds(0, i1, 0, i3);
        setLayoutOrigin(this.label.getLayoutLeft(), this.label.getLayoutTop());
    }

    public void setText(String text) {
        this.label.matchesPrefix(text);
    }

    @Override
    public void onStyleIdChanged(int i) {
        this.label.setStyleId(ClassIds.resolveId(i, 63));
    }
}
