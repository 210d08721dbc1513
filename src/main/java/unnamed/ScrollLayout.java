/*
 * Scrolls through two paths: moveBy jumps or animates to a clamped offset, and moveTo applies each
 * offset, repaints and notifies listeners. beginDrag turns clipping and scrollbar fading off and
 * cancels the clip timer. setDragging(false), or finishPending after a pending drag, starts a new
 * 250L timer that turns clipping back on when it fires, and fades the parent's scrollbars. Only
 * one scroll animation is tracked, in animation; endDrag cancels it through the scheduler and
 * onAnimationEnd clears it. Changes to bounds or children re-clamp the offset or refresh the
 * parent.
 */
package unnamed;

/**
 * Scrolls its primary child inside its own bounds, animating offset changes and reporting them to
 * a CardFlowListener. The parent, when present, is always treated as a ScrollPane.
 */
public class ScrollLayout extends AnchorContainer implements TimerListener, Draggable {
	
    /**
     * The scroll animation in flight, or null. It is created with id -1 so that endDrag can cancel
     * it by that id, and onAnimationEnd clears it.
     */
    private PointAnimation animation;
    
    /**
     * Pending event from startTimer; beginDrag cancels it, and when it fires clipping is switched
     * back on.
     */
    private ScheduledEvent timer;
	
    private ScrollListener scrollListener;
    
    /**
     * Set by setDragging(true) and cleared by beginDrag; finishPending consumes it to start the
     * timer and fade the scrollbars once.
     */
    private boolean layoutPending;
	
    /**
     * Returned by canScrollHorizontal and changed only through setInteractive2.
     */
    private boolean interactive = true;
    
    /**
     * When false, isDragging and canScrollVertical both report false whatever the child's size.
     */
    private boolean snapEnabled = true;
    
    // When set, scrolling shifts the painted area and repaints only the uncovered strips
    private boolean animating = false;
    
    public final ScrollListener getListener() {
        return this.scrollListener;
    }
    
    public final void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public final void setAnimating(boolean on) {
        this.animating = on;
    }
    
    public final void setSnapEnabled(boolean enabled) {
        this.snapEnabled = enabled;
    }

    public final boolean isSnapEnabled() {
        return this.snapEnabled;
    }

    /**
     * Cancels the parent pane's pending show and hide tasks before the primary child is replaced.
     */
    private void resetPanel() {
        ScrollPane panel = (ScrollPane)this.parent;
        
        if(panel != null) {
            panel.cancelHideTask();
            panel.cancelShowTask();
        }
    }
    
    /**
     * Runs when a scroll animation ends, or when an immediate move completes without one. The
     * scroll-end callback fires every time; the timer and scrollbar fade follow only a pending
     * drag.
     */
    private void finishPending() {
        if(this.layoutPending) {
            this.layoutPending = false;
            this.startTimer();
            this.setScrollFlags(true, true, true);
        }
        
        if(this.scrollListener != null) {
            this.scrollListener.onScrollEnd((ScrollPane)this.parent);
        }
    }
    
    private void setScrollFlags(boolean edge, boolean strip, boolean area) {
        ScrollPane bar = (ScrollPane)this.parent;
        
        if(bar != null) {
            bar.fadeScrollbars(edge, strip, area);
        }
    }
    
    /**
     * Protected and non-final, so subclasses can supply other animations; moveBy always passes
     * type -1, the id that endDrag cancels.
     */
    protected PointAnimation createAnimation(int type, Point start, Point end, long length) {
        PointAnimation pointAnim = new PointAnimation(this, type, start, end);
        
        pointAnim.setEasing(1);
        pointAnim.setDuration(length);
        
        return pointAnim;
    }

    /**
     * Does nothing while a transition runs. Otherwise it cancels any scroll animation and pulls
     * the offset back inside clampPoint's limits, for example after the view grows past the
     * content.
     */
    protected void clampToBounds() {
        if(!this.hasTransition()) {
            this.endDrag();
            this.setScrollOffsetPoint(this.clampPoint(this.getScrollOffset(), false));
            
            this.applyOffset();
            this.findWindow().onContentChanged(this);
        }
    }
    
    /**
     * Ignores stale timers; only the current one clears its reference and re-enables clipping.
     */
    @Override
    public void fire(ScheduledEvent timer, long interval) {
        if(timer == this.timer) {
            this.timer = null;
            this.setClipped(true);
        }
    }

    /**
     * Each animation step goes through moveTo, so repainting and listener callbacks happen on
     * every frame.
     */
    @Override
    public void onAnimationValue(Animation2 tween, Object value) {
        if(tween == this.animation) {
            this.moveTo((Point)value);
        }
        else {
            super.onAnimationValue(tween, value);
        }
    }
    
    @Override
    public void onAnimationEnd(Animation2 tween, boolean finished) {
        if(tween == this.animation) {
            this.animation = null;
            this.finishPending();
        }
        else {
            super.onAnimationEnd(tween, finished);
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 previous) {
        super.onBoundsChanged(previous);
        this.clampToBounds();
    }

    @Override
    protected void onChildAdded(Container child) {
        super.onChildAdded(child);
        this.endDrag();
    }
    
    /**
     * Reattaching the current primary child does nothing. A depth 0 attach while the root is
     * visible validates the child's layout and asks the parent pane to schedule scrollbar
     * auto-hide.
     */
    @Override
    public void attachChild(Container child, int depth, int level, long time) {
        if(this.getPrimaryChild() != child) {
            this.resetPanel();
            super.attachChild(child, depth, level, time);
            
            if(depth == 0 && child != null && this.getRoot() != null && !this.getRoot().isHidden()) {
                child.validateLayout();
                this.updateContent();
            }
        }
    }
    
    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final void setDragging(boolean flag) {
        this.layoutPending = flag;
        
        // Ending a drag starts the clip timer and fades the scrollbars at once; starting one
        // defers that work to finishPending.
        if(!flag) {
            this.startTimer();
            this.setScrollFlags(true, true, true);
        }
        
        if(this.scrollListener != null) {
            this.scrollListener.onScrollAnimated((ScrollPane)this.parent, flag);
        }
    }

    /**
     * Reports horizontal overflow: true only with snapping enabled and a primary child wider than
     * this view.
     */
    @Override
    public final boolean isDragging() {
        Container child = this.getPrimaryChild();
        
        if(child == null || !this.isSnapEnabled()) {
            return false;
        }
        else {
            return child.getWidth() > this.getWidth();
        }
    }
    
    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final boolean moveBy(Point prevPoint, boolean immediate) {
        // Clamped target; the move is dropped on any axis where the child fits inside the view.
        Point currPoint = this.clampPoint(prevPoint, immediate);
        Container child = this.getPrimaryChild();
        
        if(child == null) {
            return false;
        }
        
        Point basePoint = this.getScrollOffset();
        int diffX = this.scrollX - currPoint.x;
        int diffY = this.scrollY - currPoint.y;
        
        //child size
        int childW = child.getWidth();
        int childH = child.getHeight();
        
        int offsetX = (childW <= this.width) ? 0 : diffX;
        int offsetY = (childH <= this.height) ? 0 : diffY;
        
        // No movement on either overflowing axis returns false without touching any animation.
        if(offsetX != 0 || offsetY != 0) {
            // A repeated immediate request for the end point of the running animation is accepted
            // without restarting it.
            if(immediate && this.animation != null) {
                Point point = (Point)this.animation.getEndValues();
                
                if(currPoint.x == point.x && currPoint.y == point.y) {
                    return true;
                }
            }
            
            // Any running animation is cancelled before the new move starts.
            this.endDrag();
            
            if(!immediate) {
                this.moveTo(currPoint);
            }
            else {
                // The duration scales with the squared clamped distance over the squared requested
                // distance, kept between 0.6 and 1 of 400. Example: from (0,0), a request to
                // (0,100) clamped to (0,50) gives 2500 / 10000 = 0.25, which is raised to 0.6, so
                // the duration is 240.
                diffX = prevPoint.x - basePoint.x;
                diffY = prevPoint.y - basePoint.y;
                
                offsetX = currPoint.x - basePoint.x;
                offsetY = currPoint.y - basePoint.y;
                
                int prevLength = diffX * diffX + diffY * diffY;
                int currLength = offsetX * offsetX + offsetY * offsetY;
                float coef = (float)currLength / (float)prevLength;

                coef = Math.min(1.0f, Math.max(coef, 0.6f));
                
                long duration = (long)(400.0f * coef);
                
                // Moves of at most one pixel on both axes are not animated.
                if(Math.abs(offsetX) > 1 || Math.abs(offsetY) > 1) {
                    this.animation = this.createAnimation(
                        -1, basePoint, currPoint, duration);
                }
                
                if(this.animation != null) {
                    AnimationScheduler.getInstance().add(this.animation);
                }
                else {
                    // Without an animation, the jump and the end-of-scroll work happen
                    // immediately.
                    this.moveTo(currPoint);
                    this.finishPending();
                }
            }
            
            return true;
        }
        
        return false;
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        this.endDrag();
    }
    
    @Override
    protected void detachChild(int depth, int level) {
        super.detachChild(depth, level);
        
        // Only detaches at depths 1 and 2 refresh the parent.
        if(depth == 1 || depth == 2) {
            this.updateContent();
        }
    }
    
    /**
     * Asks the parent pane to schedule its scrollbar auto-hide; does nothing without a parent.
     */
    public void updateContent() {
        ScrollPane panel = (ScrollPane)this.parent;
        
        if(panel != null) {
            panel.scheduleAutoHide();
        }
    }
    
    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final void beginDrag() {
        // Drops any pending flag, turns clipping off, cancels the clip timer and passes false for
        // all three scrollbar fade flags before notifying the listener.
        this.layoutPending = false;
        this.setClipped(false);
        
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        
        this.setScrollFlags(false, false, false);
        
        if(this.scrollListener != null) {
            this.scrollListener.onScrollBegin((ScrollPane)this.parent);
        }
    }
    
    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final void endDrag() {
        // Cancels through the scheduler by this owner and id -1; the field itself is left as is
        // here.
        if(this.animation != null) {
            AnimationScheduler.getInstance().cancelById(this, -1);
        }
    }

    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final boolean canScrollVertical() {
        // Vertical counterpart of isDragging: needs snapping enabled and a child taller than this
        // view.
        Container child = this.getPrimaryChild();
        
        if(child == null || !this.isSnapEnabled()) {
            return false;
        }
        else {
            return child.getHeight() > this.getHeight();
        }
    }

    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final boolean canScrollHorizontal() {
        return this.interactive;
    }

    /**
     * Implements {@link Draggable} interface.
     */
    @Override
    public final Point getPosition2() {
        return this.getScrollOffset();
    }
    
    /**
     * Returns early when the offset is unchanged. Otherwise it updates the offset and repaints,
     * then applies the offset, notifies the window and finally notifies the listener.
     */
    private void moveTo(Point point) {
        int diffX = this.scrollX - point.x;
        int diffY = this.scrollY - point.y;
        
        if(diffX == 0 && diffY == 0) {
            return;
        }
        
        // Without the animating flag, the whole view is invalidated.
        if(!this.animating) {
            this.setScrollOffsetPoint(point);
            this.invalidate();
        }
        else {
            Rect2 movedRect = new Rect2(this.scrollX, this.scrollY, this.width, this.height);
            
            // Shift the already painted area by the scroll delta
            this.moveBy(movedRect, diffX, diffY);
            
            this.setScrollOffsetPoint(point);
            
            // The shifted area is translated by the same delta and clipped to the new viewport;
            // each side of the viewport it no longer covers is invalidated as one strip.
            movedRect.translate(diffX, diffY);
            movedRect.intersectWith(this.scrollX, this.scrollY, this.width, this.height);
            
            // Invalidate Top
            int topHeight = movedRect.getTop() - this.scrollY;
            
            if(topHeight > 0) {
                this.invalidateRect(this.scrollX, this.scrollY, 
                        this.width, topHeight);
            }

            // Invalidate Left
            int leftWidth = movedRect.getLeft() - this.scrollX;
            
            if(leftWidth > 0) {
                this.invalidateRect(this.scrollX, this.scrollY, 
                                leftWidth, this.height);
            }

            // Invalidate Bottom
            int bottom = movedRect.getBottom();
            int bottomHeight = (this.scrollY + this.height) - bottom;
            
            if(bottomHeight > 0) {
                this.invalidateRect(this.scrollX, bottom, 
                                this.width, bottomHeight);
            }

            // Invalidate Right
            int right = movedRect.getRight();
            int rightWidth = (this.scrollX + this.width) - right;
            
            if(rightWidth > 0) {
                this.invalidateRect(right, this.scrollY, 
                                rightWidth, this.height);
            }
        }
        
        this.applyOffset();
        this.findWindow().onContentChanged(this);
        
        if(this.scrollListener != null) {
            this.scrollListener.onScroll((ScrollPane)this.parent);
        }
    }
    
    /**
     * Creates a new event on every call and overwrites the previous reference; fire reacts only to
     * the latest one.
     */
    protected void startTimer() {
        this.timer = new ScheduledEvent(250L, this);
        BaseApp.getInstance().addTimer(this.timer);
    }
    
    /**
     * Child bounds grown to at least this view's size; for example, a 50x300 child in a 100x200
     * view gives 100x300. Without a child, the view's own scroll rect is returned.
     */
    public final Rect2 getScrollBounds() {
        Rect2 bounds;
        Container child = this.getPrimaryChild();
        
        if(child == null) {
            bounds = this.getScrollRect();
        }
        else {
            bounds = child.getBounds();
            bounds.width = Math.max(bounds.width, this.getWidth());
            bounds.height = Math.max(bounds.height, this.getHeight());
        }
        
        return bounds;
    }
    
    /**
     * The part of the child's scroll rect that lies inside the viewport, in the child's
     * coordinates. During an animation the clamped end offset is used, so the result describes
     * where scrolling will stop. Without a child a new default Rect2 is returned.
     */
    public final Rect2 getVisibleBounds() {
        Rect2 bounds;
        Container child = this.getPrimaryChild();
        
        if(child == null) {
            bounds = new Rect2();
        }
        else {
            bounds = child.getScrollRect();
            
            int scrollX = this.scrollX;
            int scrollY = this.scrollY;
            int width = this.width;
            int height = this.height;
            
            if(this.animation != null) {
                Point point = (Point)this.animation.getEndValues();
                point = this.clampPoint(point, false);
                
                scrollX = point.x;
                scrollY = point.y;
            }
            
            bounds.intersectWith(scrollX + 
                    -(child.left - child.scrollX), scrollY + 
                    -(child.top - child.scrollY), width, height);
        }
        
        return bounds;
    }
    
    /**
     * Limits each axis to the range from the child's start to its start plus its overflow, where
     * overflow is zero when the child fits. Example: child left 0, width 500 and view width 200
     * allow x from 0 to 300, so 350 becomes 300. The input object is returned when already in
     * range; without a child the result is (0,0).
     */
    public Point clampPoint(Point point, boolean immediate) {
        Container child = this.getPrimaryChild();
        
        if(child == null) {
            return new Point(0, 0);
        }
        else {
            int left = child.getLeft();
            int top = child.getTop();
            
            int width = child.getWidth();
            int height = child.getHeight();
            
            int x = Math.max(left, Math.min(
                            left + Math.max(width - this.getWidth(), 0), point.x));
            int y = Math.max(top, Math.min(
                            top + Math.max(height - this.getHeight(), 0), point.y));
            
            return (x == point.x && y == point.y) ? point : new Point(x, y);
        }
    }

    public final boolean isAnimating() {
        return this.animation != null;
    }

    public final void setInteractive2(boolean flag) {
        this.interactive = flag;
    }
}
