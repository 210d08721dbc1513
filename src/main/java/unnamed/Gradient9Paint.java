/*
 * Paints a framed box from up to nine parts. The four border sizes are fixed once, at
 * construction, from the parts' image sizes. draw first tiles or fills the four edges and the
 * centre into the space between those borders, then draws each corner image at its own size.
 * Nothing else paints the corner squares, so where a corner image is smaller than its two borders,
 * the rest of that square stays unpainted.
 */
package unnamed;

/**
 * Nine-part paint. The corners are drawn at their own size, and the edges and the centre are
 * tiled between them. An edge or the centre without an image is filled with its color instead,
 * unless that color is transparent. Parts are given clockwise from the top-left corner.
 */
public final class Gradient9Paint extends Drawable2 {
    private final IconSource topLeft;
    private final IconSource top;
    private final IconSource topRight;
    private final IconSource right;
    private final IconSource bottomRight;
    private final IconSource bottom;
    private final IconSource bottomLeft;
    private final IconSource left;
    private final IconSource center;

    private final int topColor;
    private final int rightColor;
    private final int bottomColor;
    private final int leftColor;
    private final int centerColor;

    /**
     * Border sizes: the largest of the three parts along each side.
     */
    private final int leftWidth;
    private final int rightWidth;
    private final int topHeight;
    private final int bottomHeight;

    private Gradient9Paint(IconSource topLeft, IconSource top, int topColor, IconSource topRight,
            IconSource right, int rightColor, IconSource bottomRight, IconSource bottom, int bottomColor,
            IconSource bottomLeft, IconSource left, int leftColor, IconSource center, int centerColor) {
        this.topLeft = topLeft;
        this.top = top;
        this.topColor = topColor;
        this.topRight = topRight;
        this.right = right;
        this.rightColor = rightColor;
        this.bottomRight = bottomRight;
        this.bottom = bottom;
        this.bottomColor = bottomColor;
        this.bottomLeft = bottomLeft;
        this.left = left;
        this.leftColor = leftColor;
        this.center = center;
        this.centerColor = centerColor;

        // A missing image counts as 0, e.g. topLeft 8 wide, left 6 and no bottomLeft give
        // leftWidth 8; a side with no images at all has border 0, so the centre reaches that edge.
        this.leftWidth = Math.max(widthOf(topLeft), Math.max(widthOf(left), widthOf(bottomLeft)));
        this.rightWidth = Math.max(widthOf(topRight), Math.max(widthOf(right), widthOf(bottomRight)));
        this.topHeight = Math.max(heightOf(topLeft), Math.max(heightOf(top), heightOf(topRight)));
        this.bottomHeight = Math.max(heightOf(bottomLeft), Math.max(heightOf(bottom), heightOf(bottomRight)));
    }

    public static Drawable2 create(IconSource topLeft, IconSource top, int topColor, IconSource topRight,
            IconSource right, int rightColor, IconSource bottomRight, IconSource bottom, int bottomColor,
            IconSource bottomLeft, IconSource left, int leftColor, IconSource center, int centerColor) {
        return new Gradient9Paint(topLeft, top, topColor, topRight, right, rightColor, bottomRight, bottom,
                bottomColor, bottomLeft, left, leftColor, center, centerColor);
    }

    private static int widthOf(IconSource image) {
        return image != null ? image.getWidth() : 0;
    }

    private static int heightOf(IconSource image) {
        return image != null ? image.getHeight() : 0;
    }

    /**
     * Nothing is drawn for a zero or negative extent, which happens when the bounds are smaller
     * than two borders together; an image always wins over the color.
     */
    private static void drawPart(Canvas2 g, IconSource image, int color, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (image != null) {
            g.tileImage(image, x, y, width, height);
        } else if (!Alignment.isTransparent(color)) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }

    @Override
    public void draw(Canvas2 g, int x, int y, int width, int height) {
        // Can go negative: width 20 with borders 12 and 10 gives -2, so drawPart skips the top,
        // bottom and centre.
        int innerWidth = width - leftWidth - rightWidth;
        int innerHeight = height - topHeight - bottomHeight;

        drawPart(g, top, topColor, x + leftWidth, y, innerWidth, topHeight);
        // The right column starts rightWidth before the far side; an image narrower than that
        // strip is tiled across it.
        drawPart(g, right, rightColor, x + width - rightWidth, y + topHeight, rightWidth, innerHeight);
        drawPart(g, bottom, bottomColor, x + leftWidth, y + height - bottomHeight, innerWidth, bottomHeight);
        drawPart(g, left, leftColor, x, y + topHeight, leftWidth, innerHeight);
        drawPart(g, center, centerColor, x + leftWidth, y + topHeight, innerWidth, innerHeight);

        // Corners sit flush with their two sides.
        if (topLeft != null) {
            g.drawImage(topLeft, x, y);
        }
        if (topRight != null) {
            // Placed by its own width rather than rightWidth, so it sits flush right even when
            // narrower than the border, e.g. width 100 and a 6-wide image put it at x + 94.
            g.drawImage(topRight, x + width - topRight.getWidth(), y);
        }
        if (bottomRight != null) {
            g.drawImage(bottomRight, x + width - bottomRight.getWidth(), y + height - bottomRight.getHeight());
        }
        if (bottomLeft != null) {
            g.drawImage(bottomLeft, x, y + height - bottomLeft.getHeight());
        }
    }

    /**
     * Parts may be missing or translucent, so the paint is never reported as opaque.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }
}
