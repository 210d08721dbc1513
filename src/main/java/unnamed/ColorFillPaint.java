package unnamed;

/**
 * Draws one image at its own size inside the bounds, placed by an anchor: 16 top, 32 bottom, 1
 * left, 2 right, centred on an axis otherwise (51 centres both ways).
 */
public final class ColorFillPaint extends Drawable2 {
    private final IconSource image;

    private final int anchor;

    private ColorFillPaint(IconSource image, int anchor) {
        this.image = image;
        this.anchor = anchor;
    }

    /**
     * Returns null for no image.
     */
    public static Drawable2 create(IconSource image, int anchor) {
        return image != null ? new ColorFillPaint(image, anchor) : null;
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        // Scale type 0 keeps the image size; quality 0, full alpha.
        g.drawImageAligned(image, x, y, width, height, 0, anchor, 0, 255);
    }

    /**
     * The image need not cover the bounds, so the paint is never reported as opaque.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }
}
