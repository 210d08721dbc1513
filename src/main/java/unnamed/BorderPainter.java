/*
 * Paints only the border of a box, with per-edge style, width, color and corner radius. The
 * constructor clamps the four-entry arrays once and sets flag bits for properties that all edges
 * share. draw uses those bits to choose one of three fills: rounded corners built from quarter
 * discs, one color in four bands, or a band per edge in its own color.
 */
package unnamed;

public final class BorderPainter extends InsetDrawable
{
    private byte topStyle;
    private byte rightStyle;
    private byte bottomStyle;
    private byte leftStyle;
    private int topColor;
    private int rightColor;
    private int bottomColor;
    private int leftColor;
    /**
     * Bits set by the constructor: 0x1 all widths equal, 0x2 all colors equal, 0x8 some radius
     * above zero, 0x4 all radii equal and above zero.
     */
    private byte flags;
    private short topRadius;
    private short rightRadius;
    private short bottomRadius;
    private short leftRadius;

    private BorderPainter(final int[] styles, final int[] borderWidths, final int[] borderRadii, final int[] borderColors) {
        this.topStyle = (byte)styles[0];
        this.rightStyle = (byte)styles[1];
        this.bottomStyle = (byte)styles[2];
        this.leftStyle = (byte)styles[3];
        // Negative widths clamp to 0. Index 0 goes to leftInset, which draw uses as the top band
        // height; index 2 goes to topInset, the bottom band height; index 3 goes to bottomInset,
        // the left band width.
        this.leftInset = (short)Math.max(borderWidths[0], 0);
        this.rightInset = (short)Math.max(borderWidths[1], 0);
        this.topInset = (short)Math.max(borderWidths[2], 0);
        this.bottomInset = (short)Math.max(borderWidths[3], 0);
        // A style of 0 removes an edge by zeroing its width, and this happens before the
        // equal-width test so a removed edge counts as width 0.
        if (this.topStyle == 0) {
            this.leftInset = 0;
        }
        if (this.rightStyle == 0) {
            this.rightInset = 0;
        }
        if (this.bottomStyle == 0) {
            this.topInset = 0;
        }
        if (this.leftStyle == 0) {
            this.bottomInset = 0;
        }
        if (this.leftInset == this.rightInset && this.leftInset == this.topInset && this.leftInset == this.bottomInset) {
            BorderPainter bp = this;
            bp.flags |= 0x1;
        }
        // A null radii array leaves every radius at 0 and bits 0x8 and 0x4 clear.
        if (borderRadii != null) {
            this.topRadius = (short)Math.max(borderRadii[0], 0);
            this.rightRadius = (short)Math.max(borderRadii[1], 0);
            this.bottomRadius = (short)Math.max(borderRadii[2], 0);
            this.leftRadius = (short)Math.max(borderRadii[3], 0);
            if (this.topRadius > 0 || this.rightRadius > 0 || this.bottomRadius > 0 || this.leftRadius > 0) {
                BorderPainter bp2 = this;
                bp2.flags |= 0x8;
                if (this.topRadius == this.rightRadius && this.topRadius == this.bottomRadius && this.topRadius == this.leftRadius) {
                    BorderPainter bp3 = this;
                    bp3.flags |= 0x4;
                }
            }
        }
        this.topColor = borderColors[0];
        this.rightColor = borderColors[1];
        this.bottomColor = borderColors[2];
        this.leftColor = borderColors[3];
        if (this.topColor == this.rightColor && this.topColor == this.bottomColor && this.topColor == this.leftColor) {
            final BorderPainter bp4 = this;
            bp4.flags |= 0x2;
        }
    }
    
    public static BorderPainter create(final int[] styles, final int[] borderWidths, final int[] borderRadii, final int[] borderColors) {
        return new BorderPainter(styles, borderWidths, borderRadii, borderColors);
    }
    
    @Override
    public void draw(final Canvas2 gr, final int x, final int y, final int w, final int h) {
        // uniform widths, uniform colors and rounded corners
        if ((this.flags & 0xb) == 0xb) {
            // This path reads topRadius for all corners. If the radius exceeds a width above 1,
            // nothing here returns, and the uniform fill below draws square corners.
            final int borderWidth = this.leftInset;
            final int radius = this.topRadius;
            if (borderWidth == 0 || Alignment.isTransparent(this.topColor)) {
                return;
            }
            if (borderWidth == 1) {
                gr.setColor(this.topColor);
                gr.drawRoundRect(x, y, w - 1, h - 1, radius, radius);
                return;
            }
            // Corners become solid quarter discs of radius borderWidth joined by straight bands.
            // Example: w = 100, h = 40 and width 4 give arcw 92 and arch 32, so the top band runs
            // from x+4 for 92 pixels and the side bands run from y+4 for 32 rows.
            if (radius <= borderWidth) {
                final int diam = 2 * borderWidth;
                final int arcw = w - diam;
                final int arch = h - diam;
                final int rlx = x + w - borderWidth;
                final int rby = y + h - borderWidth;
                gr.setColor(this.topColor);
                fillQuarter(gr, x + borderWidth, y + borderWidth, borderWidth, true, true);
                fillQuarter(gr, rlx, y + borderWidth, borderWidth, false, true);
                fillQuarter(gr, rlx, rby, borderWidth, false, false);
                fillQuarter(gr, x + borderWidth, rby, borderWidth, true, false);
                // arcw or arch is zero or negative when the box is at most two widths across, and
                // then only the corners are painted.
                if (arcw > 0) {
                    gr.fillRect(x + borderWidth, y, arcw, borderWidth);
                    gr.fillRect(x + borderWidth, rby, arcw, borderWidth);
                }
                if (arch > 0) {
                    gr.fillRect(x, y + borderWidth, borderWidth, arch);
                    gr.fillRect(rlx, y + borderWidth, borderWidth, arch);
                }
                return;
            }
        }
        // uniform widths and uniform colors
        if ((this.flags & 3) == 3) {
            final int borderWidth = this.leftInset;
            final int rgb = this.topColor;
            if (borderWidth == 0 || Alignment.isTransparent(rgb)) {
                return;
            }
            gr.setColor(rgb);
            gr.fillRect(x, y, w, borderWidth);
            gr.fillRect(x + w - borderWidth, y, borderWidth, h);
            gr.fillRect(x, y + h - borderWidth, w, borderWidth);
            gr.fillRect(x, y, borderWidth, h);
        }
        else {
            // Top and bottom bands span the full width and cover the corners; side bands run
            // between them for h - leftInset - topInset rows. A zero width or a transparent color
            // skips that band.
            if (this.leftInset > 0 && !Alignment.isTransparent(this.topColor)) {
                gr.setColor(this.topColor);
                gr.fillRect(x, y, w, this.leftInset);
            }
            if (this.rightInset > 0 && !Alignment.isTransparent(this.rightColor)) {
                gr.setColor(this.rightColor);
                gr.fillRect(x + w - this.rightInset, y + this.leftInset, this.rightInset, h - this.leftInset - this.topInset);
            }
            if (this.topInset > 0 && !Alignment.isTransparent(this.bottomColor)) {
                gr.setColor(this.bottomColor);
                gr.fillRect(x, y + h - this.topInset, w, this.topInset);
            }
            if (this.bottomInset > 0 && !Alignment.isTransparent(this.leftColor)) {
                gr.setColor(this.leftColor);
                gr.fillRect(x, y + this.leftInset, this.bottomInset, h - this.leftInset - this.topInset);
            }
        }
    }
    
    /**
     * Fills a quarter disc of radius r centred on (cx, cy) one row at a time. Row i, taken at
     * height i + 0.5, is round(sqrt(r*r - (i+0.5)^2)) long; it extends left of cx when left is
     * set, and rows step up from cy - 1 when top is set and down from cy otherwise. Example r = 4:
     * rows of 4, 4, 3 and 2 pixels.
     */
    private static void fillQuarter(final Canvas2 gr, final int cx, final int cy, final int r, final boolean left, final boolean top) {
        for (int i = 0; i < r; i++) {
            final double dy = i + 0.5;
            final int dx = (int)Math.round(Math.sqrt((double)r * r - dy * dy));
            gr.fillRect(left ? cx - dx : cx, top ? cy - 1 - i : cy + i, dx, 1);
        }
    }

    /**
     * Not opaque because draw never paints the interior.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }
}
