package unnamed;

/**
 * Implements a triple icon layout: a start icon, a center icon and a tiled
 * end icon (or a fill color) placed between them.
 *
 */
public final class TripleIconLayout extends Drawable2 {
    /**
     * The layout's orientation: 0 for horizontal, 1 for vertical, otherwise
     * determined by the bounds' aspect.
     */
    private final byte gravityX;

    /**
     * The layout's alignment gravity.
     */
    private final byte gravityY;

    /**
     * The layout's optional empty space color, an ARGB tuple.
     */
    private final int flags;

    /**
     * The layout's start position icon.
     */
    private final IconSource startIcon;

    /**
     * The layout's center position icon.
     */
    private final IconSource centerIcon;

    /**
     * The layout's end position icon, tiled over the remaining space.
     */
    private final IconSource endIcon;

    /**
     * The maximum icon width.
     */
    private final short maxWidth;

    /**
     * The maximum icon height.
     */
    private final short maxHeight;

    /**
     * Creates a new triple-icon layout.
     *
     * @param iconTop   the start icon.
     * @param iconLeft  the end icon, tiled over the space between the other two.
     * @param emptyArea an optional empty space color, an ARGB tuple; used
     *                  when there is no end icon and the color is not transparent.
     * @param iconRight the center icon.
     * @param direction the layout's orientation.
     * @param edge      the layout's alignment gravity.
     */
    private TripleIconLayout(IconSource iconTop, IconSource iconLeft, int emptyArea,
            IconSource iconRight, int direction, int edge) {
        this.gravityX = (byte) direction;
        this.gravityY = (byte) edge;
        this.flags = emptyArea;
        int maxWidth = 0;
        int maxHeight = 0;

        // Any icon may be null. The maximums cover only the icons present and stay 0 when there
        // are none.
        this.startIcon = iconTop;
        if (iconTop != null) {
            maxWidth = Math.max(maxWidth, iconTop.getWidth());
            maxHeight = Math.max(maxHeight, iconTop.getHeight());
        }
        this.centerIcon = iconRight;
        if (iconRight != null) {
            maxWidth = Math.max(maxWidth, iconRight.getWidth());
            maxHeight = Math.max(maxHeight, iconRight.getHeight());
        }
        this.endIcon = iconLeft;
        if (iconLeft != null) {
            maxWidth = Math.max(maxWidth, iconLeft.getWidth());
            maxHeight = Math.max(maxHeight, iconLeft.getHeight());
        }

        // Sizes are stored as short, so dimensions above 32767 wrap.
        this.maxWidth = (short) maxWidth;
        this.maxHeight = (short) maxHeight;
    }

    /**
     * Creates a new triple-icon layout.
     *
     * @param iconTop   the start icon.
     * @param iconLeft  the end icon, tiled over the space between the other two.
     * @param emptyArea an optional empty space color, an ARGB tuple; used
     *                  when there is no end icon and the color is not transparent.
     * @param iconRight the center icon.
     * @param direction the layout's orientation.
     * @param edge      the layout's alignment gravity.
     * @return the newly created layout.
     */
    public static Drawable2 create(IconSource iconTop, IconSource iconLeft,
            int emptyArea, IconSource iconRight, int direction, int edge) {
        return new TripleIconLayout(iconTop, iconLeft, emptyArea, iconRight, direction,
                edge);
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        // Determine the placement orientation.
        boolean horizontal;
        switch (gravityX) {
        case 0:
            horizontal = true;
            break;

        case 1:
            horizontal = false;
            break;

        default:
            // Any other gravityX picks the orientation on each draw from the bounds: wider than
            // tall, or square, means horizontal.
            horizontal = width >= height;
        }

        // Get the image sizes.
        int startWidth = 0;
        int startHeight = 0;
        if (startIcon != null) {
            startWidth = startIcon.getWidth();
            startHeight = startIcon.getHeight();
        }

        int centerWidth = 0;
        int centerHeight = 0;
        final IconSource combined = centerIcon;
        if (combined != null) {
            centerWidth = combined.getWidth();
            centerHeight = combined.getHeight();
        }

        int endWidth = 0;
        int endHeight = 0;
        if (endIcon != null) {
            endWidth = endIcon.getWidth();
            endHeight = endIcon.getHeight();
        }

        // Calculate the actual placement grid.
        int result = 0;
        int availWidth;
        int availHeight;

        int firstX, firstY, secondX, secondY, thirdX, thirdY;
        if (horizontal) {
            firstX = x;
            thirdX = x + startWidth;
            // The center icon sits at the far edge, but never left of x when it is wider than the
            // bounds.
            secondX = x + Math.max(width - centerWidth, 0);

            // Top (16), bottom (32) or centered.
            switch (GravityUtil.highNibble(gravityY)) {
            case 16:
                firstY = y;
                secondY = y;
                thirdY = y;
                break;

            case 32:
                // Bottom alignment uses the tallest icon, so all icons share one top edge.
                thirdY = y + Math.max(height - maxHeight, 0);
                secondY = thirdY;
                firstY = thirdY;
                break;

            default:
                firstY = y + (height - startHeight) / 2;
                thirdY = y + (height - endHeight) / 2;
                secondY = y + (height - centerHeight) / 2;
            }

            // The end icon is tiled across the gap between the start and center icons. For width
            // 100, start 20 and center 30, the tile area is 50 wide and starts at x+20.
            availHeight = endHeight;
            availWidth = Math.max(width - startWidth - centerWidth, 0);

            // Handle potential overlap.
            if (x + startWidth > secondX) {
                result = 1;
            }
        } else {
            thirdY = y + startHeight;
            secondY = y + Math.max(height - centerHeight, 0);

            // Left (1), right (2) or centered.
            switch (GravityUtil.lowNibble(gravityY)) {
            case 1:
                firstX = x;
                secondX = x;
                thirdX = x;
                break;

            case 2:
                // Right alignment uses the widest icon, so all icons share one left edge.
                thirdX = x + Math.max(width - maxWidth, 0);
                secondX = thirdX;
                firstX = thirdX;
                break;

            default:
                firstX = x + (width - startWidth) / 2;
                thirdX = x + (width - endWidth) / 2;
                secondX = x + (width - centerWidth) / 2;
            }

            availWidth = endWidth;
            availHeight = Math.max(height - startHeight - centerHeight, 0);

            // Handle potential overlap.
            if (y + startHeight > secondY) {
                result = 1;
            }
            // A vertical layout always places the start icon at the top edge.
            firstY = y;
        }

        // Render the actual layout.
        if (startIcon != null) {
            // Clip the start icon where it overlaps the center icon.
            if (result != 0) {
                // Only the part of the start icon before the center icon is drawn. In the width 40
                // example, it is cropped to 10 pixels.
                int rightW = startWidth;
                int rightH = startHeight;
                if (horizontal) {
                    rightW = secondX - firstX;
                } else {
                    rightH = secondY - firstY;
                }
                g.drawImageRegion(startIcon, firstX, firstY, 0, 0, rightW,
                        rightH);
            } else {
                g.drawImage(startIcon, firstX, firstY);
            }
        }
        if (centerIcon != null) {
            g.drawImage(centerIcon, secondX, secondY);
        }
        if (endIcon != null) {
            g.tileImage(endIcon, thirdX, thirdY, availWidth, availHeight);
        } else if (!Alignment.isTransparent(flags)) {
            int fillX;
            int fillY;
            int fillWidth;
            int fillHeight;
            if (horizontal) {
                fillHeight = Math.max(startHeight, centerHeight);
                fillY = Math.min(firstY, secondY);
                fillX = firstX + startWidth;
                fillWidth = secondX - (firstX + startWidth);
            } else {
                fillHeight = secondY - (firstY + startHeight);
                fillY = firstY + startHeight;
                fillX = Math.min(firstX, secondX);
                fillWidth = Math.max(startWidth, centerWidth);
            }
            g.setColor(flags);
            g.fillRect(fillX, fillY, fillWidth, fillHeight);
        }
    }

    /**
     * {@inheritDoc}The layout is never reported as opaque.
     *
     * @return <code>false</code>.
     * @see Background#isOpaque()
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * {@inheritDoc}The width is the maximum icon width, or zero for a
     * horizontal layout.
     *
     * @see Background#getWidth()
     */
    @Override
    public int getWidth() {
        // A horizontal layout reports no fixed width and a vertical one no fixed height, because
        // they stretch along that axis. Other orientations report both maximums.
        return gravityX == 0 ? 0 : maxWidth;
    }

    /**
     * {@inheritDoc}The height is the maximum icon height, or zero for a
     * vertical layout.
     *
     * @see Background#getHeight()
     */
    @Override
    public int getHeight() {
        return gravityX == 1 ? 0 : maxHeight;
    }

}
