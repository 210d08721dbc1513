/*
 * Lays out soft-key buttons for three PopupMenu slots and opens, closes and dispatches those menus
 * from key presses and button actions. items3 holds the menus and itemViews one open button per
 * slot; menuButtons holds the main (select or toggle) and cancel buttons used while a menu is
 * open. relayout chooses which buttons become children (layoutButtons) using three modes: a
 * collapsed single button, a normal three-slot row, or two side keys while openIndex names an open
 * menu. onBoundsChanged sizes them using the same choice. openItem and closeItem keep openIndex,
 * the main button's tag and the layout in step, and AppConfig settings choose the main position
 * and the collapse and hide-center options.
 */
package unnamed;

/**
 * Soft key menu bar.
 */
public final class SoftKeyMenu extends BaseFrame implements MenuStateListener, PopupListener {
    private int menuPosition; // soft key position of main menu
    private int otherPosition; // soft key position of auxillary menu
    /**
     * When true, collapsed follows isPlatformReady() and the bar may show one button in slot 1.
     */
    private boolean collapsible;
    /**
     * Forced to false by setCollapsible when collapsing is disabled; onResize updates it only
     * while collapsible.
     */
    private boolean collapsed;
    private boolean hideCenterKeyLabel; // whether to hide center key label

    /**
     * Buttons currently added as children, by slot 0 to 2. relayout removes and nulls every entry
     * before rebuilding, so null means nothing is shown in that slot.
     */
    private ItemView[] layoutButtons;
    /**
     * Main and cancel buttons by key position; createButtons also stores the main button at index
     * 2.
     */
    private ItemView[] menuButtons;
    /**
     * One open button per menu slot, tagged with that slot's menu; createButtons replaces all of
     * them.
     */
    private ItemView[] itemViews;
    /**
     * Menu per slot; keyToIndex maps key codes -6, -7 and -5 to slots 0, 1 and 2.
     */
    private PopupMenu[] items3;
    private MenuItem2 owner;
    /**
     * Style ids by position, applied to the main and cancel buttons.
     */
    private int[] keyCodes;
    /**
     * Slot of the open menu, or -1 when none is open; isOpen, relayout and onBoundsChanged branch
     * on it.
     */
    private int openIndex;
    private int gap;
    private boolean toggleMode;

    /**
     * Creates new soft key menu.
     */
    public SoftKeyMenu() {
        this(false);
    }

    /**
     * Creates new soft key menu.
     *
     * @param toggleMode <code>true</code> if the menu is in toggle mode, false otherwise.
     */
    public SoftKeyMenu(boolean toggleMode) {
        this.items3 = new PopupMenu[3];
        this.itemViews = new ItemView[3];
        this.menuButtons = new ItemView[3];
        this.layoutButtons = new ItemView[3];
        this.keyCodes = new int[3];
        this.openIndex = -1;
        this.toggleMode = toggleMode;

        keyCodes[0] = 86061;
        keyCodes[2] = 87085;
        keyCodes[1] = 88109;

        // keyCodes must already be filled, because createButtons reads them by position.
        initMenu();
    }

    /**
     * Used while a menu is open: adds only the main and cancel buttons, in the slots named by the
     * two positions (lower first), each reset to unpressed and layout mode 0.
     */
    private void layoutSideKeys() {
        int left;
        int right;

        left = Math.min(menuPosition, otherPosition);
        right = Math.max(menuPosition, otherPosition);

        if (menuButtons[left] != null) {
            ItemView button;

            button = menuButtons[left];
            button.setPressed(false);
            button.setLayoutMode(0);
            addChild(button);
            layoutButtons[left] = button;
        }

        if (menuButtons[right] != null) {
            ItemView button;

            button = menuButtons[right];
            button.setPressed(false);
            button.setLayoutMode(0);
            addChild(button);
            layoutButtons[right] = button;
        }
    }

    /**
     * Builds an open button per slot plus the main and second buttons. In toggle mode the main
     * button takes the toggle label and action, and the second button gets no label, action name
     * or listener.
     */
    private void createButtons() {
        UiFactory factory;

        factory = getResourceManager();

        for (int i = 0; i < items3.length; i++) {
            itemViews[i] = isItemsEmpty();
            itemViews[i].setName("com.altarel.mobile.ui.menu.open");
            itemViews[i].setListener(this);
            itemViews[i].setFocusable(false);
        }

        itemViews[0].setStyleId(86061);
        itemViews[2].setStyleId(87085);
        itemViews[1].setStyleId(88109);

        // create main menu

        ItemView button1 = isItemsEmpty();

        if (!toggleMode) {
            button1.setTitle(textOrNull(factory.getSoftKeyLabel(-2)));
            button1.setName("com.altarel.mobile.ui.menu.select");
        } else {
            button1.setTitle(textOrNull(factory.getSoftKeyLabel(-25)));
            button1.setName("com.altarel.mobile.ui.menu.toggle");
        }
        button1.setListener(this);
        button1.setFocusable(false);
        button1.setStyleId(keyCodes[menuPosition]);

        // create preset options

        ItemView button2 = isItemsEmpty();

        if (!toggleMode) {
            button2.setTitle(textOrNull(factory.getSoftKeyLabel(-3)));
            button2.setName("com.altarel.mobile.ui.menu.cancel");
            button2.setListener(this);
        }
        button2.setFocusable(false);
        button2.setStyleId(keyCodes[otherPosition]);

        menuButtons[menuPosition] = button1;
        menuButtons[2] = button1;
        menuButtons[otherPosition] = button2;
    }

    /**
     * readPosition must run before createButtons, which indexes keyCodes and menuButtons by the
     * two positions. The two setters that follow change state only when their value differs.
     */
    private void initMenu() {
        AppConfig settings;

        settings = AppConfig.getInstance();

        readPosition(); // read or update menu position
        createButtons();
        setCollapsible(settings.getBoolean("mobile.ui.menu.collapsedInLandscape", false));
        setHideCenterKeyLabel(settings.getBoolean("mobile.ui.menu.hideCenterKeyLabel", false));
    }

    /**
     * Removes the previous layout's buttons, then adds one of three sets: slot 0's menu alone when
     * collapsed, all three slots when no menu is open, or the side keys while one is open.
     * onBoundsChanged makes the same three tests, so the sizing matches what was added here.
     */
    private void relayout() {
        // remove the buttons of the previous layout

        for (int i = 0; i < layoutButtons.length; i++) {
            ItemView button;

            button = layoutButtons[i];
            if (button != null) {
                removeChild(button);
                layoutButtons[i] = null;
            }
        }

        if (collapsible && collapsed) {
            layoutSingleItem();
        } else if (openIndex == -1) {
            layoutItems();
        } else {
            layoutSideKeys();
        }
        markDirty();
    }

    /**
     * Shows slot 0's menu through its own button but stores it in layoutButtons[1], the slot that
     * layoutCollapsed sizes and openItem anchors to; with slot 0 empty the bar shows nothing.
     */
    private void layoutSingleItem() {
        PopupMenu menu;

        if (items3[0] != null) {
            ItemView button;
            String label;
            ImageRequest icon;
            boolean enabled;

            menu = items3[0];
            label = menu.getLabel();
            icon = menu.getIcon();
            enabled = menu.isPointerEnabled();
            button = itemViews[0];

            button.setTitle(textOrNull(label));
            button.setIcon(icon);
            button.setPressed(false);
            button.setLayoutMode(0);
            button.setEnabled2(enabled);

            addChild(button);
            layoutButtons[1] = button;
        }
    }

    /**
     * Every slot's button is added even without a menu; an empty slot shows no label or icon and
     * is disabled.
     */
    private void layoutItems() {
        for (int i = 0; i < items3.length; i++) {
            PopupMenu menu;
            ItemView button;
            String label;
            ImageRequest icon;
            boolean enabled;

            menu = items3[i];
            button = itemViews[i];

            if (menu != null) {
                label = menu.getLabel();
                icon = menu.getIcon();
                enabled = menu.isPointerEnabled();

            } else {
                label = null;
                icon = null;
                enabled = false;
            }

            button.setTitle(textOrNull(label));
            button.setIcon(icon);
            button.setPressed(false);
            button.setLayoutMode(0);
            button.setEnabled2(enabled);
            addChild(button);
            layoutButtons[i] = button;
        }
    }

    private String textOrNull(String text) {
        return text == null ? null : text;
    }

    /**
     * Compares by identity and returns the first matching slot, or -1.
     */
    private int indexOf(PopupMenu menu) {
        for (int i = 0; i < items3.length; i++) {
            if (items3[i] == menu) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a key to a slot: -6 to 0 (or to 1 when collapsed, where the single button lives), -7 to
     * 1, -5 to 2, and -10003 to the first slot whose menu has items. Any other code, or -10003
     * with no such slot, gives -1.
     */
    private int keyToIndex(int keyCode) {
        int result;

        switch (keyCode) {
            default:
            result = -1;
            break;

            case -6:
            result = (collapsible && collapsed) ? 1 : 0;
            break;

            case -7:
            result = 1;
            break;

            case -5:
            result = 2;
            break;

            case -10003:
            result = -1;

            for (int i = 0; i < items3.length; i++) {
                if (items3[i] != null && items3[i].getItemCount() > 0) {
                    result = i;
                    break;
                }
            }
            break;
        }

        return result;
    }

    private void layoutCollapsed(Rect2 r) {
        ItemView w;

        // The whole rectangle goes to the single collapsed button.
        w = layoutButtons[1];

        if (w != null) {
            w.setLayoutRect(r);
        }
    }

    /**
     * Sizes slot 0 on the left, slot 1 on the right and slot 2 between them. The width minus the
     * gaps is shared evenly, with the division remainder going to the center. If any measured
     * width exceeds its share, the spare width is spread over all buttons; if there is none to
     * spread, the center is dropped and only the two sides share the width.
     */
    private void layoutNormal(Rect2 r) {
        ItemView w1;
        ItemView w2;
        ItemView w3;
        boolean showCenter;
        int space1;
        int space2;
        int space3;
        int wanted;
        int free;
        int target;
        int usable;
        int rightWidth;

        // compute desired layout dimensions

        space1 = 0;
        space2 = 0;
        space3 = 0;
        showCenter = false;
        wanted = 0;

        w1 = layoutButtons[0];
        if (w1 != null) {
            wanted++;
            space1 = w1.getLayoutLeft();
        }
        w2 = layoutButtons[2];
        if (w2 != null && !hideCenterKeyLabel) {
            wanted++;
            showCenter = true;
            space2 = w2.getLayoutLeft();
        }
        w3 = layoutButtons[1];
        if (w3 != null) {
            wanted++;
            space3 = w3.getLayoutLeft();
        }

        // With no buttons laid out there is nothing to size.
        if (wanted == 0) return;

        // allocate desired layout dimensions

        
        usable = Math.max(0, wanted - 1);
        // Example: width 240, gap 4 and three buttons give free 232, target 77 and center width
        // 78.
        free = r.width - (usable * gap);
        target = free / wanted;

        int lastAdjust = free - (target * wanted);
        int divider = target + lastAdjust;

        rightWidth = target;

        // Example: measured widths 90, 40 and 60 exceed the 77 share, leaving slack 42, or 14
        // each, so the widths become 104, 54 and 74, which add up to 232.
        if (space1 > target ||
            space2 > divider ||
            space3 > target) {

            // allocate extra space to big items

            int slack = Math.max(0, free - (space1 + space2 + space3));

            if (slack > 0) {
                int maxAdjust = slack / wanted;

                // share the free space evenly, the remainder goes to the center
                
                rightWidth = space3 + maxAdjust;
                target = space1 + maxAdjust;
                // The center also takes the remainder of slack after the even split.
                divider = space2 + maxAdjust + (slack - (maxAdjust * wanted));
            } else {
                // split the width between the two side keys only

                int sides = r.width - gap;

                // An odd pixel goes to the right key: sides of 235 give 117 on the left and 118 on
                // the right.
                target = sides / 2;
                rightWidth = sides - (target * 2) + target;

                // Side keys still too wide share half of whatever spare width remains; with none
                // left they keep the even split.
                if (space1 > target || space3 > rightWidth) {
                    slack = Math.max(0, sides - (space1 + space3));

                    if (slack > 0) {
                        int maxAdjust = slack / 2;

                        rightWidth = maxAdjust + space3;
                        target = space1 + maxAdjust;
                    }
                }

                showCenter = false;
            }
        }

        w1.applyBounds(r.left, r.top, target, r.height);
        // A center button that is not shown still gets bounds, an empty rectangle at the origin,
        // rather than being removed.
        w2.applyBounds(
                showCenter ? (target + r.left + gap) : 0,
                showCenter ? r.top : 0,
                showCenter ? divider : 0,
                showCenter ? r.height : 0);
        w3.applyBounds(r.getRight() - rightWidth, r.top, rightWidth, r.height);
    }

    /**
     * Splits the width minus one gap into equal halves for the lower and higher position. Example:
     * width 241 and gap 4 give halves of 118, the right one starting at left + 122, which leaves
     * the odd pixel unused.
     */
    private void layoutSplit(Rect2 r) {
        int left;
        int right;
        int free;

        left = Math.min(menuPosition, otherPosition);
        right = Math.max(menuPosition, otherPosition);
        free = r.width - gap;

        if (menuButtons[left] != null) {
            layoutButtons[left].applyBounds(r.left, r.top, free / 2, r.height);
        }
        if (menuButtons[right] != null) {
            layoutButtons[right].applyBounds(
                    r.left + ((free / 2) + gap), r.top, free / 2, r.height);
        }
    }

    /**
     * Creates a button from the resource manager's menu model with default focus and style;
     * callers override both as needed.
     */
    private ItemView isItemsEmpty() {
        ItemView item;

        item = getResourceManager().newMenuModel();
        item.setFocusable(true);
        item.setStyleId(77869);

        return item;
    }

    /**
     * Checks whether a sub menu is currently open.
     *
     * @return <code>true</code> if a sub menu is open, false otherwise.
     */
    public boolean isOpen() {
        return openIndex != -1;
    }

    /**
     * Any stored value other than 0 puts the second button at position 0; the main position
     * defaults to 1.
     */
    public void readPosition() {
        // read menu position
        menuPosition = AppConfig.getInstance().getInt("menu.position", 1);
        if (menuPosition == 0) {
            otherPosition = 1;
        } else {
            otherPosition = 0;
        }
    }

    @Override
    public void onAction(AppConfig settings) {
        // An open menu is closed before initMenu replaces the buttons.
        if (isOpen()) {
            closeItem(items3[openIndex]);
        }

        initMenu();

        // update menu buttons

        for (int i = 0; i < items3.length; i++) {
            if (items3[i] != null) {
                itemViews[i].setTag(items3[i]);
            }
        }

        markDirty();
    }

    @Override
    public void onPress(InputEvent event) {
        int index;

        index = keyToIndex(event.getCount());
        if (index != -1 && !event.isRepeat()) {
            if (!isOpen()) {
                if (index == 2 && items3[index] == null) { // no menu assigned to this key
                    int count1;
                    int count2;

                    count1 = items3[0] != null ? items3[0].getItemCount() : 0;
                    count2 = items3[1] != null ? items3[1].getItemCount() : 0;
                    if (count1 <= 1 && count2 > 1) {
                        index = 1;
                    }
                    if (count1 > 1 && count2 <= 1) {
                        index = 0;
                    }
                }

                // When collapsed only slot 0 carries a menu, so slot 0 decides whatever index was
                // resolved.
                if ((collapsible && collapsed) ? items3[0] == null : items3[index] == null) {
                    return;
                }
            }
            // The press is delivered as the laid-out button's own action, so it takes the same
            // path as a pointer click.
            if (layoutButtons[index] != null) {
                layoutButtons[index].dispatchAction();
            }
        }
    }

    /**
     * Opens or runs the button's menu when none is open; otherwise it closes the menu carried by
     * the pressed button.
     */
    void onOpenAction(ListItem r) {
        PopupMenu menu;

        menu = (PopupMenu) r.getData();
        if (!isOpen()) {
            onSelectAction(r);
        } else {
            closeItem(menu);
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 r) {
        if (collapsible && collapsed) {
            layoutCollapsed(r);
        } else if (openIndex == -1) {
            layoutNormal(r);
        } else {
            layoutSplit(r);
        }
    }

    @Override
    public void onItemEvent(PopupMenu menu, int eventType) {
        if (eventType == 1) {
            ItemView w;
            int index;

            index = indexOf(menu);
            w = itemViews[index];
            w.setEnabled2(menu.isPointerEnabled());
        }
    }

    @Override
    protected void onActiveChanged(boolean active) {
        // Only deactivation is handled here, by disabling every visible button.
        if (!active) {
            for (int i = 0; i < layoutButtons.length; i++) {
                ItemView itemPanel;

                itemPanel = layoutButtons[i];
                if (itemPanel != null) {
                    itemPanel.setEnabled2(false);
                }
            }
        }
    }

    @Override
    public boolean onItemClick(String action, ListItem r) {
        if (action == "com.altarel.mobile.ui.menu.open") {
            if (collapsible && collapsed) {
                onOpenAction(r);
            } else {
                onSelectAction(r);
            }
        } else if (action == "com.altarel.mobile.ui.menu.toggle") {
            onOpenAction(r);
        } else if (action == "com.altarel.mobile.ui.menu.select") {
            onCancelAction(r);
        } else if (action == "com.altarel.mobile.ui.menu.cancel") {
            onCloseAction(r);
        } else {
            return false; // unhandled
        }
        return true;
    }

    @Override
    public boolean onItemChanged(PopupMenu menu) {
        return true;
    }

    @Override
    public boolean onItemInput(PopupMenu menu, InputEvent event) {
        // Keys -6 and -7 reaching an open menu are forwarded, type 1 as a key press and others to
        // onData, and false is returned; every other key returns true.
        switch (event.getCount()) {
            default:
            return true;

            case -6:
            case -7:
            if (event.getType() == 1) {
                onPress(event);
            } else {
                onData(event);
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onItemMoved(PopupMenu menu1, PopupMenu menu2, MenuItem2 item) {
        return true;
    }

    /**
     * Sets the pixel width of padding between menu buttons.
     *
     * @param pixels Number of pixels, or <strong>0</strong> to disable.
     */
    public void setGap(int pixels) {
        if (gap != pixels) {
            // Negative values are stored as 0.
            gap = Math.max(pixels, 0);
            markDirty();
        }
    }

    @Override
    protected void onLayout(int x, int y, int width, int height) {
        int cx;
        int cy;

        cx = cy = 0;

        for (int i = 0; i < layoutButtons.length; i++) {
            ItemView w;

            w = layoutButtons[i];
            if (w != null) {
                w.setBounds(0, y, 0, Integer.MAX_VALUE);
                cx += w.getLayoutLeft();
                cy = Math.max(w.getLayoutTop(), cy);
            }
        }
        setLayoutOrigin(cx, cy);
    }

    @Override
    public void onData(Object data) {
        // Null and values that are not MenuItem2 leave owner unchanged.
        if (owner != data && data instanceof MenuItem2) {
            owner = (MenuItem2) data;
        }
    }

    /**
     * A menu with items opens as a popup; an empty menu acts as a command and is routed only when
     * enabled.
     */
    void onSelectAction(ListItem r) {
        PopupMenu menu;

        menu = (PopupMenu) r.getData();
        if (menu.getItemCount() > 0) {
            openItem(menu);
        } else {
            if (menu.isPointerEnabled()) { // allow item to execute action
                BaseApp.getInstance().routeAction(
                        menu.getTitle(), menu.getActionListener(), menu, null);
            }
        }
    }

    /**
     * Anchors the popup one pixel above the slot's button: at the left edge for slot 0, at the
     * midpoint rounded right for slot 1, and at the midpoint rounded left otherwise. Example: a
     * slot 1 button at left 160 and width 81 gives x = 160 + (81 - 40) = 201.
     */
    void openItem(PopupMenu menu) {
        int index;
        Rect2 bounds;
        int x;
        
        index = indexOf(menu);

        // compute default menu anchor position
        
        if (collapsible && collapsed && index == 0) {
            index = 1; // the collapsed menu is laid out in slot 1
        }

        bounds = layoutButtons[index].mapRectTo(
        		layoutButtons[index].getScrollRect(), null);
        
        switch (index) {
            default:

            x = (bounds.left + (bounds.width / 2));
            break;

            case 1:

            x = (bounds.left + (bounds.width - (bounds.width / 2)));
            break;

            case 0:
            x = bounds.left;
            break;
        }
        
        menu.show(new Point(x, bounds.top - 1), 35, 0);
        // indexOf is called again because index may have been moved to 1 for the collapsed layout;
        // openIndex keeps the menu's real slot.
        openIndex = indexOf(menu);
        menuButtons[menuPosition].setTag(menu);
        // With openIndex set, relayout switches to the side keys and the main button carries the
        // menu.
        relayout();
    }

    @Override
    public void onMenuChanged(PopupMenu menu, int reason) {
        MenuItem2 item;

        // A reason other than -1 is the index of the chosen item. The menu is closed first, and
        // the item is routed only if enabled; -1 only closes.
        item = (reason != -1) ? menu.getItem(reason) : null;
        closeItem(menu);
        if (reason != -1 && item.isEnabled()) {
            BaseApp.getInstance().routeAction(
                    item.getTitle(), item.getListener(), item, null);
        }
    }

    @Override
    public boolean onItemLongClick(String action, ListItem r) {
        // For the four menu actions a long press only marks the item selected and consumes the
        // event.
        if (action == "com.altarel.mobile.ui.menu.open" ||
            action == "com.altarel.mobile.ui.menu.toggle" ||
            action == "com.altarel.mobile.ui.menu.select" ||
            action == "com.altarel.mobile.ui.menu.cancel") {

            r.setSelected(true);

            return true;
        }

        return false;
    }

    void onCancelAction(ListItem r) {
        PopupMenu menu;
        MenuItem2 item;

        // Runs the menu's currently selected item; a disabled item leaves the menu open and does
        // nothing.
        menu = (PopupMenu) r.getData();
        item = menu.getItem(menu.getSelectedIndex());

        if (item.isEnabled()) {
            closeItem(menu);
            BaseApp.getInstance().routeAction(
                    item.getTitle(), item.getListener(), item, null);
        }
    }

    @Override
    public void onResize(Rect2 area) {
        int restoreIndex; // index of the menu to reopen

        // An open menu is closed around the resize and reopened afterwards, so its anchor comes
        // from the new button bounds.
        restoreIndex = openIndex;

        if (openIndex != -1) {
            closeItem(items3[openIndex]);
        }
        super.onResize(area);
        if (collapsible) {
            boolean collapsed;

            collapsed = isPlatformReady();
            // If the collapsed state flips, the renderer is rebuilt, showNext runs and the menu
            // stays closed.
            if (this.collapsed != collapsed) {
                this.collapsed = collapsed;
                markDirty();
                ((ThemedMenuPresenter) BaseApp.getInstance().getRenderer()).rebuild();
                showNext();
                restoreIndex = -1; // don't restore
            }
        }
        if (restoreIndex != -1) {
            openItem(items3[restoreIndex]);
        }
    }

    /**
     * Closes a menu item.
     *
     * @param menu The menu to close, or <strong>null</strong> for no action.
     */
    public void closeItem(PopupMenu menu) {
        // Resets openIndex whatever menu is passed, clears the main button's tag, hides the menu
        // and restores the layout without an open menu.
        if (menu != null) {
            openIndex = -1;
            menuButtons[menuPosition].setTag(null);
            menu.hide();
            relayout();
        }
    }

    /**
     * Assigns a menu to a soft key menu position.
     *
     * @param menu Menu to assign
     * @param index View index to assign
     */
    public void attachItem(PopupMenu menu, int index) {
        // close menu at changing index

        if (index == openIndex) {
            closeItem(items3[openIndex]);
        }

        onData(null);

        // reset previous menu

        if (items3[index] != null) {
            // The replaced menu stops reporting to this bar once its listener and callback are
            // cleared.
            items3[index].setCallback(null);
            items3[index].setListener(null);
            itemViews[index].setTag(null);
        }
        // index must be 0 to 2. A null menu empties the slot, which the normal layout shows as a
        // disabled, blank button.
        items3[index] = menu;

        // (re-)assign new menu

        if (items3[index] != null) {
            itemViews[index].setTag(menu);
            items3[index].setListener(this);
            items3[index].setCallback(this);

            // A menu without a title gets the open action name and this bar as its action
            // listener.
            if (menu.getTitle() == null) {
                menu.setName("com.altarel.mobile.ui.menu.open");
                menu.setActionListener(this);
            }
        }
        
        relayout();
    }

    /**
     * Sets whether to allow collapsible appearance.
     *
     * @param collapsible <code>true</code> to collapse, or <code>false</code>
     * to disable collapsible appearance.
     */
    public void setCollapsible(boolean collapsible) {
        // Only a change takes effect. Enabling takes the collapsed state from isPlatformReady(),
        // the same test onResize uses; disabling forces the full layout.
        if (this.collapsible != collapsible) {
            this.collapsible = collapsible;
            if (collapsible) {
                collapsed = isPlatformReady();
            } else {
                collapsed = false;
            }
            relayout();
        }
    }

    void onCloseAction(ListItem r) {
        // Expects an open menu, since openIndex indexes items3 directly.
        closeItem(items3[openIndex]);
    }

    /**
     * Sets whether to hide center key label.
     *
     * @param hide <code>true</code> to hide, or <code>false</code> to show.
     */
    public void setHideCenterKeyLabel(boolean hide) {
        // Only affects center sizing in layoutNormal; the center button stays a child.
        if (hideCenterKeyLabel != hide) {
            hideCenterKeyLabel = hide;
            markDirty();
        }
    }

    @Override
    public void onMenuClosed(PopupMenu menu) {
        // Removes focus from the item last recorded by onData, if any.
        if (owner != null) {
            owner.setFocused(false);
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // The gap is read again from the style each time it is applied; setGap clamps it and marks
        // the layout dirty.
        setGap(style.getIntFor(15, true, 0));
    }

    @Override
    public void showNext() {
        BaseApp app;

        app = BaseApp.getInstance();
        // When startIdleTimer() returns true, each attached menu is offered to the app's default
        // routing and is deselected if that returns false.
        if (startIdleTimer()) {
            for (int i = 0; i < items3.length; i++) {
                PopupMenu menu;

                if (items3[i] != null) {
                    menu = items3[i];
                    if (!app.routeDefault(menu.getActionListener(), menu, null)) {
                        menu.setSelected(false);
                    }
                }
            }
        }
    }
}
