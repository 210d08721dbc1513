package unnamed;

/**
 * A screen panel that provides the chrome around the browser.
 */
public final class BrowserView extends ScrollPane 
    implements MessageListener, ScrollListener
{
    /** The current page. */
    private BrowserView2 page;
    
    /** The panel on the left side. */
    private GroupItem leftPanel;
    
    /** The document's root layer. */
    private GroupItem rootPanel;
    
    /** The panel on the right side. */
    private GroupItem rightPanel;
    
    /** The drawer shown for pages that have a toolbar. */
    private DrawerPanel drawer = null;

    /** The item to scroll back to once the screen bounds have changed. */
    private Panel focusedItem = null;
    
    /** 
     * Set when the view has scrolled, so that the next move first brings
     * the selected item back into view.
     */
    private boolean pendingFocus;
    
    /** Receives from findNextNode whether the page's edge was reached. */
    private boolean[] edgeFlag = new boolean[1];
    
    /** Whether pages may show the drawer. */
    private boolean showButtons;
    
    /** Height of a line of text. */
    private int scrollMargin;
    
    /** Decides whether the focus wraps at the page's edge; may be null. */
    private ActionFilter wrapHandler;

    /** The buttons made from the page's commands, or null. */
    private ButtonBar buttonGroup;

    /** The browser's name, given by the frame that hosts it; answers the "title" property. */
    private String title;
    
    /**
     * Constructs a new instance of the <code>BrowserView</code>
     * class.
     */
    public BrowserView() {
        // isPressed() is read as the animate flag by the focus moves, so this makes their
        // scrolling animated from the start.
        setPressed(true);
        
        // turn on the scrollbar
        setVerticalBarVisible(true);
        
        // make the view sticky
        setSticky(true);
        
        setScrollX(2);
        setScrollY(1);
        
        // we listen to our own scroll events
        addScrollListener(this);
        
        // The willChange and didChange notifications work as a pair. The first remembers the first
        // visible item and the second scrolls back to it, so a didChange alone does nothing.
        ListenerRegistry.getInstance().register(this, 
                "mobile.ui.screen.bounds.willChange");
        ListenerRegistry.getInstance().register(this, 
                "mobile.ui.screen.bounds.didChange");
        
        // This is read once, at construction. While it is false, getButtonBar returns null for
        // every page.
        showButtons = ((AppStoreManager) MemoryCache.getCached(10)).isEnabled();
    }
    
    /**
     * Remembers the first visible item before the screen bounds change.
     */
    private void countEndSlots() {
        // This stores null when no item overlaps the visible bounds, and then the following
        // didChange does not scroll.
        if (null != page) {
            Rect2 bounds = getContentBounds();
            focusedItem = findItemAt(
                (GroupItem) page.getMainLayer(), bounds);
        }
    }
    
    /**
     * Scrolls back to the remembered item after the screen bounds changed.
     */
    private void getPageHeight() {
       if (null != page) {
           // The item is cleared after use so that a repeated didChange does not scroll again.
           // focusItem ignores null and items outside the root panel.
           focusItem(focusedItem, false);
           focusedItem = null;
       }
    }
    
    /**
     * Whether to show the button group.
     * @return <code>true</code> if the page should show a bar of buttons;
     *         otherwise, <code>false</code>
     */
    private boolean getPageWidth() {
        // The setting is read on every call and defaults to false, so pages show no button group
        // unless it is set.
        return AppConfig.getInstance().getBoolean(
            "com.mobile.ui.browser.commands.as.buttons", false);
    }
    
    /**
     * Returns the drawer for the current page, creating it on first use.
     * 
     * @return the drawer, or <code>null</code> if the page has no toolbar
     */
    private DrawerPanel getButtonBar() {
        DrawerPanel panel;
        
        // The drawer is created once and takes its toolbar and title from whatever page is current
        // at that moment. It stays cached until releaseDrawer, so it must be released before
        // this.page changes.
        if (null != page && showButtons 
                && page.hasToolbar())
        {
            if (null == drawer) {
                drawer = new DrawerPanel();
                drawer.setDelegate(countStartSlots());
                drawer.setStyleId(126);
                drawer.setTarget(page.getToolbar());
                drawer.setTitle(page.getTitle());
            }
            panel = drawer;
        } else {
            panel = null;
        }
        return panel;
    }
    
    /**
     * Disposes the drawer.
     */
    private void releaseDrawer() {
        if (null != drawer) {
            // Clearing the target and title drops the drawer's references to the page it was built
            // for.
            drawer.setDelegate(null);
            drawer.setTarget(null);
            drawer.setTitle(null);
            drawer = null;
        }
    }
    
    /**
     * Sums the sizes of the root panel's items.
     * 
     * @return the total size
     */
    private int sumPanelSizes() {
        // This sums each item's getLayoutTop(). The order does not affect the sum, and it is 0
        // when there is no root panel or it has no items.
        int total = 0;
        if (null != rootPanel) {
            int i = rootPanel.getItemCount();
            while (--i >= 0) {
                total += rootPanel.getItemAt(i).getLayoutTop();
            }
        }
        return total;
    }
    
    /**
     * Finds the first item that overlaps the given bounds.
     * 
     * @param group the panel to use
     * @param bounds the bounds to use
     * @return the item
     */
    private Panel findItemAt(GroupItem group, Rect2 bounds) {
        // The search is depth-first in item order. GroupItem items are searched recursively and are
        // never returned themselves. The result is null for an empty group or when no leaf
        // overlaps.
        ObjectList2 items = group.getItems();
        
        int n = items.size();
        for (int i = 0; i < n; ++i) {
            Panel item = (Panel) items.get(i);
            if (item instanceof GroupItem) {
                item = findItemAt((GroupItem) item, bounds);
                if (null != item) {
                    return item;
                }
            } else if (overlapsRange(item, bounds.top, bounds.height)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Creates the bar of buttons using the items from a parent page.
     * 
     * @param page the page containing the items
     */
    private void createButtonGroup(BrowserView2 page) {
        // The group is both a child of this view and the page's base layer. detachPage undoes
        // both, and only one group is held at a time.
        buttonGroup = ButtonBar.fromItems(page.getFilters());
        buttonGroup.setStyleId(
            ClassIds.replaceSlot(getStyleId(), 96));
        addChild(buttonGroup);

        page.setBaseLayer(buttonGroup);
    }
    
    /**
     * Sets the contact for the left slot.
     * 
     * @param panel the contact to use
     */
    private void setLeftPanel(GroupItem panel) {
        setChild(panel, 0);
        leftPanel = panel;
    }
    
    /**
     * Determines whether a slot is within an item's margins.
     * 
     * @param item the item that it might be within
     * @param slot the slot
     * @return whether the slot is within the item
     */
    private boolean isWithinBand(Panel item, int slot) {
        // The range is half-open: an item with top 100 and height 50 covers slots 100 to 149, and
        // slot 150 is outside it.
        Rect2 b = item.mapRectTo(item.getScrollRect(), content.getPrimaryChild());
        int top = b.top;
        int bottom = top + b.height;
        return slot >= top && slot < bottom;
    }
    
    /**
     * Highlights an item if it is visible and not yet highlighted.
     * 
     * @param item the item to highlight
     * @param top the slot top offset
     * @param height the slot height
     * @return <code>true</code> if the slot was highlighted;
     *         otherwise, <code>false</code>
     */
    private boolean highlightItem(Panel item, int top, int height) {
        // Returning true makes the caller treat the key press as used. The first press after the
        // highlight is lost only re-highlights the item, without moving the focus.
        if (null != item && item instanceof BaseWidget) {
            BaseWidget item2 = (BaseWidget) item;
            if (overlapsRange(item, top, height) 
                    && !item2.hasBackground())
            {
                item2.setBackgroundFlag(true);
                return true;
            }
        }
        return false;
    }
    
    /**
     * After the view has scrolled, brings the selected item back into view.
     * 
     * @param item the item to focus
     * @param top the slot top offset
     * @param height the item's height
     * @param direction the direction in which the item should be moved
     * @param animate whether the move should be animated
     * @return <code>true</code> if the view scrolled to the item;
     *         otherwise, <code>false</code>
     */
    private boolean tryMoveFocus(Panel item, int top, int height, 
        int direction, boolean animate) 
    {
        boolean action;
        
        // pendingFocus is cleared for any non-null item, even one outside the root panel, so only
        // one press after a scroll gets this check. A null item leaves the flag set.
        if (null == item || !pendingFocus) {
            action = false;
        } else {
            pendingFocus = false;
            
            // we need not concern ourselves with a panel we don't know about
            if (item.getParentPage() != rootPanel) {
                action = false;
            } else {
                // If the item is still visible, this returns false so the caller goes on to
                // highlight or move. Otherwise it scrolls to the item, highlights it and consumes
                // the press.
                boolean success = overlapsRange(item, top, height);
                if (!success) {
                    int h = computeItemOffset(item, height, direction);
                    content.moveBy(new Point(0, h), animate);
                    
                    if (item instanceof BaseWidget) {
                        ((BaseWidget) item).setBackgroundFlag(true);
                    }
                }
                action = !success;
            }
        }
        return action;
    }
    
    /**
     * Returns the position to scroll to in order to show a panel.
     * 
     * @param item the panel to use
     * @param height the item's height
     * @param direction the direction in which the item should be moved
     * @return the position to scroll to
     */
    private int computeItemOffset(Panel item, int height, int direction) {
        // For a view height of 300 and an item at top 400 with height 100, the result is 400 +
        // (100 - 300) / 2 = 300, which centers the item. The result is not clamped and can be
        // negative near the page top.
        Rect2 b = item.mapRectTo(item.getScrollRect(), content.getPrimaryChild());
        int top = b.top;
        int h = b.height;
        
        // For an item taller than the view (height 500, view 300), moveDown and moveRight
        // (direction 1 or 4) get top - 150, so the item's top edge sits mid-view. Other directions
        // get top + 350, so its bottom edge sits mid-view.
        if (h > height) {
            if (direction == 1 || direction == 4) {
                top -= height / 2;
            } else {
                top += (h - height / 2);
            }
        } else {
            // center this item
            top += (h - height) / 2;
        }
        return top;
    }

    /**
     * De-sets the various states of a specified page.
     * 
     * @param page the page to use
     */
    private void detachPage(BrowserView2 page) {
        // This must run for the old page before createButtonGroup for the new one, because the
        // single buttonGroup field would otherwise be overwritten while still attached.
        page.setBaseLayer(null);
        
        if (null != buttonGroup) {
            buttonGroup.removeFromParent();
            buttonGroup = null;
        }
    }
    
    /**
     * Sets the contact for the right slot.
     * 
     * @param panel the contact to use
     */
    private void setRightPanel(GroupItem panel) {
        setChild(panel, 1);
        rightPanel = panel;
    }
    
    /**
     * Determines whether a panel is visible.
     * 
     * @param panel the contact to use
     * @return <code>true</code> if the panel is visible;
     *         otherwise, <code>false</code>
     */
    private boolean isPanelVisible(GroupItem panel) {
        // A panel counts as visible only when it is non-null and has an active item.
        return (null == panel) ? false : panel.hasActiveItem();
    }
    
    /**
     * Determines whether a panel overlaps a specific range.
     * @param item the panel to use
     * @param top the slot top offset
     * @param height the panel's height
     * @return <code>true</code> if the panel overlaps the range; 
     *         otherwise, <code>false</code>
     */
    private boolean overlapsRange(Panel item, int top, int height) {
        Rect2 b = item.mapRectTo(item.getScrollRect(), content.getPrimaryChild());
        // The item's bottom must lie strictly below the range top, but its top may equal top +
        // height. With top 100 and height 200, an item starting at 300 overlaps and one ending at
        // 100 does not.
        return (b.getBottom() <= top) ? false : b.top <= top + height;
    }
    
    /**
     * Determines how far to scroll up or down.
     * 
     * @param height the visible slot height
     * @return amount to scroll
     */
    private int computeScrollStep(int height) {
        // the margin is the height of one line of text
        if (0 == scrollMargin) {
            // The margin is measured once and then cached. It is measured again only while the
            // font height comes out as 0.
            scrollMargin = Font.getSystemFont(1, 16).getHeight();
        }

        // With height 300 and margin 20, the step is 280. When the view is no taller than the
        // margin, the step falls back to 90%: height 15 gives 13. When height is 0 or less, the
        // height itself is returned.
        int n = height - scrollMargin;
        if (n <= 0) {
            n = height * 90 / 100;
        }
        return n <= 0 ? height : n;
    }

    /**
     * Moves the focus to the left.
     */
    private void moveLeft(InputEvent event) {
        // page is dereferenced without a check, so key moves assume setPage has already run.
        Panel item = page.getSelectedNode();
        Rect2 bounds = getContentBounds();
        
        int height = bounds.height;
        int top = bounds.top;
        int y;
        
        boolean animate = isPressed();
        
        // check existing focus
        if (!tryMoveFocus(item, top, height, 3, animate)
                && !highlightItem(item, top, height))
        {
            // otherwise, look for the next item to the left
            Panel panel = page.findNextNode(item, 3, edgeFlag);
            // edgeFlag is one array shared by all four moves and overwritten by each findNextNode
            // call, so it is read straight after the call.
            int h = rootPanel.getHeight();
            boolean b = edgeFlag[0];
            
            // is the page long enough to scroll?
            if (h > height) {
                // When there is no next item on a page taller than the view, nothing moves or
                // scrolls.
                if (panel == null || item == panel) {
                    return;
                } else if (b) {
                    // At the page's edge, the view scrolls to the top while the focus moves to the
                    // found item.
                    y = 0;
                } else {
                    // scroll to center the item if we can 
                    y = computeItemOffset(panel, height, 3);
                    // When the target is more than a full view away and either the target or the
                    // current item is off-screen, this steps one view at a time instead of
                    // jumping. The focus moves only if the target overlaps the new view.
                    if (Math.abs(y - top) > height) {
                        boolean successA = overlapsRange(panel, top, height);
                        boolean successB = (item != null) 
                            && overlapsRange(item, top, height);
                        if (!successA || !successB) {
                            y = top - height;
                            if (!overlapsRange(panel, y, height)) {
                                panel = null;
                            }
                        }
                    } else if (null != item && item.getHeight() < height 
                        && isWithinBand(item, top))
                    {
                        // bring the partly visible current item into view
                        y = computeItemOffset(item, height, 3);
                        // A current item shorter than the view that crosses the top edge is
                        // scrolled fully into view, and the focus stays on it.
                        panel = null;
                    }
                }
            } else {
                // if we're at the edge of the page, see if we can move
                // to the new panel
                if (b && !shouldWrapFocus(event)) {
                    // On a page that fits the view, there is never any scrolling. At the edge, the
                    // focus moves only when wrapping is allowed, and shouldWrapFocus is asked only
                    // in that case.
                    y = top;
                    panel = null;
                } else {
                    y = top;
                }
            }
            
            // focus the new item
            if (null != panel) {
                page.selectNode(panel, 3, false, false);
            }
            
            // scroll if the position changed
            if (y != top) {
                rootPanel.scrollToPoint(new Point(0, y), animate);
            }
        }
    }
    
    /**
     * Moves the focus to the right.
     */
    private void moveRight(InputEvent event) {
        Panel item = page.getSelectedNode();
        Rect2 bounds = getContentBounds();
        
        int height = bounds.height;
        int top = bounds.top;
        int y;
        
        boolean animate = isPressed();
        
        // check existing focus
        if (!tryMoveFocus(item, top, height, 4, animate)
                && !highlightItem(item, top, height))
        {
            // Unlike moveLeft, this checks the bottom edge (top + height) for a partly visible
            // current item, and steps forward by a full view.
            Panel panel = page.findNextNode(item, 4, edgeFlag);
            boolean b = edgeFlag[0];
            
            int h = rootPanel.getHeight();
            if (h > height) {
                if (panel == null || item == panel) {
                    return;
                } else if (b) {
                    y = 0;
                } else {
                    // scroll to center the item if we can 
                    y = computeItemOffset(panel, height, 4);
                    if (Math.abs(y - top) > height) {
                        boolean successA = overlapsRange(panel, top, height);
                        boolean successB = (item != null) 
                            && overlapsRange(item, top, height);
                        if (!successA || !successB) {
                            y = top + height;
                            if (!overlapsRange(panel, y, height)) {
                                panel = null;
                            }
                        }
                    } else if (null != item && item.getHeight() < height 
                        && isWithinBand(item, top + height)) 
                    {
                        // bring the partly visible current item into view
                        y = computeItemOffset(item, height, 4);
                        panel = null;
                    }
                }
            } else {
                // if we're at the edge of the page, see if we can move
                // to the new panel
                if (b && !shouldWrapFocus(event)) {
                    y = top;
                    panel = null;
                } else {
                    y = top;
                }
            }

            // focus the new item
            if (null != panel) { 
                page.selectNode(panel, 4, false, false);
            }
            
            // scroll if the position changed
            if (y != top) {
                // The position y is absolute; scrolling happens only when it differs from the
                // current top.
                rootPanel.scrollToPoint(new Point(0, y), animate);
            }
        }
    }
    
    /**
     * Moves the focus down.
     */
    private void moveDown(InputEvent event) {
        Panel item = page.getSelectedNode();
        Rect2 bounds = getContentBounds();
        
        int height = bounds.height;
        // The step leaves one line of the previous view visible when the view is taller than a
        // line.
        int amount = computeScrollStep(height);
        int top = bounds.top;
        
        boolean animate = isPressed();
        
        // check existing focus
        if (!tryMoveFocus(item, top, height, 1, animate)
                && !highlightItem(item, top, height))
        {
            Panel panel = page.findNextNode(item, 1, edgeFlag);
            
            // get the pages of each selected item
            GroupItem page, itemPage;
            
            // This local page is the root page of the next node and shadows the field, so
            // selection below goes through this.page.
            if (null != panel) {
                page = panel.getRootPage();
            } else {
                page = null;
            }
            if (null != item) {
                itemPage = item.getRootPage();
            } else {
                // With no selected item, itemPage equals the target's page, so none of the
                // cross-panel pairs match.
                itemPage = page;
            }
            
            // moving between the side panels, the button group and the
            // root panel
            if ((itemPage == rightPanel && page == leftPanel)
                || (itemPage == leftPanel && page == rootPanel)
                || (itemPage == rightPanel && page == rootPanel)
                || (itemPage == buttonGroup && page == leftPanel)
                || (itemPage == buttonGroup && page == rootPanel)) 
            {
                // Moving between panels resets the content to the origin before selecting. Leaving
                // the right panel does this only when wrapping is allowed; otherwise the press
                // does nothing.
                if (itemPage != rightPanel || shouldWrapFocus(event)) {
                    content.moveBy(Point.ORIGIN, animate);
                    this.page.selectNode(panel, 1, false, false);
                }
            } else if (itemPage == page 
                && itemPage != rootPanel && null != panel && item != panel) 
            {
                // Inside a side panel or the button group, the selection moves without any
                // scrolling.
                this.page.selectNode(panel, 1, false, false);
            } else {
                // should we move to the new item?
                boolean b = edgeFlag[0];
                
                // y starts at the bottom scroll position: for a page height of 1000 and content
                // height 300, it is 700. This value is kept when the edge is reached and neither
                // reset below applies.
                int h = rootPanel.getHeight();
                
                // default is bottom
                int y = h - content.getHeight();
                
                if (h <= height) {
                    // if we're at the edge of the page, see if we can move
                    // to the new panel
                    if (b && !shouldWrapFocus(event)) {
                        y = top;
                        panel = null;
                    } else {
                        y = top;
                    }
                } else {
                    // When there is no next item, the view scrolls down one step. If it cannot
                    // move, the wrap handler is still asked, but its result is not used. The early
                    // return skips the selection and scroll below.
                    if (null == panel || item == panel) {
                        // if there is no other item, scroll down if we can
                        if (!content.moveBy(
                            new Point(0, top + amount), animate))
                        {
                            // check for loop condition
                            shouldWrapFocus(event);
                        }
                        return;
                    } else if (b) {
                        // If the view's bottom is still above the page end, the view scrolls one
                        // step and the focus stays. At the end, with no active item in the right
                        // panel, wrapping goes to the top and focuses the item; otherwise the
                        // focus stays.
                        if (bounds.getBottom() < h) {
                            // we're still inside the current panel but need to 
                            // scroll down
                            y = top + amount;
                            panel = null;
                        } else if (!isPanelVisible(rightPanel)) {
                            // check for loop condition
                            if (!shouldWrapFocus(event)) {
                                panel = null;
                            } else {
                                y = 0;
                            }
                        }
                    } else {
                        // scroll to center the item if we can 
                        y = computeItemOffset(panel, height, 1);
                        if (Math.abs(y - top) > height) {
                            boolean successA = overlapsRange(panel, top, height);
                            // item can be null on this path, so it counts as not visible.
                            boolean successB = (item != null) 
                                && overlapsRange(item, top, height);
                            if (!successA || !successB) {
                                y = top + amount;
                                if (!overlapsRange(panel, y, height)) {
                                    panel = null;
                                }
                            }
                        } else if (null != item && item.getHeight() < height 
                            && isWithinBand(item, top + height)) 
                        {
                            // bring the partly visible current item into view
                            y = computeItemOffset(item, height, 1);
                            panel = null;
                        }
                    }
                }
                
                // focus the new item
                if (null != panel) {
                    this.page.selectNode(panel, 1, false, false);
                }
                
                // scroll if the position changed
                if (y != top) {
                    rootPanel.scrollToPoint(new Point(0, y), animate);
                }
            }
        }
    }
    
    /**
     * Moves the focus up.
     */
    private void moveUp(InputEvent event) {
        Panel item = page.getSelectedNode();
        Rect2 bounds = getContentBounds();
        
        int height = bounds.height;
        int top = bounds.top;
        int y;
        
        boolean animate = isPressed();
        int amount = computeScrollStep(height);
        
        if (!tryMoveFocus(item, top, height, 2, animate)
                && !highlightItem(item, top, height))
        {
            Panel panel = page.findNextNode(item, 2, edgeFlag);

            GroupItem page, itemPage;
            if (null != panel) {
                page = panel.getRootPage();
            } else {
                page = null;
            }
            if (null != item) {
                itemPage = item.getRootPage();
            } else {
                itemPage = page;
            }
            
            int h = rootPanel.getHeight();
            // The bottom scroll position is computed before the branches because moving up from a
            // side panel or the button group into the root panel lands there.
            y = h - content.getHeight();
            if ((itemPage == leftPanel && page == rightPanel)
                || (itemPage == rightPanel && page == rootPanel)
                || (itemPage == leftPanel && page == rootPanel)
                || (itemPage == leftPanel && page == buttonGroup)
                || (itemPage == buttonGroup && page == rootPanel)) 
            {
                // Leaving the left panel upward happens only when wrapping is allowed.
                if (itemPage != leftPanel 
                    || shouldWrapFocus(event)) 
                {
                    content.moveBy(new Point(0, y), animate);
                    this.page.selectNode(panel, 2, false, false);
                }
            } else if (itemPage == page
                && itemPage != rootPanel 
                && null != panel && item != panel) 
            {
                this.page.selectNode(panel, 2, false, false);
            } else {
                // should we move to the new item?
                boolean b = edgeFlag[0];
                
                if (h <= height) {
                    // if we're at the edge of the page, see if we can move
                    // to the new panel
                    if (b && !shouldWrapFocus(event)) {
                        y = top;
                        panel = null;
                    } else {
                        y = top;
                    }
                } else {
                    if (null == panel || item == panel) {
                        // if there is no other item, scroll up if we can
                        boolean scrolled = content.moveBy(
                            new Point(0, top - amount), animate);
                        if (!scrolled) {
                            // check for loop condition
                            shouldWrapFocus(event);
                        }
                        return;
                    } else {
                        if (b) {
                            // If the view is below the page top, it steps up a full view height
                            // and the focus stays. At the top, with no active item in the left
                            // panel, no wrap keeps the focus at 0. A wrap keeps the bottom
                            // position and focuses the found item.
                            if (top > 0) {
                                // we're still inside the current panel but 
                                // need to scroll up
                                y = top - height;
                                panel = null;
                            } else if (!isPanelVisible(leftPanel)) {
                                // check for loop condition
                                if (!shouldWrapFocus(event)) {
                                    y = 0;
                                    panel = null;
                                }
                            } else {
                                y = 0;
                            }
                        } else {
                            // scroll to center the item if we can 
                            y = computeItemOffset(panel, height, 2);
                            if (Math.abs(y - top) > height) {
                                boolean successA = overlapsRange(panel, top, height);
                                boolean successB = (item != null) 
                                    && overlapsRange(item, top, height);
                                if (!successA || !successB) {
                                    y = top - amount;
                                    if (!overlapsRange(panel, y, height)) {
                                        panel = null;
                                    }
                                }
                            } else if (null != item && item.getHeight() < height 
                                && isWithinBand(item, top)) 
                            {
                                // bring the partly visible current item
                                // into view
                                y = computeItemOffset(item, height, 2);
                                panel = null;
                            }
                        }
                    }
                }

                // focus the new item
                if (null != panel) { 
                    this.page.selectNode(panel, 2, false, false);
                }
                
                // scroll if the position changed
                if (y != top) {
                    rootPanel.scrollToPoint(new Point(0, y), animate);
                }
            }
        }
    }
    
    /**
     * Decides whether the focus wraps around at the page's edge.
     * 
     * @param event the event
     * @return <code>true</code> if the focus should wrap
     */
    private boolean shouldWrapFocus(InputEvent event) {
        // A handler set through setFocusWrapper replaces the setting. The setting itself defaults
        // to true.
        return (null == wrapHandler) 
            ? AppConfig.getInstance().getBoolean(
                "mobile.ui.browser.user.focus.wrap", true)
            : wrapHandler.accept(this, event);
    }
    
    /** 
     * Returns the controller.
     * @return this screen's controller
     */
    public BrowserController countStartSlots() {
        return (BrowserController) getDelegate();
    }
    
    /**
     * Reacts to a notification's arrival.
     * 
     * @param category the event's category
     * @param oldValue the event's old value
     * @param newValue the event's new value
     */
    @Override
    public void onEvent(String category, Object oldValue, Object newValue) {
        // category must be non-null; other categories are ignored.
        if (category.equals("mobile.ui.screen.bounds.willChange")) {
            countEndSlots();
        } else if (category.equals("mobile.ui.screen.bounds.didChange")) {
            getPageHeight();
        }
    }
    
    /**
     * Called when a button is pressed.
     */
    @Override
    public void onPress(InputEvent event) {
        // Soft keys are checked before the arrow codes, so a soft key never moves the focus.
        int count = event.getCount();
        if (InputEvent.isBackKey(count)) {
            handleCommand(event);
        } else {
            switch (count) {
            case -2: // down
                // setKeyHeld(false) runs only on the first press, not on repeats. onRelease sets
                // the flag back to true for these keys.
                if (!event.isRepeat()) {
                    setPressed(false);
                }
                moveDown(event);
                break;
            case -1: // up
                if (!event.isRepeat()) {
                    setPressed(false);
                }
                moveUp(event);
                break;
            case -4: // right
                if (!event.isRepeat()) {
                    setPressed(false);
                }
                moveRight(event);
                break;
            case -3: // left
                if (!event.isRepeat()) {
                    setPressed(false);
                }
                moveLeft(event);
                break;
            default:
                super.onPress(event);
            }
        }
    }
    
    /**
     * Shows the given page.
     *
     * @param page          page to set
     * @param transitionIn  passed on to the content's transition
     * @param transitionOut passed on to the content's transition
     */
    public void setPage(BrowserView2 page, int transitionIn, 
        int transitionOut) 
    {
        // Setting the same page again is a no-op, so no transition or callback repeats.
        if (this.page == page) {
            return;
        }
        
        endDrag();
        
        refreshLayout();
        
        // page must be non-null. The new page is locked before the old one is unlocked.
        page.setLocked(true);
        
        // notify old and new pages of transition
        if (null != this.page) {
            // Exceptions from the old page and from the controller are swallowed, so the switch
            // always completes. The controller still sees the old page, which is null on the first
            // call.
            try {
                this.page.setLocked(false);
            } catch (Exception e) {
            }
        }
        BrowserController controller = countStartSlots();
        if (null != controller) {
            try {
                controller.notifyTransitionStart(this.page, page);
            } catch (Exception e) {
            }
        }

        setLeftPanel(page.getTopLayer());
        setRightPanel(page.getBottomLayer());
        
        // drawer of the old page
        DrawerPanel panel = getButtonBar();
        if (null != panel) {
            panel.setHiddenState(true);
            releaseDrawer();
        }
        
        // button group for the new page
        boolean buttons;
        // Button groups exist only while the setting is on. An old page's group is detached before
        // the new page's group is built.
        if (getPageWidth()) {
            boolean oldButtons = null != this.page && this.page.isPrimed();
            
            buttons = page.isPrimed();
            if (oldButtons || buttons) {
                if (oldButtons) {
                    detachPage(this.page);
                }
                if (buttons) {
                    createButtonGroup(page);
                }
            }
        } else {
            buttons = false;
        }
        
        // The side panels were set from the new page above; the root panel follows it here.
        this.page = page;
        this.rootPanel = page.getMainLayer();
        
        ((ScreenTransition) content).transitionTo(
            page, transitionIn, transitionOut);
        
        // drawer of the new page
        panel = getButtonBar();
        if (null != panel) {
            panel.setHiddenState(false);
        }
        
        // focus the selected item, or else a button of the button group
        if (buttons) {
            Panel button = page.getSelectedNode();
            if (null == button) {
                // If nothing is selected, a button is created at position 1 and selected so that
                // the page has a focus.
                button = buttonGroup.wrapItem(null, 1);
                page.selectNodeWithOptions(button, false, false);
            }
            if (null != button && button.getParentPage() == buttonGroup
                && AppConfig.getInstance().getBoolean(
                    "mobile.ui.panel.buttongroup.highlight", true)
                && button instanceof BaseWidget) 
            {
                ((BaseWidget) button).setBackgroundFlag(true);
            }
        }
    }
    
    /**
     * Sets the handler that decides whether the focus wraps.
     * 
     * @param filter the handler, or <code>null</code> to use the setting
     */
    public void setFocusWrapper(ActionFilter filter) {
        this.wrapHandler = filter;
    }
    
    /**
     * Focus on a specified item.
     * 
     * @param item    the item to focus
     * @param animate if close to item, should be animated
     */
    public void focusItem(Panel item, boolean animate) {
        // Only items in the root panel are scrolled to. The layout is validated first so that the
        // mapped bounds are current.
        if (null != item && item.getRootPage() == rootPanel) {
            // we need to take into account any layout that
            // hasn't been done yet
            validateLayout();
            
            // This always uses direction 1, so an item taller than the view shows its top edge at
            // mid-view.
            int offset = computeItemOffset(item, content.getHeight(), 1);
            rootPanel.scrollToPoint(new Point(0, offset), animate);
        }
    }
    
    /**
     * Called when the bounds are changed.
     * 
     * @param bounds bounds of change
     */
    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        // The button group sits at the bottom at full width. With top 0, height 480 and a group
        // height of 40, it is placed at y 440. The bounds passed on are reduced by the group and
        // the drawer.
        if (null != buttonGroup) {
            int width = bounds.width;
            int height = buttonGroup.getLayoutTop();
            int x = bounds.left;
            int y = bounds.top + bounds.height - height;
            buttonGroup.applyBounds(x, y, width, height);
            
            bounds.height = shrinkBy(bounds.height, height);
        }
        
        DrawerPanel panel = getButtonBar();
        if (null != panel) {
            int h = panel.getLayoutTop();
            bounds.height = shrinkBy(bounds.height, h);
        }
        
        super.onBoundsChanged(bounds);
    }

    /**
     * Called when the view scrolls.
     */
    @Override
    public void onScroll(ScrollPane buttonBar) {
        // the next move brings the selected item back into view
        pendingFocus = true;
        
        // after scrolling, the current item is no longer highlighted
        Panel item = page.getSelectedNode();
        // Clearing the flag lets highlightItem mark the item again on the next press, and that
        // press is then used up without moving.
        if (null != item && item instanceof BaseWidget) {
            ((BaseWidget) item).setBackgroundFlag(false);
        }
    }

    @Override
    public void onScrollAnimated(ScrollPane buttonBar, boolean willAnimate) {}
    @Override
    public void onScrollBegin(ScrollPane buttonBar) {}
    @Override
    public void onScrollEnd(ScrollPane buttonBar) {}
    
    /**
     * Creates the content panel.
     */
    @Override
    protected ScrollLayout createContent() {
        // Other methods cast content to ScreenTransition, so this must keep returning that type.
        return new ScreenTransition();
    }
    
    /**
     * Layout call for the contact.
     */
    @Override
    protected void onLayout(int x1, int y1, int x2, int y2) {
        int slot;
        
        if (null != buttonGroup) {
            // The group is measured with unbounded height, and its layout top then reduces both
            // the width and the height.
            buttonGroup.setBounds(y1, y1, 0, Integer.MAX_VALUE);
            slot = buttonGroup.getLayoutTop();
        } else {
            slot = 0;
        }
        
        int width = shrinkBy(x2, slot);
        int height = shrinkBy(y2, slot);
        
        DrawerPanel panel = getButtonBar();
        if (null != panel) {
            int size = panel.measureHeight(y1, y2);
            super.onLayout(x1, y1, shrinkBy(width, size), shrinkBy(height, size));
            
            boolean b = (rootPanel != null);
            int top = (leftPanel != null) ? leftPanel.getLayoutTop() : 0;
            // When the content starts above the root panel, the drawer takes its measured size.
            if (b && null != content && content.getLayoutTop() 
                < rootPanel.getLayoutTop()) 
            {
                panel.setBounds(x1, y1, size, size);
                panel.setRange(y1, top, height - top, size);
            } else {
                // Otherwise the layout tops of the items, the side panels and the insets are
                // summed. Only when the total is less than the height is super.onLayout run again
                // at that total, and the rest goes to the drawer.
                int spaces = sumPanelSizes();
                Spacing space = content.getInsetBounds();
                
                spaces += top + space.getLeft() + space.getRight();
                
                if (b) {
                    space = rootPanel.getInsetBounds();
                    spaces += space.getLeft();
                    spaces += space.getRight();
                }
                
                if (null != rightPanel) {
                    spaces += rightPanel.getLayoutTop();
                }
                
                if (spaces < height) {
                    super.onLayout(x1, y1, spaces, spaces);
                    width = shrinkBy(height, spaces);
                    panel.setRange(y1, top, height - top, width);
                    panel.setBounds(x1, y1, width, width);
                }
            }
        } else {
            super.onLayout(x1, y1, width, height);
        }
    }
    
    /**
     * Called when a button is released.
     */
    @Override
    public void onRelease(InputEvent event) {
        switch (event.getCount()) {
        case -4:
        case -3:
        case -1:
        case -2:
            // Arrow keys set the held flag and then share the handling of codes 27 and -10004.
            setPressed(true);
            // fall through
        case 27:
        case -10004:
            AppFrame screen = getRoot();
            // These codes reach super only on a transient root screen; otherwise the release is
            // consumed here.
            if (null == screen || !screen.isTransient()) {
                break;
            }
            // fall through
        default:
            super.onRelease(event);
        }
    }
    
    /**
     * Reacts to a style sheet being changed.
     * 
     * @param styleId the style ID
     */
    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        
        if (null != buttonGroup) {
            buttonGroup.setStyleId(ClassIds.resolveId(styleId, 96));
        }
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Object getProperty(String key) {
        return "title".equals(key) ? title : super.getProperty(key);
    }

    /**
     * Returns the current page. 
     * @return the current page
     */
    public BrowserView2 getPage() {
        return page;
    }
    
    /**
     * Clears the panel.
     */
    public void refreshLayout() {
        // content can be null before it is created.
        if (null != content) {
            ((ScreenTransition) content).refreshAnchor();
        }
    }
    
    /**
     * Runs the page's command for a soft key, or else goes back.
     */
    protected void handleCommand(InputEvent event) {
        if (null != page) {
            // Filter 0 is used first and filter 5 as the fallback.
            MenuItemModel command = page.getFilter(0);
            if (null == command) {
                command = page.getFilter(5);
            }
            if (null != command) {
                BaseApp app = BaseApp.getInstance();
                ItemListener action = command.getAction();
                String label = command.getTitle();
                app.routeDefault(action, command, null);
                // A checked command is also routed to a destination by its title, after the
                // broadcast.
                if (command.isChecked()) {
                    app.routeAction(
                        label, action, command, null);
                }
                return;
            } else {
                // With no command, a transient root screen gets the key. Otherwise, and also when
                // there is no page, the controller goes back one step if it can.
                AppFrame screen = getRoot();
                if (null != screen && screen.isTransient()) {
                    super.onPress(event);
                    return;
                }
            }
        }
        BrowserController instance = countStartSlots();
        if (null != instance && instance.canGoBack()) {
            instance.goBackOne();
        }
    }
    
    /**
     * Applies the style and, for one style, sets the icons.
     */
    @Override
    protected void applyStyle() {
        super.applyStyle();

        // Icons are set only for this one style ID; other styles leave them unchanged.
        if (getStyleId() == 64513) {
            ImageRequest.setImageFor(style.getImageRequest(70), false);
            ImageRequest.setImageFor(style.getImageRequest(71), true);
            ImageRequest.setBackgroundColor(style.getIntAt(76, false));
            ImageRequest.setDefaultImage(style.getImageRequest(72));
            ImageRequest.setBorderColor(style.getIntAt(77, false));
        }
    }
}
