package unnamed;

/**
 * Draws a base paint and then a layer over it.
 */
public final class ComposedPaint extends Drawable2 {
    private final Drawable2 base;

    private final Drawable2 layer;

    private ComposedPaint(Drawable2 base, Drawable2 layer) {
        this.base = base;
        this.layer = layer;
    }

    /**
     * When either part is null the other is returned as it is.
     */
    public static Drawable2 create(Drawable2 base, Drawable2 layer) {
        if (base == null) {
            return layer;
        }
        if (layer == null) {
            return base;
        }
        return new ComposedPaint(base, layer);
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        base.draw(g, x, y, width, height);
        layer.draw(g, x, y, width, height);
    }

    @Override
    public boolean isOpaque() {
        return base.isOpaque() || layer.isOpaque();
    }

    @Override
    public int getWidth() {
        return Math.max(base.getWidth(), layer.getWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(base.getHeight(), layer.getHeight());
    }
}
