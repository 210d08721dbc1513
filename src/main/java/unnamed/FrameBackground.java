/*
 * Paints a frame drawable as four border strips around the content rectangle, with strip sizes
 * taken from an Insets object that setPadding updates in place.
 */
package unnamed;

public final class FrameBackground extends Container {

    private Drawable2 frameBackground;

    private final Insets frameInsets;

    public FrameBackground() {
        this.frameInsets = new Insets();
    }

    public void setFrameBackground(final Drawable2 frameBackground) {
        this.frameBackground = frameBackground;
    }

    // Draws the four border strips: top, left, right, bottom.
    @Override
    protected void onDrawContent(final Canvas2 graphics, final Rect2 clip) {
        final Drawable2 frameBackground = this.frameBackground;
        if (frameBackground != null) {
            final Rect2 bounds = this.getContentRect();
            final Insets insets = this.frameInsets;
            // Top strip height is insets.left, left strip width insets.bottom, right strip width
            // insets.top and bottom strip height insets.right; side strips start below the top
            // strip and lose insets.getHorizontal() from the height.
            frameBackground.draw(graphics, bounds.left, bounds.top, bounds.width, insets.left);
            final int left = bounds.left;
            final int top = bounds.top;
            frameBackground.draw(graphics, left, insets.left + top, insets.bottom, bounds.getHeight() - insets.getHorizontal());
            final int right = bounds.getRight() - insets.top;
            final int top2 = bounds.top;
            frameBackground.draw(graphics, right, insets.left + top2, insets.top, bounds.getHeight() - insets.getHorizontal());
            frameBackground.draw(graphics, bounds.left, bounds.getBottom() - insets.right, bounds.width, insets.right);
        }
    }

    public void setPadding(final Insets insets) {
        this.frameInsets.copyFrom(insets);
    }
}
