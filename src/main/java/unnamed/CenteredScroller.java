/*
 * Snaps scrolling so that the item under the view's horizontal centre ends up exactly centred.
 * When allowsOverlap is set, the clamped point is shifted so that item's centre sits mid-view,
 * then clamped again so the result stays in range. The primary child must be a TabStrip.
 */
package unnamed;

final class CenteredScroller extends ScrollLayout
{
	public CenteredScroller()
	{
	}

	public Point clampPoint(Point point, boolean allowsOverlap)
	{
		if (allowsOverlap)
		{
			Point scrollXY = super.clampPoint(point, allowsOverlap);

			TabStrip strip = (TabStrip) getPrimaryChild();
			int scrollViewHalfWidth = getWidth() / 2;
			int scrollWidth = scrollXY.x + scrollViewHalfWidth;
			int itemIndex = strip.indexAt(scrollWidth, 0);
			int selectedIndex = itemIndex != -1 ? strip.getItemCenter(itemIndex) : scrollWidth;

			return super.clampPoint(new Point(selectedIndex - scrollViewHalfWidth, scrollXY.y),
					allowsOverlap);
		}
		else
		{
			return super.clampPoint(point, allowsOverlap);
		}
	}
}
