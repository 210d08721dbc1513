/*
 * Keeps a stack of MenuItem2 children shown through a ScrollPane and tracks one focused item. It
 * handles keyboard navigation, pointer selection and opening and closing of submenus. show,
 * showFor, showBounded and showIn pick a renderer, call prepareOpen to inherit owner and callback
 * from the parent menu and mark the menu open, then let the renderer display it. hide reverses
 * this unless the PopupListener vetoes. Keys go to the PopupListener first, then to navigateUp,
 * navigateDown or dismissSubmenu, which may blink the chosen item on a 100 ms timer before
 * closeMenu reports the choice. flags16 holds the pointer (1), submenu (2), wrap (4) and selection
 * (8) flags.
 */
package unnamed;

/**
 * Box layout holding popup menu items.
 *
 * <p>Manages item navigation, selection and scrolling, and shows itself
 * through a {@link BalloonPopup} renderer.</p>
 */
public final class PopupMenu extends BoxLayout
        implements TimerListener, ListItem, ItemListener, MenuItemListener, ScrollListener {

    private PopupMenu parentMenu;
    private Container owner;
    /**
     * Receives the chosen index in closeMenu and an opening notice in prepareOpen; a submenu
     * copies its parent's callback in prepareOpen.
     */
    private MenuStateListener callback;
    /**
     * Gets the first say on input, submenu moves and hiding; a false return skips PopupMenu's
     * default handling.
     */
    private PopupListener listener;
    private ImageRequest icon;
    private String name;
    private ItemListener actionListener;
    private Object tag;
    private int index;
    private MenuItem2 selectedItem;
    private boolean open;
    /**
     * Blink timer for the chosen item; timerTicks counts fires since startTimer, and closeMenu
     * runs once the count passes visibleLimit.
     */
    private ScheduledEvent timer;
    private int timerTicks;
    /**
     * Set by onScroll. The next arrow key first scrolls a selected item that went out of view back
     * into view instead of moving focus.
     */
    private boolean pendingKeyRepeat;
    private BalloonPopup renderer;
    private String label = "";
    private short flags16;
    /**
     * Number of blink ticks allowed before closing, clamped to 0..10 by setMaxVisible and read
     * from the style in applyStyle.
     */
    private int visibleLimit;
    /**
     * One-element output slot for findSelectableItem; it is true when the search wrapped past an
     * end.
     */
    private boolean[] wrapFlags;

    public PopupMenu() {
        // The pointer, submenu and wrap flags start on; the selection flag starts off.
        flags16 |= (short) 1;
        flags16 |= (short) 2;
        flags16 |= (short) 4;
        visibleLimit = 1;
        wrapFlags = new boolean[1];
    }

    private void startTimer() {
        // Starts only when no timer is running, so repeated calls do not reset the tick count.
        if (timer == null) {
            timerTicks = 0;
            timer = new ScheduledEvent(100L, this);
            BaseApp.getInstance().addTimer(timer);
        }
    }

    private void restartTimer() {
        // Called only from fire, while a timer is running.
        timer.cancel();
        timer = new ScheduledEvent(100L, this);
        BaseApp.getInstance().addTimer(timer);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTicks = 0;
        }
    }

    /**
     * Moves focus to the next shown item below and scrolls as needed. With a selection it tries,
     * in order: bringing back an item that was scrolled away, refocusing an item still in view,
     * then moving or paging.
     */
    private void navigateDown() {
        MenuItem2 selected = selectedItem;
        ScrollPane container = findWindow();
        ScrollLayout content = container.getContent();
        Rect2 viewBounds = container.getContentBounds();
        int scrollRange = viewBounds.height;
        int currentY = viewBounds.top;
        boolean pressed = container.isPressed();
        // With nothing selected, it searches downward from no current item, selects the first
        // shown item and scrolls it into view.
        if (selected == null) {
            MenuItem2 first = findSelectableItem(
                    null, 1, wrapFlags);
            selectItemAt(
                    first, 1, true, false);
        } else if (!tryMoveSelection(selected, currentY, scrollRange, 1, pressed)
                && !trySelectItem(selected, currentY, scrollRange)) {
            MenuItem2 next = findSelectableItem(
                    selected, 1, wrapFlags);
            boolean wrapped = wrapFlags[0];
            int totalHeight = getHeight();
            int scrollAmount = 0;
            // Scrolling is worked out only when the content is taller than the visible range;
            // otherwise scrollAmount stays 0.
            if (totalHeight > scrollRange) {
                // When there is no other shown item, it pages down one view height instead of
                // moving focus.
                if (next == null || selected == next) {
                    content.moveBy(
                            new Point(0, currentY + scrollRange), pressed);
                    return;
                }
                // On wrapping to the top, it first pages down if more content lies below and keeps
                // focus; only at the bottom does it go to 0 and focus the first item.
                if (wrapped) {
                    int scrollBottom = viewBounds.getBottom();
                    if (scrollBottom < totalHeight) {
                        scrollAmount = currentY + scrollRange;
                        next = null;
                    } else {
                        scrollAmount = 0;
                    }
                } else {
                    // Example: a next item with top 300 and height 40 in a view of 200 gives 300 +
                    // (40 - 200) / 2 = 220, which centres the item.
                    scrollAmount = computeScrollOffset(
                            next, scrollRange, 1);
                    // A jump of more than one view becomes a one-page scroll when either item is
                    // off screen, and focus stays put if the next item would still not be visible.
                    if (Math.abs(scrollAmount - currentY) > scrollRange) {
                        boolean nextVisible = isItemInView(
                                next, currentY, scrollRange);
                        boolean selectedVisible = isItemInView(
                                selected, currentY, scrollRange);
                        if (!nextVisible || !selectedVisible) {
                            scrollAmount = currentY + scrollRange;
                            if (!isItemInView(next, scrollAmount, scrollRange)) {
                                next = null;
                            }
                        }
                    } else {
                        // When the next item is near and the current item is shorter than the view
                        // but crosses the view's bottom edge, the current item is centred first
                        // and keeps focus.
                        int selectedHeight = selected.getHeight();
                        if (selectedHeight < scrollRange && isItemVisible(selected, currentY + scrollRange)) {
                            scrollAmount = computeScrollOffset(
                                    selected, scrollRange, 1);
                            next = null;
                        }
                    }
                }
            }
            if (next != null) {
                selectItemAt(
                        next, 1, false, false);
            }
            content.moveBy(new Point(0, scrollAmount), pressed);
        }
    }

    /**
     * Mirrors navigateDown with direction 2 and upward pages; the first selection still searches
     * downward.
     */
    private void navigateUp() {
        MenuItem2 selected = selectedItem;
        ScrollPane container = findWindow();
        ScrollLayout content = container.getContent();
        Rect2 viewBounds = container.getContentBounds();
        int scrollRange = viewBounds.height;
        int currentY = viewBounds.top;
        boolean pressed = container.isPressed();
        if (selected == null) {
            MenuItem2 first = findSelectableItem(
                    null, 1, wrapFlags);
            selectItemAt(
                    first, 1, true, false);
        } else if (!tryMoveSelection(selected, currentY, scrollRange, 2, pressed)
                && !trySelectItem(selected, currentY, scrollRange)) {
            MenuItem2 prev = findSelectableItem(
                    selected, 2, wrapFlags);
            boolean wrapped = wrapFlags[0];
            int totalHeight = getHeight();
            int scrollAmount = 0;
            if (totalHeight > scrollRange) {
                if (prev == null || selected == prev) {
                    content.moveBy(
                            new Point(0, currentY - scrollRange), pressed);
                    return;
                }
                if (wrapped) {
                    // On wrapping to the last item, it pages up while content remains above and
                    // keeps focus.
                    if (currentY > 0) {
                        scrollAmount = currentY - scrollRange;
                        prev = null;
                    } else {
                        // wrapped from the top to the last item: scroll to the end
                        scrollAmount = totalHeight;
                    }
                } else {
                    scrollAmount = computeScrollOffset(
                            prev, scrollRange, 2);
                    if (Math.abs(scrollAmount - currentY) > scrollRange) {
                        boolean prevVisible = isItemInView(
                                prev, currentY, scrollRange);
                        boolean selectedVisible = isItemInView(
                                selected, currentY, scrollRange);
                        if (!prevVisible || !selectedVisible) {
                            scrollAmount = currentY - scrollRange;
                            if (!isItemInView(prev, scrollAmount, scrollRange)) {
                                prev = null;
                            }
                        }
                    } else {
                        int selectedHeight = selected.getHeight();
                        // The test here is at the view's top edge, where the current item leaves
                        // when moving up.
                        if (selectedHeight < scrollRange && isItemVisible(selected, currentY)) {
                            scrollAmount = computeScrollOffset(
                                    selected, scrollRange, 2);
                            prev = null;
                        }
                    }
                }
            }
            if (prev != null) {
                selectItemAt(
                        prev, 2, false, false);
            }
            content.moveBy(new Point(0, scrollAmount), pressed);
        }
    }

    /** Finds the next shown item in the given direction (1 = down), wrapping around the ends. */
    private MenuItem2 findSelectableItem(MenuItem2 current, int direction, boolean[] wrapOut) {
        int count = getChildCount();
        int idx = indexOfChild(current);
        wrapOut[0] = false;
        // Takes at most count steps, so a menu with no shown items returns null. If only the
        // current item is shown, it is returned after a full loop. Example: with 3 items, current
        // index 2 and direction down, idx 3 wraps to 0 and wrapOut becomes true.
        for (int i = 0; i < count; i++) {
            idx += (direction == 1) ? 1 : -1;
            if (idx == count) {
                wrapOut[0] = true;
                idx = 0;
            } else if (idx < 0) {
                idx = count - 1;
                wrapOut[0] = true;
            }
            MenuItem2 candidate = (MenuItem2) getChild(idx);
            if (candidate.isShown()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Flag bit 1 makes the popup dismissable, and bit 8 chooses ContextMenu over a plain
     * BalloonPopup. prepareOpen runs before the renderer shows, so the menu is already marked open
     * with its item states refreshed.
     */
    private void showAt(Point anchor, int align, int flags, Container contextWidget, Rect2 clipRect) {
        boolean dismissable = (flags & 1) != 0;
        // Set before prepareOpen, which replaces it with the parent menu's owner when this menu is
        // a submenu.
        owner = contextWidget;
        if ((flags & 8) != 0) {
            renderer = new ContextMenu(dismissable);
        } else {
            renderer = new BalloonPopup(dismissable);
        }
        prepareOpen();
        renderer.setOwner(this);
        renderer.showAt(anchor, align, flags, clipRect);
    }

    /**
     * Unfocuses the previous item before taking the new one. Direction -1 selects without
     * focusing, which prepareOpen uses for its first pick.
     */
    private void selectItemAt(MenuItem2 item, int direction, boolean scrollToView, boolean animated) {
        if (selectedItem != null) {
            selectedItem.setFocused(false);
        }
        selectedItem = item;
        if (item != null) {
            item.setFocused(direction != -1);
            if (scrollToView) {
                showItem(item, animated);
            }
        }
    }

    /**
     * True when yPos falls within the item's half-open span [top, bottom), in this menu's
     * coordinates.
     */
    private boolean isItemVisible(MenuItem2 item, int yPos) {
        Rect2 scrollRect = item.getScrollRect();
        Rect2 mapResult = item.mapRectTo(scrollRect, this);
        int top = mapResult.top;
        int bottom = top + mapResult.height;
        return yPos >= top && yPos < bottom;
    }

    private boolean trySelectItem(MenuItem2 item, int topY, int height) {
        if (item != null && isItemInView(item, topY, height) && !item.isSelected()) {
            item.setFocused(true);
            return true;
        }
        return false;
    }

    /**
     * Uses up pendingKeyRepeat. After a manual scroll, the first arrow key scrolls an off-screen
     * selected item back and refocuses it, returning true so navigation stops. A still-visible
     * item returns false, and normal navigation goes on.
     */
    private boolean tryMoveSelection(MenuItem2 item, int currentY, int viewHeight, int direction, boolean immediate) {
        if (item != null && pendingKeyRepeat) {
            pendingKeyRepeat = false;
            boolean visible = isItemInView(item, currentY, viewHeight);
            if (!visible) {
                int scrollY = computeScrollOffset(item, viewHeight, direction);
                getScroller().moveBy(new Point(0, scrollY), immediate);
                item.setFocused(true);
            }
            return !visible;
        }
        return false;
    }

    /**
     * Returns a target scroll position. An item that fits the view is centred. A taller item is
     * placed half a view above its top when going down (1), or half a view above its bottom when
     * going up. Example: top 500, height 300, view 200 gives 400 going down and 700 going up.
     */
    private int computeScrollOffset(MenuItem2 item, int viewHeight, int direction) {
        Rect2 scrollRect = item.getScrollRect();
        Rect2 mapped = item.mapRectTo(scrollRect, this);
        int top = mapped.top;
        int itemHeight = mapped.height;
        if (itemHeight > viewHeight) {
            int offset = viewHeight / 2;
            if (direction == 1) {
                return top - offset;
            }
            return top + itemHeight - offset;
        }
        return top + (itemHeight - viewHeight) / 2;
    }

    /**
     * A PopupListener such as MenuTitleBar can take over by returning false; otherwise the submenu
     * pops up beside the item.
     */
    private void activateItem(MenuItem2 item) {
        if (listener == null || listener.onItemMoved(this, item.getMenuOf(), item)) {
            scrollToItem(item);
        }
    }

    /**
     * An overlap test: false only when the item ends at or above topY or starts below topY +
     * height. An item that starts exactly at the lower edge counts as in view.
     */
    private boolean isItemInView(MenuItem2 item, int topY, int height) {
        Rect2 scrollRect = item.getScrollRect();
        Rect2 mapped = item.mapRectTo(scrollRect, this);
        if (mapped.getBottom() <= topY) {
            return false;
        }
        return mapped.top <= topY + height ? true : false;
    }

    /**
     * The event codes used by callers are 1 for the selection flag, 2 for the label and 3 for the
     * icon.
     */
    private void fireStateChanged(int event) {
        if (listener != null) {
            listener.onItemEvent(this, event);
        }
    }

    /**
     * immediate, used by the back keys, closes without reporting a choice. Otherwise, an item with
     * a submenu goes to closeMenu(false). An item without one is focused and the blink timer
     * starts, and closeMenu follows from fire. With no selection, the menu closes immediately.
     */
    private void dismissSubmenu(boolean immediate) {
        if (!immediate && selectedItem != null) {
            if (selectedItem.hasMenu()) {
                closeMenu(false);
            } else {
                selectedItem.setFocused(true);
                startTimer();
            }
        } else {
            closeMenu(true);
        }
    }

    /**
     * With a callback, it reports the chosen index (or -1 when immediate) and hides. Without one,
     * it routes the selected item's action through BaseApp with this menu's owner. A submenu item
     * keeps this menu open unless immediate is set.
     */
    private void closeMenu(boolean immediate) {
        boolean hasSubmenu = false;
        if (selectedItem != null) {
            hasSubmenu = selectedItem.hasMenu();
        }
        // The timer is stopped first so the blink cannot fire again during the callback.
        stopTimer();
        if ((!hasSubmenu && callback != null) || (immediate && callback != null)) {
            int index = -1;
            if (!immediate) {
                index = indexOfChild(selectedItem);
            }
            callback.onMenuChanged(this, index);
        } else if (!immediate && selectedItem.isShown()) {
            BaseApp.getInstance().routeAction(selectedItem.getTitle(), selectedItem.getListener(), selectedItem, owner);
        }
        if (hasSubmenu && !immediate) {
            return;
        }
        hide();
    }

    /**
     * Does nothing while already closed. open and owner are cleared before the listener is asked;
     * a false from onItemChanged skips only hiding the renderer, detaching and the didClose
     * notice.
     */
    public final void hide() {
        if (!isOpen()) {
            return;
        }
        stopTimer();
        open = false;
        owner = null;
        if (listener == null || listener.onItemChanged(this)) {
            if (renderer != null) {
                renderer.setHiddenState(true);
            }
            removeFromParent();
            ListenerRegistry.getInstance().dispatch("mobile.ui.menu.didClose", null, this);
        }
    }

    public final boolean isPointerEnabled() {
        return (flags16 & 1) != 0;
    }

    protected void goBack() {
        dismissSubmenu(true);
    }

    public final MenuItem2 getSelectedItem() {
        return selectedItem;
    }

    public final int getSelectedIndex() {
        return indexOfChild(selectedItem);
    }

    /**
     * With the submenu flag (2) on, asks BaseApp about each item's listener against the current
     * owner and clears selection on items it rejects; it never sets an item selected.
     */
    public final void updateItemStates() {
        if ((flags16 & 2) != 0) {
            BaseApp app = BaseApp.getInstance();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                MenuItem2 child = (MenuItem2) getChild(i);
                if (!app.routeDefault(child.getListener(), child, owner)) {
                    child.setSelected(false);
                }
            }
        }
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final String getTitle() {
        return name;
    }

    @Override
    public final Object getData() {
        return tag;
    }

    /**
     * Places one child at an absolute offset along the main axis with the full cross-axis size,
     * and returns how far it advances. Example: vertical, allocation top 10, offset 50 gives x 40,
     * so the child sits at y 50 and the return is its measured height.
     */
    @Override
    protected int measureChild(Container child, Rect2 allocation, int offset) {
        int cw = child.getLayoutLeft();
        int ch = child.getLayoutTop();
        int x = offset - (isVertical() ? allocation.top : allocation.left);
        if (isVertical()) {
            child.applyBounds(allocation.left, allocation.top + x, allocation.width, ch);
            cw = ch;
        } else {
            child.applyBounds(allocation.left + x, allocation.top, cw, allocation.height);
        }
        return cw;
    }

    /**
     * setMenu runs before addItem, so the item is not yet inside this menu when its submenu is
     * linked; the name and listener send its clicks to onItemClick.
     */
    public final MenuItem2 openSubmenu(MenuItem2 item, PopupMenu menu) {
        item.setName("mobile.ui.submenu.open");
        item.setListener((ItemListener) this);
        item.setMenu(menu);
        addItem(item);
        return item;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * index is ignored; a change fires event 2, which listeners use to refresh titles.
     */
    public void setLabelAt(String labelText, int index) {
        String currentLabel = label;
        if (currentLabel != labelText) {
            label = labelText;
            fireStateChanged(2);
        }
    }

    /**
     * Each 100 ms tick toggles the selected item's focus against its selected state, and once the
     * tick count exceeds visibleLimit, closeMenu(false) completes the choice. Example: with
     * visibleLimit 1, tick 1 toggles and tick 2 closes; with 0, the first tick closes.
     */
    @Override
    public void fire(ScheduledEvent event, long elapsedMs) {
        int newTicks = timerTicks + 1;
        timerTicks = newTicks;
        if (newTicks > visibleLimit) {
            closeMenu(false);
        } else {
            selectedItem.setFocused(!selectedItem.isSelected());
            restartTimer();
        }
    }

    @Override
    public void onPress(InputEvent input) {
        if (listener == null || listener.onItemInput(this, input)) {
            // -10003 and -10004 close at once, -5 confirms (ignoring auto-repeat), -2 moves down
            // and -1 moves up.
            switch (input.getCount()) {
                case -10003:
                case -10004:
                    goBack();
                    return;
                case -5:
                    if (!input.isRepeat()) {
                        dismissSubmenu(false);
                    }
                    return;
                default:
                    return;
                case -2:
                    navigateDown();
                    return;
                case -1:
                    navigateUp();
                    return;
            }
        }
    }

    public void setImage(Paint2 tipIcon) {
        // Takes the image from tipIcon.getImage(0, false) and fires event 3 every time, unlike
        // setIconAt, which fires only on a change.
        ImageRequest img = tipIcon.getImage(0, false);
        icon = img;
        fireStateChanged(3);
    }

    public final void setActionListener(ItemListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public final void onLabelChanged(MenuItemModel item, String labelText, int index) {
        setLabelAt(labelText, index);
    }

    @Override
    public final void onTipChanged(MenuItemModel item, Paint2 tipIcon) {
        setImage(tipIcon);
    }

    @Override
    public final void onIconChanged(MenuItemModel item, ImageRequest imgUrl, int imgWidth) {
        setIconAt(imgUrl, imgWidth);
    }

    @Override
    public final void onCheckedChanged(MenuItemModel item, boolean state) {
        setSelected(state);
    }

    public void setIconAt(ImageRequest iconImage, int width) {
        ImageRequest currentIcon = icon;
        if (currentIcon != iconImage) {
            icon = iconImage;
            fireStateChanged(3);
        }
    }

    /**
     * The second and third arguments reach showAt as align and flags, with no owner and no clip
     * rect.
     */
    public void show(Point anchor, int x, int y) {
        showAt(anchor, x, y, null, null);
    }

    /**
     * Uses a PageMenuPanel: flag 1 makes it dismissable, 0x10 expands it, and the selection flag
     * drives its animation. The owner is cleared before prepareOpen.
     */
    public void showIn(Point anchor, int alignment, int expandFlag, Rect2 rect) {
        boolean expanded = (expandFlag & 0x10) != 0;
        PageMenuPanel panel = new PageMenuPanel(
                (expandFlag & 1) != 0);
        renderer = panel;
        owner = null;
        prepareOpen();
        panel.setAnimated(
                isSelectionFlagSet());
        panel.setOwner(this);
        panel.setExpanded(expanded);
        panel.showAt(anchor, alignment, expandFlag, rect);
    }

    /**
     * Always adds flag 8, so the renderer is a ContextMenu and targetWidget becomes the owner.
     */
    public void showFor(Point anchor, int alignment, int option, Container targetWidget) {
        showAt(anchor, alignment, option | 0x8, targetWidget, null);
    }

    protected void setParentMenu(PopupMenu menu) {
        parentMenu = menu;
    }

    public final void setCallback(MenuStateListener callback) {
        this.callback = callback;
    }

    public final void addItem(MenuItem2 item) {
        addChild(item);
    }

    /**
     * Layout is validated first so the bounds used for scrolling are current.
     */
    public final void showItem(MenuItem2 item, boolean animated) {
        if (item != null) {
            item.validateLayout();
            Rect2 bounds = item.getBounds();
            bounds.inflate(0, -bounds.height);
            scrollRectIntoView(bounds, animated);
        }
    }

    public final void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * A manual scroll unfocuses the item and sets pendingKeyRepeat, so the next arrow key brings
     * the item back first.
     */
    @Override
    public void onScroll(ScrollPane source) {
        pendingKeyRepeat = true;
        if (selectedItem != null) {
            selectedItem.setFocused(false);
        }
    }

    @Override
    public void onScrollAnimated(ScrollPane source, boolean animated) {
    }

    /**
     * Adding a child stops any running blink, so closeMenu cannot fire over a changed item list.
     */
    @Override
    protected void onChildAdded(Container menuItem2) {
        stopTimer();
    }

    /**
     * Shares bit 1 with isPointerEnabled, so selecting this menu also turns on pointer handling;
     * event 1 fires only on a change.
     */
    @Override
    public final void setSelected(boolean on) {
        short current = flags16;
        short updated;
        if (on) {
            updated = (short) (current | 1);
        } else {
            updated = (short) (current & ~1);
        }
        if ((flags16 ^ updated) != 0) {
            flags16 = updated;
            fireStateChanged(1);
        }
    }

    @Override
    public boolean onItemClick(String name, ListItem data) {
        boolean handled;
        if (name == "mobile.ui.submenu.open") {
            activateItem((MenuItem2) data);
            handled = true;
        } else {
            handled = super.onItemClick(name, data);
        }
        return handled;
    }

    /**
     * Example: 15 becomes 10 and -3 becomes 0.
     */
    public final void setMaxVisible(int count) {
        visibleLimit = Math.max(Math.min(10, count), 0);
    }

    @Override
    public final void onRelease(InputEvent input) {
        if (listener == null || listener.onItemInput(this, input)) {
            input.getCount();
        }
    }

    @Override
    public final void onLongTipChanged(MenuItemModel item, Paint2 longTipIcon) {
    }

    public void showBounded(Point anchor, int position, int direction, Rect2 bounds) {
        showAt(anchor, position, direction, null, bounds);
    }

    /** Opens the item's submenu to the right of the item, vertically centred on it. */
    protected void scrollToItem(MenuItem2 item) {
        int width = item.getWidth();
        int height = item.getHeight();
        Point origin = mapPointTo(item.getPosition(), (Container) null);
        int x = width + origin.x;
        int top = origin.y;
        int y = height / 2 + top;
        // Flags 0 show the submenu in a non-dismissable BalloonPopup.
        item.getMenuOf().show(new Point(x, y), 17, 0);
    }

    @Override
    public void onScrollBegin(ScrollPane source) {
    }

    @Override
    public boolean onItemLongClick(String name, ListItem data) {
        boolean handled;
        if (name == "mobile.ui.submenu.open") {
            // A submenu item is marked selected only when its submenu has items.
            data.setSelected(((MenuItem2) data).getMenuOf().getItemCount() > 0);
            handled = true;
        } else {
            handled = super.onItemLongClick(name, data);
        }
        return handled;
    }

    public final MenuItem2 getItem(int index) {
        // Reads the children array directly, so index must be within the child count.
        return (MenuItem2) children[index];
    }

    public void setLabel(String label) {
        String currentLabel = this.label;
        if (currentLabel != label) {
            this.label = label;
            fireStateChanged(2);
        }
    }

    /**
     * With pointer handling on, focuses the shown item under the point after mapping it from the
     * root (null) container; onLongPress does the same.
     */
    @Override
    public void onRepeat(InputEvent input) {
        if (isPointerEnabled()) {
            MenuItem2 item = (MenuItem2) childAt(mapPointFrom(input.getPoint(), (Container) null));
            if (item != null && item.isShown()) {
                selectItemAt(item, 0, false, false);
            }
        }
    }

    @Override
    public void onScrollEnd(ScrollPane source) {
    }

    public final void setSubmenuFlag(boolean on) {
        if (on) {
            flags16 |= (short) 2;
        } else {
            flags16 &= ~((short) 2);
        }
    }

    public final void selectIndex(int index) {
        // -1 clears the selection; any other index is scrolled into view without animation.
        MenuItem2 menuItem2 = (index != -1)
                ? (MenuItem2) getChild(index) : null;
        selectItemAt(menuItem2, 0, true, false);
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public void onLongPress(InputEvent input) {
        if (isPointerEnabled()) {
            MenuItem2 item = (MenuItem2) childAt(mapPointFrom(input.getPoint(), (Container) null));
            if (item != null && item.isShown()) {
                selectItemAt(item, 0, false, false);
            }
        }
    }

    public void setWrapFlag(boolean on) {
        if (on) {
            flags16 |= (short) 4;
        } else {
            flags16 &= ~((short) 4);
        }
    }

    @Override
    public void onFocusIn(InputEvent input) {
        // Passes to onSoftRight unless InputEvent reports input still pending.
        if (isPointerEnabled() && !InputEvent.isPending()) {
            onSoftRight(input);
        }
    }

    /**
     * Bit 8 is passed on to the current renderer's animation, and showIn reads it for each new
     * PageMenuPanel.
     */
    public final void setSelectionFlag(boolean on) {
        if (on) {
            flags16 |= (short) 8;
        } else {
            flags16 &= ~((short) 8);
        }
        if (renderer != null) {
            renderer.setAnimated(
                    on);
        }
    }

    @Override
    public void onFocusOut(InputEvent input) {
        if (isPointerEnabled()) {
            MenuItem2 item = selectedItem;
            if (item != null) {
                item.setFocused(false);
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public void onSoftRight(InputEvent input) {
        if (isPointerEnabled() && selectedItem != null) {
            Point pt = mapPointFrom(input.getPoint(), (Container) null);
            // The choice is confirmed only when the point still lies on the selected item.
            if (selectedItem.containsPoint(pt, input)) {
                dismissSubmenu(false);
            }
        }
    }

    /**
     * Shows the selected item again each time the menu is attached, so a reopened menu scrolls to
     * its last choice.
     */
    @Override
    protected void onAttached() {
        if (selectedItem != null) {
            showItem(selectedItem, false);
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // The style's integer value (default 1) becomes visibleLimit after clamping.
        int maxVisibleCount = style.getIntOr(60, 1);
        setMaxVisible(maxVisibleCount);
    }

    public final MenuStateListener getCallback() {
        return callback;
    }

    public String getLabel() {
        return label;
    }

    @Override
    protected void onDetached() {
        stopTimer();
    }

    public ImageRequest getIcon() {
        return icon;
    }

    public final ItemListener getActionListener() {
        return actionListener;
    }

    public boolean isWrapping() {
        return (flags16 & 4) != 0;
    }

    public final boolean isSelectionFlagSet() {
        return (flags16 & 8) != 0;
    }

    public PopupMenu getParentMenu() {
        return parentMenu;
    }

    public final int getItemCount() {
        return getChildCount();
    }

    public final void clearItems() {
        removeAllChildren();
        // The selection is dropped too, so it cannot point at a removed item.
        selectedItem = null;
    }

    public final boolean isOpen() {
        return open;
    }

    /**
     * Runs before every show. A submenu inherits owner and callback from its parent, item states
     * are refreshed against that owner, and with wrapping on the first shown item is picked
     * without focus. Listeners get willOpen and callback.onMenuClosed before open becomes true.
     */
    public final void prepareOpen() {
        PopupMenu menu = parentMenu;
        if (menu != null) {
            owner = menu.owner;
            callback = menu.callback;
        }
        updateItemStates();
        if (isWrapping()) {
            MenuItem2 item = findSelectableItem(
                    null, 1, wrapFlags);
            selectItemAt(
                    item, -1, false, false);
        }
        ListenerRegistry.getInstance().dispatch("mobile.ui.menu.willOpen", null, this);
        MenuStateListener menuStateListener = callback;
        if (menuStateListener != null) {
            menuStateListener.onMenuClosed(this);
        }
        open = true;
    }
}
