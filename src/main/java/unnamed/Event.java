/*
 * A Frame that shows one BrowserView2 page in an embedded BrowserView and moves focus between that
 * view and the frame's command bar. setPage stores the page, and onShow loads it into the view.
 * When isHidden2 is true, onShow also builds a two-entry focus list of view and command bar.
 * onPress then steps through that list for counts -2 and -1, wrapping when wrapFocus is set, and
 * moves page focus to the next or previous node when entering the view. The frame is the view's
 * focus wrapper, and accept routes the view's input back through onPress.
 */
package unnamed;

public final class Event extends Frame implements ActionFilter {

    private BrowserView navigator;

    private BrowserView2 page;

    private boolean reversed;

    /**
     * The offset goes to setScrollOffset, and the view starts with horizontal scroll 0.
     */
    public Event(int offset) {
        super(512);

        setScrollOffset(offset);

        navigator = new BrowserView();
        navigator.setScrollX(0);
        navigator.setFocusWrapper(this);
        addChild(navigator);
    }

    /**
     * Builds the focus list in a fixed order: index 0 is the view and index 1 is the command bar.
     */
    private void showNext() {
        this.items2 = new Container[2];
        this.items2[0] = this.navigator;
        this.items2[1] = getCommandBar();
    }

    @Override
    protected void onShow(Object data) {
        // Any exception while loading the page into the view is rethrown as an
        // IllegalArgumentException carrying its text.
        try {
            this.navigator.setPage(this.page, 0, 5);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }

        boolean hidden = isHidden2();
        if (hidden) {
            showNext();
            setParent(getCommandBar());
        }
    }

    @Override
    public void onPress(InputEvent event) {
        int count = event.getCount();

        if (!isHidden2()) {
            super.onPress(event);
        } else {
            // oldRank restores the selection when a move runs off an end without wrap. reversed
            // records which end was hit: false at the bottom and true at the top. Example: with
            // two entries at index 1, count -2 without wrap gives 2, which is back to 1 with
            // reversed false.
            int oldRank = this.selectedIndex;

            switch (count) {
                case -2:
                    this.selectedIndex++;
                    if (this.selectedIndex >= items2.length) {
                        if (this.wrapFocus) {
                            this.selectedIndex = 0;
                        } else {
                            this.selectedIndex = oldRank;
                            reversed = false;
                        }
                    }
                    break;
                case -1:
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        if (this.wrapFocus) {
                            this.selectedIndex = items2.length - 1;
                        } else {
                            this.selectedIndex = oldRank;
                            reversed = true;
                        }
                    }
                    break;
                default:
                    // other events need not be handled here
                    super.onPress(event);
                    return;
            }

            Container next = items2[this.selectedIndex];
            Selector commandBox = getCommandBar();
            // Leaving the page for the command bar clears the highlight on the selected node.
            // navigate gets 1 when moving down with wrap or after a top bounce, and 2 otherwise.
            if (next == commandBox) {
                Panel node = this.page.getSelectedNode();
                if (node instanceof BaseWidget) {
                    BaseWidget item = (BaseWidget) node;
                    item.setBackgroundFlag(false);
                }
                boolean normal = (this.wrapFocus || reversed) && count == -2;
                commandBox.navigate((normal ? 1 : 2));
            } else if (next == navigator) {
                Panel node;
                // Entering downward selects the next node and scrolls to the top. Entering upward
                // selects the previous node and scrolls to the bottom, using Integer.MAX_VALUE as
                // the y value.
                if (count == -2) {
                    node = page.getNextNode();
                    navigator.getContentView().scrollToPoint(Point.ORIGIN, false);
                } else {
                    node = page.getPreviousNode();
                    Point point = new Point(0, Integer.MAX_VALUE);
                    navigator.getContentView().scrollToPoint(point, false);
                }

                page.selectNodeWithFocus(node, false);
                if (node instanceof BaseWidget) {
                    BaseWidget item = (BaseWidget) node;
                    item.setBackgroundFlag(true);
                }
                requestFocus(next);
            } else {
                requestFocus(next);
            }
        }
    }

    public void setPage(BrowserView2 document) {
        this.page = document;

        markDirty();
    }

    @Override
    public boolean accept(BrowserView browser, InputEvent input) {
        onPress(input);

        return false;
    }

    public BrowserView2 getPage() { return this.page; }

    @Override
    protected void onLayout(Rect2 prev) {
        this.navigator.setLayoutRect(prev);
    }

    @Override
    protected void clampAndStore(int x1, int y1, int x2, int y2) {
        // The view's top after setBounds becomes the vertical part of the frame's layout origin.
        navigator.setBounds(y1, y1, 0, y2);

        int offset = navigator.getLayoutTop();
        setLayoutOrigin(y1, offset);
    }

    @Override
    public void onStyleIdChanged(int oldId) {
        super.onStyleIdChanged(oldId);

        int childId = ClassIds.resolveId(oldId, 63);
        navigator.setStyleId(childId);

        ScrollBar tab = navigator.getVerticalBar();
        childId = ClassIds.resolveId(oldId, 66);
        tab.setStyleId(childId);

        if (page != null) {
            childId = ClassIds.resolveId(oldId, 91);
            page.getTopLayer().setStyleId(childId);

            childId = ClassIds.resolveId(oldId, 90);
            page.getMainLayer().setStyleId(childId);

            childId = ClassIds.resolveId(oldId, 92);
            page.getBottomLayer().setStyleId(childId);
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        // The style is re-read on every style pass, so changes apply at the next applyStyle.
        if (navigator != null) {
            // Defaults apply when the style has no entry: sticky on, pinned off and thickness 8.
            boolean enabled = style.getFlag(75, true);
            navigator.setSticky(enabled);
            enabled = style.getFlag(78, false);
            navigator.setPinned(enabled);
            int offset = style.getIntFor(79, true, 8);
            navigator.setThickness(offset);
        }
    }

}
