package unnamed;

/**
 * Implements a background which fills the bounds with a color ring.
 *
 */
public final class ColorRingShape extends Drawable2 {
    /**
     * The ring's start color, an ARGB tuple.
     */
    private int startColor;

    /**
     * The ring's end color, an ARGB tuple.
     */
    private int endColor;

    /**
     * Creates a new radial gradient background.
     *
     * @param startColor the gradient's innermost color, an ARGB tuple.
     * @param endColor   the gradient's outer most color, an ARGB tuple.
     * @return the newly created shape.
     */
    public static Drawable2 create(int startColor, int endColor) {
        return new RadialGradientShape(startColor, endColor);
    }

    /**
     * Renders a color ring.
     *
     * @param g        the graphics object to render to.
     * @param x        the left edge of the ring's bounding rectangle.
     * @param y        the top edge of the ring's bounding rectangle.
     * @param width    the ring's bounding rectangle width.
     * @param height   the ring's bounding rectangle height.
     * @param color    the starting color, an ARGB tuple.
     * @param endColor the ending color, an ARGB tuple.
     */
    private void drawRing(Canvas2 g, int x, int y, int width, int height, int color, int endColor) {
        g.getPixel(2);
        // The clip keeps the rings inside the bounds, since the outer rings are as wide as the
        // diagonal and spill past the edges.
        g.clipRect(x, y, width, height);
        // The area is first filled with the end color at zero alpha. This value is also what the
        // first ring's color is compared against.
        int lastColor = Alignment.withAlpha(endColor, 0);
        g.setColor(lastColor);
        g.fillRect(x, y, width, height);

        int startR = Alignment.red(color);
        int startG = Alignment.green(color);
        int startB = Alignment.blue(color);
        int endR = Alignment.red(endColor);
        int endG = Alignment.green(endColor);
        int endB = Alignment.blue(endColor);
        // Rings start near the bounds' diagonal so they reach the corners. For a 30 by 40 area t1
        // is 50, so the first ring is 48 across and its box starts at (x-9, y-4), centred on the
        // area.
        int t1 = (int) Math.sqrt(width * width + height * height);
        int overD = MathUtil.divide(65536, t1);
        int curD = t1 - 2;
        int startX = (width - curD) / 2 + x;
        int startY = (height - curD) / 2 + y;

        // Each pass shrinks the diameter by 2 and moves the box in by 1, which keeps the rings
        // concentric. When t1 is 2 or less, no ring is drawn.
        while (curD > 0) {
            // i7 is proportional to curD, so it falls ring by ring toward the centre.
            int i7 = MathUtil.multiply(overD, curD);
            int curSize = Alignment.argb(0,
                            MathUtil.approach(startR, endR, i7),
                            MathUtil.approach(startG, endG, i7),
                            MathUtil.approach(startB, endB, i7));

            // An arc is drawn only when its color differs from the last one drawn, so a run of
            // equal colors draws a single ring.
            if (curSize != lastColor) {
                g.setColor(curSize);
                g.drawArc(startX, startY, curD, curD, 0, 360);
                lastColor = curSize;
            }

            curD -= 2;
            startX++;
            startY++;
        }

        g.flush();
    }

    /**
     * Paints the color ring background.
     *
     * @param g      the graphics object to render to.
     * @param x      the left edge of the bounds to fill.
     * @param y      the top edge of the bounds to fill.
     * @param width  the width of the bounds to fill.
     * @param height the height of the bounds to fill.
     */
    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        drawRing(g, x, y, width, height, startColor, endColor);
    }

    /**
     * Determine whether the instance's visual content is opaque.
     *
     * @return <code>true</code> since color ring backgrounds are always opaque.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }
}
