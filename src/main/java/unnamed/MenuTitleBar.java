/*
 * Lays out a title row above a scroll pane that shows a PopupMenu's items, with an optional
 * painted strip menuWidth wide on the left. setMenu moves the scroll pane into the menu, makes the
 * menu its scroll listener and registers this bar as the menu's PopupListener. From then on, label
 * changes refresh the title, and item clicks, submenu moves and key presses are passed to the
 * MenuTitleListener. In titleFlags, bit value 1 turns the strip on and bit value 2 shows the title
 * row. Both setters mark the layout dirty only when the bit actually changes.
 */
package unnamed;

/**
 * Shows the title of the current menu above a scrollable area holding
 * the menu's items. Title clicks, key navigation and item selection are
 * reported to a {@link MenuTitleListener}.
 */
public final class MenuTitleBar extends Container implements PopupListener {

    private PopupMenu menu;
    private int menuWidth;
    private Drawable2 menuBackground;
    private MenuTitleListener menuTitleListener;
    private int titleFlags;
    /**
     * Its name lets onItemClick tell title clicks apart from other items; it starts hidden until
     * setTitleOpen(true).
     */
    private ItemView titleItem = new ItemView(1);
    private ScrollPane titleArea;

    public MenuTitleBar() {
        titleItem.setListener((ItemListener) this);
        titleItem.setName("mobile.browser.menu-title");
        titleItem.setChecked(true);
        titleItem.setLabelState(2);
        titleItem.setHiddenState(true);
        addChild(titleItem);

        titleArea = new ScrollPane();
        titleArea.setVerticalBarVisible(false);
        titleArea.setSticky(true);
        titleArea.setPressed(true);
        titleArea.setScrollY(4);
        titleArea.setScrollX(0);
        addChild(titleArea);

        // The defaults are a strip width of 2 and a solid background; setWidth and
        // setMenuBackground replace them.
        setWidth(2);
        setMenuBackground(SolidPaint.create(-5526613));
    }

    /**
     * Reads the label from the current menu; with no menu the title is set to null.
     */
    private void updateTitle() {
        String title = null;
        if (menu != null) {
            title = menu.getLabel();
        }
        titleItem.setTitle(title);
    }

    public PopupMenu getMenu() {
        return menu;
    }

    public void setMenuBackground(Drawable2 value) {
        if (menuBackground != value) {
            menuBackground = value;
            invalidate();
        }
    }

    @Override
    protected void onDrawContent(Canvas2 g, Rect2 pad) {
        // The strip is painted only while bit value 1 is set, menuWidth wide and the full content
        // height tall.
        if (isMenuVisible()) {
            Rect2 bounds = getContentRect();
            if (menuBackground != null) {
                int left = bounds.left;
                int top = bounds.top;
                int width = menuWidth;
                int height = bounds.height;
                menuBackground.draw(
                        g, left, top, width, height);
            }
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 oldBounds) {
        // Example: with width 100 and the strip on with menuWidth 2, contentLeft is left + 2 and
        // contentWidth is 98; a width smaller than the inset clamps to 0.
        int inset = isMenuVisible() ? menuWidth : 0;
        int contentWidth = Math.max(oldBounds.width
                - inset, 0);
        int contentLeft = oldBounds.left + inset;
        int top = oldBounds.top;
        if (!titleItem.isHidden()) {
            // The title's getLayoutTop value is used as its height, and the scroll area gets the
            // rest down to the bottom, clamped at 0.
            int titleHeight = titleItem.getLayoutTop();
            titleItem.applyBounds(
                    contentLeft, top, contentWidth, titleHeight);
            top += titleHeight;
        }
        int areaHeight = Math.max(oldBounds.getBottom()
                - top, 0);
        titleArea.applyBounds(contentLeft, top, contentWidth, areaHeight);
    }

    @Override
    public void onItemEvent(PopupMenu menu, int what) {
        // Only an exact event 2, the label change fired by PopupMenu, updates the title; unlike
        // ContextMenu, combined codes are ignored.
        if (what == 2) {
            updateTitle();
        }
    }

    public void setTitleListener(MenuTitleListener value) {
        menuTitleListener = value;
    }

    public void setTitleOpen(boolean open) {
        int menuFlags = titleFlags;
        if (open) {
            // Bit value 2 records the open state, and -3 clears only that bit.
            menuFlags |= 0x2;
        } else {
            menuFlags &= -3;
        }
        // Layout is redone only if the bit actually flipped.
        if ((titleFlags ^ menuFlags) != 0) {
            titleFlags = menuFlags;
            titleItem.setHiddenState(!open);
            markDirty();
        }
    }

    @Override
    public boolean onItemClick(String name, ListItem key) {
        boolean handled;
        if (name ==
                "mobile.browser.menu-title") {
            // A title click reports the parent of the current menu, which is null for a top-level
            // menu or when there is no menu, and passes no item.
            MenuTitleListener listener = menuTitleListener;
            if (listener != null) {
                PopupMenu parentMenu = null;
                if (menu != null) {
                    parentMenu = menu.getParentMenu();
                }
                listener.onTitleSelected(this, parentMenu, null);
            }
            handled = true;
        } else {
            handled = super.onItemClick(name, key);
        }
        return handled;
    }

    @Override
    public boolean onItemChanged(PopupMenu oldParent) {
        MenuTitleListener listener = menuTitleListener;
        if (listener != null) {
            listener.onTitleChanged(this);
        }
        // Returning false makes PopupMenu.hide skip hiding its renderer and detaching; the menu's
        // open flag and owner are already cleared by this point.
        return false;
    }

    @Override
    public boolean onItemInput(PopupMenu oldParent, InputEvent key) {
        boolean handled;
        // Only type 1 events are examined; any other type returns true, so PopupMenu.onPress
        // handles it itself.
        if (key.getType() ==
                1) {
            handled = true;
            // -4 reports false and -3 reports true; both are consumed
            switch (key.getCount()) {
                // Any other count of a type 1 event keeps true and goes on to PopupMenu's own key
                // handling.
                default:
                    break;
                case -4:
                    handled = false;
                case -3:
                    MenuTitleListener listener = menuTitleListener;
                    if (listener != null) {
                        listener.onTitleNavigate(this, handled);
                    }
                    handled = false;
            }
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onItemMoved(PopupMenu oldParent, PopupMenu newParent,
                               MenuItem2 item) {
        MenuTitleListener listener = menuTitleListener;
        if (listener != null) {
            // Reports the target submenu and item; returning false stops PopupMenu.activateItem
            // from popping the submenu up by itself.
            listener.onTitleSelected(this, newParent, item);
        }
        return false;
    }

    public void setWidth(int width) {
        if (menuWidth != width) {
            menuWidth = width;
            markDirty();
        }
    }

    @Override
    protected void onLayout(int left, int top, int width, int height) {
        if (isMenuVisible()) {
            left = shrinkBy(left, menuWidth);
            top = shrinkBy(top, menuWidth);
        }
        int titleWidth;
        int titleHeight;
        if (!titleItem.isHidden()) {
            // Children are measured with width 0, and their getLayoutLeft and getLayoutTop are
            // then read back as the measured width and height.
            titleItem.setBounds(left, top, 0, height);
            titleWidth = titleItem.getLayoutLeft();
            titleHeight = titleItem.getLayoutTop();
        } else {
            titleHeight = 0;
            titleWidth = 0;
        }
        titleArea.setBounds(left, top, 0, Math.max(height - titleHeight, 0));
        int areaWidth = titleArea.getLayoutLeft();
        int areaHeight = titleArea.getLayoutTop();
        int maxWidth = Math.max(titleWidth, areaWidth);
        // The reported size is the wider of title and scroll area, plus the strip when it is on,
        // by the two heights added together. Example: title 80x20, area 120x200 and a strip of 2
        // give 122x220.
        setLayoutOrigin(isMenuVisible() ? maxWidth + menuWidth : maxWidth, areaHeight + titleHeight);
    }

    public void setMenu(PopupMenu newMenu) {
        if (menu != newMenu) {
            // The old menu is unhooked first: its listener is cleared and the scroll pane is taken
            // back out before it joins the new menu.
            if (menu != null) {
                menu.setListener((PopupListener) null);
                titleArea.setParent((Container) null);
                titleArea.addScrollListener((ScrollListener) null);
            }
            menu = newMenu;
            if (menu != null) {
                titleArea.setParent(menu);
                titleArea.addScrollListener((ScrollListener) menu);
                menu.setListener((PopupListener) this);
            }
            // Runs after the swap, so setting a null menu clears the title.
            updateTitle();
        }
    }

    @Override
    public boolean onItemLongClick(String name, ListItem key) {
        boolean handled;
        // A long press on the title marks the pressed item selected and counts as handled.
        if (name ==
                "mobile.browser.menu-title") {
            key.setSelected(
                    true);
            handled = true;
        } else {
            handled = super.onItemLongClick(name, key);
        }
        return handled;
    }

    public void setTitleVisible(boolean visible) {
        int menuFlags = titleFlags;
        if (visible) {
            // Bit value 1 turns on the strip, which both drawing and layout check through
            // isMenuVisible.
            menuFlags |= 0x1;
        } else {
            menuFlags &= -2;
        }
        if ((titleFlags ^ menuFlags) != 0) {
            titleFlags = menuFlags;
            markDirty();
        }
    }

    @Override
    public void onStyleIdChanged(int value) {
        super.onStyleIdChanged(value);
        // The title's style id is resolved again each time the bar's own style id changes.
        titleItem.setStyleId(
                ClassIds.resolveId(121, 60));
    }

    public boolean isMenuVisible() {
        return (titleFlags & 1) != 0;
    }
}
