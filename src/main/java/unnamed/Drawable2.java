package unnamed;

/**
 * Defines a drawable that paints itself into a given rectangle of a canvas.
 */
public abstract class Drawable2
{
	// draws the drawable over the given area grown by its insets (metrics 8: left, 2: right, 1: top, 4: bottom)
	public static void drawBordered(Drawable2 drawable, Canvas2 g, int left, int top, int width, int height)
	{
		int insetLeft = drawable.getMetric(8);
		int insetRight = drawable.getMetric(2);
		int insetTop = drawable.getMetric(1);
		int insetBottom = drawable.getMetric(4);
		// Example: insets left 2, right 3, top 1, bottom 4 with area (10,10,50,20) draw at
		// (8,9,55,25).
		drawable.draw(g, left - insetLeft, top - insetTop, insetLeft + width + insetRight, insetTop + height + insetBottom);
	}

	/**
	 * Returns a metric associated with the drawable.
	 * @return the value of the metric requested
	 */
	public int getMetric(int metric)
	{
		// No insets unless a subclass has them.
		return 0;
	}

	public abstract void draw(Canvas2 g, int left, int top, int width, int height);

	public final void draw(Canvas2 g, Rect2 b)
	{
		draw(g, b.left, b.top, b.width, b.height);
	}

	public abstract boolean isOpaque();

	/**
	 * Returns the natural width, or 0 when the drawable stretches to any size.
	 */
	public int getWidth()
	{
		return 0;
	}

	/**
	 * Returns the natural height, or 0 when the drawable stretches to any size.
	 */
	public int getHeight()
	{
		return 0;
	}
}
