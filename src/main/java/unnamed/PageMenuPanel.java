/*
 * Implements a popup panel whose height follows a drag on a gripper row below its content, and
 * which either dismisses or reopens when the drag ends. On a press, onPress records where in the
 * gripper the pointer landed and derives closedBounds, the vertical band of openBounds in which
 * dragging tracks the pointer. onDrag and onRelease then turn each pointer y into a panel height
 * through dispatchEvent. stateFlags packs four bits: 1 expanded, 2 touched during a drag, 4
 * snapped, which lowers the dismiss line, and 8 locked after a tap. Strip selection changes are
 * deferred through pendingOpen while a transition runs and are applied later by flushPending.
 */
package unnamed;

/**
 * Menu panel with a drag gripper.
 */
public final class PageMenuPanel extends BalloonPopup implements StripListener, TapListener {
    /**
     * Gripper that reports taps and drags to this panel; its measured getLayoutTop() value serves
     * as the gripper height, both in onBoundsChanged and as the smallest height a drag can
     * produce.
     */
    private TapDetector dragger;
    private ClipStrip grip;
    private Rect2 openBounds; // pane bounds when shown
    private Rect2 closedBounds; // area in which dragging resizes the pane
    /**
     * Takes the dirty argument of a selection change; while true, flushPending selects the strip's
     * last clip once no transition is running.
     */
    private boolean pendingOpen;
    private byte stateFlags;
    /**
     * Distance from the press point to the gripper bottom; dispatchEvent adds it back, so the
     * panel bottom stays that far below the pointer.
     */
    private int dragOffset;

    /**
     * Creates new page menu panel.
     */
    public PageMenuPanel(boolean full) {
        super(full);
        dragger = new TapDetector();
        dragger.setListener((TapListener) this);
        addChild(dragger);
        inner.setScrollY(0);
        inner.setScrollX(1);

        grip = new ClipStrip();
        grip.setStyleId(121);
        grip.setStripListener(this);
        inner.setParent(grip);
    }

    /**
     * Reads bit 2. setTouched sets it on every drag, and onRelease and startIdleTimer clear it;
     * onTap ignores taps while it is set.
     */
    private boolean startFastTimer() {
        return (stateFlags & 2) != 0;
    }

    /**
     * Reads bit 4. onShown sets it when it opens the panel from expanded mode; onRelease reads it
     * once to choose the 10% line and then clears it.
     */
    private boolean isSnapped() {
        return (stateFlags & 4) != 0;
    }

    /**
     * Reads bit 8. onTap sets it; while it is set, onRelease returns before the dismiss check, and
     * startIdleTimer clears it.
     */
    private boolean isLocked2() {
        return (stateFlags & 8) != 0;
    }

    /**
     * The flag is cleared first, so a second call, for example from startCycle after
     * onItemSelectedChanged has already flushed, does nothing.
     */
    private void flushPending() {
        if (pendingOpen) {
            pendingOpen = false;
            grip.select(grip.lastClip(), true);
        }
    }

    // The menu takes the focus when the panel shows; it is laid out in the strip's title bar.
    private void setAnchor(PopupMenu menu) {
        setOverlay(menu);
    }

    private void setTouched(boolean on) {
        if (on) {
            stateFlags |= 2;
        } else {
            stateFlags &= ~2;
        }
    }

    private void setSnapped(boolean on) {
        if (on) {
            stateFlags |= 4;
        } else {
            stateFlags &= ~4;
        }
    }

    private void setLocked5(boolean on) {
        if (on) {
            stateFlags |= 8;
        } else {
            stateFlags &= ~8;
        }
    }

    /**
     * Turns a pointer y into a panel height, clamped by closedBounds (so onPress must have run).
     * At or above the band's top the result is the gripper height; at or below its bottom it is
     * the full open height; in between it is the offset from openBounds.top plus dragOffset.
     * Example: openBounds.top 100, height 400, dragOffset 20, pointer at y 300: 300 - 100 + 20 =
     * 220.
     */
    private int dispatchEvent(InputEvent event) {
        Point p;
        int y;

        p = event.getPoint();

        if (p.y <= closedBounds.top) { // above the drag area

            return dragger.getLayoutTop();
        } else if (p.y >= closedBounds.getBottom()) { // below the drag area

            return openBounds.height;
        } else { // within dragging area

            y = p.y - openBounds.top;
            y += dragOffset;
            return y;
        }
    }

    /**
     * Checks whether this menu is arranged to be expanded instead of closed.
     *
     * @return <code>true</code> if expanded, or <code>false</code> for collapsed.
     */
    public boolean startSlowTimer() {
        // Reads bit 1, which only setExpanded changes.
        return (stateFlags & 1) != 0;
    }

    @Override
    protected void onBoundsChanged(Rect2 location) {
        int top;
        int height;

        top = Math.min(dragger.getLayoutTop(), location.height);
        height = Math.max(location.height - top, 0);
        inner.applyBounds(location.left, location.top, location.width, height);
        height += location.top;
        dragger.applyBounds(location.left, height, location.width, top);
    }

    @Override
    public void onItemsChanged(ClipStrip strip) {
        setHiddenState(true);
    }

    @Override
    public void onItemSelectedChanged(ClipStrip strip, boolean dirty) {
        hide();
        pendingOpen = dirty;
        if (getTransition() == null) {
            flushPending(); // otherwise the selection is applied in startCycle()
        }
    }

    @Override
    public void onTap(TapDetector detector) {
        if (!startFastTimer()) {
            setLocked5(true);
            owner.goBack();
            stopCycle(); // dismiss panel
        }
    }

    @Override
    public void onPress(TapDetector detector, InputEvent event) {
        Rect2 r;
        int top;

        // The gripper bounds are mapped with a null target, as openBounds is, so they share the
        // event's coordinates.
        r = dragger.mapRectTo(dragger.getBounds(), null);
        top = event.getPoint().y - r.top;
        dragOffset = r.getBottom() - event.getPoint().y;
        // The band starts below openBounds.top by the press offset into the gripper and ends above
        // the bottom by dragOffset. At its top edge dispatchEvent's middle formula yields exactly
        // the gripper height, and at its bottom edge the full height, so the clamping is
        // continuous.
        closedBounds = new Rect2(
                openBounds.left,
                openBounds.top + top,
                openBounds.width,
                openBounds.height - top - dragOffset);
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        int cx;
        int cy;
        int remaining;

        dragger.setBounds(minWidth, maxWidth, 0, 64);
        cy = dragger.getLayoutTop();
        remaining = Math.max(maxHeight - cy, 0);
        inner.setBounds(minWidth, maxWidth, remaining, remaining);

        if (startSlowTimer()) {

            cx = dragger.getLayoutLeft();
        } else {

            cx = inner.getLayoutLeft();
            cy += inner.getLayoutTop();
        }
        setLayoutOrigin(cx, cy);
    }

    @Override
    public void setOwner(PopupMenu menu) {
        // Acts only when the menu changes. The old anchor is cleared before the owner is replaced,
        // and the strip's selected clip follows the new owner, null included.
        if (owner != menu) {
            if (owner != null) {
                setAnchor(null);
            }

            owner = menu;
            grip.setSelectedClip(owner);

            if (owner != null) {
                setAnchor(owner);
            }
        }
    }

    @Override
    public void onDrag(TapDetector detector, InputEvent event) {
        // Marks a drag as under way, so onTap ignores taps, and keeps the open top-left while the
        // height tracks the pointer.
        setTouched(true);
        applyBounds(openBounds.left, openBounds.top, openBounds.width, dispatchEvent(event));
    }

    @Override
    public void onRelease(TapDetector detector, InputEvent event) {
        setTouched(false);
        if (isLocked2()) {
            return;
        }
        int y = dispatchEvent(event);
        // A panel opened from expanded mode dismisses only when released within the top 10% of its
        // open height; otherwise the line is at 80%.
        int dismiss = isSnapped() ? 10 : 80;

        // Multiplying before dividing keeps integer precision. Example: open height 500 gives a
        // line at 400, or 50 when snapped.
        dismiss = openBounds.height * dismiss / 100;
        // The snapped threshold applies to the first release only.
        setSnapped(false);

        if (y < dismiss) { // released above the dismiss line

            owner.goBack();
            stopCycle(); // dismiss panel
        } else { // released below the dismiss line

            hide(); // (re-)open instead of dismiss
        }
    }

    @Override
    public void onStyleIdChanged(int id) {
        super.onStyleIdChanged(id);
        dragger.setStyleId(ClassIds.toId("page-menu-panel.gripper"));
    }

    /**
     * Sets whether this menu is arranged to be expanded instead of collapsed.
     *
     * @param on <code>true</code> if expanded, or <code>false</code> for collapsed.
     */
    public void setExpanded(boolean on) {
        byte oldFlags;
        byte newFlags;

        oldFlags = stateFlags;
        newFlags = on ? (byte) (oldFlags | 1) : (byte) (oldFlags & ~1);

        if ((stateFlags ^ newFlags) != 0x0) {
            stateFlags = newFlags;
            markDirty();
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Clears the strip selection once the panel is detached.
        grip.setSelectedClip((PopupMenu) null);
    }

    @Override
    protected void onShown() {
        // openBounds is refreshed on every show. In expanded mode the expanded bit is cleared, the
        // snapped bit is set, the panel is sized to its full height, and an InputEvent of type 3
        // at the panel centre is enqueued.
        openBounds = mapRectTo(getScrollRect(), null);

        if (startSlowTimer()) { // show strip in expanded mode
            setExpanded(false); // allow collapsed appearance
            setSnapped(true); // snap back at release

            int h = getBounds2().height;
            openBounds.height = h;
            int w = openBounds.width;

            setBounds(w, w, h, h); // set active bounds
            applyBounds(openBounds.left, openBounds.top, w, getHeight());

            InputEvent ie = new InputEvent(3, getBounds().getCenter(), 0, 0, 0, 0);

            BaseApp.getInstance().enqueue(ie, true);
        }
    }

    @Override
    protected void startCycle() {
        // Refreshes openBounds and applies any selection that onItemSelectedChanged deferred while
        // a transition was running.
        openBounds = mapRectTo(getScrollRect(), null);
        flushPending();
    }

    @Override
    protected void startIdleTimer() {
        // Clears the touched and lock bits, so taps and releases are handled again.
        setTouched(false);
        setLocked5(false);
    }
}
