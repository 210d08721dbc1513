package unnamed;

/**
 * Implements a layout which tiles a single icon.
 *
 */
public final class SingleIconLayout extends Drawable2 {
    /**
     * The layout icon.
     */
    private final IconSource icon;

    /**
     * Creates a new icon layout.
     *
     * @param icon the icon to tile.
     */
    private SingleIconLayout(IconSource icon) {
        this.icon = icon;
    }

    /**
     * Creates a new icon layout.
     *
     * @param icon the icon to tile.
     * @return the newly created layout, or null for no icon.
     */
    public static Drawable2 create(IconSource icon) {
        // A null icon yields no background. Instances are made only here, so icon is never null in
        // draw or isOpaque.
        return icon != null ? new SingleIconLayout(icon) : null;
    }

    /**
     * Tiles the icon over the indicated bounds.
     *
     * @param g      the graphics object to render to.
     * @param x      the left edge of the bounds to fill.
     * @param y      the top edge of the bounds to fill.
     * @param width  the width of the bounds to fill.
     * @param height the height of the bounds to fill.
     */
    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        g.tileImage(icon, x, y, width, height);
    }

    /**
     * Determine whether the instance's visual content is opaque.
     *
     * @return <code>true</code> only if the icon is opaque.
     */
    @Override
    public boolean isOpaque() {
        return icon.isOpaque();
    }
}
