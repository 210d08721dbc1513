/*
 * Shows a row of MenuTitleBar children, one per PopupMenu in a chain that begins with the menu
 * given to setSelectedClip. Each bar reports title clicks and navigation to the strip, which trims
 * or extends the chain and scrolls the chosen bar into view through selectClip. The strip also
 * registers as the enclosing ScrollPane's scroll listener, forwarding each callback to the
 * listener it read from the pane. Scroll events finish a selection scroll and, after a user scroll
 * settles, pick the bar the viewport rests on. flags17 and featureOn carry state from a selection
 * to the onScrollEnd that clears it.
 */
package unnamed;

public final class ClipStrip extends Container implements MenuTitleListener, ScrollListener {
    /**
     * Set once from whether the cached manager exists and reports itself available.
     */
    private boolean enabled;
    /**
     * Column count from setColumns; zero or less turns grid sizing off.
     */
    private int cellCount;
    /**
     * Width of each grid column: root view width divided by cellCount, or 0 when no grid is set.
     */
    private int cellSize;
    /**
     * Pixels left over by that division; the first cellRemainder bars get one extra each so the
     * columns fill the root width exactly, e.g. 1000 wide with 3 columns gives 334, 333, 333.
     */
    private int cellRemainder;
    /**
     * Viewport captured by the latest onScroll; non-null means a settle should run
     * selectFromScroll, which clears it.
     */
    private Rect2 pendingBounds;
    /**
     * Last bar found wholly inside that viewport, used as a fallback by selectFromScroll.
     */
    private MenuTitleBar pendingItem;
    /**
     * Root of the chain, whose bar is added first by setSelectedClip.
     */
    private PopupMenu selectedClip;
    private StripListener stripListener;
    /**
     * Width saved by saveBaseSize as a floor for onLayout, so the strip does not narrow while bars
     * change; 0 means no floor.
     */
    private int featureOn;
    /**
     * Listener the pane had before this strip registered; each scroll callback is passed on to it
     * when non-null.
     */
    private ScrollListener sessionListener;
    private int flags17; //SELECTING=1, ANIMATING=2,

    public ClipStrip() {
        AppStoreManager manager = (AppStoreManager) MemoryCache.getCached(10);
        this.enabled = manager != null && manager.isAvailable();
    }

    /**
     * Scrolls the bar of item into view and returns true only when the bar, the pane and the
     * scroller all exist and scrollRectIntoView starts a scroll; reveal is passed through and
     * animating is recorded for onScrollEnd.
     */
    private boolean selectClip(PopupMenu item, boolean reveal, boolean animating) {
        MenuTitleBar titleBar = findItemFor(item);
        ScrollPane pane = findWindow();
        ScrollLayout panel = getScroller();
        boolean selected;
        if (titleBar != null && panel != null && pane != null) {
            // An unfinished selection scroll is abandoned first, so its flag and any drag do not
            // carry into this one.
            if (isSelecting()) {
                setSelectingFlag(false);
                endDrag();
            }
            // Validating first makes the bar's bounds reflect the menu's current size.
            item.validateLayout();
            Rect2 paneBounds = panel.getBounds();
            Rect2 titleBounds = titleBar.getBounds();
            // The target is a pane-wide rectangle whose right edge meets the bar's right edge,
            // clamped at 0: a bar ending at 900 in a 320-wide pane gives x 580, one ending at 200
            // gives 0.
            int max = Math.max(titleBounds.getRight() - paneBounds.width, 0);
            Rect2 target = new Rect2(max, titleBounds.top, paneBounds.width, titleBounds.height);
            setAnimatingFlag(animating);
            selected = scrollRectIntoView(target, reveal);
            setSelectingFlag(selected);
            // No scroll will end this selection, so the animating bit is dropped here rather than
            // by onScrollEnd.
            if (!selected) {
                setAnimatingFlag(false);
            }
        } else {
            selected = false;
        }
        return selected;
    }

    /**
     * Scans from the last bar backwards, so the rightmost bar wholly inside r wins; null when none
     * fits.
     */
    private MenuTitleBar findItemContaining(Rect2 r) {
        MenuTitleBar item;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            item = (MenuTitleBar) getChild(i);
            if (r.containsRect(item.getBounds())) {
                return item;
            }
        }
        item = null;
        return item;
    }

    /**
     * Appends a bar for menu; only menus with a parent menu get a visible, open title.
     */
    private MenuTitleBar addItem(PopupMenu menu) {
        MenuTitleBar item = new MenuTitleBar();
        PopupMenu parent = menu.getParentMenu();
        item.setStyleId(ClassIds.resolveId(getStyleId(), 122));
        item.setMenu(menu);
        item.setTitleListener(this);
        item.setTitleVisible(parent != null);
        item.setTitleOpen(parent != null);
        addChild(item);
        // In grid mode the new bar takes its column width, with the extra pixel when its index is
        // below cellRemainder.
        if (this.cellSize > 0) {
            int i = getChildCount() - 1;
            int size = this.cellSize;
            item.setFixedSize((i < cellRemainder ? 1 : 0) + size, -1);
        }
        return item;
    }

    /**
     * The listener and menu are unhooked before detaching so the removed bar no longer calls back
     * into the strip.
     */
    private void removeItem(MenuTitleBar item) {
        item.setTitleListener(null);
        item.setMenu(null);
        item.removeFromParent();
    }

    private PopupMenu clipAt(int index) {
        return ((MenuTitleBar) getChild(index)).getMenu();
    }

    /**
     * Removes every bar after the one for menu, always taking index + 1 because later bars shift
     * left; the count is read once so the loop runs once per trailing bar. An index of -1 removes
     * nothing.
     */
    private void removeItemsAfter(PopupMenu menu) {
        int index = indexOfChild(findItemFor(menu));
        if (index != -1) {
            int count = getChildCount();
            for (int i = index + 1; i < count; i++) {
                removeItem((MenuTitleBar) getChild(index + 1));
            }
        }
    }

    private void setSelectingFlag(boolean selecting) {
        if (selecting) {
            flags17 |= 1;
        } else {
            flags17 &= ~1;
        }
    }

    /**
     * Matches by identity and returns the first bar holding menu, or null.
     */
    private MenuTitleBar findItemFor(PopupMenu menu) {
        int count = getChildCount();
        MenuTitleBar item;
        for (int i = 0; i < count; i++) {
            item = (MenuTitleBar) getChild(i);
            if (item.getMenu() == menu) {
                return item;
            }
        }
        item = null;
        return item;
    }

    /**
     * Captures the pane's listener and registers the strip only while none is held, so repeated
     * parent changes do not capture twice.
     */
    private void attachSession(ScrollPane pane) {
        if (sessionListener == null) {
            sessionListener = pane.getListener();
            pane.addScrollListener(this);
        }
    }

    private void setAnimatingFlag(boolean animating) {
        if (animating) {
            flags17 |= 2;
        } else {
            flags17 &= ~2;
        }
    }

    /**
     * Moves focus to the menu; its selected item is also focused only when the app's last event
     * has type 1.
     */
    private void notifySelection(PopupMenu menu) {
        getRoot().requestFocus((Focusable) menu);
        if (BaseApp.getInstance().getLastEvent().getType() == 1) {
            MenuItem2 selectedItem = menu.getSelectedItem();
            if (selectedItem != null) {
                selectedItem.setFocused(true);
            }
        }
    }

    /**
     * Reinstalls the captured listener on the pane and forgets it, letting the next attachSession
     * capture again.
     */
    private void detachSession(ScrollPane pane) {
        pane.addScrollListener(sessionListener);
        sessionListener = null;
    }

    /**
     * Picks a bar after a non-animated scroll settles and selects it without animation; the
     * pending fields are cleared whether or not a bar is found.
     */
    private void selectFromScroll(ScrollPane pane) {
        Rect2 viewport = pane.getContentBounds();
        boolean up;
        // A left edge below the captured one scans forward from the first bar, otherwise backward
        // from the last.
        if (viewport.left < this.pendingBounds.left) {
            up = true;
        } else {
            up = false;
        }
        int count = getChildCount();
        int end = up ? count : -1;
        int index;
        if (up) {
            index = 0;
        } else {
            index = count - 1;
        }
        PopupMenu found;
        while (true) {
            if (index == end) {
                found = null;
                break;
            }
            MenuTitleBar child = (MenuTitleBar) getChild(index);
            Rect2 childBounds = child.getBounds();
            // Bars outside the viewport are skipped; the first one touching it decides the result.
            if (!pane.getContentBounds().intersect(childBounds)) {
                index = (up ? 1 : -1) + index;
            } else {
                if (up) {
                    // Forward: the bar is kept while no more than 90% of it has scrolled off the
                    // left, e.g. a bar at 0 and 200 wide has edge 180, so viewport left 150 keeps
                    // it and 190 does not.
                    int edge = childBounds.getLeftBound() + ((childBounds.getWidth() * 90) / 100);
                    if (viewport.left <= edge) {
                        found = child.getMenu();
                    } else {
                        found = null;
                    }
                } else {
                    // Backward: the bar is kept once at least 10% of it is visible, e.g. a bar at
                    // 400 and 200 wide has edge 420, so viewport right 430 keeps it.
                    int edge = childBounds.getLeftBound() + ((childBounds.getWidth() * 10) / 100);
                    if (viewport.getRight() >= edge) {
                        found = child.getMenu();
                    } else {
                        found = null;
                    }
                }
                // When the edge test fails, the bar recorded by the last onScroll is used instead.
                if (found == null && pendingItem != null) {
                    found = pendingItem.getMenu();
                }
                break;
            }
        }
        this.pendingBounds = null;
        this.pendingItem = null;
        if (found != null) {
            selectClip(found, true, false);
        }
    }

    private boolean isAnimating() {
        return (flags17 & 2) != 0;
    }

    /**
     * Saves the current width as onLayout's floor and requests a new layout.
     */
    private void saveBaseSize() {
        this.featureOn = getWidth();
        markDirty();
    }

    private void resetBaseSize() {
        this.featureOn = 0;
        markDirty();
    }

    /**
     * Drops the whole old chain: bars after the root, the root menu from its parent, then the
     * root's bar at child 0; does nothing when no root is set.
     */
    private void clearItems() {
        if (this.selectedClip != null) {
            removeItemsAfter(this.selectedClip);
            this.selectedClip.removeFromParent();
            removeItem((MenuTitleBar) getChild(0));
        }
    }

    private int itemCount() {
        return getChildCount();
    }

    /**
     * Reapplies grid widths to every bar with the same extra-pixel rule as addItem.
     */
    private void layoutByGrid() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((MenuTitleBar) getChild(i)).setFixedSize(this.cellSize + (i < cellRemainder ? 1 : 0), -1);
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        // Lays bars end to end from bounds.left at their measured widths and full height, e.g.
        // widths 100 and 150 from left 10 put them at 10 and 110.
        int left = bounds.left;
        int top = bounds.top;
        int count = getChildCount();
        int i = 0;
        while (i < count) {
            MenuTitleBar item = (MenuTitleBar) getChild(i);
            int itemWidth = item.getLayoutLeft();
            item.applyBounds(left, top, itemWidth, bounds.height);
            i++;
            left += itemWidth;
        }
    }

    /**
     * Replacing the root discards every old bar; null leaves the strip empty and the same menu
     * changes nothing.
     */
    public void setSelectedClip(PopupMenu menu) {
        if (this.selectedClip != menu) {
            clearItems();
            this.selectedClip = menu;
            if (menu != null) {
                addItem(menu);
            }
        }
    }

    @Override
    public void onTitleChanged(MenuTitleBar titleBar) {
        if (this.stripListener != null) {
            this.stripListener.onItemsChanged(this);
        }
    }

    @Override
    public void onTitleSelected(MenuTitleBar titleBar, PopupMenu menu, MenuItem2 item) {
        if (menu != null) {
            // The base width is saved first so the strip does not shrink while bars are removed
            // and added.
            saveBaseSize();
            // A null item trims bars after menu; otherwise bars after menu's parent go and a new
            // bar for menu is appended.
            if (item == null) {
                removeItemsAfter(menu);
            } else {
                removeItemsAfter(menu.getParentMenu());
                addItem(menu);
            }
            menu.validateLayout();
            // A layout width above the saved width counts as growth: the floor is dropped and the
            // listener hears true without any scroll.
            boolean grew = this.featureOn < getLayoutLeft();
            menu.prepareOpen();
            notifySelection(menu);
            if (grew) {
                resetBaseSize();
                if (this.stripListener != null) {
                    this.stripListener.onItemSelectedChanged(this, true);
                }
            } else if (!selectClip(menu, true, true)) {
                resetBaseSize();
                if (this.stripListener != null) {
                    this.stripListener.onItemSelectedChanged(this, false);
                }
            }
        }
    }

    /**
     * Moves to the neighbouring bar; stepping past either end does nothing.
     */
    @Override
    public void onTitleNavigate(MenuTitleBar titleBar, boolean backward) {
        int count = itemCount();
        int index = indexOfChild(titleBar);
        if (backward) {
            index--;
        } else {
            index++;
        }
        if (index >= 0 && index < count) {
            PopupMenu target = clipAt(index);
            PopupMenu current = titleBar.getMenu();
            getRoot().requestFocus((Focusable) target);
            // Focus highlighting passes from the current menu's selected item to the target's
            // before the target is scrolled into view without animation.
            MenuItem2 currentItem = current.getSelectedItem();
            if (currentItem != null) {
                currentItem.setFocused(false);
            }
            MenuItem2 targetItem = target.getSelectedItem();
            if (targetItem != null) {
                targetItem.setFocused(true);
            }
            selectClip(target, true, false);
        }
    }

    public void setStripListener(StripListener listener) {
        this.stripListener = listener;
    }

    @Override
    public void onScroll(ScrollPane pane) {
        // Forwards first, then records the viewport and its rightmost wholly contained bar for
        // selectFromScroll.
        if (this.sessionListener != null) {
            this.sessionListener.onScroll(pane);
        }
        this.pendingBounds = pane.getContentBounds();
        this.pendingItem = findItemContaining(pane.getContentBounds());
    }

    @Override
    public void onScrollAnimated(ScrollPane pane, boolean animated) {
        if (this.sessionListener != null) {
            this.sessionListener.onScrollAnimated(pane, animated);
        }
        // Only a settle without animation, after at least one onScroll, triggers selectFromScroll.
        if (!animated && this.pendingBounds != null) {
            selectFromScroll(pane);
        }
    }

    @Override
    protected void onChildAdded(Container child) {
        // Before default handling, a found pane gets its captured listener back and the strip
        // forgets it.
        ScrollPane pane = findWindow();
        if (pane != null) {
            detachSession(pane);
        }
        super.onChildAdded(child);
    }

    public boolean isSelecting() {
        return (this.flags17 & 1) != 0;
    }

    public boolean select(PopupMenu menu, boolean reveal) {
        return selectClip(menu, reveal, false);
    }

    /**
     * Splits the root view width into count columns, e.g. 1000 into 3 gives cellSize 333 and
     * cellRemainder 1; count 0 or below turns grid sizing off. Widths are not reapplied here.
     */
    public void setColumns(int count) {
        this.cellCount = count;
        if (this.cellCount > 0) {
            int width = BaseApp.getInstance().getCurrentRootView().getBounds().width;
            this.cellSize = width / this.cellCount;
            this.cellRemainder = width - (this.cellSize * this.cellCount);
            return;
        }
        this.cellSize = 0;
        this.cellRemainder = 0;
    }

    @Override
    protected void onLayout(int x, int y, int w, int h) {
        int count = getChildCount();
        int maxHeight = 0;
        int totalWidth = 0;
        // Each bar is measured with Integer.MAX_VALUE and the height h; the strip takes the sum of
        // widths and the tallest height.
        for (int i = 0; i < count; i++) {
            MenuTitleBar item = (MenuTitleBar) getChild(i);
            item.setBounds(0, Integer.MAX_VALUE, h, h);
            int itemWidth = item.getLayoutLeft();
            int itemHeight = item.getLayoutTop();
            totalWidth += itemWidth;
            maxHeight = Math.max(maxHeight, itemHeight);
        }
        // featureOn acts as a floor: bars totalling 220 with a saved 300 report 300.
        setLayoutOrigin(this.featureOn > 0 ? Math.max(totalWidth, this.featureOn) : totalWidth, maxHeight);
    }

    @Override
    public void onScrollBegin(ScrollPane pane) {
        if (this.sessionListener != null) {
            this.sessionListener.onScrollBegin(pane);
        }
    }

    /**
     * Ends a selection scroll: clears both bits, removes the width floor and reports false only
     * when the scroll was animated.
     */
    @Override
    public void onScrollEnd(ScrollPane pane) {
        if (this.sessionListener != null) {
            this.sessionListener.onScrollEnd(pane);
        }
        if (isSelecting()) {
            setSelectingFlag(false);
            resetBaseSize();
            if (this.stripListener != null && isAnimating()) {
                this.stripListener.onItemSelectedChanged(this, false);
            }
            setAnimatingFlag(false);
        }
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        // Each bar gets a style id derived from the strip's new id.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((MenuTitleBar) getChild(i)).setStyleId(ClassIds.resolveId(styleId, 122));
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Style value 128, default 0, sets the column count; widths are reapplied only when it
        // yields a positive column width.
        setColumns(style.getIntOr(128, 0));
        if (this.cellSize > 0) {
            layoutByGrid();
        }
    }

    /**
     * Menu of the last bar, or null when the strip is empty.
     */
    public PopupMenu lastClip() {
        int count = getChildCount();
        return count == 0 ? null : clipAt(count - 1);
    }

    @Override
    protected void onParentChanged() {
        // On reattachment inside a pane, the strip joins its scroll events and disables the pane's
        // content before default handling.
        ScrollPane pane = findWindow();
        if (pane != null) {
            attachSession(pane);
            pane.setContentEnabled(false);
        }
        super.onParentChanged();
    }
}
