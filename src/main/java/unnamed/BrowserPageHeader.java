/*
 * Lays out a browser page header: a left image, a title and subtitle, an optional right image, a
 * page-menu button and a native search button on the right, and a search bar that appears while
 * the menu is open. onLayout measures the children and stores headerHeight, and onBoundsChanged
 * then positions every child using that value, giving a zero rectangle to each child that is not
 * shown. In wide mode, fixed at construction, the text sits beside the left item; otherwise it
 * sits below the left item and a 4-unit divider. The page popup is shown by showPageView and
 * removed by hidePage or onMenuChanged, with pageAttached tracking which of these happened last.
 */
package unnamed;

public final class BrowserPageHeader extends BaseWidget
        implements MessageListener, MenuStateListener, ElementListener {

    private ImageView2       leftItem;
    private ImageView2       rightItem;
    private LabelView            title;
    private LabelView            subtitle;
    private SelectionPanel       divider;

    private ItemView pageMenuButton;
    private ItemView nativeSearchButton;

    private TimedRefreshPanel       searchBar;

    private PopupMenu       pageView;

    /**
     * True between showPageView attaching the popup and hidePage or onMenuChanged detaching it;
     * setPageView refuses to swap the popup while this is set.
     */
    private boolean              pageAttached;
    /**
     * Holds pageAttached from the screen-bounds willChange event so that didChange can reset the
     * page menu button only if the popup had been open.
     */
    private boolean              wasAttached;
    /**
     * True while the search bar is shown in place of the page menu button (and, when not wide, in
     * place of the left item).
     */
    private boolean              menuOpen;
    private boolean              nativeSearchShown = false;
    /**
     * Chosen once in the constructor and never changed afterwards; it switches both onLayout and
     * onBoundsChanged between the side-by-side and stacked arrangements.
     */
    private boolean              wide;
    /**
     * Minimum extent reserved for the left column, set from the style in applyStyle; it is a width
     * when wide and a height otherwise.
     */
    private int                  minWidth2;
    /**
     * Written by onLayout and read by onBoundsChanged. It is the left column width when wide and
     * the top row height otherwise, so layout must run before bounds are applied.
     */
    private int                  headerHeight;

    public BrowserPageHeader() {

        AppStoreManager storeMgr = (AppStoreManager)MemoryCache.getCached(10);

        // Wide mode needs the cached store manager to be both present and available; a null cache
        // entry gives the stacked layout.
        wide = (storeMgr != null && storeMgr.isAvailable());
        minWidth2 = 0;
        nativeSearchShown = false;
        headerHeight = 0;

        // left/right items
        leftItem = new ImageView2();
        addChild(leftItem);
        rightItem = new ImageView2();
        addChild(rightItem);

        // title and subtitle
        title = new LabelView();
        addChild(title);
        subtitle = new LabelView();
        addChild(subtitle);

        // divider
        divider = new SelectionPanel();
        addChild(divider);

        // page menu button
        pageMenuButton = new ItemView(0);
        pageMenuButton.setChecked(true);
        pageMenuButton.setListener((ItemListener) this);
        pageMenuButton.setName("mobile.browser.pagemenu");
        addChild(pageMenuButton);


        BaseApp baseApp = BaseApp.getInstance();

        nativeSearchButton = new ItemView(1);
        nativeSearchButton.setChecked(true);
        // The native search button and the search bar both send item events to the runtime object
        // returned by initRuntime, not to this header.
        nativeSearchButton.setListener((ItemListener) ((StorageAwareBase)baseApp).initRuntime());
        nativeSearchButton.setName("com.altarel.browser.nativesearch");
        nativeSearchButton.setLocked(true);
        addChild(nativeSearchButton);

        // search edit field
        searchBar = new TimedRefreshPanel();
        searchBar.setStyleId(27);
        searchBar.setUrl("com.altarel.browser.search");
        searchBar.setTarget((ItemListener) ((StorageAwareBase)baseApp).initRuntime());
        searchBar.setListener((ElementListener) this);
        addChild(searchBar);

        menuOpen = false;
        // The search bar starts hidden to agree with menuOpen being false; setMenuOpen keeps the
        // two in step from here on.
        searchBar.setHiddenState(true);
    }

    /**
     * Tests whether an event falls left of the rightmost header controls. The limit is the page
     * menu button's left edge when a popup is set, else the native search button's left edge when
     * that button is shown, else the full width, so every point counts.
     */
    private boolean isBelowThreshold(InputEvent event) {
        Point p = mapPointFrom(event.getPoint(), null);
        int    w      = (hasPageView() ? pageMenuButton.getLeft() : (isNativeSearchShown() ? nativeSearchButton.getLeft() : getWidth()));

        return (p.getX() < w);
    }

    /**
     * Returns true if a page view is attached to the header.
     *
     * @return  True if a page view is attached to the header.
     */
    public boolean hasPageView() {
        return (pageView != null);
    }

    /**
     * Returns true if the native search button is shown.
     *
     * @return  True if the native search button is shown.
     */
    public boolean isNativeSearchShown() {
        return nativeSearchShown;
    }

    /**
     * Only the three event types registered in onAttached reach this method. Before screen bounds
     * change, the popup is hidden without animation and its attached state is remembered, because
     * it is positioned against the old screen rectangle.
     */
    public void onEvent(String type, Object originalSrc, Object dataObj) {

        if (type == "mobile.ui.screen.bounds.willChange") {
            wasAttached = pageAttached;
            hidePage(false);
        } else if (type == "mobile.ui.screen.bounds.didChange") {
            if (wasAttached) {
                wasAttached = false;
                pageMenuButton.setFrame(0);
                pageMenuButton.setFocused(false);
            }
        } else if (type == "com.altarel.browser.page.transition.start") {
            hidePage(false);
        }
    }

    /**
     * Places the children inside rect, using the preferred sizes measured in onLayout. For
     * example, with a wide header of width 320, a left item 48 wide and minWidth2 56, offsetX
     * becomes 56. A 40-wide search button then sits at left+280 and a 44-wide page button at
     * left+236, so rightW is 84. An open search bar gets 320-(84+56)=180.
     */
    protected void onBoundsChanged(Rect2 rect) {

        boolean showLItem = hasLeftItem();
        boolean showPage  = hasPageView();
        boolean showSearch  = isNativeSearchShown();
        boolean showSearchBar = (showSearch && menuOpen);
        boolean showTitle = hasTitle();
        boolean showSubtitle = hasSubtitle();
        boolean showRItem = hasRightItem();
        // When not wide, opening the menu collapses the left item so the search bar can use its
        // space; the page menu button always collapses while the menu is open.
        boolean expandLItem = (!menuOpen || wide);
        boolean expandPageMenu = !menuOpen;
        int offsetX, offsetY, rightW, remW, textX;
        int childW, childH;

        // Left item, anchored at the left edge
        offsetX = 0;

        if (showLItem && expandLItem) {
            childH = leftItem.getLayoutTop();
            childW = leftItem.getLayoutLeft();
            leftItem.applyBounds(rect.left,
                                        rect.top,
                                        childW,
                                        childH);
            if (wide) {
                // In wide mode the left column is never narrower than minWidth2, matching how
                // onLayout computes headerHeight.
                offsetX += Math.max(childW, minWidth2);
            } else {
                offsetX += childW;
            }
        } else {
            leftItem.applyBounds(0, 0, 0, 0);
        }

        // Native search and page menu buttons, anchored at the right edge
        rightW = 0;

        if (showSearch) {
            childH = nativeSearchButton.getLayoutTop();
            childW = nativeSearchButton.getLayoutLeft();
            nativeSearchButton.applyBounds(rect.left + rect.width - childW,
                                     rect.top,
                                     childW,
                                     childH);

            rightW += childW;
        } else {
            nativeSearchButton.applyBounds(0, 0, 0, 0);
        }

        if (showPage && expandPageMenu) {
            childH = pageMenuButton.getLayoutTop();
            childW = pageMenuButton.getLayoutLeft();
            // rightW is added to before this button is placed, so it sits immediately left of the
            // native search button, or against the right edge when that button is hidden.
            rightW += childW;
            pageMenuButton.applyBounds(rect.left + rect.width - rightW,
                                     rect.top,
                                     childW,
                                     childH);
        } else {
            pageMenuButton.applyBounds(0, 0, 0, 0);
        }

        // Search bar fills the space between the left item and the right buttons
        if (showSearchBar) {
            searchBar.applyBounds(offsetX,
                            rect.top,
                            rect.getWidth() - (rightW + offsetX),
                            searchBar.getLayoutTop());

            // screen area below the header
            Rect2 parentBounds = ScreenLayout.getInstance().getPrimaryRect();
            Rect2 parentRect   = new Rect2();
            parentRect.left = parentBounds.left;
            parentRect.top = parentBounds.top + getHeight();
            parentRect.width = parentBounds.width;
            parentRect.height = Math.max(parentBounds.height - parentRect.top, 0);

            searchBar.layoutChildren(parentRect);
        } else {
            searchBar.applyBounds(0, 0, 0, 0);
        }

        // When wide, the text goes next to the left item; otherwise it goes
        // below the left item and a divider
        offsetY = rect.top;

        if (wide) {
            textX = rect.left + headerHeight;
            divider.applyBounds(0, 0, 0, 0);
        } else {
            divider.applyBounds(rect.left,
                                  rect.top + headerHeight,
                                  rect.width,
                                  4);
            // The stacked layout puts the text below the top row and the 4-unit divider, and
            // resets offsetX so remW is measured from the left edge again.
            offsetY = rect.top + headerHeight + 4;
            offsetX = 0;
            textX = rect.left;
        }

        if (showRItem) {
            childH = rightItem.getLayoutTop();
            childW = rightItem.getLayoutLeft();
            // Despite its name, rightItem is placed at the start of the text line, and the title
            // and subtitle are shifted right by its width.
            rightItem.applyBounds(textX,
                                offsetY,
                                childW,
                                childH);
            offsetX += childW;
            textX += childW;
        } else {
            rightItem.applyBounds(0, 0, 0, 0);
        }

        remW = rect.width - offsetX;

        // when wide, the right buttons share the line with the text
        remW = Math.max(wide ? remW - rightW : remW, 0);

        if (showTitle) {
            childH = title.getLayoutTop();

            title.applyBounds(textX, offsetY,
                                remW, childH);
            offsetY += childH;

        } else {
            title.applyBounds(0, 0,
                             0, 0);
        }

        if (showSubtitle) {
            subtitle.applyBounds(textX, offsetY,
                                remW, subtitle.getLayoutTop());
        } else {
            subtitle.applyBounds(0, 0,
                                0, 0);
        }
    }

    /**
     * Only the page-menu and search keys are handled here; a click on the page menu always shows
     * the popup with focus, and every other key goes to the superclass.
     */
    public boolean onItemClick(String key, ListItem item) {
        boolean handled = false;

        if (key == "mobile.browser.pagemenu") {
            showPage(true);

            handled = true;
        } else if (key == "mobile.browser.search") {
            toggleMenu();

            handled = true;
        } else {
            handled = super.onItemClick(key, item);
        }

        return handled;
    }

    public Object getProperty(String key) {
        if ("title".equals(key)) {
            return getTitleText();
        }

        return super.getProperty(key);
    }

    /**
     * Marks the header dirty so the new minimum is applied at the next layout.
     */
    public void setMinWidth(int minW) {
        minWidth2 = minW;
        markDirty();
    }

    /**
     * Measures the preferred size and stores headerHeight for onBoundsChanged. When not wide, take
     * a left item 40 high, buttons 44 high, minWidth2 48, a title 20 high and a subtitle 16 high:
     * headerHeight is max(44,48)=48 and the height is 48+36+4=88. When wide, the height is the
     * taller of the top row and the text block, and the widths add up.
     */
    protected void onLayout(int minW, int maxW, int minH, int maxH) {
        int width, height;
        int line1W, line1H, headerH;

        headerHeight = 0;

        // Preferred length for the left item ...
        width = line1H = headerH = 0;

        if (hasLeftItem()) {
            // Children whose size does not depend on the header are measured without limits; the
            // title and subtitle below are limited to maxW so that long text can wrap.
            leftItem.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            headerH = Math.max(0, leftItem.getLayoutTop());

            if (wide) {
                headerHeight = Math.max(leftItem.getLayoutLeft(), minWidth2);
                width += headerHeight;

            } else {
                width += leftItem.getLayoutLeft();
            }
        }

        // ... for the page menu and native search buttons ...
        if (hasPageView()) {
            pageMenuButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            headerH = Math.max(headerH, pageMenuButton.getLayoutTop());
            width += pageMenuButton.getLayoutLeft();
        }


        if (isNativeSearchShown()) {
            nativeSearchButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            headerH = Math.max(headerH, nativeSearchButton.getLayoutTop());
            width += nativeSearchButton.getLayoutLeft();
        }

        // ... for the title + subtitle and/or the extra item ...
        line1W = line1H = 0;

        if (hasTitle()) {
            title.setBounds(0, maxW, 0, Integer.MAX_VALUE);
            line1H += title.getLayoutTop();
            line1W = Math.max(line1W, title.getLayoutLeft());
        }

        if (hasSubtitle()) {
            subtitle.setBounds(0, maxW, 0, Integer.MAX_VALUE);
            line1H += subtitle.getLayoutTop();
            line1W = Math.max(line1W, subtitle.getLayoutLeft());
        }

        if (hasRightItem()) {
            rightItem.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            line1H = Math.max(line1H, rightItem.getLayoutTop());
            line1W += rightItem.getLayoutLeft();
        }

        if (wide) {
            height = Math.max(headerH, line1H);
            width += line1W;
        } else {
            headerHeight = Math.max(headerH, minWidth2);
            height = headerHeight + line1H + 4;
            width = Math.max(line1W, width);
        }

        searchBar.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        // The search bar is measured even when it is hidden, so the header is always at least as
        // tall as the search bar and opening it does not change the header height.
        height = Math.max(height, searchBar.getLayoutTop());

        setLayoutOrigin(width, height);
    }

    // page menu callback

    public void onMenuChanged(PopupMenu menu, int index) {

        // Called when the popup reports a selection or a dismissal; the popup is treated as
        // detached either way. The callback is cleared only if it still points here, so a callback
        // installed by another owner stays in place.
        pageAttached = false;

        if (pageView != null) {

            // remove menu listener
            if (pageView.getCallback() == this) {
                pageView.setCallback(null);
            }
        }

        pageMenuButton.setFrame(0);

        // An index of -1 routes nothing; otherwise the selected item is routed through the app
        // only if it exists and is shown, using its title as the action label.
        if (index != -1) {
            MenuItem2 item = menu.getSelectedItem();

            if (item != null && item.isShown()) {
                String label = item.getTitle();
                ItemListener listener = item.getListener();

                BaseApp.getInstance().routeAction(label, listener, item, null);
            }
        }
    }

    /**
     * Closing the editor closes the search menu as well, which restores the page menu button and
     * the left item.
     */
    public void onEditorClosed(TextEditor3 container) {
        setMenuOpen(false);
    }

    public void onTextChanged(TextEditor3 container, String str) {}

    public void onMenuClosed(PopupMenu menu) {}

    public void onEditorOpened(TextEditor3 container) {}

    /**
     * Flips the search menu. menuOpen is updated first, so oldValue records which way it was
     * toggled. On close, any non-empty text is submitted by sending the select click to the search
     * bar. On open, the editor is cleared and activated so each search starts empty.
     */
    private void toggleMenu() {

        boolean oldValue = menuOpen;

        setMenuOpen(!menuOpen);

        if (oldValue) {
            if (MiscUtil.isNotEmpty(searchBar.getEditor().getText2())) {
                searchBar.onItemClick("com.altarel.browser.select", searchBar);
            }
        } else {
            searchBar.isActive();

            searchBar.getEditor().clear2();
            searchBar.activate();
        }
    }

    public boolean onItemLongClick(String key, ListItem item) {
        boolean handled;

        // Long presses on the header's own keys are consumed and only mark the item selected;
        // other keys go to the superclass.
        if (key != "mobile.browser.pagemenu" && key != "i.am.dummy" && key != "mobile.browser.search") {
            handled = super.onItemLongClick(key, item);
        } else {
            item.setSelected(true);
            handled = true;
        }

        return handled;
    }

    /**
     * Sets (or changes) the title.
     *
     * @param text The title text.
     */
    public void setTitle(String text) {
        // The new text takes effect at the next layout; hasTitle then decides from the label
        // whether the title gets any space.
        title.matchesPrefix(text);
        markDirty();
    }

    /**
     * Opens the page menu and posts a follow-up event when the event falls
     * left of the header buttons.
     *
     * @param event The input event.
     */
    public void onRepeat(InputEvent event) {
        super.onRepeat(event);

        // This runs only when a popup is set but not yet attached and the event lies left of the
        // right-side buttons. It opens the popup with animation, then queues a type-3 input event
        // at the header's center for the app to process.
        if (!pageAttached && pageView != null && isBelowThreshold(event)) {
            showPageView(true, true);

            Point p = getBounds().getCenter();
            InputEvent clickEvent = new InputEvent(
                3,
                p, 0, 0, 0, 0);

            BaseApp.getInstance().enqueue(clickEvent, true);
        }
    }

    /**
     * Sets the right item.
     *
     * @param image Image for the right item.
     */
    public void setRightItem(ImageRequest image) {
        rightItem.setImage(image);
        markDirty();
    }

    /**
     * Sets (or changes) the subtitle.
     *
     * @param text The subtitle text.
     */
    public void setSubtitle(String text) {
        subtitle.matchesPrefix(text);
        markDirty();
    }

    /**
     * Shows or hides the native search button.
     *
     * @param show True to show the native search button.
     */
    public void setNativeSearchShown(boolean show) {
        // Only a real change marks the header dirty, so repeating the same value does nothing.
        if (nativeSearchShown != show) {
            nativeSearchShown = show;
            nativeSearchButton.setSelected(true);

            markDirty();
        }
    }

    /**
     * Sets the page view.
     *
     * @param page The page view.
     */
    public void setPageView(PopupMenu page) {
        // Swapping the popup while it is attached would leave the old one open with this header as
        // its callback, so callers must call hidePage first.
        if (pageAttached) {
            throw new IllegalStateException();
        }

        if (pageView != page) {
            pageView = page;
        }
    }

    /**
     * The items hidden here are the same ones that onBoundsChanged collapses through expandLItem
     * and expandPageMenu; the left item stays visible in wide mode because the search bar then
     * fits beside it.
     */
    void setMenuOpen(boolean open) {
        pageMenuButton.setHiddenState(open);

        if (!wide) {
            leftItem.setHiddenState(open);
        }

        searchBar.setHiddenState(!open);

        menuOpen = open;

        markDirty();
    }

    public void onFocusIn(InputEvent event) {
        super.onFocusIn(event);
    }

    public void showPage(boolean focus) {
        showPageView(focus, false);
    }

    public void onFocusOut(InputEvent event) {
        super.onFocusOut(event);
        // Losing focus closes the popup with animation.
        hidePage(true);
    }

    /**
     * Needs pageView to be set, because it is dereferenced without a check; onRepeat checks this
     * before calling. The popup is anchored at the right edge of the screen just below the header
     * and limited to the screen area beneath it. Flag 16 is passed only when animated, and force
     * is forwarded as the selection flag.
     */
    private void showPageView(boolean force, boolean animated) {

        if (!pageAttached) {
            pageView.setCallback(this);

                ScreenLayout  layout = ScreenLayout.getInstance();
                Rect2 parentBounds = layout.getPrimaryRect();
                Rect2 position   = new Rect2();

                Point off = mapPointTo(getScrollOffset(), null);

                // area below the header
                position.left = parentBounds.left;
                // The header's scroll offset is mapped to screen coordinates so the popup follows
                // the header's on-screen position, not its local origin.
                position.top = off.y + getHeight();
                position.width = parentBounds.width;
                position.height = Math.max(parentBounds.height - position.top, 0);

                int x = position.left + position.width;
                int y = position.top;

                int flags = (animated ? 16 : 0);

                pageView.setSelectionFlag(force);
                pageView.showIn(new Point(x, y),
                               19,
                               flags,
                               position);

                pageAttached = true;
        }
    }

    /**
     * Does nothing if the popup is not attached, so it is harmless to call from repeated screen
     * and transition events.
     */
    void hidePage(boolean animated) {
        if (pageAttached) {
            pageView.setSelectionFlag(animated);
            pageView.hide();

            pageAttached = false;
        }
    }

    protected void applyStyle() {
        super.applyStyle();

        // The minimum left-column extent comes from style entry 122, read with the wide flag and a
        // default of 0; setMinWidth then marks the header dirty.
        setMinWidth(style.getIntFor(122, wide, 0));
    }

    /**
     * These registrations are what feed onEvent; onDetached removes the same three so a detached
     * header receives no screen or transition events.
     */
    protected void onAttached() {
        super.onAttached();

        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();

        listenerRegistry.register(this, "mobile.ui.screen.bounds.willChange");
        listenerRegistry.register(this, "mobile.ui.screen.bounds.didChange");
        listenerRegistry.register(this, "com.altarel.browser.page.transition.start");
    }

    protected void onDetached() {
        super.onDetached();

        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();

        listenerRegistry.unregister(this, "mobile.ui.screen.bounds.willChange");
        listenerRegistry.unregister(this, "mobile.ui.screen.bounds.didChange");
        listenerRegistry.unregister(this, "com.altarel.browser.page.transition.start");
    }

    /**
     * Returns true if the left item was set.
     *
     * @return True if the left item was set.
     */
    public boolean hasLeftItem() {
        // The image on the left view decides whether the item exists; a null image both hides it
        // and drops its width from the layout.
        return (getLeftItem() != null);
    }

    /**
     * Returns the left item.
     *
     * @return The left item.
     */
    public ImageRequest getLeftItem() {
        return leftItem.getImage();
    }

    /**
     * Returns true if the right item was set.
     *
     * @return True if the right item was set.
     */
    public boolean hasRightItem() {
        return (getRightItem() != null);
    }

    /**
     * Returns the right item.
     *
     * @return The right item.
     */
    public ImageRequest getRightItem() {
        return rightItem.getImage();
    }

    /**
     * Returns true if the title was set.
     *
     * @return True if the title was set.
     */
    public boolean hasTitle() {
        // An empty title counts as no title, so onLayout and onBoundsChanged give it no space.
        return MiscUtil.isNotEmpty(getTitleText());
    }

    /**
     * Returns the title.
     *
     * @return The title text.
     */
    public String getTitleText() {
        return title.getLabel();
    }

    /**
     * Returns true if the subtitle was set.
     *
     * @return True if the subtitle was set.
     */
    public boolean hasSubtitle() {
        return MiscUtil.isNotEmpty(getSubtitle());
    }

    /**
     * Returns the subtitle.
     *
     * @return The subtitle text.
     */
    public String getSubtitle() {
        return subtitle.getLabel();
    }

    /**
     * Each child's style is derived from the header's style id with its own constant, so changing
     * the header style restyles every child together.
     */
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);

        leftItem.setStyleId(ClassIds.resolveId(styleId, 57));
        pageMenuButton.setStyleId(ClassIds.resolveId(styleId, 95));
        nativeSearchButton.setStyleId(ClassIds.resolveId(styleId, 73));
        rightItem.setStyleId(ClassIds.resolveId(styleId, 89));
        title.setStyleId(ClassIds.resolveId(styleId, 55));
        subtitle.setStyleId(ClassIds.resolveId(styleId, 56));
        divider.setStyleId(ClassIds.resolveId(styleId, 85));
    }
}
