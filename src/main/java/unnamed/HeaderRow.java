/*
 * CoverFlow variant that lays out content through distributeCross using the left label's child
 * index, and reports extra width from both side labels.
 */
package unnamed;

public final class HeaderRow extends CoverFlow {
    public HeaderRow() {
    }

    @Override
    protected final void layoutContent(Rect2 b) {
        int paddingTop = 48;
        int paddingLeft = 2;
        int index = indexOfChild(this.leftLabel);
        distributeCross(b, paddingTop, index, paddingLeft);
    }

    @Override
    protected final int getExtraWidth(int headerHeight) {
        // Each visible label is measured against headerHeight and its getLayoutTop value added;
        // with both hidden the result is 0.
        boolean visible = !this.leftLabel.isHidden();
        int n = 0;
        if (visible) {
            this.leftLabel.setBounds(0, headerHeight, 0, Integer.MAX_VALUE);
            n = 0 + this.leftLabel.getLayoutTop();
        }
        boolean hidden2 = this.rightLabel.isHidden();
        if (!hidden2) {
            this.rightLabel.setBounds(0, headerHeight, 0, Integer.MAX_VALUE);
            int labelWidth = this.rightLabel.getLayoutTop();
            n += labelWidth;
        }
        return n;
    }
}
