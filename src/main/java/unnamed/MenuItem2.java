/*
 * Defines a focusable menu entry that can own a submenu and passes model-change callbacks to
 * setters that subclasses override; most of these do nothing here. setMenu points the submenu's
 * parent link at the PopupMenu that contains this item and clears the link of the submenu it
 * replaces. onParentChanged fills that link later if the item was not yet inside a menu when the
 * submenu was set. Actions and default listeners are routed through the BaseApp singleton.
 */
package unnamed;

public abstract class MenuItem2 extends LabelLayout implements MenuItemListener {

    private PopupMenu menu;

    public MenuItem2() {
        setFocusable(true);
    }

    public MenuItem2(int width, int height) {
        super(width, height);
        setFocusable(true);
    }

    public void setLabelAt(String labelText, int index) {
    }

    public void setImage(Paint2 tipIcon) {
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

    public void setFont(Font font) {
    }

    public void setIconAt(ImageRequest iconImage, int width) {
    }

    /**
     * Acts only on a real change. The parent link is set only when this item already sits inside a
     * PopupMenu; otherwise onParentChanged supplies it once the item gets a parent.
     */
    public final void setMenu(PopupMenu newMenu) {
        if (menu != newMenu) {
            if (menu != null) {
                menu.setParentMenu((PopupMenu) null);
            }
            menu = newMenu;
            if (menu != null) {
                PopupMenu owningMenu = findMenu();
                if (owningMenu != null) {
                    menu.setParentMenu(owningMenu);
                }
            }
            applyDefaultBackground();
        }
    }

    @Override
    public boolean registerAction(String name, ItemListener listener, ListItem item) {
        return BaseApp.getInstance().routeAction(name, listener, item, null);
    }

    @Override
    public boolean registerListener(ItemListener listener, ListItem item) {
        return BaseApp.getInstance().routeDefault(listener, item, null);
    }

    public String getItemLabel(int width) {
        return "";
    }

    @Override
    public final void onLongTipChanged(MenuItemModel item, Paint2 longTipIcon) {
    }

    public void setItemSelected(boolean value) {
    }

    public boolean isEnabledItem() {
        return true;
    }

    public final boolean hasMenu() {
        return menu != null;
    }

    public final PopupMenu getMenuOf() {
        return menu;
    }

    public final PopupMenu findMenu() {
        // Returns null when the item has no parent or its parent is not a PopupMenu.
        return parent != null && parent instanceof PopupMenu ? (PopupMenu) parent : null;
    }

    @Override
    protected void onParentChanged() {
        // Fills only a parent link that is still unset, so a link already made by setMenu is kept.
        if (menu != null && parent != null && menu.getParentMenu() == null) {
            menu.setParentMenu(findMenu());
        }
    }
}
