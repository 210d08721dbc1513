package unnamed;

/**
 * Fills the bounds with one color.
 */
public final class SolidPaint extends Drawable2 {
    /**
     * The fill color, an ARGB tuple.
     */
    private final int color;

    private SolidPaint(int color) {
        this.color = color;
    }

    public static Drawable2 create(int color) {
        return new SolidPaint(color);
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    @Override
    public boolean isOpaque() {
        return Alignment.isOpaque(color);
    }
}
