/*
 * Animates a rectangle by interpolating its left, top, width and height independently with the
 * eased fraction. Each component is clamped between its start and end values and truncated to int.
 * The listener gets the start rectangle in begin, the shared currentRect whenever any component
 * changes, and the end rectangle with completion in finish.
 */
package unnamed;

public final class RectAnimation 
	extends Animation2
{
	private Rect2 fromRect;
	private Rect2 toRect;
	private Rect2 currentRect;
	
	public RectAnimation(AnimationListener listener, int id, Rect2 fromValue, Rect2 toValue)
	{
		super(listener, id);
		// Three distinct Rect2 objects are built, so update can mutate currentRect without
		// touching the caller's rectangles.
		this.fromRect = new Rect2(fromValue);
		this.toRect = new Rect2(toValue);
		this.currentRect = new Rect2(fromValue);
	}

	@Override
	public boolean update(double fraction)
	{
	    // compute the coordinates for the starting and ending points within this time sample
	    double fromLeft = fromRect.left;
	    double fromTop = fromRect.top;
	    double toLeft = toRect.left;
	    double toTop = toRect.top;
	    // These bounds keep left and top between the two rectangles' values, whichever one is
	    // larger.
	    double minLeft = Math.min(toLeft, fromLeft);
	    double maxLeft = Math.max(toLeft, fromLeft);
	    double minTop = Math.min(toTop, fromTop);
	    double maxTop = Math.max(toTop, fromTop);
	    
	    // compute the new bounds for the rectangle and interpolate within them
	    double fromWidth = fromRect.width;
	    double fromHeight = fromRect.height;
	    double toWidth = toRect.width;
	    double toHeight = toRect.height;
	    double minWidth = Math.min(toWidth, fromWidth);
	    double maxWidth = Math.max(toWidth, fromWidth);
	    double minHeight = Math.min(toHeight, fromHeight);
	    double maxHeight = Math.max(toHeight, fromHeight);
	    int left = (int)Math.max(minLeft, Math.min(fromLeft+(toLeft-fromLeft)*fraction, maxLeft));
	    int top = (int)Math.max(minTop, Math.min(fromTop+(toTop-fromTop)*fraction, maxTop));
	    // Size moves independently of position; e.g. width 100 to 50 at fraction 0.5 gives 75, and
	    // any result stays between 50 and 100.
	    int width = (int)Math.max(minWidth, Math.min((toWidth-fromWidth)*fraction+fromWidth, maxWidth));
	    int height = (int)Math.max(minHeight, Math.min((toHeight-fromHeight)*fraction+fromHeight, maxHeight));

	    // check if the rectangle dimensions on any edge have changed
	    if (left != currentRect.left || top != currentRect.top || width != currentRect.width || height != currentRect.height)
		{
	    	currentRect.left = left;
	    	currentRect.top = top;
	    	currentRect.width = width;
	    	currentRect.height = height;
			// The same currentRect object is passed each time, and only when one of the four
			// components changed.
			try { this.listener.onAnimationValue(this, currentRect); }
			catch (Exception ignored) {}
		}
	    
	    return false; // completion is decided by the elapsed time
	}
	
	@Override
	public Object getStartValues()
	{
		return this.fromRect;
	}
	
	@Override
	public Object getEndValues()
	{
		return this.toRect;
	}
	
	@Override
	public Object getCurrentValues()
	{
		return this.currentRect;
	}
	
	@Override
	public boolean begin()
	{
		try { this.listener.onAnimationStart(this); }
		catch (Exception ignored) {}	

		try { this.listener.onAnimationValue(this, this.fromRect); }
		catch (Exception ignored) {}

		return false; // the animation keeps running
	}

	@Override
	public void finish()
	{
		// currentRect then refers to toRect, so getCurrentValues returns the end rectangle.
		try { this.currentRect = this.toRect; this.listener.onAnimationValue(this, this.currentRect); }
		catch (Exception ignored) {}		

		try { this.listener.onAnimationEnd(this, true); }
		catch (Exception ignored) {}		
	}
}
