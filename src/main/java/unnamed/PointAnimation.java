/*
 * Animates a point from one position to another. Each axis is interpolated with the eased
 * fraction, clamped between its start and end coordinates and truncated to int. The listener gets
 * the start point in begin, the shared currentPoint object whenever either coordinate changes, and
 * the end point plus completion in finish.
 */
package unnamed;

public final class PointAnimation
	extends Animation2
{
	private Point fromPoint;
	private Point toPoint;
	private Point currentPoint;
	
	public PointAnimation(AnimationListener listener, int id, Point fromValue, Point toValue)
	{
		super(listener, id);
		// Each field holds its own Point built from the arguments, so mutating currentPoint leaves
		// the caller's objects untouched.
		this.fromPoint = new Point(fromValue);
		this.toPoint = new Point(toValue);
		this.currentPoint = new Point(fromValue);
	}
	
	@Override
	public boolean update(double fraction)
	{
	    // compute the coordinates for the starting and ending points within this time sample
		double fromX = fromPoint.x;
		double fromY = fromPoint.y;
		double toX = toPoint.x;
		double toY = toPoint.y;
		double minX = Math.min(fromX, toX);
		double maxX = Math.max(fromX, toX);
		double minY = Math.min(fromY, toY);
		double maxY = Math.max(fromY, toY);
		// e.g. from (0,0) to (10,-10) at fraction 0.55 gives (5.5,-5.5), stored as (5,-5).
		int x = (int)Math.max(minX, Math.min(fromX+(toX-fromX)*fraction, maxX));
		int y = (int)Math.max(minY, Math.min(fromY+(toY-fromY)*fraction, maxY));
		
		// set the current point and notify the listener
		if (x != currentPoint.x || y != currentPoint.y)
		{
			currentPoint.x = x;
			currentPoint.y = y;
			// The same currentPoint object is passed on every call, so a listener holding it sees
			// later changes.
			try { this.listener.onAnimationValue(this, currentPoint); }
			catch (Exception ignored) {}
		}
		
		return false; // completion is decided by the elapsed time
	}
	
	@Override
	public Object getStartValues()
	{
		return this.fromPoint;
	}
	
	@Override
	public Object getEndValues()
	{
		return this.toPoint;
	}
	
	@Override
	public Object getCurrentValues()
	{
		return this.currentPoint;
	}
	
	@Override
	public boolean begin()
	{
		try { this.listener.onAnimationStart(this); }
		catch (Exception ignored) {}
		
		try { this.listener.onAnimationValue(this, this.fromPoint); }
		catch (Exception ignored) {}
		
		return false; // the animation keeps running
	}
	
	@Override
	public void finish()
	{
		// currentPoint then refers to toPoint, so getCurrentValues returns the end point.
		try { this.currentPoint = this.toPoint; this.listener.onAnimationValue(this, this.currentPoint); }
		catch (Exception ignored) {}	

		try { this.listener.onAnimationEnd(this, true); }
		catch (Exception ignored) {}	
	}
}
