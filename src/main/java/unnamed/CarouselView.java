/*
 * Lays out children side by side on an endless, wrapping horizontal strip and keeps the child
 * under selectedPos centred in the view. ensureLayout turns child widths plus offset into lead and
 * trail half-spans, start positions and centres. normalizeOffset maps any scroll position into one
 * strip length, and findChildIndex, getCenterOffset and drawing read those tables. Key presses,
 * drags and moveBy end in scrollToPosition, which either sets the position at once or runs an
 * IntAnimation whose values come back through onAnimationValue. Adding or removing children drops
 * the tables, so the next lookup rebuilds them.
 */
package unnamed;

public final class CarouselView 
	extends    Container
	implements Draggable
{
	/**
	 * Spacing added to the width of each child.
	 */
	private short offset;

	/**
	 * Start position of each child along the strip, followed by the strip end.
	 */
	private int[] starts;

	/**
	 * Center position of each child along the strip.
	 */
	private int[] centers;

	/**
	 * Leading span of area for each of child element.
	 */
	private int[] leadSpans;

	/**
	 * Trailing span of area for each of child element.
	 */
	private int[] trailSpans;

	/**
	 * Size of all children including its areas.
	 */
	private int totalSize;

	/**
	 * First item offset
	 */
	private int firstOffset;

	/**
	 * Set to the view height in onBoundsChanged. It is added to each child's top there and
	 * subtracted again when the active child is placed.
	 */
	private int baseline;

	/**
	 * set true if layout is valid
	 */
	private boolean layoutValid;

	/**
	 * Set while scrolling is in progress.
	 */
	private boolean scrollLocked;

	/** Current scroll position */
	private int selectedPos;

	/**
	 * Running scroll animation, or null. The animation callbacks compare against it to tell its
	 * events from others, and onAnimationEnd clears it.
	 */
	private IntAnimation animator;

	/**
	 * Number of repeated scroll key presses.
	 */
	private byte swipeCount;

	/**
	 * Read only by canScrollHorizontal and not assigned anywhere else in this class.
	 */
	private boolean wrapEnabled = true;

	/**
	 * Children moved per scroll key press. stepScroll raises it to at most 3, and onRelease resets
	 * it to 1.
	 */
	private byte stepSize = 1;

	public CarouselView()
	{
		setPostDraw(true);
	}

	/**
	 * Walks distance children from the current one, wrapping past either end, and sums the gaps
	 * between successive centres: one child's trail span plus the next child's lead span. Example
	 * with leads 25, 35 and trails 25, 35: distance 1 from child 0 adds 25 + 35 = 60. Returns true
	 * whenever it scrolls, and false with fewer than two children or a distance of zero.
	 */
	private boolean scrollBy(int distance, boolean animated)
	{
		if (getChildCount() > 1 && distance != 0) {
			int i = getCurrentIndex();
			int position = 0;

			if (distance < 0) {
				for (int k = 0; k > distance; k--) {
					int thisIndex = wrapPosition(i + k);
					int prevIndex = wrapPosition(i + k - 1);
					// Going backward, each gap is this child's lead plus the previous child's
					// trail, and it is subtracted.
					position -= leadSpans[thisIndex] + trailSpans[prevIndex];
				}
			} else {
				for (int k = 0; k < distance; k++) {
					int thisIndex = wrapPosition(i + k);
					int nextIndex = wrapPosition(i + k + 1);
					position  += trailSpans[thisIndex];
					position  += leadSpans[nextIndex];
				}
			}
			scrollToPosition(position + selectedPos, 0, animated);
			return true;
		}

		return false;
	}

	private void setScrollLocked(boolean value)
	{
		// Marks the view dirty only on a real change, because drawItems draws the current child
		// differently while locked.
		if (scrollLocked != value) {
			scrollLocked = value;
			markDirty();
		}
	}

	/**
	 * Every third consecutive press raises the step. Presses 1 and 2 move one child, presses 3 to
	 * 5 move two, and from press 6 on each press moves three.
	 */
	private boolean stepScroll(boolean forward)
	{
		swipeCount++;

		if ((swipeCount % 3) == 0 && stepSize < 3)
			stepSize++;

		return scrollBy((forward ? 1 : -1) * stepSize, true);
	}

	/**
	 * Sets the scroll position directly and requests a redraw. getCurrentIndex runs ensureLayout,
	 * so the tables exist around the change.
	 */
	private void setSelection(int state)
	{
		getCurrentIndex();
		selectedPos = state;
		getCurrentIndex();
		invalidate();
	}

	/**
	 * scrollToPosition passes -1 as state, the same value endDrag cancels by, and passes the start
	 * and target positions as end and delta.
	 */
	protected IntAnimation createAnimator(
		int state, int end, int delta, long duration)
	{
		IntAnimation anim = new IntAnimation(this, state, end, delta);
		anim.setEasing(1);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Returns the child whose strip slot lies under the point, or null when getPositionAt reports
	 * -1 for a point outside the local bounds.
	 */
	@Override
	public Container childAt(Point position)
	{
		Container child;
		int index = getPositionAt(position);
		if (index == -1)
			child = null;
		else
			child = getChild(index);

		return child;
	}

	@Override
	public void onPress(InputEvent event)
	{
		boolean handled = false;
		// -4 scrolls forward and -3 backward by the current step. When stepScroll cannot scroll,
		// the press goes to the superclass.
		switch (event.getCount())
		{
			case -4: {
				handled = stepScroll(true);
				break;
			}

			case -3: {
				handled = stepScroll(false);
				break;
			}
		}

		if (!handled)
			super.onPress(event);
	}

	@Override
	public void onRelease(InputEvent event)
	{
		// Releasing either scroll key ends the acceleration run, so the next press moves one child
		// again.
		switch (event.getCount())
		{
			case -4: {
				// falls through
			}

			case -3: {
				swipeCount = 0;
				stepSize = 1;
				break;
			}
		}

		super.onRelease(event);
	}

	/**
	 * Callback method. Called when specified animation start  animation have starts.
	 */
	@Override
	public void onAnimationStart(Animation2 animation)
	{
		if (animation == animator)
			onScrollStart();
		else
			super.onAnimationStart(animation);
	}

	@Override
	public void onAnimationValue(Animation2 animation, Object current)
	{
		if (animation == animator) {
			// The animation delivers an int array whose first element is the new scroll position.
			int index = ((int[]) current)[0];
			setSelection(index);
		} else {
			super.onAnimationValue(animation, current);
		}
	}

	@Override
	public void onAnimationEnd(Animation2 animation, boolean value)
	{
		if (animation == animator) {
			// Cleared before onScrollEnd, so a later scroll starts with no animation recorded.
			animator = null;
			onScrollEnd();
		} else {
			super.onAnimationEnd(animation, value);
		}
	}

	/**
	 * Draws a child with its centre at offset + childPosition, so left is that point minus half
	 * the width. The two setPixel calls take each other's negated arguments around the child draw
	 * and must stay paired.
	 */
	protected void drawChild(
		Canvas2 g, int childIndex, int childPosition,
		int offset, boolean isFocused, Rect2 clipRect)
	{
		Container child = this.children[childIndex];
		int width = child.getWidth();
		int height = child.getHeight();
		int left = offset + childPosition;
		left -= width >>> 1;
		int top = child.getTop();

		g.setPixel(left, -top);
		child.draw(g, 0, top, width, height, clipRect);
		g.setPixel(-left, top);
	}

	@Override
	protected void drawChildren(
		Canvas2 g, Rect2 r, int sx, int sy, int sw, int sh)
	{
		// Nothing is drawn when there are no children. Otherwise drawing is clipped to the content
		// rect and flushed after the items.
		final int childCount = this.childCount;
		if (childCount != 0) {
			Rect2 clipRect = getContentRect();
			g.getPixel(2);
			g.clipRect(clipRect);
			drawItems(g, clipRect, r, sx, sy, sw, sh);
			g.flush();
		}
	}

	protected void drawItems(
		Canvas2 g, Rect2 clipRect, Rect2 oldRect, int sx, int sy, int sw, int sh)
	{
		int position;
		Container[] children = this.children;
		final int childCount = this.childCount;
		// The current child is drawn last, so it lies on top. At rest it draws itself at the
		// bounds set in onBoundsChanged; while scrolling, drawChild places it at currentPosition.
		final int currentIndex = getCurrentIndex();
		final int activeChildPosition = centers[currentIndex];
		// Distance of the current child's centre from the view centre. With starts 0, 50, 120 and
		// centres 25, 85, selectedPos 70 normalizes to 95, which falls in child 1, so that child
		// is drawn 10 pixels left of centre.
		final int currentPosition = activeChildPosition -
			normalizeOffset(selectedPos);

		int centerX = clipRect.getCenterX();
		int clipLeft = oldRect.getLeft();
		// Clip edges are measured from the view centre, the same frame as position.
		final int reverseOffset = clipLeft - centerX;
		final int clipRight  = oldRect.getRight();
		final int forwardOffset = clipRight - centerX;

		position = currentPosition;
		// Each backward pass steps over one child's lead span and the previous child's trail span,
		// then draws that child, wrapping the index. It stops once the left clip edge is passed,
		// so a short strip repeats its children across the view.
		int startItem = currentIndex;

		// Draw items starting from current item
		// in reverse direction to clip rect left
		while ((position -= leadSpans[startItem]) > reverseOffset) {
			startItem--;
			if (startItem < 0)
				startItem = childCount - 1;

			position -= trailSpans[startItem];
			drawChild(g, startItem, position, centerX, false, oldRect);
		}

		// Repeat the same in a forward direction...
		position = currentPosition;
		startItem = currentIndex;
		// The same walk to the right, wrapping from the last child to the first, until the right
		// clip edge is reached.
		while ((position += trailSpans[startItem]) < forwardOffset) {
			startItem++;
			if (startItem == childCount)
				startItem = 0;

			position += leadSpans[startItem];
			drawChild(g, startItem, position, centerX, false, oldRect);
		}

		// Draw current item
		if (!scrollLocked)
			children[currentIndex].draw(g, sx, sy, sw, sh, oldRect);
		else
			drawChild(g, currentIndex, currentPosition, centerX, true, oldRect);
	}

	/**
	 * Places every child vertically by the layout vertical align: 16 pins it to the top, 48
	 * centres it and any other value pins it to the bottom. Example of centring: bounds top 0,
	 * height 100 and child height 40 give 30 before baseline is added. When no scroll is running,
	 * the active child is then centred currentPosition from the bounds centre.
	 */
	@Override
	protected void onBoundsChanged(Rect2 newBounds)
	{
		Container[] childArray = this.children;
		int childCount = this.childCount;
		int layoutVerticalAlign = getLayoutVerticalAlign();
		baseline = getHeight();

		for (int i = 0; i < childCount; i++) {
			Container child = childArray[i];
			// These are the same two values that onLayout sums and takes the maximum of.
			int childWidth = child.getLayoutLeft();
			int layoutTop = child.getLayoutTop();
			int stgUsed = 0;

			if (layoutVerticalAlign == 16)
				stgUsed = newBounds.top;
			else if (layoutVerticalAlign == 48)
				stgUsed = newBounds.top +
					(newBounds.height - layoutTop) / 2;
			else
				stgUsed = newBounds.getBottom() - layoutTop;

			stgUsed += baseline;
			child.applyBounds(0, stgUsed, childWidth, layoutTop);
		}

		ensureLayout();
		// While scrolling, drawChild places the active child, so its bounds are left alone here.
		if (!scrollLocked && childCount > 0) {
			int currentIndex = getCurrentIndex();
			int activeChildPosition = centers[currentIndex];
			int currentPosition = activeChildPosition -
				normalizeOffset(selectedPos);

			Container activeChild = childArray[currentIndex];
			int childWidth = activeChild.getWidth();
			int centerX = newBounds.getCenterX() - (childWidth >>> 1);
			int childTop = activeChild.getTop() - baseline;
			activeChild.setPosition(centerX + currentPosition, childTop);
		}
	}

	@Override
	public void setDragging(boolean scrollFinished)
	{
		if (!scrollFinished)
			snapToNearest();
	}

	/**
	 * True only when the strip, spacing included, is wider than the view.
	 */
	@Override
	public final boolean isDragging()
	{
		return totalSize > getLocalBounds().width;
	}

	/**
	 * Returns false when already at newPos. Animated moves snap the target to the centre of the
	 * child beneath it. A move of one pixel or less is applied at once, wrapped in onScrollStart
	 * and onScrollEnd.
	 */
	protected final boolean scrollToPosition(
		int newPos, int mode, boolean animated)
	{
		if (selectedPos == newPos)
			return false;

		// Animated scrolling targets the center of the child
		// under the new position
		if (animated)
			newPos = getCenterOffset(newPos);

		int currentPos = selectedPos;
		int effectiveDelta = newPos - currentPos;
		// Cancels a running animation before a new one starts or the position is set.
		endDrag();

		if (!animated) {
			// No animation - just change position
			setScrollLocked(true);
			setSelection(newPos);
			setScrollLocked(false);
		} else {
			// Otherwise try to create animation
			if (Math.abs(effectiveDelta) > 1)
				animator = createAnimator(-1, currentPos, newPos, 400);

			if (animator != null) {
				AnimationScheduler.getInstance().add(animator);
			} else {
				onScrollStart();
				setSelection(newPos);
				onScrollEnd();
			}
		}

		return true;
	}

	@Override
	public boolean moveBy(Point pos, boolean animate)
	{
		// pos.x is the target scroll position, and pos.y is passed as the mode.
		return scrollToPosition(pos.x, pos.y, animate);
	}

	@Override
	protected void onDraw(Canvas2 g, Rect2 b)
	{
		// Draws a black vertical line through the content centre, the point the current child is
		// centred on.
		Rect2 clip = getContentRect();
		int centerX = clip.getCenterX();

		g.setColor(0xFF000000);
		g.drawLine(centerX, 0, centerX, getHeight());
	}

	/**
	 * Returns -1 outside the local bounds. Otherwise the point's horizontal distance from the view
	 * centre is added to selectedPos and looked up. Example: width 200 and x 130 look up
	 * selectedPos + 30.
	 */
	protected final int getPositionAt(Point queryPos)
	{
		if (!getLocalBounds().containsPoint(queryPos))
			return -1;

		int rowCenter = getWidth() / 2;
		int scrollOffset = queryPos.x - rowCenter;
		return findChildIndex(selectedPos + scrollOffset);
	}

	public final void setOffset(int paddingLeft)
	{
		if (paddingLeft != offset) {
			// Negative values are stored as 0, and the value is held in a short.
			offset = (short) Math.max(paddingLeft, 0);
			markDirty();
		}
	}

	@Override
	protected void onLayout(int x, int y, int x2, int y2)
	{
		// Reports the summed child widths plus one offset per child as the width, and the tallest
		// child as the height.
		Container[] childArray = this.children;
		int childCount = this.childCount;
		int maxHeight  = 0;
		int totalWidth = 0;

		for (int j = 0; j < childCount; j++) {
			Container childElement = childArray[j];

			childElement.setBounds(0, y, 0, y2);
			int childWidth = childElement.getLayoutLeft();
			int childHeight = childElement.getLayoutTop();
			totalWidth += childWidth;
			maxHeight = Math.max(maxHeight, childHeight);
		}

		totalWidth += offset * childCount;
		setLayoutOrigin(totalWidth, maxHeight);
	}

	@Override
	protected void onChildAdded(Container child)
	{
		super.onChildAdded(child);
		// The child list changed, so the span tables are dropped and rebuilt on next use.
		invalidateLayout();
		getChildCount();
	}

	/**
	 * Returns the scroll position that centres the child under length, keeping the same number of
	 * strip wraps. Example with total 120 and first lead 25: 70 normalizes to 95 in child 1
	 * (centre 85), giving 85 - 95 + 70 = 60; 130 normalizes to 35 in child 0 (centre 25), giving
	 * 120.
	 */
	protected final int getCenterOffset(int length)
	{
		int normalized = normalizeOffset(length);
		int childIndex = findChildIndex(length);
		int length2 = centers[childIndex];
		return length2 - normalized + length;
	}

	/**
	 * Normalizes doc into the strip and returns the child whose start range holds it. With starts
	 * 0, 50, 120, a normalized 95 gives child 1. An empty strip returns 0.
	 */
	protected final int findChildIndex(int doc)
	{
		ensureLayout();
		if (totalSize == 0)
			return 0;
		short childCount = this.childCount;
		doc = normalizeOffset(doc);

		for (int i = 0; i < childCount; i++) {
			int childStart = starts[i];
			int nextStart = starts[i + 1];

			if (doc >= childStart && doc < nextStart)
				return i;
		}
		return -1;
	}

	@Override
	public Point getPosition2()
	{
		return new Point(selectedPos, 0);
	}

	@Override
	protected void onChildRemoved(Container child)
	{
		super.onChildRemoved(child);
		invalidateLayout();
		getChildCount();
	}

	/**
	 * Shifts by the first child's lead span, so position 0 is the first child's centre, then wraps
	 * into 0 to totalSize - 1. totalSize is added back after Java's sign-keeping remainder.
	 * Example with total 120 and lead 25: -40 becomes -15, the remainder is -15 and the result is
	 * 105.
	 */
	protected final int normalizeOffset(int offset)
	{
		ensureLayout();
		if (totalSize == 0) {
			offset = 0;
		} else {
			offset = offset + firstOffset;
			if ((offset < 0) || (offset >= totalSize)) {
				offset = offset % totalSize;
				if (offset < 0)
					offset += totalSize;
			}
		}
		return offset;
	}

	@Override
	public void beginDrag()
	{
	}

	/**
	 * Wraps a child index into 0 to childCount - 1. With 5 children, -1 gives 4 and 7 gives 2.
	 * With no children the result is 0.
	 */
	protected final int wrapPosition(int offset)
	{
		int childCount = getChildCount();
		if (childCount == 0) {
			offset = 0;
		} else {
			if ((offset < 0) || (offset >= childCount)) {
				int rem = offset % childCount;
				if (rem < 0)
					offset = childCount + rem;
				else
					offset = rem;
			}
		}
		return offset;
	}

	@Override
	public final void endDrag()
	{
		// Cancels by the same id, -1, that scrollToPosition gives createAnimator, and only when an
		// animation is recorded.
		if (animator != null)
			AnimationScheduler.getInstance()
			.cancelById(this, -1);
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean isActive()
	{
		// True with no current child or a disabled one. Otherwise returns whether the root focuses
		// that child, which must implement Focusable.
		Container currentChild = getCurrentChild();
		return currentChild == null ||
			!currentChild.isEnabled() ||
			getRoot().requestFocus((Focusable) currentChild);
	}

	@Override
	public final boolean canScrollVertical()
	{
		return false;
	}

	@Override
	public final boolean canScrollHorizontal()
	{
		return wrapEnabled;
	}

	@Override
	protected void applyStyle()
	{
		super.applyStyle();
		int styleId = getOffset();
		// Style value 15 sets the spacing, with the current offset as the fallback.
		styleId = style.getIntFor(15, true, styleId);
		setOffset(styleId);
	}

	public final int getOffset()
	{
		return offset;
	}

	public final Container getCurrentChild()
	{
		int index = getCurrentIndex();
		if (index == -1)
			return null;
		return getChild(index);
	}

	public final int getCurrentIndex()
	{
		return findChildIndex(selectedPos);
	}

	/**
	 * Animates to the centre of the child under selectedPos. Returns false when already centred.
	 */
	protected boolean snapToNearest()
	{
		int nearestChildPosition = getCenterOffset(selectedPos);

		if (selectedPos != nearestChildPosition)
			return scrollToPosition(nearestChildPosition, 0, true);

		return false;
	}

	/**
	 * Scrolling turns clipping off and switches drawItems to strip drawing for the current child.
	 * onScrollEnd restores both.
	 */
	protected void onScrollStart()
	{
		setScrollLocked(true);
		setClipped(false);
	}

	protected void onScrollEnd()
	{
		setScrollLocked(false);
		setClipped(true);
	}

	/**
	 * Splits each child's width plus offset into a lead half, rounded down, and a trail half.
	 * Widths 40 and 60 with offset 10 give leads 25, 35, trails 25, 35 and totalSize 120. Starts
	 * are cumulative spans with the end appended (0, 50, 120). Centres begin at the first lead and
	 * step by trail plus next lead (25, 85).
	 */
	protected void ensureLayout()
	{
		if (!layoutValid) {
			Container[] childArray = this.children;
			short childCount = this.childCount;
			starts = new int[childCount + 1];
			centers = new int[childCount];
			leadSpans = new int[childCount];
			trailSpans = new int[childCount];
			totalSize = 0;
			firstOffset = 0;

			int k = 0;
			for (k = 0; k < childCount; k++) {
				Container child = childArray[k];
				int spanSize = child.getWidth() + offset;
				leadSpans[k] = spanSize >>> 1;
				trailSpans[k] = spanSize - leadSpans[k];
				totalSize += spanSize;
			}

			firstOffset = childCount > 0 ? leadSpans[0] : 0;
			int currentChildOffset = firstOffset;
			int currentChildStart = 0;
			int l = 0;
			for (l = 0; l < childCount; l++) {
				starts[l] = currentChildStart;
				centers[l] = currentChildOffset;
				currentChildStart += leadSpans[l] + trailSpans[l];
				if (l < childCount - 1)
					currentChildOffset += trailSpans[l] + leadSpans[l + 1];
			}

			starts[childCount] = currentChildStart;
			layoutValid = true;
		}
	}

	/**
	 * Drops the tables; any later lookup rebuilds them through ensureLayout.
	 */
	protected void invalidateLayout()
	{
		if (layoutValid) {
			layoutValid = false;
			starts = null;
			centers = null;
			leadSpans = null;
			trailSpans = null;
			totalSize = 0;
			firstOffset = 0;
		}
	}
}
