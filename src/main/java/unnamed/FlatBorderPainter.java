/*
 * Paints a border in which each edge is split into an outer band along the box edge and an inner
 * band toward the interior, each with its own color; the interior is never filled. The constructor
 * clamps the widths and drops edges whose style is 0. draw paints the top and bottom bands across
 * the full width and the side bands between them.
 */
package unnamed;

public final class FlatBorderPainter extends InsetDrawable
{
    private int topInnerColor;
    private int rightInnerColor;
    private int bottomInnerColor;
    private int leftInnerColor;
    private int topOuterColor;
    private int rightOuterColor;
    private int bottomOuterColor;
    private int leftOuterColor;

    /**
     * Arrays are read at indices 0 to 3. borderWidths index 0 feeds leftInset, which draw uses as
     * the top height; index 2 feeds topInset, the bottom height; index 3 feeds bottomInset, the
     * left width. A style of 0 zeroes the matching width.
     */
    private FlatBorderPainter(final int[] styles, final int[] borderWidths, final int[] borderRadii, final int[] innerColors, final int[] outerColors) {
        this.leftInset = (short)Math.max(borderWidths[0], 0);
        this.rightInset = (short)Math.max(borderWidths[1], 0);
        this.topInset = (short)Math.max(borderWidths[2], 0);
        this.bottomInset = (short)Math.max(borderWidths[3], 0);
        if (styles[0] == 0) {
            this.leftInset = 0;
        }
        if (styles[1] == 0) {
            this.rightInset = 0;
        }
        if (styles[2] == 0) {
            this.topInset = 0;
        }
        if (styles[3] == 0) {
            this.bottomInset = 0;
        }
        this.topInnerColor = innerColors[0];
        this.rightInnerColor = innerColors[1];
        this.bottomInnerColor = innerColors[2];
        this.leftInnerColor = innerColors[3];
        this.topOuterColor = outerColors[0];
        this.rightOuterColor = outerColors[1];
        this.bottomOuterColor = outerColors[2];
        this.leftOuterColor = outerColors[3];
    }
    
    public static FlatBorderPainter create(final int[] styles, final int[] borderWidths, final int[] borderRadii, final int[] innerColors, final int[] outerColors) {
        return new FlatBorderPainter(styles, borderWidths, borderRadii, innerColors, outerColors);
    }
    
    @Override
    public void draw(final Canvas2 gr, final int x, final int y, final int w, final int h) {
        if (this.leftInset > 0) {
            // Odd widths give the extra pixel to the outer band. A width of 5 splits into inner 2
            // and outer 3, so the outer color covers y to y+3 and the inner color covers y+3 to
            // y+5.
            final int inner = this.leftInset / 2;
            final int outer = this.leftInset - inner;
            if (!Alignment.isTransparent(this.topOuterColor)) {
                gr.setColor(this.topOuterColor);
                gr.fillRect(x, y, w, outer);
            }
            if (!Alignment.isTransparent(this.topInnerColor)) {
                gr.setColor(this.topInnerColor);
                gr.fillRect(x, y + outer, w, inner);
            }
        }
        if (this.rightInset > 0) {
            final int inner = this.rightInset / 2;
            final int outer = this.rightInset - inner;
            if (!Alignment.isTransparent(this.rightOuterColor)) {
                gr.setColor(this.rightOuterColor);
                // On the right the inner band starts at x + w - rightInset and the outer band
                // follows it, ending at the box edge; both span only between the top and bottom
                // bands.
                gr.fillRect(x + w - this.rightInset + inner, y + this.leftInset, outer, h - this.leftInset - this.topInset);
            }
            if (!Alignment.isTransparent(this.rightInnerColor)) {
                gr.setColor(this.rightInnerColor);
                gr.fillRect(x + w - this.rightInset, y + this.leftInset, inner, h - this.leftInset - this.topInset);
            }
        }
        if (this.topInset > 0) {
            final int inner = this.topInset / 2;
            final int outer = this.topInset - inner;
            if (!Alignment.isTransparent(this.bottomOuterColor)) {
                gr.setColor(this.bottomOuterColor);
                // The bottom inner band starts at y + h - topInset, and the outer band sits below
                // it, flush with the bottom edge.
                gr.fillRect(x, y + h - this.topInset + inner, w, outer);
            }
            if (!Alignment.isTransparent(this.bottomInnerColor)) {
                gr.setColor(this.bottomInnerColor);
                gr.fillRect(x, y + h - this.topInset, w, inner);
            }
        }
        if (this.bottomInset > 0) {
            final int inner = this.bottomInset / 2;
            final int outer = this.bottomInset - inner;
            if (!Alignment.isTransparent(this.leftOuterColor)) {
                gr.setColor(this.leftOuterColor);
                // The left outer band is flush with x, and the inner band starts at x + outer.
                gr.fillRect(x, y + this.leftInset, outer, h - this.leftInset - this.topInset);
            }
            if (!Alignment.isTransparent(this.leftInnerColor)) {
                gr.setColor(this.leftInnerColor);
                gr.fillRect(x + outer, y + this.leftInset, inner, h - this.leftInset - this.topInset);
            }
        }
    }
    
    /**
     * Not opaque, since only the border bands are painted.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }
}
