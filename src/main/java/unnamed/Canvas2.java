package unnamed;

/**
 * Abstract drawing surface. The final and convenience overloads only forward to the abstract
 * primitives.
 */
public abstract class Canvas2 {

	public final int getHeightHint() {
		// The height hint is pixel metric 3.
		return getPixel(3);
	}

	/**
	 * Returns the amount of specified pixel metric for this platform.
	 */
	public abstract int getPixel(int metric);

	public abstract void clipRect(int x, int y, int width, int height);

	public final void clipRect(Rect2 b) {
		// The Bounds fields left, top, width and height map straight onto x, y, width and height.
		clipRect(b.left, b.top, b.width, b.height);
	}

	public abstract void drawArc(int x, int y, int width, int height, int degStart, int degEnd);

	/**
	 * Draws a line from (x, y) to (x<sub>2</sub>, y<sub>2</sub>).
	 */
	public abstract void drawLine(int x1, int y1, int x2, int y2);

	/**
	 * Draws the whole image at the specified location, using draw flags 17.
	 */
	public void drawImage(IconSource image, int x, int y) {
		drawImageFrame(image, x, y, image.getWidth(), image.getHeight(), 17);
	}

	/**
	 * Draws an image at the specified location and size, using the specified
	 * draw flags.
	 */
	public void drawImageFrame(IconSource image, int x, int y, int width, int height, int flags) {
		// Uses alpha 0, mode 0 and quality 0xFF.
		drawImageAligned(image, x, y, width, height, flags, 0, 0, 0xFF);
	}

	/**
	 * Draws an image at the specified location and size, using the specified
	 * draw flags, alpha, mode and quality.
	 */
	public abstract void drawImageAligned(IconSource image, int x, int y, int width, int height, int flags, int alpha,
			int mode, int quality);

	public abstract void drawImageRegion(IconSource image, int sx, int sy, int sw, int sh, int x, int y);

	public final void drawMaskRect(Rect2 b) {
		// Uses mask mode 0.
		drawMaskRect(b.left, b.top, b.width, b.height, 0);
	}

	public abstract void drawMaskRect(int x, int y, int width, int height, int mode);

	public final void drawMaskRect(Rect2 b, int mode) {
		drawMaskRect(b.left, b.top, b.width, b.height, mode);
	}

	public abstract void drawRoundRect(int x, int y, int width, int height, int arc, int arcw);

	public abstract void drawText(String text, int x, int y, int flags);

	public abstract void drawTextAligned(String text, int x, int y, int width, int height, int flags);

	/**
	 * Fills the rectangle given by the bounds.
	 */
	public final void fillRect(Rect2 b) {
		fillRect(b.left, b.top, b.width, b.height);
	}

	/**
	 * Fills a rectangle, starting at (x, y) with the given width and height.
	 */
	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void tileImage(IconSource image, int x, int y, int width, int height);

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void restoreTo(int alpha);

	public abstract void setColor(int color);

	public abstract void setFont(Font font);

	public abstract void flush();

	public abstract void setPixel(int p1, int p2);

	public abstract void strokeRect(int x, int y, int width, int height);
}
