/*
 * Wraps a ScrollLayout with optional horizontal and vertical ScrollBar children and four optional
 * edge containers, measuring them in onLayout and placing them in onBoundsChanged. Scrolling flows
 * both ways: onContentChanged maps the content's offset to each bar's position and thumb ratio,
 * while bar moves arrive in onItemClick and map back to a content offset. flags3 packs the sticky,
 * pinned and active modes, and active mode excludes the other two. In active mode,
 * scheduleAutoHide, fadeScrollbars and two timers fade the bars in and later out.
 */
package unnamed;

public class ScrollPane extends Container implements TimerListener {
    protected ScrollLayout content;

    private ScrollBar horizontalBar;
    private ScrollBar verticalBar;

    /**
     * Bar thickness in pixels, kept at 0 or above by setThickness and reset from the style in
     * applyStyle.
     */
    private short thickness = 8;

    private ScheduledEvent hideTask;
    private ScheduledEvent showTask;
    /**
     * Bit 0x1 is copied to each bar's pressed mode when it is attached, 0x2 is passed to moveBy by
     * the page-scroll methods, 0x4 is sticky, 0x08 blocks onContentChanged during bar-driven
     * scrolling, 0x10 is pinned and 0x20 is active.
     */
    private short flags3;

    /**
     * Optional edge containers indexed by the SLOT_ constants: north, south, west, east.
     */
    private Container[] slots;

    private static final int SLOT_NORTH_NORTH = 0;
    private static final int SLOT_SOUTH = 1;
    private static final int SLOT_WEST = 2;
    private static final int SLOT_EAST = 3;

    private static final int BORDER_SIZE = 8;

    public ScrollPane() {
        // Bars attached later read this bit and start in pressed mode, reporting on release.
        flags3 |= 1;
        slots = new Container[4];

        // createContent can be overridden, so a subclass can supply its own ScrollLayout.
        setContent(createContent());
    }

    private int countEndSlots() {
        int count = 0;
        if (slots[SLOT_WEST] != null) {
            count++;
        }
        if (slots[SLOT_EAST] != null) {
            count++;
        }
        return count;
    }

    private int getPageHeight() {
        // One page is 90% of the content size, never below 1 so a page step is never 0: 300 px
        // gives 270 and 0 gives 1.
        return Math.max(content.getHeight() * 90 / 100, 1);
    }

    private int getPageWidth() {
        return Math.max(content.getWidth() * 90 / 100, 1);
    }

    private int countStartSlots() {
        int count = slots[SLOT_NORTH_NORTH] != null ? 1 : 0;
        if (slots[SLOT_SOUTH] != null) {
            count++;
        }
        return count;
    }

    public final boolean isPressed() {
        return (flags3 & 0x2) != 0;
    }

    public final Rect2 getContentBounds() {
        return content.getVisibleBounds();
    }

    /**
     * Adds one page to the current offset and asks the content to move there; the result is
     * whatever moveBy reports, or false when that axis cannot scroll. The other three page methods
     * follow the same pattern.
     */
    public boolean scrollDown() {
        boolean changed;
        if (canScrollVertically()) {
            Point offset = content.getScrollOffset();
            offset.y += getPageHeight();
            changed = content.moveBy(offset, isPressed());
        } else {
            changed = false;
        }
        return changed;
    }

    public boolean scrollUp() {
        boolean changed;
        if (canScrollVertically()) {
            Point offset = content.getScrollOffset();
            offset.y -= getPageHeight();
            changed = content.moveBy(offset, isPressed());
        } else {
            changed = false;
        }
        return changed;
    }

    public boolean scrollLeft() {
        boolean changed;
        if (canScrollHorizontally()) {
            Point offset = content.getScrollOffset();
            offset.x -= getPageWidth();
            changed = content.moveBy(offset, isPressed());
        } else {
            changed = false;
        }

        return changed;
    }

    public boolean scrollRight() {
        boolean changed;
        if (canScrollHorizontally()) {
            Point offset = content.getScrollOffset();
            offset.x += getPageWidth();
            changed = content.moveBy(offset, isPressed());
        } else {
            changed = false;
        }

        return changed;
    }

    public final boolean canScrollHorizontally() {
        return content.isDragging();
    }

    public final boolean canScrollVertically() {
        return content.canScrollVertical();
    }

    public final boolean isBusy() {
        return content.isAnimating();
    }

    protected void cancelShowTask() {
        // Cancelling a pending timer also hides both bars at once, because
        // ScrollBar.setHiddenState uses zero duration and cuts off any running fade.
        if (showTask != null) {
            showTask.cancel();
            showTask = null;

            if (horizontalBar != null) horizontalBar.setHiddenState(true);
            if (verticalBar != null) verticalBar.setHiddenState(true);
        }
    }

    protected void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;

            if (horizontalBar != null) horizontalBar.setHiddenState(true);
            if (verticalBar != null) verticalBar.setHiddenState(true);
        }
    }

    public void scheduleAutoHide() {
        // Auto-hide runs only in active mode with a visible root, no content animation in
        // progress, and at least one scrollable axis.
        if (isActive2()
                && getRoot() != null
                && !getRoot().isHidden()
                && !isBusy()
                && !content.canScrollHorizontal()
                && (canScrollVertically()
                || canScrollHorizontally())) {

            // Shows the bars with a 400 ms fade first; the hide timer is created after this call
            // because fadeScrollbars cancels any pending hideTask.
            fadeScrollbars(false, true, false);
            // After 1400 ms, fire fades the bars out.
            hideTask = new ScheduledEvent(1400L, this);
            BaseApp.getInstance().addTimer(hideTask);
        }
    }

    @Override
    public void fire(ScheduledEvent event, long time) {
        // Each field is cleared before fadeScrollbars runs; otherwise its cancel step would still
        // see the timer as pending and hide the bars instantly instead of fading them.
        if (hideTask == event) {
            hideTask = null;
            fadeScrollbars(true, true, false);
        } else if (showTask == event) {
            showTask = null;
            fadeScrollbars(true, true, false);
        }
    }

    @Override
    public void onPress(InputEvent e) {
        boolean unhandled = true;
        // Counts -1 to -4 map to up, down, left and right page scrolls; any other count, or a page
        // scroll that reports no change, goes to the superclass.
        switch (e.getCount()) {
            case -4:
                unhandled = !scrollRight();
                break;
            case -3:
                unhandled = !scrollLeft();
                break;
            case -2:
                unhandled = !scrollDown();
                break;
            case -1:
                unhandled = !scrollUp();
                break;
        }

        if (unhandled) {
            super.onPress(e);
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        Container contentView = content.getPrimaryChild();

        int width = bounds.width, height = bounds.height;

        int thick = getThickness();

        // The content's layout values recorded during onLayout serve as its width and height in
        // this placement.
        int cw = content.getLayoutLeft();
        int ch = content.getLayoutTop();

        boolean sticky = isSticky();
        boolean active = isActive2();

        // Each flag is true when the primary child's layout value exceeds the content's; the
        // height comparison governs the vertical bar and the width comparison the horizontal one.
        // Sticky mode without active mode collapses a bar to an empty rectangle when its flag is
        // set.
        boolean footH = contentView != null && contentView.getLayoutTop() > content.getLayoutTop();
        boolean footV = contentView != null && contentView.getLayoutLeft() > content.getLayoutLeft();

        int nwh, sh, ww, eh;
        nwh = slots[SLOT_NORTH_NORTH] != null ? slots[SLOT_NORTH_NORTH].getLayoutTop() : 0;
        sh = slots[SLOT_SOUTH] != null ? slots[SLOT_SOUTH].getLayoutTop() : 0;
        ww = slots[SLOT_WEST] != null ? slots[SLOT_WEST].getLayoutLeft() : 0;
        eh = slots[SLOT_EAST] != null ? slots[SLOT_EAST].getLayoutLeft() : 0;

        int vx, vy, vw, vh;
        if (verticalBar != null) {
            if (!footH || !sticky || active) {
                // The vertical bar sits against the right edge inside the east slot and starts
                // below the north slot; e.g. width 320, no east slot and thickness 8 put it at
                // left + 312.
                vx = bounds.left + width - eh - thick;
                vy = bounds.top + nwh;
                vw = thick;
                vh = ch;
            } else {
                vw = vh = vx = vy = 0;
            }

            verticalBar.applyBounds(vx, vy, vw, vh);
        }

        int hx, hy, hw, hh;
        if (horizontalBar != null) {
            if (!footV || !sticky || active) {
                hx = bounds.left + ww;
                hy = bounds.top + height - sh - thick;
                hw = cw;
                hh = thick;
            } else {
                // With no visible horizontal bar, its strip is dropped from the south, west and
                // east slot geometry below.
                thick = 0;
                hw = hh = hx = hy = 0;
            }

            horizontalBar.applyBounds(hx, hy, hw, hh);
        } else {
            thick = 0;
        }

        int cx = bounds.left + ww, cy = bounds.top + nwh;
        int cwidth = cw, cheight = ch;

        // Alignment value 3 centres the content in the spare width: width 300 and content width
        // 200 shift it right by 50.
        if (getLayoutHorizontalAlign() == 3) {
            cx += ((width - cwidth) / 2);
        }

        content.applyBounds(cx, cy, cwidth, cheight);

        if (slots[SLOT_NORTH_NORTH] != null) {
            int sx = bounds.left;
            int sy = bounds.top;
            int sw = width;
            int sh2 = nwh;
            slots[SLOT_NORTH_NORTH].applyBounds(sx, sy, sw, sh2);
        }

        if (slots[SLOT_SOUTH] != null) {
            int sx = bounds.left;
            // The south slot goes below the content and the horizontal bar's strip, spanning the
            // full width.
            int sy = bounds.top + nwh + ch + thick;
            int sw = bounds.width;
            int sh2 = sh;
            slots[SLOT_SOUTH].applyBounds(sx, sy, sw, sh2);
        }

        if (slots[SLOT_WEST] != null) {
            int sx = bounds.left;
            int sy = bounds.top + nwh;
            int sw = ww;
            int sh2 = ch + thick;
            slots[SLOT_WEST].applyBounds(sx, sy, sw, sh2);
        }

        if (slots[SLOT_EAST] != null) {
            int sx = width + bounds.left - eh;
            int sy = nwh + bounds.top;
            int sw = eh;
            int sh2 = thick + ch;
            slots[SLOT_EAST].applyBounds(sx, sy, sw, sh2);
        }
    }

    public final void setContent(ScrollLayout content) {
        if (this.content != content) {

            Container icv = null;
            ScrollListener l = null;
            if (this.content != null) {
                // The old content's primary child and listener are carried over to the new
                // content; if the new content is null they are dropped with the old one.
                icv = this.content.getPrimaryChild();
                l = this.content.getListener();
                removeChild(this.content);
            }

            this.content = content;

            if (this.content != null) {
                insertChildBefore(this.content, null);
                this.content.setScrollListener(l);
                this.content.setParent(icv);
            }
        }
    }

    public final void addScrollListener(ScrollListener listener) {
        content.setScrollListener(listener);
    }

    public final void setHorizontalBar(ScrollBar horizontalBar) {
        if (this.horizontalBar != horizontalBar) {

            if (this.horizontalBar != null) {
                removeChild(this.horizontalBar);
            }

            this.horizontalBar = horizontalBar;

            if (this.horizontalBar != null) {
                // The bar is inserted directly after the content in the child list.
                insertChildAfter(this.horizontalBar, content);

                this.horizontalBar.setHorizontalAlign(4);
                this.horizontalBar.setVerticalAlign(16);

                // onItemClick compares the name with == against this same literal, so a match
                // needs the identical interned String to come back.
                this.horizontalBar.setName("mobile.ui.scroller");
                // The pane is the bar's listener; onItemClick below handles reports from items
                // carrying the name above.
                this.horizontalBar.setListener(this);

                this.horizontalBar.setLocked3(true);
                this.horizontalBar.setEnabled2(false);

                // The bar's pressed mode follows bit 0x1, which the constructor sets.
                if ((flags3 & 1) != 0) {
                    this.horizontalBar.setPressed(true);
                } else {
                    this.horizontalBar.setPressed(false);
                }
            }
        }
    }

    protected void fadeScrollbars(boolean out, boolean animate, boolean delayed) {
        if (isActive2()) {
            // 400 ms fade when animated, otherwise an immediate change.
            long time = animate ? 400L : 0L;
            // Both pending timers are cancelled before anything new is set; a cancelled timer also
            // hides the bars instantly.
            cancelHideTask();
            cancelShowTask();

            // A delayed fade-out only schedules showTask for 800 ms; when it fires, fire performs
            // the fade-out.
            if (delayed && out && animate) {
                showTask = new ScheduledEvent(800L, this);
                BaseApp.getInstance().addTimer(showTask);
            } else {
                // A bar is faded only when its axis can scroll.
                if (verticalBar != null && canScrollVertically()) {
                    verticalBar.animateVisibility(out, time);
                }

                if (horizontalBar != null && canScrollHorizontally()) {
                    horizontalBar.animateVisibility(out, time);
                }
            }
        }
    }

    @Override
    public boolean onItemClick(String name, ListItem item) {
        boolean handled = false;

        if ("mobile.ui.scroller" == name) {
            // Bit 0x08 makes onContentChanged skip its update while the bar moves the content, so
            // the bar's position is not overwritten by the offset it just produced.
            flags3 |= 0x08;

            Rect2 visible;
            Rect2 bounds;

            if (content != null) {
                visible = content.getScrollRect();
                bounds = content.getScrollBounds();
            } else {
                visible = new Rect2();
                bounds = new Rect2();
            }

            if (item == horizontalBar) {
                float p = horizontalBar.getPosition3();
                Point offset = content.getScrollOffset();
                // Fraction to offset: bounds width 1000, visible width 250, left 0 and position
                // 0.4 give an x offset of 300.
                offset.x = (int) (p * (bounds.width - visible.width));
                offset.x += bounds.left;
                content.moveBy(offset, false);
            } else if (item == verticalBar) {
                float p = verticalBar.getPosition3();
                Point offset = content.getScrollOffset();
                offset.y = (int) (p * (bounds.height - visible.height));
                offset.y += bounds.top;
                content.moveBy(offset, false);
            }

            flags3 &= ~0x08; // clear scroll update..
            handled = true;
        }

        return handled;
    }

    protected ScrollLayout createContent() {
        return new ScrollLayout();
    }

    public final void setScrollX(int x) {
        content.setHorizontalAlign2(x);
    }

    /**
     * Measures the slots, bars and content, then records the total size through setLayoutOrigin;
     * onBoundsChanged later reads the resulting layout values.
     */
    @Override
    protected void onLayout(int w, int h, int width, int height) {

        Container contentView = content.getPrimaryChild();

        boolean pinned = isPinned();
        boolean sticky = isSticky();
        boolean active = isActive2();

        int thick = getThickness();
        int sht = countStartSlots();
        int wes = countEndSlots();

        // Active implies pinned, so in active mode the bar sizes are never subtracted from the
        // space left for the content.
        if (active) {
            pinned = true;
        }

        int sh, es;
        // North and south share a budget of the height minus a quarter of it and the thickness,
        // floored at 0: height 400 and thickness 8 give 292. West and east split a budget worked
        // out the same way from h.
        sh = (sht > 0) ? height - Math.min(height, (height / 4) + thick) : 0;
        es = (wes > 0) ? (h - Math.min(h, (h / 4) + thick)) / wes : 0;

        int nth = 0, sth, wth = 0, eth = 0;

        if (slots[SLOT_NORTH_NORTH] != null) {
            slots[SLOT_NORTH_NORTH].setBounds(h, h, 0, sh);
            nth = slots[SLOT_NORTH_NORTH].getLayoutTop();
        }

        if (slots[SLOT_SOUTH] != null) {
            slots[SLOT_SOUTH].setBounds(h, h, 0, sh);
            sth = slots[SLOT_SOUTH].getLayoutTop();
        } else {
            sth = 0;
        }

        // When north and south together exceed the budget, both get half if both are over half;
        // otherwise only the oversized one is cut to what the other leaves. Example: budget 292
        // with 250 and 100 remeasures north at 192. Two slots at or below half always fit, so that
        // case never gets here.
        if (nth + sth > sh) { // needs re-layout.
            int top = 0;
            boolean northOver = nth > (sh / 2);
            boolean southOver = sth > (sh / 2);

            if (southOver && northOver) {
                top = sh / 2;
                northOver = southOver = true;
            } else if (southOver) {
                top = sh - nth;
                southOver = true;
                northOver = false;
            } else {
                top = sh - sth;
                northOver = true;
                southOver = false;
            }

            if (northOver) {
                slots[SLOT_NORTH_NORTH].setBounds(h, h, 0, top);
                nth = slots[SLOT_NORTH_NORTH].getLayoutTop();
            }

            if (southOver) {
                slots[SLOT_SOUTH].setBounds(h, h, 0, top);
                sth = slots[SLOT_SOUTH].getLayoutTop();
            }
        }

        width = shrinkBy(width, nth + sth);
        height = shrinkBy(height, nth + sth);
        int barWidth = 0;
        int barHeight = 0;

        // Bars are measured here unless sticky mode is on without active mode; when not pinned,
        // each bar's measured size is subtracted from the space left for the content.
        if (!(sticky && !active)) {
            if (verticalBar != null) {
                verticalBar.setBounds(thick, thick, width, height);
                if (!pinned) {
                    barHeight = verticalBar.getLayoutLeft();
                    h = shrinkBy(h, barHeight);
                    w = shrinkBy(w, barHeight);
                }
            }

            if (horizontalBar != null) {
                horizontalBar.setBounds(w, h, thick, thick);
                if (!pinned) {
                    barWidth = horizontalBar.getLayoutTop();
                    height = shrinkBy(height, barWidth);
                    width = shrinkBy(width, barWidth);
                }
            }
        }

        // West and east widths are taken from the horizontal budgets before the content is
        // measured.
        if (slots[SLOT_WEST] != null) {
            slots[SLOT_WEST].setBounds(0, es, height, height);
            wth = slots[SLOT_WEST].getLayoutLeft();
            w = shrinkBy(w, wth);
            h = h - wth;
        }

        if (slots[SLOT_EAST] != null) {
            slots[SLOT_EAST].setBounds(0, es, height, height);
            eth = slots[SLOT_EAST].getLayoutLeft();
            h = h - eth;
            w = shrinkBy(w, eth);
        }

        content.setBounds(w, h, width, height);

        boolean footV = false;
        boolean footH = false;

        // Overflow test: the primary child's layout value exceeds the content's on that axis.
        if (contentView != null) {
            footV = contentView.getLayoutTop() > content.getLayoutTop();
            footH = contentView.getLayoutLeft() > content.getLayoutLeft();
        }

        // Sticky mode measures only the bars whose axis overflows and then remeasures the content
        // in the space left; outside sticky mode the bars are marked selected by overflow instead.
        if (sticky) {
            if (footV && verticalBar != null) {
                verticalBar.setBounds(thick, thick, height, height);

                if (!pinned) {
                    barHeight = verticalBar.getLayoutLeft();
                    w = shrinkBy(w, barHeight);
                    h = shrinkBy(h, barHeight);
                }
            }

            if (footH && horizontalBar != null) {
                horizontalBar.setBounds(h, h, thick, thick);

                if (!pinned) {
                    barWidth = horizontalBar.getLayoutTop();

                    width = shrinkBy(width, barWidth);
                    height = shrinkBy(height, barWidth);
                }
            }

            if (footV || footH) {
                content.setBounds(w, h, width, height);
            }
        } else {
            if (verticalBar != null) {
                verticalBar.setSelected(footV);
            }

            if (horizontalBar != null) {
                horizontalBar.setSelected(footH);
            }
        }

        // Total size: vertical bar, content, west and east across; horizontal bar, content, north
        // and south down.
        setLayoutOrigin(barHeight + (content.getLayoutLeft() + wth) + eth,
                        barWidth + (content.getLayoutTop() + nth) + sth);
    }


    //Content changed
    public void onContentChanged(ScrollLayout panel) {
        // Skipped while onItemClick moves the content, so bar-driven scrolling is not echoed back.
        if (panel == content && (flags3 & 0x8) == 0) {
            int left, top, width, height;
            int vleft, vtop, vwidth, vheight;

            if (panel != null) {
                left = panel.getScrollX();
                top = panel.getScrollY();
                width = panel.getWidth();
                height = panel.getHeight();
                Container cv = panel.getPrimaryChild();

                if (cv != null) {
                    vleft = cv.getLeft();
                    vtop = cv.getTop();
                    vwidth = cv.getWidth();
                    vheight = cv.getHeight();
                } else {
                    vleft = vtop = vwidth = vheight = 0;
                }

            } else {
                vleft = vtop = vwidth = vheight = 0;

                left = width = 0;
                height = top = 0;
            }

            if (horizontalBar != null) {
                float position;
                float sizeFactor;

                // Example: child 1000 wide at left 0, viewport 250 and scroll x 300 give position
                // 0.4 and ratio 0.25. A child no wider than the viewport gives 0 and 1, which
                // leaves the bar unselected.
                if (vwidth > width) {
                    position = (left - vleft) / (float) (vwidth - width);
                    sizeFactor = width / (float) vwidth;
                } else {
                    position = 0f;
                    sizeFactor = 1.0f;
                }

                horizontalBar.setPositionAndRatio(position, sizeFactor);
            }

            if (verticalBar != null) {
                float sizeFactor;
                float position;

                // Same mapping vertically, using the child's top and height against the viewport
                // height.
                if (vheight > height) {
                    position = (top - vtop) / (float) (vheight - height);
                    sizeFactor = height / (float) vheight;
                } else {
                    position = 0;
                    sizeFactor = 1;
                }

                verticalBar.setPositionAndRatio(position, sizeFactor);
            }
        }
    }

    public final void setVerticalBar(ScrollBar verticalBar) {
        if (this.verticalBar != verticalBar) {
            if (this.verticalBar != null) {
                removeChild(this.verticalBar);
            }

            this.verticalBar = verticalBar;

            if (this.verticalBar != null) {
                insertChildAfter(this.verticalBar, content);

                this.verticalBar.setHorizontalAlign(1);
                this.verticalBar.setVerticalAlign(64);

                this.verticalBar.setName("mobile.ui.scroller");
                this.verticalBar.setListener(this);

                this.verticalBar.setLocked3(true);
                this.verticalBar.setEnabled2(false);

                if ((flags3 & 1) != 0) {
                    this.verticalBar.setPressed(true);
                } else {
                    this.verticalBar.setPressed(false);
                }
            }
        }
    }

    /**
     * index must be one of the four SLOT_ values 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setChild(Container w, int index) {
        if (slots[index] != w) {
            if (slots[index] != null) {
                removeChild(slots[index]);
            }

            slots[index] = w;
            if (w != null) {
                addChild(w);
            }
        }
    }

    public final void setScrollY(int y) {
        content.setVerticalAlign2(y);
    }

    public final void setHorizontalBarVisible(boolean value) {
        if (value) {
            if (horizontalBar == null) {
                // A missing bar is created from the resource manager; an existing one is kept.
                setHorizontalBar(getResourceManager().newMenuRenderer());
            }
        } else if (horizontalBar != null) {
            setHorizontalBar((ScrollBar) null);
        }
    }

    public final Container getChild2(int index) {
        return slots[index];
    }

    public final void setParent(Container w) {
        content.setParent(w);
    }

    public final void setVerticalBarVisible(boolean value) {
        if (value) {
            if (verticalBar == null) {
                setVerticalBar(getResourceManager().newMenuRenderer());
            }
        } else if (verticalBar != null) {
            setVerticalBar((ScrollBar) null);
        }
    }

    public void setThickness(int t) {
        if (thickness != t) {
            // Negative values become 0, and a relayout is requested only when a bar exists to use
            // the thickness.
            thickness = (short) Math.max(t, 0);
            if (horizontalBar != null
                    || verticalBar != null) {
                markDirty();
            }
        }
    }

    public final void setSticky(boolean value) {
        if (value != isSticky()) {
            // Turning sticky on sets each bar's hidden state from its current isShown result.
            if (value) {
                if (horizontalBar != null) {
                    horizontalBar.setHiddenState(!horizontalBar.isShown());
                }

                if (verticalBar != null) {
                    verticalBar.setHiddenState(!verticalBar.isShown());
                }

                // Sticky clears active, so the two modes exclude each other.
                flags3 |= 0x4;
                flags3 &= ~0x20;
            } else {
                if (horizontalBar != null) {
                    horizontalBar.setHiddenState(false);
                }

                if (verticalBar != null) {
                    verticalBar.setHiddenState(false);
                }

                flags3 &= ~0x4;
            }

            markDirty();
        }
    }

    @Override
    public final void endDrag() {
        content.endDrag();
    }

    public final void setPinned(boolean value) {
        if (value != isPinned()) {
            if (value) {
                flags3 |= 0x10;   // PINNED
                flags3 &= ~0x20;  // clean active
                // Turning pinned on also switches off the content's animating state.
                setContentSelected(false);
            } else {
                flags3 &= ~0x10;  // PINNED
            }

            markDirty();
        }
    }

    public final void setActive(boolean value) {
        if (value != isActive2()) {
            // Active mode starts with the bars hidden instantly; scheduleAutoHide and
            // fadeScrollbars show them when needed.
            if (value) {
                if (horizontalBar != null) {
                    horizontalBar.setHiddenState(true);
                }

                if (verticalBar != null) {
                    verticalBar.setHiddenState(true);
                }

                // Active mode clears pinned and sticky.
                flags3 |= 0x20;
                flags3 &= ~0x10; // pinned
                flags3 &= ~0x4; // sticky
            } else {
                if (horizontalBar != null) {
                    horizontalBar.setHiddenState(false);
                }

                if (verticalBar != null) {
                    verticalBar.setHiddenState(false);
                }

                flags3 &= ~0x20;
            }

            markDirty();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Bit 0x2 is passed to moveBy by the page-scroll methods; onItemClick always passes false
     * instead.
     */
    public final void setPressed(boolean value) {
        if (value) {
            flags3 |= 0x2;
        } else {
            flags3 &= ~0x2;
        }
    }

    public final void setContentFocusable(boolean value) {
        content.setSnapEnabled(value);
    }

    public final void setContentEnabled(boolean value) {
        content.setInteractive2(value);
    }

    public void setContentSelected(boolean value) {
        content.setAnimating(value);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        // The modes are applied in this order and setActive(true) clears sticky and pinned, so a
        // style that turns on all three ends in active mode alone.
        setSticky(style.getFlag(75, isSticky()));
        setPinned(style.getFlag(78, isPinned()));
        setActive(style.getFlag(131, isActive2()));
        setThickness(style.getIntFor(79, true, BORDER_SIZE));
    }

    public final Container getContentView() {
        return content.getPrimaryChild();
    }

    public final ScrollListener getListener() {
        return content.getListener();
    }

    @Override
    protected void onDetached() {
        // Stops both timers so no fade runs after detaching; a pending timer also hides the bars.
        cancelHideTask();
        cancelShowTask();
    }

    public final ScrollLayout getContent() {
        return content;
    }

    public final ScrollBar getHorizontalBar() {
        return horizontalBar;
    }

    public final ScrollBar getVerticalBar() {
        return verticalBar;
    }

    public final boolean hasVerticalBar() {
        return verticalBar != null;
    }

    public int getThickness() {
        return thickness;
    }

    public final boolean isSticky() {
        return (flags3 & 0x4) != 0;
    }

    public final boolean isPinned() {
        return (flags3 & 0x10) != 0;
    }

    public final boolean isActive2() {
        return (flags3 & 0x20) != 0;
    }
}
