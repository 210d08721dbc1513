/*
 * Holds one child at a time and swaps it for another, either at once or through a timed point
 * animation that slides the incoming child, the outgoing child or both. attachChild keeps the
 * outgoing child in secondaryChild for types 1 and 3, builds the animation from computeStartOffset
 * and computeReverseOffset, and registers it with AnimationScheduler, passing this container as
 * the animation's owner. The animation callbacks then act on the children: start places the new
 * child at its start point, each value moves the children, and end drops the old child. While both
 * children exist, layout and bounds passes cover both of them.
 */
package unnamed;

public class AnchorContainer extends Container {
    /**
     * The child currently shown, or null; attachChild always stores its argument here.
     */
    private Container primaryChild;
    /**
     * The outgoing child, kept only while a type 1 or 3 transition runs; detachChild removes and
     * clears it.
     */
    private Container secondaryChild;
    /**
     * Scroll offset captured when a type 1 or 3 switch began; applyOffset uses it to keep the old
     * child where it showed before the scroll was reset.
     */
    private int offsetX;
    private int offsetY;
    /**
     * The running switch animation, or null; each callback compares against it to tell its own
     * animation from others, which go to the superclass.
     */
    private Animation2 transition;
    /**
     * anchorType and anchorSide repeat the type and side chosen in attachChild so the callbacks
     * can act on them later.
     */
    private byte anchorType;
    private byte anchorSide;
    /**
     * Alignment codes 0–4 read by applyConstraints; the constructor sets both to 1.
     */
    private byte horizontalAlign;
    private byte verticalAlign;

    public AnchorContainer() {
        this.setVerticalAlign2(1);
        this.setHorizontalAlign2(1);
    }

    public final boolean hasTransition() {
        return this.transition != null;
    }

    /**
     * After attachChild resets the scroll to 0, dx equals offsetX, so a captured scroll of (0,
     * 120) puts the old child at (0, -120), where it showed before.
     */
    protected void applyOffset() {
        if (this.secondaryChild != null) {
            int dx = this.offsetX - this.getScrollX();
            int dy = this.offsetY - this.getScrollY();
            this.secondaryChild.setPosition(-dx, -dy);
        }

    }

    /**
     * At most one end of the animation is off the origin: types 1 and 2 start off-screen and end
     * at the origin, while type 3 starts at the origin.
     */
    protected Animation2 createTransition(int type, int side, long duration, Container from, Container to) {
        Point start = this.computeStartOffset(type, side, from, to);
        Point end = this.computeReverseOffset(type, side, from, to);
        Animation2 anim = new PointAnimation(this, -4, start, end);
        anim.setEasing(1);
        anim.setDuration(duration);
        return anim;
    }

    /**
     * For types 1 and 2 the new child starts one full size away: with a 240-wide child, side 0
     * gives (240, 0) and side 1 (-240, 0); sides 2 and 3 use the height, and any other side or
     * type gives the origin.
     */
    protected Point computeStartOffset(int type, int side, Container from, Container to) {
        Point result;
        switch(type) {
        case 1:
        case 2:
            int w = to.getWidth();
            int h = to.getHeight();
            switch(side) {
            case 0:
                result = new Point(w, 0);
                break;
            case 1:
                result = new Point(-w, 0);
                break;
            case 2:
                result = new Point(0, -h);
                break;
            case 3:
                result = new Point(0, h);
                break;
            default:
                result = new Point();
            }

            return (Point)result;
        default:
            return new Point();
        }
    }

    /**
     * Runs as the transition starts, so the new child sits at the animation's start point before
     * the first frame rather than at the (0, 0) attachChild gave it; types 1 and 2 need transition
     * to be set.
     */
    protected void restoreChild(int type, int side) {
        if (type == 1 || type == 2) {
            this.primaryChild.setPositionPoint((Point)this.transition.getStartValues());
        }

    }

    @Override
    public void onAnimationStart(Animation2 anim) {
        if (anim == this.transition) {
            this.restoreChild(this.anchorType, this.anchorSide);
        } else {
            super.onAnimationStart(anim);
        }

    }

    @Override
    public void onAnimationValue(Animation2 anim, Object value) {
        if (anim == this.transition) {
            this.applyTransitionValue(anim, value, this.anchorType, this.anchorSide, this.secondaryChild, this.primaryChild);
        } else {
            super.onAnimationValue(anim, value);
        }

    }

    /**
     * Type 1 moves both children by one step: with the new child at (240, 0), the old at (0, 0)
     * and a target of (200, 0), the step is (-40, 0), so the old child goes to (-40, 0). Type 2
     * moves only the new child, type 3 only the old.
     */
    protected void applyTransitionValue(Animation2 anim, Object value, int type, int side, Container from, Container to) {
        Point target = (Point)value;
        int x;
        switch(type) {
        case 1:
            int sx = from.getLeft();
            int sy = from.getTop();
            int dx = to.getLeft();
            int dy = to.getTop();
            x = target.x - dx;
            int y = target.y - dy;
            from.setPosition(sx + x, sy + y);
            to.setPositionPoint(target);
            break;
        case 2:
            to.setPositionPoint(target);
            break;
        case 3:
            from.setPositionPoint(target);
        }

    }

    /**
     * Runs for finished and cancelled transitions alike; the field is cleared before detachChild
     * removes the old child.
     */
    @Override
    public void onAnimationEnd(Animation2 anim, boolean canceled) {
        if (anim == this.transition) {
            this.transition = null;
            this.detachChild(this.anchorType, this.anchorSide);
        } else {
            super.onAnimationEnd(anim, canceled);
        }

    }

    /**
     * Passes each child's getLeft, getTop, getLayoutLeft and getLayoutTop values back through
     * setChildBounds.
     */
    @Override
    protected void onBoundsChanged(Rect2 oldBounds) {
        if (this.primaryChild != null) {
            this.setChildBounds(this.primaryChild, this.primaryChild.getLeft(), this.primaryChild.getTop(), this.primaryChild.getLayoutLeft(), this.primaryChild.getLayoutTop());
        }

        if (this.secondaryChild != null) {
            this.setChildBounds(this.secondaryChild, this.secondaryChild.getLeft(), this.secondaryChild.getTop(), this.secondaryChild.getLayoutLeft(), this.secondaryChild.getLayoutTop());
        }

    }

    /**
     * Adding a child cancels any running transition.
     */
    @Override
    protected void onChildAdded(Container child) {
        this.refreshAnchor();
    }

    /**
     * Each vertical code picks a pair of values from the arguments, with Integer.MAX_VALUE in the
     * second slot for codes 0 and 2: the default code 1 passes (height, height) and code 3 passes
     * (0, height). Codes outside 0–4 act like 0.
     */
    protected void applyConstraints(Container child, int top, int height, int layoutWidth, int layoutHeight) {
        int y;
        int position;
        switch(this.verticalAlign) {
        case 0:
            position = 0;
            y = Integer.MAX_VALUE;
            break;
        case 1:
            position = height;
            y = height;
            break;
        case 2:
            position = height;
            y = Integer.MAX_VALUE;
            break;
        case 3:
            position = 0;
            y = height;
            break;
        case 4:
            position = top;
            y = height;
            break;
        default:
            position = 0;
            y = Integer.MAX_VALUE;
        }

        int x;
        int width;
        // The horizontal pair uses layoutHeight where the vertical one uses height, and
        // layoutWidth as its first value for code 4.
        switch(this.horizontalAlign) {
        case 0:
            x = 0;
            width = Integer.MAX_VALUE;
            break;
        case 1:
            x = layoutHeight;
            width = layoutHeight;
            break;
        case 2:
            x = layoutHeight;
            width = Integer.MAX_VALUE;
            break;
        case 3:
            x = 0;
            width = layoutHeight;
            break;
        case 4:
            x = layoutWidth;
            width = layoutHeight;
            break;
        default:
            x = 0;
            width = Integer.MAX_VALUE;
        }

        child.setBounds(position, y, x, width);
    }

    public void attachChild(Container child, int type, int side, long duration) {
        // Re-attaching the current child does nothing, not even cancelling a running transition.
        if (this.primaryChild != child) {
            // Type 1 slides both children; with no old child it becomes type 2, which slides only
            // the new one.
            if (type == 1 && this.primaryChild == null) {
                type = 2;
            }

            // Type 3 has nothing to slide out without a current child, so it switches at once.
            if (type == 3 && this.primaryChild == null) {
                type = 0;
            }

            // Any scheduled transition is cancelled before the children are rearranged, and the
            // field is overwritten further down.
            this.refreshAnchor();
            this.endDrag();
            // Read before the old child is replaced; when true, the new child receives focus after
            // being added, so it must implement Focusable.
            boolean pressed = this.primaryChild != null ? this.primaryChild.isBlocked() : false;
            if (this.primaryChild != null) {
                // Types 1 and 3 keep the old child on screen as secondaryChild; every other type
                // removes it at once and zeroes the stored offset.
                switch(type) {
                case 1:
                case 3:
                    this.secondaryChild = this.primaryChild;
                    break;
                default:
                    this.removeChild(this.primaryChild);
                    this.secondaryChild = null;
                    this.offsetY = 0;
                    this.offsetX = 0;
                }
            }

            this.primaryChild = child;
            // The scroll is captured before being reset so that types 1 and 3 can shift the old
            // child by it through applyOffset.
            int offsetX = this.getScrollX();
            int offsetY = this.getScrollY();
            this.setScrollOffset(0, 0);
            if (this.primaryChild != null) {
                this.primaryChild.setPosition(0, 0);
            }

            // Cases 1 and 3 have no break and fall through into the default branch, so the new
            // child is still added after the old one is offset.
            switch(type) {
            case 1:
            case 3:
                this.offsetX = offsetX;
                this.offsetY = offsetY;
                this.applyOffset();
            default:
                if (this.primaryChild != null) {
                    this.addChild(this.primaryChild);
                    if (pressed) {
                        this.getRoot().requestFocus((Focusable)this.primaryChild);
                    }
                }

                // Any non-zero type animates, including values the offset methods don't recognise;
                // type 0 ends the switch at once with the same detachChild cleanup.
                if (type != (byte)0) {
                    if (this.primaryChild != null) {
                        // The new child's layout is validated before computeStartOffset reads its
                        // width and height.
                        this.primaryChild.validateLayout();
                    }

                    this.anchorSide = (byte)side;
                    this.anchorType = (byte)type;
                    this.transition = this.createTransition(type, side, duration, this.secondaryChild, this.primaryChild);
                    AnimationScheduler.getInstance().add(this.transition);
                } else {
                    this.restoreChild(type, side);
                    this.detachChild(type, side);
                }
            }
        }
    }

    /**
     * Only type 3 has an end offset, and it sends the old child out opposite to the new-child
     * offsets: side 0 gives (-w, 0) with w the old child's width, side 2 gives (0, h).
     */
    protected Point computeReverseOffset(int type, int side, Container from, Container to) {
        Point result;
        switch(type) {
        case 3:
            int w = from.getWidth();
            int h = from.getHeight();
            switch(side) {
            case 0:
                result = new Point(-w, 0);
                break;
            case 1:
                result = new Point(w, 0);
                break;
            case 2:
                result = new Point(0, h);
                break;
            case 3:
                result = new Point(0, -h);
                break;
            default:
                result = new Point();
            }

            return (Point)result;
        default:
            return new Point();
        }
    }

    /**
     * Stored as a byte; a layout pass is requested only when the value changes.
     */
    public final void setHorizontalAlign2(int alignment) {
        if (this.horizontalAlign != alignment) {
            this.horizontalAlign = (byte)alignment;
            this.markDirty();
        }

    }

    /**
     * Leaves the new child at (0, 0), drops the old one, then repaints the new one.
     */
    protected void detachChild(int type, int side) {
        if (this.primaryChild != null) {
            this.primaryChild.setPosition(0, 0);
        }

        if (this.secondaryChild != null) {
            this.removeChild(this.secondaryChild);
            this.secondaryChild = null;
        }

        if (this.primaryChild != null) {
            this.primaryChild.invalidate();
        }

    }

    /**
     * Both children get the same constraints; the layout origin takes, for each of getLayoutLeft
     * and getLayoutTop, the larger of the two children's values, or the single child's values.
     */
    @Override
    protected void onLayout(int top, int width, int preferredHeight, int preferredWidth) {
        int maxHeight = 0;
        int maxWidth = 0;
        Container child;
        if (this.primaryChild != null) {
            child = this.primaryChild;
            this.applyConstraints(child, top, width, preferredHeight, preferredWidth);
            maxHeight = child.getLayoutLeft();
            maxWidth = child.getLayoutTop();
        }

        if (this.secondaryChild != null) {
            child = this.secondaryChild;
            this.applyConstraints(child, top, width, preferredHeight, preferredWidth);
            maxHeight = Math.max(maxHeight, child.getLayoutLeft());
            maxWidth = Math.max(maxWidth, child.getLayoutTop());
        }

        this.setLayoutOrigin(maxHeight, maxWidth);
    }

    protected void setChildBounds(Container child, int left, int top, int layoutLeft, int layoutTop) {
        child.applyBounds(left, top, layoutLeft, layoutTop);
    }

    public final void setVerticalAlign2(int alignment) {
        if (this.verticalAlign != alignment) {
            this.verticalAlign = (byte)alignment;
            this.markDirty();
        }

    }

    /**
     * Switches with type 0, so there is no animation and the side and duration play no part.
     */
    public void setParent(Container child) {
        this.attachChild(child, 0, -1, 0L);
    }

    @Override
    public final boolean needsCustomLayout() {
        return true;
    }

    /**
     * Detaching cancels any running transition.
     */
    @Override
    protected void onDetached() {
        this.refreshAnchor();
    }

    public Container getPrimaryChild() {
        return this.primaryChild;
    }

    /**
     * Cancels through the scheduler by this container and the animation's getType value; the field
     * is cleared only in onAnimationEnd.
     */
    public final void refreshAnchor() {
        if (this.transition != null) {
            int type = this.transition.getType();
            AnimationScheduler.getInstance().cancelById(this, type);
        }

    }
}
