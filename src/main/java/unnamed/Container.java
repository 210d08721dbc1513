/*
 * Implements one node of a retained UI tree: it owns an ordered child array, measures and places
 * itself, paints its subtree, and routes hit tests and repaint requests through parent links.
 * Layout runs in two steps: markDirty flags a node and its ancestors, validateLayout finds the
 * topmost ancestor, and applyLayout calls setBounds to measure through clampAndStore and the
 * onLayout hook, then applyBounds to commit a position and size. Drawing, hit testing and
 * coordinate mapping all walk the same tree, and each level shifts by its left minus its scroll
 * offset. Later children paint over earlier ones and are hit-tested first. Joining a tree through
 * insertChild and setParent hands down the root frame, the nearest StyleMap and Stylesheet, and
 * attach callbacks; detachChildAt reverses them. A packed short of flag bits holds per-node states
 * that the setters toggle and that the layout, drawing and hit-test code reads.
 */
package unnamed;

public class Container extends Focusable implements AnimationListener, ImageListener2 {
    /**
     * Shared scratch rectangle returned by getContentRect; each call overwrites it, so a caller
     * must copy it before calling again or keeping it.
     */
    private static Rect2 EMPTY = new Rect2();
    /**
     * When set, getParent reports this panel instead of the parent container, while layout,
     * drawing and coordinate mapping still follow parent.
     */
    protected BasePanel delegate;
    /**
     * Position in the parent's content coordinates; mapping, drawing and invalidation add left
     * minus scrollX, and top minus scrollY, once per level to move between coordinate spaces.
     */
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    /**
     * Scroll offset of this node's content: the visible area is the rectangle (scrollX, scrollY,
     * width, height) in content coordinates, as getScrollRect builds it.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Size limits used by clampAndStore; when min is not below max the node is fixed at the min
     * value, which setFixedSize arranges by making both equal. Max starts at Integer.MAX_VALUE,
     * read as unbounded.
     */
    protected int minWidth;
    protected int minHeight;
    protected int maxWidth;
    protected int maxHeight;
    /**
     * Last four constraints given to setBounds, in its argument order, so applyLayout can
     * re-measure with them and setBounds can skip work when they repeat; the second and fourth
     * start at Integer.MAX_VALUE so the first measurement has no upper bound.
     */
    protected int cachedLeft;
    protected int cachedTop;
    protected int cachedWidth;
    protected int cachedHeight;
    /**
     * Frame of the tree this node belongs to; null while detached, and set on the whole subtree by
     * setRoot whenever the parent changes.
     */
    protected AppFrame root;
    protected Container parent;
    /**
     * Only the first childCount slots are live; detachChildAt nulls the slot it frees. Index order
     * is paint order, so higher indexes draw on top and are hit-tested first.
     */
    protected Container[] children;
    protected short childCount;
    protected Drawable2 background;
    protected Drawable2 padding;
    protected Stylesheet styleSet;
    protected StyleMap style;
    protected int styleId;
    /**
     * Bits read in this class: 1 background drawn (setEnabled), 2 onDraw after children
     * (setPostDraw), 4 isPassThrough (setFocusable), 8 frame-change events (setFrameListening),
     * 0x10 canvas clipping in draw, 0x20 scroller-sized background (setInteractive), 0x40 listener
     * registration, 0x80 hiding forced by applyStyle, 0x100 layout dirty, 0x200 remeasured but not
     * yet committed, 0x400 setClipped, 0x800 locked.
     */
    protected short flags;
    /**
     * Own visibility only; isHiddenInTree also checks ancestors and the root. Hidden nodes skip
     * drawing, hit testing, invalidation and attach or detach dispatch.
     */
    protected boolean hidden;
    /**
     * Stored as shorts; setInsets clamps each incoming value to the short range first.
     */
    private short insetLeft;
    private short insetTop;
    private short insetRight;
    private short insetBottom;
    /**
     * Content size written by onLayout through setLayoutOrigin; clampAndStore then replaces it
     * with the clamped size including the inset bounds, which getLayoutLeft and getLayoutTop
     * extend by the frame.
     */
    private int layoutX;
    private int layoutY;
    /**
     * Alignment inside the bounds a parent offers: the placement helpers read the low nibble as
     * the horizontal value and the high nibble as the vertical one. The initial 17 gives 1 and 16,
     * neither of which the placement switches move, so a child starts at the start edge of both
     * axes.
     */
    private byte gravity;
    /**
     * Alignment read through getLayoutHorizontalAlign and getLayoutVerticalAlign; its setters mark
     * this node dirty rather than the parent.
     */
    private byte layoutAlign;
    /**
     * Drawn first in draw; its edges are subtracted from the content, background and padding
     * rectangles.
     */
    private Shadow border;
    /**
     * Outer spacing: applyBounds moves the node inward and shrinks it by these insets, and
     * getLayoutLeft and getLayoutTop add them back onto the measured size.
     */
    private Insets frame;

    /**
     * Starts visible, unstyled and with unbounded size limits. Bits 0x100, 0x400 and 0x800 are
     * set, so the first validateLayout measures the node and refreshStyles ignores it until it
     * first gains a root through setParent; bit 0x10 is set only when needsCustomLayout returns
     * true.
     */
    public Container() {
        this.maxWidth = Integer.MAX_VALUE;
        this.maxHeight = Integer.MAX_VALUE;

        this.hidden = false;
        this.styleId = 0;

        this.cachedTop = Integer.MAX_VALUE;
        this.cachedHeight = Integer.MAX_VALUE;
        this.gravity = (byte) 17;
        this.layoutAlign = (byte) 17;
        if (needsCustomLayout())
            this.flags |= 0x10;
        this.flags |= 0x100;
        this.flags |= 0x400;
        this.flags |= 0x800;
    }


    /**
     * Unpacks the rectangle for alignWithin, which aligns the child on both axes.
     */
    public static void alignToBounds(Container child, Rect2 bounds) {
        alignWithin(child, bounds.left, bounds.top, bounds.width, bounds.height);
    }

    // Places the child at the given x and aligns it vertically within the bounds.
    public static int placeVertical(Container child, Rect2 bounds,
                                           int startX) {
        // Uses the child's measured outer size, frame included. Vertical value 32 puts the child
        // against the bottom edge and 48 centers it; any other value keeps bounds.top. With
        // bounds.top 0, height 50 and a child 10 high, 32 gives y 40 and 48 gives y 20. The width
        // is returned so a row layout can advance its cursor.
        int width = child.getLayoutLeft();
        int height = child.getLayoutTop();
        int y = bounds.top;
        int useHeight = bounds.height;
        switch (child.getVerticalAlign()) {
            case 32:
                y += useHeight - height;
                break;
            case 48:
                y += (useHeight - height) / 2;
                break;
            default:
                break;
        }
        child.applyBounds(startX, y, width, height);
        return width;
    }

    /**
     * Before leaving the old frame, focus and the overlay are handed back to that root if either
     * lies inside this subtree, so the old frame does not keep them in a branch that is leaving,
     * and the listener registration is dropped; it is re-added on the new root. Exceptions from
     * onRootChanged are swallowed so the move completes.
     */
    private void setRoot(AppFrame value) {
        if (root != value) {
            try {
                onRootChanged(value);
            } catch (Exception exception) {
            }
            if (root != null) {
                Focusable focus = root.getFocus();
                Container overlay = root.getOverlay();

                if (focus != null && (focus instanceof Container) &&
                        focus != root &&
                        ((Container) focus).isDescendantOf(this)) {
                    root.requestFocus(root);
                }
                if (overlay != null && overlay.isDescendantOf(this)) {
                    root.setOverlay(root);
                }
                if (isRegistered()) {
                    root.removeListener(this);
                }
            }
            root = value;
            if (root != null && isRegistered()) {
                root.addListener(this);
            }
            // Children follow recursively, each repeating the focus and overlay checks for its own
            // subtree.
            for (int i = 0; i < childCount; ++i) {
                children[i].setRoot(value);
            }
        }
    }

    // Places the child at the given y and aligns it horizontally within the bounds.
    public static int placeHorizontal(Container child, Rect2 bounds,
                                      int startY) {
        // Horizontal counterpart of placeVertical: 2 puts the child against the far (right) edge,
        // 3 centers it, any other value keeps bounds.left. The height is returned so a column
        // layout can advance its cursor.
        int width = child.getLayoutLeft();
        int height = child.getLayoutTop();
        int x = bounds.left;
        int useWidth = bounds.width;
        switch (child.getHorizontalAlign()) {
            case 2:
                x += useWidth - width;
                break;
            case 3:
                x += (useWidth - width) / 2;
                break;
            default:
                break;
        }
        child.applyBounds(x, startY, width, height);
        return height;
    }

    /**
     * Measures this node against lower and upper width and height bounds. The bounds are shrunk by
     * the inset bounds before onLayout, and the insets are added back to its result. Example:
     * bounds 50..200 wide, own limits 0 and unbounded, insets adding 10 to the width; onLayout
     * reporting 100 gives 110, while reporting 300 gives 310, which is cut to 200.
     */
    private void clampAndStore(int availWidth, int localMaxWidth,
                               int localAvailHeight, int localMaxHeight) {
        int horizontal = getHorizontalAlign();
        int vertical = getVerticalAlign();
        Insets insets = getInsetBounds();
        int insetY = insets.getVertical();
        int insetX = insets.getHorizontal();
        // Horizontal value 4 stretches: a finite upper bound also becomes the lower bound,
        // otherwise a positive lower bound also becomes the upper bound, so the node takes exactly
        // the offered width.
        if (horizontal == 4) {
            if (localMaxWidth < Integer.MAX_VALUE) {
                availWidth = localMaxWidth;
            } else if (availWidth > 0) {
                localMaxWidth = availWidth;
            }
        }
        int lowWidth;
        int highWidth;
        // When min is not below max the width is fixed and the caller's bounds are ignored.
        if (this.minWidth < this.maxWidth) {
            lowWidth = Math.max(this.minWidth, availWidth);
            highWidth = Math.min(this.maxWidth, localMaxWidth);
        } else {
            lowWidth = this.minWidth;
            highWidth = this.minWidth;
        }
        // Vertical value 64 stretches the height in the same way.
        if (vertical == 64) {
            if (localMaxHeight < Integer.MAX_VALUE) {
                localAvailHeight = localMaxHeight;
            } else if (localAvailHeight > 0) {
                localMaxHeight = localAvailHeight;
            }
        }
        int lowHeight;
        int highHeight;
        if (this.minHeight < this.maxHeight) {
            lowHeight = Math.max(this.minHeight, localAvailHeight);
            highHeight = Math.min(this.maxHeight, localMaxHeight);
        } else {
            lowHeight = this.minHeight;
            highHeight = this.minHeight;
        }
        onLayout(shrinkBy(lowWidth, insetY), shrinkBy(highWidth, insetY),
                shrinkBy(lowHeight, insetX), shrinkBy(highHeight, insetX));

        // Clamps the measured size into [low, high]; if low exceeds high, high wins because the
        // upper test runs last.
        int measuredWidth = insetY + this.layoutX;
        int measuredHeight = insetX + this.layoutY;
        if (measuredWidth < lowWidth) {
            measuredWidth = lowWidth;
        }
        if (measuredWidth <= highWidth) {
            highWidth = measuredWidth;
        }
        if (measuredHeight < lowHeight) {
            measuredHeight = lowHeight;
        }
        if (measuredHeight <= highHeight) {
            highHeight = measuredHeight;
        }

        // A node with no width or no height collapses in both axes, and draw and hitTest then skip
        // it.
        if (highWidth == 0) {
            highHeight = 0;
        } else if (highHeight == 0) {
            highWidth = 0;
        }

        this.layoutX = highWidth;
        this.layoutY = highHeight;
    }

    /**
     * Covers the node's area inset by the border edges, with each size floored at zero; draw calls
     * it after the border and background and before content.
     */
    private void drawPadding(Canvas2 canvas, Rect2 clip) {
        Drawable2 drawable = getPadding();
        if (drawable != null) {
            int paddingLeft = 0;
            int paddingTop = 0;
            int useWidth = this.width;
            int useHeight = this.height;
            if (this.border != null) {
                paddingLeft = this.border.getTop();
                paddingTop = this.border.getLeft();
                useWidth -= paddingLeft + this.border.getRight();
                useHeight -= paddingTop + this.border.getBottom();
                useWidth = Math.max(0, useWidth);
                useHeight = Math.max(0, useHeight);
            }
            drawable.draw(canvas, paddingLeft, paddingTop, useWidth, useHeight);
        }
    }

    /**
     * Example: startX 0, useWidth 100 and a child 30 wide with horizontal 3 give x 35; horizontal
     * 2 gives 70. Vertical 32 and 48 work the same way on the height. The child keeps its measured
     * size.
     */
    public static void alignWithin(Container child, int startX, int startY, int useWidth,
                                   int useHeight) {
        int width = child.getLayoutLeft();
        int height = child.getLayoutTop();
        switch (child.getHorizontalAlign()) {
            case 2:
                startX += useWidth - width;
                break;
            case 3:
                startX += (useWidth - width) / 2;
                break;
            default:
                break;
        }
        switch (child.getVerticalAlign()) {
            case 32:
                startY += useHeight - height;
                break;
            case 48:
                startY += (useHeight - height) / 2;
                break;
            default:
                break;
        }
        child.applyBounds(startX, startY, width, height);
    }

    /**
     * Covers the whole node rectangle in local coordinates; clip is not consulted.
     */
    private void drawBorder(Canvas2 canvas, Rect2 clip) {
        this.border.draw(canvas, 0, 0, this.width, this.height);
    }

    /**
     * Reloads sheet rules from the given stylesheet for every styled node of the subtree, then
     * applies each styled node's style after its children. Unlike refreshStyles it does not skip
     * locked nodes.
     */
    private void paintStyle(Stylesheet stylesheet) {
        if (this.styleId != 0) {
            this.style.setSheetRules(stylesheet.getBlock(this.styleId));
        }
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].paintStyle(stylesheet);
        }
        if (this.styleId != 0) {
            applyStyle();
        }
    }

    /**
     * Animations are cancelled and the root cleared before the new parent is linked, so setRoot
     * runs its focus and overlay checks against the old frame; the subtree then takes the new
     * parent's root. A first move from no root to a root unlocks the subtree so refreshStyles can
     * apply styles. Style links are then rebuilt and styles reapplied. Hook exceptions are
     * swallowed.
     */
    private void setParent(Container parent) {
        if (this.parent != parent) {
            AppFrame origRoot = this.root;
            try {
                onChildAdded(parent);
            } catch (Exception exception) {
            }
            AnimationScheduler.getInstance().cancelAll(this);
            setRoot(null);
            this.parent = parent;
            if (this.parent != null) {
                setRoot(this.parent.root);
            }
            if (origRoot == null && this.root != null) {
                setLocked(false);
            }

            if (parent != null) {
                applyStyleFromParent();

                syncStyleSet();

                refreshChildStyles();
                propagateStyleSet(parent.styleSet);
                refreshStyles();
            } else if (this.styleSet != null) {
                this.styleSet.setParent(null);
            }
            try {
                onParentChanged();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Keeps Integer.MAX_VALUE as unbounded and floors at zero: shrinkBy(50, 10) is 40, shrinkBy(5,
     * 10) is 0.
     */
    public static int shrinkBy(int value, int amount) {
        return value == Integer.MAX_VALUE ? value : (
                value > amount ? value - amount : 0);
    }

    /**
     * Returns Integer.MAX_VALUE when the sum is smaller than either operand, which for two
     * non-negative sizes happens exactly on overflow; e.g. MAX_VALUE plus 1 gives MAX_VALUE.
     */
    public static int addSaturated(int value1, int value2) {
        int sum = value1 + value2;
        if (sum < value1 || sum < value2) {
            sum = Integer.MAX_VALUE;
        }
        return sum;
    }

    /**
     * Sets or clears bit 0x800 on the whole subtree; refreshStyles skips locked nodes, and
     * setParent clears it the first time the node gains a root.
     */
    public void setLocked(boolean flag) {
        if (flag) {
            this.flags |= 0x800;
        } else {
            this.flags &= ~0x800;
        }
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].setLocked(flag);
        }
    }

    protected Drawable2 getPadding() {
        return this.padding;
    }

    public int getIndex() {
        return 0;
    }

    @Override
    public final Focusable getParent() {
        return this.delegate == null ? this.parent : this.delegate;
    }

    /**
     * Converts a point from this node's content coordinates to parentCont's, or to the space the
     * topmost ancestor sits in when parentCont is null. Each level walked adds its left minus
     * scroll offset; when parentCont lies below this node the walk starts there and the sum is
     * subtracted. Example: this at left 10 with scrollX 0 inside parentCont maps (1, 1) to (11,
     * 1). Unrelated nodes go through their common ancestor.
     */
    public final Point mapPointTo(Point p, Container parentCont) {
        if (parentCont == this) {
            return p;
        }
        int dx = 0, dy = 0;
        int sign = 1;
        Container start, end;
        if (parentCont == null) {
            start = this;
            end = null;
        } else if (parentCont.isDescendantOf(this)) {
            sign = -1;
            start = parentCont;
            end = this;
        } else if (isDescendantOf(parentCont)) {
            start = this;
            end = parentCont;
        } else {
            Container cp = findCommonAncestor(parentCont);
            return cp.mapPointTo(mapPointTo(p, cp), parentCont);
        }
        for (Container p2 = start; p2 != null && p2 != end; p2 = p2.parent) {
            dx += p2.left - p2.scrollX;
            dy += p2.top - p2.scrollY;
        }
        // A new Point is returned here; only the parentCont == this case returns the argument
        // object itself.
        p = new Point(p.x + sign * dx, p.y + sign * dy);
        return p;
    }

    /**
     * Same walk as mapPointTo applied to the rectangle's corner; width and height pass through
     * unchanged, and parentCont == this returns the same object.
     */
    public final Rect2 mapRectTo(Rect2 rect, Container parentCont) {
        if (parentCont == this) {
            return rect;
        }
        int dx = 0, dy = 0;
        int sign = 1;
        Container start, end;
        if (parentCont == null) {
            start = this;
            end = null;
        } else if (parentCont.isDescendantOf(this)) {
            sign = -1;
            start = parentCont;
            end = this;
        } else if (isDescendantOf(parentCont)) {
            start = this;
            end = parentCont;
        } else {
            Container cp = findCommonAncestor(parentCont);
            return cp.mapRectTo(mapRectTo(rect, cp), parentCont);
        }
        for (Container p2 = start; p2 != null && p2 != end; p2 = p2.parent) {
            dx += p2.left - p2.scrollX;
            dy += p2.top - p2.scrollY;
        }
        rect = new Rect2(rect.left + sign * dx, rect.top + sign * dy, rect.width, rect.height);
        return rect;
    }

    /**
     * The slot from ClassIds.resolveId selects both the theme's sheet rules and the nearest
     * stylesheet block in this node's ancestry. Type 0 yields null.
     */
    protected final StyleMap createStyle(StyleMap parent, int type, int id) {
        StyleMap result = null;
        if (type != 0) {
            int slot = ClassIds.resolveId(type, id);
            result = new StyleMap();
            result.setParent(parent);
            result.setSheetRules(getSkin(slot));
            result.setInlineRules(findStyle(slot));
        }
        return result;
    }

    /**
     * Tests children topmost first against their bounds in this node's content coordinates; unlike
     * hitChild it ignores visibility and does not descend.
     */
    public Container childAt(Point p) {
        Container c;
        for (int i = this.childCount - 1; i >= 0; --i) {
            if ((c = this.children[i]).getBounds().containsPoint(p)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Offers the point to children from the last, which is drawn on top, and returns the first
     * deepest hit.
     */
    protected Container hitChild(Point p, InputEvent event) {
        for (int i = this.childCount - 1; i >= 0; --i) {
            Container c = this.children[i];
            Container r = c.hitTest(p, event);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * The four arguments are, in order, the lower and upper width bound and the lower and upper
     * height bound; with a frame, the widths are shrunk by frame.getVertical() and the heights by
     * frame.getHorizontal(). Measuring is skipped when the node is clean and the constraints equal
     * the cached ones. After measuring, bit 0x200 makes the next applyBounds call onSizeChanged
     * even if the size stayed the same.
     */
    public final void setBounds(int startX, int startY, int directX, int directY) {
        int startWidth;
        int startHeight;
        int directWidth;
        int directHeight;
        Insets inset = this.frame;
        if (inset != null) {
            int insetY = inset.getVertical();
            int insetX = inset.getHorizontal();
            startHeight = shrinkBy(startY, insetY);
            directHeight = shrinkBy(directY, insetX);
            startWidth = shrinkBy(startX, insetY);
            directWidth = shrinkBy(directX, insetX);
        } else {
            directWidth = directX;
            startWidth = startX;
            directHeight = directY;
            startHeight = startY;
        }
        if ((this.flags & 0x100) != 0 || this.cachedLeft != startX ||
                this.cachedTop != startY ||
                this.cachedWidth != directX ||
                this.cachedHeight != directY) {
            clampAndStore(startWidth, startHeight, directWidth, directHeight);
            this.cachedLeft = startX;
            this.cachedTop = startY;
            this.cachedWidth = directX;
            this.cachedHeight = directY;
            this.flags |= 0x200;
        }
    }

    public final void setDelegate(BasePanel value) {
        this.delegate = value;
    }

    /**
     * Hands this node and the filter to the session's modal content, only while attached to a
     * root; clearFocus resets both to null.
     */
    public final void dispatchInput(ModalFilter screen) {
        if (this.root != null)
            BaseApp.getInstance().getSession().setModalContent(this, screen);
    }

    @Override
    public void onAnimationStart(Animation2 animation) {
    }

    @Override
    public void onAnimationValue(Animation2 animation, Object value) {
    }

    @Override
    public void onAnimationEnd(Animation2 animation, boolean cancelled) {
    }

    /**
     * The region passed in is in the parent's content coordinates; subtracting left minus scrollX
     * converts it to this node's, and intersecting with the visible scroll rectangle drops nodes
     * that lie outside it. Order: border, background if bit 1, padding, onDrawContent, children,
     * then onDraw if bit 2.
     */
    public void draw(Canvas2 canvas, int startX, int startY, int useWidth,
                     int useHeight, Rect2 clip) {
        if (this.hidden) {
            return;
        }
        if (this.width == 0 || this.height == 0) {
            return;
        }
        int actualX = this.left - this.scrollX;
        int actualY = this.top - this.scrollY;

        // clip is a scratch rectangle shared by every level of the walk; its incoming contents are
        // overwritten here.
        clip.left = startX - actualX;
        clip.top = startY - actualY;
        clip.width = useWidth;
        clip.height = useHeight;

        if (!clip.intersectWith(this.scrollX, this.scrollY,
                this.width, this.height)) {
            return;
        }
        // setPixel is called with these offsets here and with the negated offsets before
        // returning, so the two calls bracket everything this node and its children draw.
        canvas.setPixel(actualX, actualY);
        // Bit 0x10, set in the constructor when needsCustomLayout is true, brackets drawing with
        // getPixel(2) and clipRect here and flush at the end.
        boolean clipped = (this.flags & 0x10) != 0;
        if (clipped) {
            canvas.getPixel(2);
            canvas.clipRect(clip);
        }
        if (this.border != null) {
            drawBorder(canvas, clip);
        }
        if ((this.flags & 1) != 0) {
            drawBackground(canvas, clip);
        }
        drawPadding(canvas, clip);
        onDrawContent(canvas, clip);
        // Children overwrite clip as they recurse, so the intersected region is saved here and
        // restored before onDraw.
        int cx = clip.left;
        int cy = clip.top;
        int cw = clip.width;
        int ch = clip.height;
        drawChildren(canvas, clip, cx, cy, cw, ch);
        if ((this.flags & 2) != 0) {
            clip.left = cx;
            clip.top = cy;
            clip.width = cw;
            clip.height = ch;
            onDraw(canvas, clip);
        }

        if (clipped) {
            canvas.flush();
        }
        canvas.setPixel(-actualX, -actualY);
    }

    protected void onDrawContent(Canvas2 canvas, Rect2 clip) {
    }

    /**
     * Draws in array order so later children paint over earlier ones; each receives the same
     * region and the same scratch clip.
     */
    protected void drawChildren(Canvas2 canvas, Rect2 clip, int startX,
                                int startY, int useWidth, int useHeight) {
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].draw(canvas, startX, startY, useWidth, useHeight, clip);
        }
    }

    /**
     * A finished load and, through onFailed, a failed one both lead to onInputUpdate, which by
     * default repaints the node.
     */
    @Override
    public void onLoaded(ImageRequest source) {
        onInputUpdate(source);
    }

    @Override
    public void onFailed(ImageRequest source, Throwable error) {
        onLoaded(source);
    }

    protected void onBoundsChanged(Rect2 rect) {
    }

    /**
     * Returns early for an empty rectangle, a zero shift or a detached node; otherwise it shifts a
     * copy and clips it to the visible area, leaving the argument unchanged.
     */
    public void moveBy(Rect2 bounds, int deltaX, int deltaY) {
        if (bounds.isEmpty() || (deltaX == 0 && deltaY == 0)) {
            return;
        }
        if (this.root == null) {
            return;
        }
        Rect2 duplicate = new Rect2(bounds);
        duplicate.translate(deltaX, deltaY);
        duplicate.intersectWith(this.scrollX, this.scrollY, this.width, this.height);
        if (duplicate.isEmpty()) {
            return;
        }
    }

    // Mode 1 keeps the children at the start, 4 spreads them apart, anything else centers them.
    protected final void distributeChildren(Rect2 bounds, int layout, int from,
                                            int count) {
        // Places visible children in a row inside bounds, each aligned vertically by
        // placeVertical; the leftover is bounds.width minus their measured widths. Example: width
        // 100 and three children 20 wide leave 40; mode 4 gives spacing 20 and x offsets 0, 40,
        // 80, while centering shifts by 20 for 20, 40, 60. One child under mode 4 stays at the
        // start, integer division drops any remainder, and with no visible children nothing is
        // placed.
        int shift;
        int spacing;
        int mode = GravityUtil.lowNibble(layout);
        int to = from + count;
        if (mode == 1) {
            shift = 0;
            spacing = 0;
        } else {
            shift = bounds.width;
            int segments = 0;
            for (int i = from; i < to; ++i) {
                Container node = this.children[i];
                if (!node.isHidden()) {
                    shift -= node.getLayoutLeft();
                    ++segments;
                }
            }
            if (segments == 0) {
                return;
            }
            switch (mode) {
                case 1:
                    spacing = 0;
                    break;
                case 4:
                    if (segments > 1) {
                        spacing = shift / (segments - 1);
                        shift = 0;
                        break;
                    }
                    shift = 0;
                    spacing = 0;
                    break;
                default:
                    shift /= 2;
                    spacing = 0;
                    break;
            }
        }
        int cursor = shift + bounds.left;
        for (int i = from; i < to; ++i) {
            Container node = this.children[i];
            if (!node.isHidden()) {
                cursor = cursor + placeVertical(node, bounds, cursor) + spacing;
            }
        }
    }


    /**
     * Clips the image's canvas to the smaller of bounds and the image size, then draws with the
     * region starting at the node's left plus bounds.left. hidden is cleared for the call so a
     * hidden node can still be captured, and the finally block restores it even if drawing throws.
     */
    public final void renderTo(Rect2 bounds, IconSource target) {
        Canvas2 gc = target.getGraphics();
        Rect2 clip = new Rect2();
        int drawX = this.left + bounds.left;
        int drawY = this.top + bounds.top;
        int destWidth = Math.min(bounds.width, target.getWidth());
        int destHeight = Math.min(bounds.height, target.getHeight());
        boolean savedHidden = this.hidden;
        this.hidden = false;

        try {
            gc.clipRect(0, 0, destWidth, destHeight);
            gc.setPixel(-drawX, -drawY);

            draw(gc, drawX, drawY, destWidth, destHeight, clip);
        } finally {
            this.hidden = savedHidden;
        }
    }

    /**
     * The border's edges enter getInsetBounds and so the measured size, which is why a change
     * marks layout dirty.
     */
    public final void setBorder(Shadow value) {
        if (this.border != value) {
            this.border = value;
            markDirty();
        }
    }

    protected void onStyleChanged(Stylesheet stylesheet) {
    }

    protected void onChildAdded(Container child) {
    }

    public void onChildMoved(Container child, int index) {
    }

    protected void onRootChanged(AppFrame newRoot) {
    }

    /**
     * Adds the delta to the enclosing scroller's current offset and asks it to move there; false
     * when no ScrollPane ancestor exists, otherwise whatever moveBy reports.
     */
    public final boolean scrollByPoint(Point sz, boolean animate) {
        ScrollLayout content = getScroller();
        boolean result = false;
        if (content != null) {
            Point p = content.getScrollOffset();
            p.x += sz.x;
            p.y += sz.y;
            result = content.moveBy(p, animate);
        }
        return result;
    }

    public final Rect2 getScrollRect() {
        return new Rect2(this.scrollX, this.scrollY, this.width, this.height);
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    public final Point getScrollOffset() {
        return new Point(this.scrollX, this.scrollY);
    }

    public final Spacing getPaddingRect() {
        return new Insets(this.insetLeft, this.insetBottom,
                this.insetRight, this.insetTop);
    }

    /**
     * Returns Insets.ZERO when no frame is set.
     */
    public final Spacing getFrame() {
        return this.frame == null ? Insets.ZERO : this.frame;
    }

    /**
     * Width left after the insets, padding.getMetric(10) and two border edges, floored at zero.
     */
    public final int getInnerWidth() {
        int result = this.width - this.insetTop - this.insetBottom;
        if (this.padding != null) {
            result -= this.padding.getMetric(10);
        }
        if (this.border != null) {
            result = result - this.border.getTop() - this.border.getRight();
        }
        return result < 0 ? 0 : result;
    }

    /**
     * Height counterpart of getInnerWidth, using padding.getMetric(5) and the other two border
     * edges.
     */
    public final int getInnerHeight() {
        int result = this.height - this.insetLeft - this.insetRight;
        if (this.padding != null) {
            result -= this.padding.getMetric(5);
        }
        if (this.border != null) {
            result = result - this.border.getLeft() - this.border.getBottom();
        }
        return result < 0 ? 0 : result;
    }

    /**
     * Sums insets, padding metrics and border edges per side; clampAndStore uses its getVertical
     * and getHorizontal totals to shrink the layout bounds.
     */
    public final Insets getInsetBounds() {
        int left = this.insetLeft;
        int top = this.insetTop;
        int right = this.insetRight;
        int bottom = this.insetBottom;
        if (this.padding != null) {
            left += this.padding.getMetric(1);
            top += this.padding.getMetric(8);
            right += this.padding.getMetric(4);
            bottom += this.padding.getMetric(2);
        }
        if (this.border != null) {
            left += this.border.getLeft();
            top += this.border.getTop();
            right += this.border.getBottom();
            bottom += this.border.getRight();
        }
        return new Insets(left, bottom, right, top);
    }

    /**
     * Returns a fresh rectangle, unlike getContentRect, which reuses the shared EMPTY instance.
     */
    public final Rect2 getLocalBounds() {
        Rect2 r = new Rect2();
        fillContentRect(r);
        return r;
    }

    protected final Rect2 getContentRect() {
        Rect2 r = EMPTY;
        fillContentRect(r);
        return r;
    }

    /**
     * -1 means the width is not fixed.
     */
    public final int getFixedWidth() {
        return this.minWidth == this.maxWidth ? this.minWidth : -1;
    }

    public final int getFixedHeight() {
        return this.minHeight == this.maxHeight ? this.minHeight : -1;
    }

    /**
     * Measured outer width including the frame; the placement helpers use it as the child's width.
     */
    public final int getLayoutLeft() {
        return this.frame == null ? this.layoutX : this.layoutX +
                this.frame.getVertical();
    }

    public final int getLayoutTop() {
        return this.frame == null ? this.layoutY : this.layoutY +
                this.frame.getHorizontal();
    }

    protected final int getRawLayoutX() {
        return this.layoutX;
    }

    protected final int getRawLayoutY() {
        return this.layoutY;
    }

    public final boolean isLayoutDirty() {
        return (this.flags & 0x100) != 0;
    }

    /**
     * Sets the dirty bit here and on each ancestor up to, not including, the first one already
     * marked; if this node is already marked, ancestors are left as they are.
     */
    public final void markDirty() {
        if ((this.flags & 0x100) == 0) {
            this.flags |= 0x100;
            for (Container node = this.parent; node != null; node = node.parent) {
                if ((node.flags & 0x100) != 0) {
                    break;
                }
                node.flags |= 0x100;
            }
        }
    }

    /**
     * Re-runs layout from the topmost ancestor, not from this node, and only when that ancestor
     * carries the dirty bit.
     */
    public final void validateLayout() {
        Container root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        if ((root.flags & 0x100) != 0) {
            root.applyLayout();
        }
    }

    /**
     * Re-measures with the cached constraints, then commits the result at the current position;
     * setBounds re-measures because the dirty bit is still set, and applyBounds clears it.
     */
    protected void applyLayout() {
        setBounds(this.cachedLeft, this.cachedTop, this.cachedWidth, this.cachedHeight);
        applyBounds(this.left, this.top, this.layoutX, this.layoutY);
    }

    /**
     * Visible part of this node in its own content coordinates: the parent's visible part,
     * computed recursively and mapped down into this node, intersected with this node's scroll
     * rectangle. Detached, hidden or zero-sized nodes give an empty rectangle.
     */
    public final Rect2 getScreenBounds() {
        Rect2 outer;
        if (this.root == null || this.hidden ||
                this.width == 0 || this.height == 0) {
            return new Rect2();
        }
        if (this.parent == null) {
            outer = getScrollRect();
        } else {
            Rect2 parentBounds = this.parent.getScreenBounds();
            Rect2 inner = getScrollRect();
            outer = this.parent.mapRectTo(parentBounds, this);
            outer.intersect(inner);
        }
        return outer;
    }

    /**
     * Nearest ScrollPane ancestor, not counting this node.
     */
    public ScrollPane findWindow() {
        Container start = this.parent;
        while (start != null) {
            if (start instanceof ScrollPane) {
                return (ScrollPane) start;
            }
            start = start.parent;
        }
        return null;
    }

    public final ScrollLayout getScroller() {
        ScrollPane window = findWindow();
        return window != null ? window.getContent() : null;
    }

    public boolean isBackgroundEnabled() {
        return (this.flags & 1) != 0;
    }

    public final Drawable2 getPaddingLayout() {
        return this.padding;
    }

    /**
     * Takes a region in this node's content coordinates, clips it to the visible scroll rectangle,
     * then converts it to top-level coordinates by adding every level's left minus scroll offset,
     * this node included. Example: scrollX 0, width 100 and a request from x -5 of width 20 leave
     * x 0, width 15. The result goes to the root's surface if it has one, otherwise to the root
     * itself.
     */
    public void invalidateRect(int relLeft, int relTop, int relWidth, int relHeight) {
        if (this.root == null || this.hidden) {
            return;
        }
        if (this.width == 0 || this.height == 0) {
            return;
        }
        int clipLeft = Math.max(relLeft, this.scrollX);
        int clipTop = Math.max(relTop, this.scrollY);
        int clipRight = Math.min(relLeft + relWidth, this.scrollX +
                this.width);
        int clipBottom = Math.min(relTop + relHeight, this.scrollY +
                this.height);
        relWidth = clipRight - clipLeft;
        relHeight = clipBottom - clipTop;
        if (relWidth <= 0 || relHeight <= 0) {
            return;
        }
        Container walker = this;
        while (walker != null) {
            clipLeft += walker.left - walker.scrollX;
            clipTop += walker.top - walker.scrollY;
            walker = walker.parent;
        }
        PanelManager surface = this.root.getSurface();
        if (surface == null) {
            this.root.invalidateRect(clipLeft, clipTop, relWidth, relHeight);
        } else {
            surface.setClipBounds(clipLeft, clipTop, relWidth, relHeight);
        }
    }

    protected void onDraw(Canvas2 canvas, Rect2 clip) {
    }

    /**
     * Stores a new Insets built from the argument rather than the argument object; unlike
     * setPadding or setBorder it does not call markDirty.
     */
    public void setFrame(Insets insets) {
        if (insets != null) {
            this.frame = new Insets(insets);
        } else {
            this.frame = null;
        }
    }

    protected void onVisibilityChanged(boolean resized) {
    }

    public boolean onKeyDown(InputEvent event) {
        return false;
    }

    public final int getVerticalAlign() {
        return this.gravity & 0xf0;
    }

    public final int getHorizontalAlign() {
        return this.gravity & 0xf;
    }

    public final int getLayoutVerticalAlign() {
        return this.layoutAlign & 0xf0;
    }

    public final int getLayoutHorizontalAlign() {
        return this.layoutAlign & 0xf;
    }

    public final BasePanel getDelegate() {
        return this.delegate;
    }

    public final boolean isPassThrough() {
        return (this.flags & 4) != 0;
    }

    // Asks the root frame to focus this container; false while detached or when refused.
    public final boolean requestFocus() {
        return this.root != null && this.root.requestFocus(this);
    }

    public final void clearFocus() {
        BaseApp.getInstance().getSession().setModalContent(null, null);
    }

    public final boolean isRegistered() {
        return (this.flags & 0x40) != 0;
    }

    /**
     * A translucent padding or any border gives false, an enabled opaque background gives true,
     * and otherwise the answer needs hasContent and all four insets at zero.
     */
    public final boolean isTransparent() {
        Drawable2 drawable = getPadding();
        if (drawable != null && !drawable.isOpaque()) {
            return false;
        }

        if (this.border != null) {
            return false;
        }
        if ((this.flags & 1) != 0 && this.background != null &&
                this.background.isOpaque()) {
            return true;
        }

        return hasContent() && this.insetLeft == 0 && this.insetBottom == 0 &&
                this.insetRight == 0 && this.insetTop == 0;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    /**
     * True while detached from a root or when this node or any ancestor is hidden; insertion,
     * removal and setHiddenState use it to decide whether attach or detach callbacks are due.
     */
    public final boolean isHiddenInTree() {
        if (this.root == null) {
            return true;
        }
        for (Container c = this; c != null; c = c.parent) {
            if (c.hidden) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls onDetached parents first, skipping hidden subtrees, which setHiddenState already
     * detached when it hid them; hook exceptions are swallowed so the rest of the subtree still
     * gets the call.
     */
    protected final void dispatchDetach() {
        if (this.hidden) {
            return;
        }
        try {
            onDetached();
        } catch (Exception exception) {
        }
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].dispatchDetach();
        }
    }

    /**
     * Mirror of dispatchDetach, calling onAttached.
     */
    protected final void dispatchAttach() {
        if (this.hidden) {
            return;
        }
        try {
            onAttached();
        } catch (Exception exception) {
        }
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].dispatchAttach();
        }
    }

    public final Rect2 getBounds() {
        return new Rect2(this.left, this.top, this.width, this.height);
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final Point getPosition() {
        return new Point(this.left, this.top);
    }

    public Object getProperty(String property) {
        return null;
    }

    /**
     * Inverse of mapPointTo: converts a point from parentCont's content coordinates into this
     * node's by subtracting the same sum. Example: this at left 10 inside parentCont maps (11, 1)
     * back to (1, 1).
     */
    public final Point mapPointFrom(Point p, Container parentCont) {
        if (parentCont == this) {
            return p;
        }
        int dx = 0, dy = 0;
        int sign = 1;
        Container start, end;
        if (parentCont == null) {
            start = this;
            end = null;
        } else if (parentCont.isDescendantOf(this)) {
            sign = -1;
            start = parentCont;
            end = this;
        } else if (isDescendantOf(parentCont)) {
            start = this;
            end = parentCont;
        } else {
            Container cp = findCommonAncestor(parentCont);
            return mapPointFrom(cp.mapPointFrom(p, parentCont), cp);
        }
        for (Container p2 = start; p2 != null && p2 != end; p2 = p2.parent) {
            dx += p2.left - p2.scrollX;
            dy += p2.top - p2.scrollY;
        }
        p = new Point(p.x - sign * dx, p.y - sign * dy);
        return p;
    }

    /**
     * Rectangle form of mapPointFrom; only the corner moves.
     */
    public final Rect2 mapRectFrom(Rect2 rect, Container parentCont) {
        if (parentCont == this) {
            return rect;
        }
        int dx = 0, dy = 0;
        int sign = 1;
        Container start, end;
        if (parentCont == null) {
            start = this;
            end = null;
        } else if (parentCont.isDescendantOf(this)) {
            sign = -1;
            start = parentCont;
            end = this;
        } else if (isDescendantOf(parentCont)) {
            start = this;
            end = parentCont;
        } else {
            Container cp = findCommonAncestor(parentCont);
            return mapRectFrom(cp.mapRectFrom(rect, parentCont), cp);
        }
        for (Container p2 = start; p2 != null && p2 != end; p2 = p2.parent) {
            dx += p2.left - p2.scrollX;
            dy += p2.top - p2.scrollY;
        }
        rect = new Rect2(rect.left - sign * dx, rect.top - sign * dy, rect.width, rect.height);
        return rect;
    }

    /**
     * Takes a point in the parent's content coordinates. Hidden and zero-sized nodes and points
     * outside containsPoint miss; on a hit the point is converted to this node's content
     * coordinates and children are tried first. Without a child hit the node returns itself unless
     * bit 4 is set, in which case only its children can be hit.
     */
    public Container hitTest(Point point, InputEvent event) {
        if (this.hidden) {
            return null;
        }
        if (this.width == 0 || this.height == 0) {
            return null;
        }
        if (!containsPoint(point, event)) {
            return null;
        }
        int childX = point.x - (this.left - this.scrollX);
        int childY = point.y - (this.top - this.scrollY);
        Container result = hitChild(new Point(childX, childY), event);
        if (result == null && (this.flags & 4) == 0) {
            result = this;
        }
        return result;
    }

    /**
     * Called by clampAndStore with bounds already reduced by the inset bounds; overrides report
     * the content size through setLayoutOrigin. The default reports zero, so the node measures as
     * its insets clamped to its limits.
     */
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        setLayoutOrigin(0, 0);
    }

    protected void onInputUpdate(ImageRequest iconRef) {
        invalidate();
    }

    // Alignment 16 keeps the children at the start, 64 spreads them apart, anything else but 32 centers them.
    protected final void distributeCross(Rect2 bounds, int layout, int from,
                                         int count) {
        // Column counterpart of distributeChildren, using heights and placeHorizontal. 32 keeps
        // the whole leftover as the starting offset, so the group ends flush with the bottom:
        // height 100 and two children 30 high start at 40 and 70. Under 64 the same children get
        // spacing 40 and sit at 0 and 70.
        int shift;
        int spacing;
        int alignment = GravityUtil.highNibble(layout);
        int to = from + count;
        if (alignment == 16) {
            shift = 0;
            spacing = 0;
        } else {
            shift = bounds.height;
            int segments = 0;
            for (int i = from; i < to; ++i) {
                Container node = this.children[i];
                if (!node.isHidden()) {
                    shift -= node.getLayoutTop();
                    ++segments;
                }
            }
            if (segments == 0) {
                return;
            }
            switch (alignment) {
                case 32:
                    spacing = 0;
                    break;
                case 64:
                    if (segments > 1) {
                        spacing = shift / (segments - 1);
                        shift = 0;
                        break;
                    }
                    shift = 0;
                    spacing = 0;
                    break;
                default:
                    shift /= 2;
                    spacing = 0;
                    break;
            }
        }
        int cursor = shift + bounds.top;
        for (int i = from; i < to; ++i) {
            Container node = this.children[i];
            if (!node.isHidden()) {
                cursor = cursor + placeHorizontal(node, bounds, cursor) + spacing;
            }
        }
    }

    public final void setMinimumSizePoint(Point value) {
        Point sz = value;
        setMinimumSize(sz.x, sz.y);
    }

    /**
     * The old stylesheet is cut from its parent, the new one is linked under the nearest ancestor
     * stylesheet, this node's inline rules are looked up again, and descendant stylesheets and
     * StyleMaps are re-pointed before styles are reapplied. Setting null when none is set does
     * nothing.
     */
    public final void setStyle(Stylesheet value) {
        if (this.styleSet == null && value == null) {
            return;
        }
        if (this.styleSet != null) {
            this.styleSet.setParent(null);
        }
        this.styleSet = value;
        if (this.styleSet != null) {
            this.styleSet.setParent(findInheritedStyleSet());
        }
        if (this.styleId != 0) {
            this.style.setInlineRules(findStyle(this.styleId));
        }
        onStyleChanged(value);
        propagateStyleSet(value);
        refreshStyles();
    }

    protected void onChildAttached(Container child) {
    }

    /**
     * A null marker appends at the end; a marker that is not a child throws
     * IllegalArgumentException.
     */
    public void insertChildAfter(Container child, Container marker) {
        int index;
        if (marker == null) {
            index = this.childCount - 1;
        } else {
            index = indexOfChild(marker);
            if (index == -1) {
                throw new IllegalArgumentException();
            }
        }
        insertChild(child, index + 1);
    }

    protected void onClippedChanged(boolean value) {
    }

    /**
     * Moves the enclosing scroller by the smallest amount that brings one edge of bounds inside
     * the visible rectangle on each axis. Each axis compares the overhang at the start and at the
     * end; when both share a sign, the bounds are already inside or overhang both sides, and that
     * axis stays. Example: visible 0..100 and bounds 120..150 give overhangs -120 and 50, so the
     * view moves 50. True only when a move is requested.
     */
    public final boolean scrollRectIntoView(Rect2 bounds, boolean animate) {
        ScrollLayout content = getScroller();
        boolean result = false;
        if (content == null) {
            return result;
        }
        Rect2 r = content.getVisibleBounds();
        Point p = new Point(r.left, r.top);
        if (r.width != 0 || r.height != 0) {
            int deltaX1 = r.getLeft() - bounds.getLeft();
            int deltaX2 = bounds.getRight() - r.getRight();
            int deltaY1 = r.getTop() - bounds.getTop();
            int deltaY2 = bounds.getBottom() - r.getBottom();
            if (deltaX1 * deltaX2 >= 0) {
                deltaX1 = 0;
                deltaX2 = 0;
            }
            if (deltaY2 * deltaY1 >= 0) {
                deltaY1 = 0;
                deltaY2 = 0;
            }
            p.x += Math.abs(deltaX1) < Math.abs(deltaX2) ? -deltaX1 : deltaX2;
            p.y += Math.abs(deltaY1) < Math.abs(deltaY2) ? -deltaY1 : deltaY2;
            if (p.x != r.left || p.y != r.top) {
                content.moveBy(mapPointTo(p, content), animate);
                result = true;
            }
        }
        return result;
    }

    public final void invalidate() {
        invalidateRect(this.scrollX, this.scrollY, this.width, this.height);
    }

    public final AppFrame getRoot() {
        return this.root;
    }

    public final Container getParentContainer() {
        return this.parent;
    }

    public final int getChildCount() {
        return this.childCount;
    }

    /**
     * Iterates over a copy because each removeChild compacts the live array.
     */
    public void removeAllChildren() {
        if (this.childCount != 0) {
            Container[] temp = new Container[this.childCount];
            System.arraycopy(this.children, 0, temp, 0, temp.length);

            for (int i = 0; i < temp.length; ++i) {
                removeChild(temp[i]);
            }
        }
    }

    public final void removeFromParent() {
        if (this.parent != null) {
            this.parent.removeChild(this);
        }
    }

    public final UiFactory getResourceManager() {
        return BaseApp.getInstance().getResources();
    }

    public boolean isPlatformReady() {
        return ScreenLayout.getInstance().isLandscape();
    }

    public boolean isLockedState() {
        return (this.flags & 0x800) != 0;
    }

    protected final StyleMap getStyleObject() {
        return this.style;
    }

    public final int getStyleId() {
        return this.styleId;
    }

    protected StyleMap findInheritedStyle() {
        StyleMap overridden = null;
        for (Container c = this.parent; c != null; c = c.parent) {
            if (c.style != null) {
                overridden = c.style;
                break;
            }
        }
        return overridden;
    }

    protected final Stylesheet findInheritedStyleSet() {
        for (Container p = this.parent; p != null; p = p.parent) {
            if (p.styleSet != null) {
                return p.styleSet;
            }
        }
        return null;
    }

    /**
     * Reapplies styles bottom-up, children before this node, skipping unstyled nodes and nodes
     * still locked.
     */
    protected final void refreshStyles() {
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].refreshStyles();
        }
        if (this.styleId == 0) {
            return;
        }
        if (isLockedState()) {
            return;
        }
        applyStyle();
    }

    /**
     * Re-links the StyleMap parent of the nearest styled descendants; the walk stops at a styled
     * child because its own descendants link to it and are unaffected.
     */
    protected final void refreshChildStyles() {
        for (int i = 0; i < this.childCount; ++i) {
            Container node = this.children[i];
            if (node.styleId != 0) {
                node.applyStyleFromParent();

            } else {
                node.refreshChildStyles();
            }
        }
    }

    /**
     * Points this node's StyleMap at the nearest ancestor StyleMap, or at null when none exists;
     * unstyled nodes have no StyleMap and are skipped.
     */
    protected final void applyStyleFromParent() {
        if (this.styleId == 0) {
            return;
        }

        StyleMap parent = findInheritedStyle();
        StyleMap style = getStyleObject();
        style.setParent(parent);
    }

    /**
     * Re-links this node's stylesheet under the nearest ancestor stylesheet and reloads inline
     * rules from the nearest block for its id, searching from this node upward.
     */
    protected final void syncStyleSet() {
        if (this.styleSet != null) {
            this.styleSet.setParent(findInheritedStyleSet());
        }
        if (this.style != null) {
            this.style.setInlineRules(findStyle(this.styleId));
        }
    }

    /**
     * Padding enters the inset bounds, so a change marks layout dirty.
     */
    public final void setPadding(Drawable2 value) {
        if (this.padding != value) {
            this.padding = value;
            markDirty();
        }
    }

    /**
     * Each value is clamped to the short range, e.g. 40000 becomes 32767; layout is marked dirty
     * only when a stored value changes.
     */
    public final void setInsets(Insets value) {
        short left = 0, top = 0, right = 0, bottom = 0;
        if (value != null) {
            left = (short) Math.max(Math.min(value.left, 32767), -32768);
            bottom = (short) Math.max(Math.min(value.bottom, 32767), -32768);
            right = (short) Math.max(Math.min(value.right, 32767), -32768);
            top = (short) Math.max(Math.min(value.top, 32767), -32768);
        }
        if (bottom != this.insetTop || top != this.insetBottom ||
                left != this.insetLeft || right != this.insetRight) {
            this.insetTop = bottom;
            this.insetBottom = top;
            this.insetLeft = left;
            this.insetRight = right;
            markDirty();
        }
    }

    public final void setMaximumSizePoint(Point value) {
        Point sz = value;
        setMaximumSize(sz.x, sz.y);
    }

    /**
     * Walks every descendant: each descendant stylesheet gets set as its parent and is reported
     * through onStyleChanged, and each StyleMap reloads its inline rules from its nearest
     * stylesheet block.
     */
    protected final void propagateStyleSet(Stylesheet set) {
        for (int i = 0; i < this.childCount; ++i) {
            Container node = this.children[i];
            if (node.styleSet != null) {
                node.styleSet.setParent(set);
                node.onStyleChanged(node.styleSet);
            }
            if (node.style != null) {
                node.style.setInlineRules(node.findStyle(node.styleId));
            }
            node.propagateStyleSet(set);
        }
    }

    /**
     * Grows the array to 4 slots on first use and doubles it when full, then shifts later children
     * up one slot. The child is linked through setParent before attach, so onAttached runs with
     * its root and styles in place; attach is dispatched only when this node is live in a root,
     * and hook exceptions are swallowed.
     */
    public final void insertChild(Container child, int index) {
        if (this.children == null || this.childCount == this.children.length) {
            int capacity = 4;
            if (this.children != null && this.children.length != 0) {
                capacity = this.children.length * 2;
            }
            Container[] temp = new Container[capacity];
            if (this.children != null) {
                System.arraycopy(this.children, 0, temp, 0, this.children.length);
            }
            this.children = temp;
        }
        if (index < this.childCount) {
            System.arraycopy(this.children, index, this.children, index + 1,
                    this.children.length - (index + 1));
        }
        this.children[index] = child;
        this.childCount++;
        markDirty();
        child.setParent(this);
        if (!isHiddenInTree()) {
            child.dispatchAttach();
        }
        try {
            onChildAttached(child);
        } catch (Exception exception) {
        }
    }

    /**
     * A null marker inserts at the front; an unknown marker throws IllegalArgumentException.
     */
    public void insertChildBefore(Container child, Container marker) {
        int index;
        if (marker == null) {
            index = 0;
        } else {
            index = indexOfChild(marker);
            if (index == -1) {
                throw new IllegalArgumentException();
            }
        }
        insertChild(child, index);
    }

    /**
     * Tests the point in the parent's content coordinates, with left and top inclusive and right
     * and bottom exclusive; the event is not used here.
     */
    public boolean containsPoint(Point p, InputEvent event) {
        return p.x >= this.left && p.x < this.left + this.width &&
                p.y >= this.top && p.y < this.top + this.height;
    }

    /**
     * Maps a point from this node's coordinates into the scroller's and moves there; false when no
     * ScrollPane ancestor exists.
     */
    public final boolean scrollToPoint(Point value, boolean animate) {
        ScrollLayout content = getScroller();
        return content != null ? content.moveBy(mapPointTo(value, content),
                animate) : false;
    }

    public void onStyleIdChanged(int value) {
    }

    /**
     * Repaints only when bit 1 is on, because draw ignores the background otherwise.
     */
    public void setBackground(Drawable2 value) {
        if (this.background != value) {
            this.background = value;
            if (isBackgroundEnabled()) {
                invalidate();
            }
        }
    }

    public final void setPositionPoint(Point value) {
        Point p = value;
        updateBounds(p.x, p.y, this.width, this.height);
    }

    public final void setFixedSizePoint(Point value) {
        Point sz = value;
        setFixedSize(sz.x, sz.y);
    }

    protected void onChildRemoved(Container child) {
    }

    /**
     * Moves without resizing and without touching layout state; updateBounds repaints the old and
     * new areas.
     */
    public final void setPosition(int left, int top) {
        updateBounds(left, top, this.width, this.height);
    }

    /**
     * Fills the node's area less padding and border. When bit 0x20 is on and a ScrollPane ancestor
     * exists, it fills the scroller's scroll position and size instead. Nothing is drawn unless
     * both sizes are positive.
     */
    protected void drawBackground(Canvas2 canvas, Rect2 clip) {
        if (this.background == null) {
            return;
        }
        boolean scrollable = (this.flags & 0x20) != 0;
        ScrollLayout content = scrollable ? getScroller() : null;
        int startX;
        int startY;
        int useWidth;
        int useHeight;
        if (content == null) {
            startX = 0;
            startY = 0;
            useWidth = this.width;
            useHeight = this.height;
            Drawable2 padding = getPadding();
            if (padding != null) {
                startX = padding.getMetric(8);
                startY = padding.getMetric(1);
                useWidth -= startX + padding.getMetric(2);
                useHeight -= padding.getMetric(4) + startY;
            }
            Shadow border = this.border;
            if (border != null) {
                int borderX = border.getTop();
                int borderY = border.getLeft();
                startX += borderX;
                startY += borderY;
                useWidth -= borderX + border.getRight();
                useHeight -= border.getBottom() + borderY;
            }
        } else {
            startX = content.getScrollX();
            startY = content.getScrollY();
            useWidth = content.getWidth();
            useHeight = content.getHeight();
        }

        if (useWidth > 0 && useHeight > 0) {
            this.background.draw(canvas, startX, startY, useWidth, useHeight);
        }
    }

    public final void setScrollOffsetPoint(Point value) {
        Point p = value;
        setScrollOffset(p.x, p.y);
    }

    /**
     * Inclusive: a node counts as its own descendant. A null argument gives false.
     */
    public final boolean isDescendantOf(Container container) {
        Container node = this;
        while (node != container) {
            node = node.parent;
            if (node == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the offset only; it neither repaints nor marks layout dirty.
     */
    public final void setScrollOffset(int left, int top) {
        this.scrollX = left;
        this.scrollY = top;
    }

    /**
     * Positions the node at the rectangle's corner and pins its size to the rectangle's through
     * setLayoutBounds.
     */
    public final void setMinimumRect(Rect2 value) {
        Rect2 rc = value;
        setLayoutBounds(rc.left, rc.top, rc.width, rc.height);
    }

    /**
     * Climbs from this node until the other node lies beneath it; the test is inclusive, so an
     * ancestor of either is found directly, and null comes back when the two are in different
     * trees.
     */
    public final Container findCommonAncestor(Container otherParent) {
        Container node = this;
        while (!otherParent.isDescendantOf(node)) {
            node = node.parent;
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    public void endDrag() {
        ScrollLayout content = getScroller();
        if (content != null) {
            content.endDrag();
        }
    }

    /**
     * A negative value keeps that axis as it is; layout is marked dirty only on change.
     */
    public final void setMinimumSize(int minWidth, int minHeight) {
        if (minWidth < 0) {
            minWidth = this.minWidth;
        }
        if (minHeight < 0) {
            minHeight = this.minHeight;
        }
        if (this.minWidth != minWidth || this.minHeight != minHeight) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            markDirty();
        }
    }

    /**
     * Moves and resizes the node directly, then pins its size limits to the same values so later
     * layout keeps that size.
     */
    public final void setLayoutBounds(int minLeft, int minTop, int minWidth,
                                      int minHeight) {
        if (updateBounds(minLeft, minTop, minWidth, minHeight)) {
            markDirty();
        }
        setFixedSize(minWidth, minHeight);
    }

    /**
     * Writes the area inside the insets, padding metrics and border edges, in local coordinates,
     * with width and height floored at zero.
     */
    public final void fillContentRect(Rect2 out) {
        int left = this.insetTop;
        int top = this.insetLeft;
        int width = this.width - this.insetBottom - left;
        int height = this.height - this.insetRight - top;
        if (this.padding != null) {
            int paddingLeft = this.padding.getMetric(8);
            int paddingTop = this.padding.getMetric(1);
            int paddingRight = this.padding.getMetric(2);
            int paddingBottom = this.padding.getMetric(4);
            left += paddingLeft;
            top += paddingTop;
            width -= paddingLeft + paddingRight;
            height -= paddingTop + paddingBottom;
        }
        if (this.border != null) {
            int borderLeft = this.border.getTop();
            int borderTop = this.border.getLeft();
            int borderRight = this.border.getRight();
            int borderBottom = this.border.getBottom();
            left += borderLeft;
            top += borderTop;
            width -= borderLeft + borderRight;
            height -= borderTop + borderBottom;
        }
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        out.set(left, top, width, height);
    }

    public void addChild(Container child) {
        insertChild(child, this.childCount);
    }

    /**
     * A negative value keeps that axis as it is; layout is marked dirty only on change.
     */
    public final void setMaximumSize(int maxWidth, int maxHeight) {
        if (maxWidth < 0) {
            maxWidth = this.maxWidth;
        }
        if (maxHeight < 0) {
            maxHeight = this.maxHeight;
        }
        if (this.maxWidth != maxWidth || this.maxHeight != maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            markDirty();
        }
    }

    public final void setLayoutRect(Rect2 rect) {
        applyBounds(rect.left, rect.top, rect.width, rect.height);
    }

    /**
     * Moves the child to the last slot so it draws on top and is hit first, then repaints its
     * area; layout is not marked dirty. An unknown child throws IllegalArgumentException.
     */
    public void moveChildToEnd(Container child) {
        int index = indexOfChild(child);
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        if (this.childCount > 1) {
            System.arraycopy(this.children, index + 1, this.children,
                    index, this.childCount - (index + 1));
            this.children[this.childCount - 1] = child;
            invalidateRect(child.getLeft(), child.getTop(), child.getWidth(),
                    child.getHeight());
        }
    }

    /**
     * Invalidates the old area, stores the new bounds and invalidates again so both regions
     * repaint. Returns true only for a size change, not for a move; onVisibilityChanged still runs
     * on a move with false, and frame-change listeners get the same flag when bit 8 is set.
     */
    protected final boolean updateBounds(int minLeft, int minTop, int minWidth,
                                         int minHeight) {
        boolean positionChanged = this.left != minLeft || this.top != minTop;

        boolean resized = this.width != minWidth || this.height != minHeight;

        if (positionChanged || resized) {
            invalidate();
            this.left = minLeft;
            this.top = minTop;
            this.width = minWidth;
            this.height = minHeight;
            invalidate();
            onVisibilityChanged(resized);
            if ((this.flags & 8) != 0) {
                ListenerRegistry.getInstance().dispatch("mobile.ui.view.frameChange",
                        MiscUtil.toBoolean(resized), this);
            }
        }
        return resized;
    }

    /**
     * Pins min and max to the same value per axis; a negative value leaves that axis alone. Layout
     * is marked dirty only when the pinned value differs from the current size.
     */
    public final void setFixedSize(int minWidth, int minHeight) {
        if (minWidth >= 0 && (this.minWidth != minWidth || this.maxWidth != minWidth)) {
            this.minWidth = minWidth;
            this.maxWidth = minWidth;
            if (minWidth != this.width) {
                markDirty();
            }
        }
        if (minHeight >= 0 && (this.minHeight != minHeight || this.maxHeight != minHeight)) {
            this.minHeight = minHeight;
            this.maxHeight = minHeight;
            if (minHeight != this.height) {
                markDirty();
            }
        }
    }

    /**
     * With a frame, the node is moved in by frame.getBottom() and frame.getLeft() and shrunk by
     * the frame's totals. onSizeChanged runs on a resize or after a remeasure flagged by bit
     * 0x200; a remeasure without a resize is followed by an explicit repaint. The dirty bit is
     * cleared on every call.
     */
    public final void applyBounds(int minLeft, int minTop, int minWidth,
                                  int minHeight) {
        Insets p = this.frame;
        if (p != null) {
            minLeft = p.getBottom() + minLeft;
            minTop = p.getLeft() + minTop;
            minWidth = Math.max(0, minWidth - p.getVertical());
            minHeight = Math.max(0, minHeight - p.getHorizontal());
        }
        boolean resized = updateBounds(minLeft, minTop, minWidth, minHeight);
        if (resized || (this.flags & 0x200) != 0) {
            onSizeChanged(minLeft, minTop, minWidth, minHeight);
            this.flags &= ~0x200;
            if (!resized) {
                invalidate();
            }
        }
        this.flags &= ~0x100;
    }

    public final void invalidateArea(Rect2 area) {
        invalidateRect(area.left, area.top, area.width, area.height);
    }

    /**
     * Nodes that are not children are ignored.
     */
    public final void removeChild(Container child) {
        int index = indexOfChild(child);
        if (index != -1) {
            detachChildAt(index);
        }
    }

    public final int indexOfChild(Container child) {
        for (int i = 0; i < this.childCount; ++i) {
            if (this.children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Renders the region into a new IconSource of the same size, choosing the three-argument
     * factory when platform capability 8 is present; null for a null or empty rectangle.
     */
    public final IconSource createBitmap(Rect2 rect) {
        IconSource map = null;
        if (rect != null && !rect.isEmpty()) {
            if (Platform.get().hasCapability(8)) {
                map = IconSource.create(
                        rect.width, rect.height,
                        0);
            } else {
                map = IconSource.create(rect.width, rect.height);
            }

            renderTo(rect, map);
        }
        return map;
    }

    protected final void setLayoutOrigin(int value1, int value2) {
        this.layoutX = value1;
        this.layoutY = value2;
    }

    /**
     * Reports the new content rectangle through onBoundsChanged.
     */
    protected void onSizeChanged(int minLeft, int minTop, int minWidth,
                                 int minHeight) {
        onBoundsChanged(getLocalBounds());
    }

    public boolean needsCustomLayout() {
        return false;
    }

    /**
     * True when the root's focus is this node; false while detached.
     */
    @Override
    public boolean isBlocked() {
        if (this.root != null) {
            return this.root.getFocus() == this;
        }
        return false;
    }

    /**
     * Bit 0x80 forces hidden whatever the argument; the return value tells whether visibility
     * changed.
     */
    public boolean setHiddenState(boolean value) {
        boolean hidden = value || (this.flags & 0x80) != 0;

        boolean visibilityChanged = this.hidden != hidden;

        if (visibilityChanged) {
            // dispatchDetach returns early on a hidden node, so it runs before hidden is set; the
            // parent repaints the area the node covered.
            if (hidden) {
                if (this.parent != null) {
                    if (!this.parent.isHiddenInTree()) {
                        dispatchDetach();
                    }
                    this.parent.invalidateRect(this.left, this.top,
                            this.width, this.height);
                }
                this.hidden = true;
            } else {
                // Cleared first so invalidate and dispatchAttach, which both skip hidden nodes,
                // take effect.
                this.hidden = false;
                if (this.parent != null) {
                    invalidate();
                    if (!this.parent.isHiddenInTree()) {
                        dispatchAttach();
                    }
                }
            }
            if (this.parent != null) {
                // The parent hears of the change through onChildMoved with index 0.
                this.parent.onChildMoved(this, 0);
            }
        }
        return visibilityChanged;
    }

    protected void onAttached() {
    }

    // Called when the platform view that hosts this container gains or loses input focus.
    protected void onFocusGained() {
    }

    protected void onFocusLost() {
    }

    /**
     * Copies box, size and alignment values from the StyleMap; each setter marks layout dirty or
     * repaints only when its value changes. A fill enables the background and sets bit 0x20 when
     * getIntValue() is 1; no fill clears the background and bit 0x20 but leaves bit 1 as it was.
     */
    protected void applyStyle() {
        setInsets(this.style.getBoxValues());
        setFrame(this.style.getBoxOrNull());
        setPadding(this.style.buildDefaultBorder());
        setBorder(this.style.getShadow());
        setMinimumSizePoint(this.style.getAxisSizes());
        setMaximumSizePoint(this.style.getLimits());
        setFixedSizePoint(this.style.getMinMax());
        setHorizontalAlign(this.style.getIntOrValue(getHorizontalAlign()));
        setVerticalAlign(this.style.getIntOrGiven(getVerticalAlign()));

        Drawable2 background = this.style.buildDefaultFill();
        if (background != null) {
            setBackground(background);
            setEnabled(true);
            setInteractive(this.style.getIntValue() == 1);
        } else {
            setBackground(null);
            setInteractive(false);
        }

        // Flag 52 reading false hides the node through bit 0x80: setHiddenState(false) still hides
        // because the bit overrides the argument. Clearing the bit does not unhide; that waits for
        // the next setHiddenState(false).
        if (!this.style.getFlag(52, true)) {
            this.flags |= 0x80;
            if (!this.hidden) {
                setHiddenState(this.hidden);
            }
        } else {
            this.flags &= ~0x80;
        }
    }

    protected boolean hasContent() {
        return false;
    }

    /**
     * Gravity decides where the parent places this node, so the parent is marked dirty; the value
     * is cast to a byte.
     */
    public final void setGravity(int value) {
        if (this.gravity != value) {
            this.gravity = (byte) value;
            if (this.parent != null) {
                this.parent.markDirty();
            }
        }
    }

    protected void onDetached() {
    }

    /**
     * Clears the high nibble and ORs the value in, so a value with low-nibble bits also alters the
     * horizontal part.
     */
    public final void setVerticalAlign(int value) {
        if ((this.gravity & 0xf0) != value) {
            this.gravity &= ~0xf0;
            this.gravity |= value;
            if (this.parent != null) {
                this.parent.markDirty();
            }
        }
    }

    /**
     * Reapplies the current theme's stylesheet to the whole subtree through paintStyle.
     */
    public void applyDefaultBackground() {
        paintStyle(ThemeManager.getInstance().getCurrentTheme().getResources());
    }

    public final void setHorizontalAlign(int value) {
        if ((this.gravity & 0xf) != value) {
            this.gravity &= ~0xf;
            this.gravity |= value;
            if (this.parent != null) {
                this.parent.markDirty();
            }
        }
    }

    protected void onParentChanged() {
    }

    public final void setFocusable(boolean value) {
        if (value) {
            this.flags |= 4;
        } else {
            this.flags &= ~4;
        }
    }

    public final void setLayoutVerticalAlign(int value) {
        if ((this.layoutAlign & 0xf0) != value) {
            this.layoutAlign &= ~0xf0;
            this.layoutAlign |= value;
            markDirty();
        }
    }

    /**
     * Toggles bit 0x40 and registers or unregisters with the current root at once; setRoot carries
     * the registration over when the root changes.
     */
    public final void setRegistered(boolean value) {
        short newFlags = value ? (short) (this.flags | 0x40) :
                (short) (this.flags & ~0x40);
        if ((this.flags ^ newFlags) != 0) {
            this.flags = newFlags;
            if (this.root != null) {
                if (value) {
                    this.root.addListener(this);
                } else {
                    this.root.removeListener(this);
                }
            }
        }
    }

    public final void setLayoutHorizontalAlign(int value) {
        if ((this.layoutAlign & 0xf) != value) {
            this.layoutAlign &= ~0xf;
            this.layoutAlign |= value;
            markDirty();
        }
    }

    public final void setFrameListening(boolean value) {
        if (value) {
            this.flags |= 8;
        } else {
            this.flags &= ~8;
        }
    }

    public final Container getChild(int index) {
        return this.children[index];
    }

    /**
     * Detach hooks run while the child is still linked, so onDetached and onChildRemoved see its
     * old root and parent; setParent(null) then clears the root and the stylesheet link, and the
     * array is compacted with the freed last slot nulled.
     */
    protected final Container detachChildAt(int index) {
        Container child = this.children[index];
        if (!isHiddenInTree()) {
            child.dispatchDetach();
        }
        try {
            onChildRemoved(child);
        } catch (Exception exception) {
        }
        markDirty();
        child.setParent(null);
        System.arraycopy(this.children, index + 1, this.children, index,
                this.childCount - (index + 1));
        this.childCount--;
        this.children[this.childCount] = null;
        return child;
    }

    /**
     * Forwards to the nearest ScrollPane ancestor; does nothing without one.
     */
    protected final void setWindowFlag(boolean value) {
        ScrollPane window = findWindow();
        if (window != null) {
            window.setContentFocusable(value);
        }
    }

    /**
     * Looks the id up in the current theme's resources, independent of any stylesheet in the tree.
     */
    protected final PropertyBlock getSkin(int id) {
        return ThemeManager.getInstance().getCurrentTheme().getResources().getBlock(
                id);
    }

    /**
     * Bit 1 controls background drawing; the node repaints only if the bit changed.
     */
    public void setEnabled(boolean value) {
        int prevFlags = this.flags;
        if (value) {
            this.flags |= 1;
        } else {
            this.flags &= ~1;
        }
        if ((prevFlags ^ this.flags) != 0) {
            invalidate();
        }
    }

    /**
     * Searches this node's stylesheet, then each ancestor's, returning the first block for the id,
     * or null.
     */
    protected final PropertyBlock findStyle(int id) {
        Container node = this;
        while (node != null) {
            Stylesheet set = node.styleSet;
            if (set != null) {
                PropertyBlock style = set.getBlock(id);
                if (style != null) {
                    return style;
                }
            }
            node = node.parent;
        }
        return null;
    }

    /**
     * Bit 0x20 makes drawBackground fill the scroller's area; the node repaints only if the bit
     * changed.
     */
    public final void setInteractive(boolean value) {
        int prevFlags = this.flags;
        if (value) {
            this.flags |= 0x20;
        } else {
            this.flags &= ~0x20;
        }
        if ((prevFlags ^ this.flags) != 0) {
            invalidate();
        }
    }

    /**
     * Switching to 0 drops the StyleMap and re-links styled descendants past this node; switching
     * from 0 creates one linked to the nearest styled ancestor and re-links styled descendants to
     * it. A non-zero id then loads sheet rules from the theme and inline rules from the nearest
     * stylesheet, and the subtree's styles are reapplied.
     */
    public final void setStyleId(int value) {
        if (this.styleId != value) {
            if (value == 0) {
                this.style = null;
                refreshChildStyles();
            }
            this.styleId = value;
            if (value != 0) {
                if (this.style == null) {
                    this.style = new StyleMap();


                    StyleMap parent = findInheritedStyle();

                    this.style.setParent(parent);

                    refreshChildStyles();
                }
                this.style.setSheetRules(getSkin(value));
                this.style.setInlineRules(findStyle(value));
            }
            onStyleIdChanged(value);
            refreshStyles();
        }
    }

    /**
     * Bit 2 makes draw call onDraw after the children, with the clip restored to this node's
     * region.
     */
    public final void setPostDraw(boolean value) {
        if (value) {
            this.flags |= 2;
        } else {
            this.flags &= ~2;
        }
    }

    /**
     * Children are updated only when this node's bit changes, and a child already holding the
     * value stops the walk below it.
     */
    public final void setClipped(boolean value) {
        short newFlags = value ? (short) (this.flags | 0x400) :
                (short) (this.flags & ~0x400);
        if (newFlags != this.flags) {
            this.flags = newFlags;
            onClippedChanged(value);
            for (int i = 0; i < this.childCount; ++i) {
                this.children[i].setClipped(value);
            }
        }
    }

}
