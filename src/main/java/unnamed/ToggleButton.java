/*
 * Links an ItemView's frame state to a PopupMenu. When the frame changes, a low nibble of 1 opens
 * the menu and any other value closes it. Menu callbacks are forwarded to an optional listener,
 * close the menu and route the chosen item's action. shown records whether the menu is displayed,
 * and placeMenu and removeMenu both check it, so repeated calls do nothing.
 */
package unnamed;

/**
 * Button that opens its PopupMenu beside itself. The menu is removed before screen bounds
 * change and reopened afterwards if it was open.
 */
public final class ToggleButton extends ItemView implements MessageListener, MenuStateListener {
	private PopupMenu menu;
    private MenuStateListener menuListener;
    private boolean shown;
    /**
     * Remembers, across a bounds change, whether the menu was open.
     */
    private boolean pendingShown;
    /**
     * Side used by placeMenu: 0 above, 2 below, 3 right, 1 left.
     */
    private byte anchor;

    public ToggleButton() {
        super(0);
        ListenerRegistry.getInstance().register(this, "mobile.ui.screen.bounds.willChange");
        ListenerRegistry.getInstance().register(this, "mobile.ui.screen.bounds.didChange");
        setLevel(-10003);
    }

    private void showMenu() {
        if (!shown) {
            setFrame(1);
            setFocused(true);
            // placeMenu checks shown itself, so the menu is placed at most once even if setFrame
            // leads back here.
            placeMenu();
        }
    }
    
    private void hideMenu() {
        if (shown) {
            setFrame(0);
            setFocused(false);
            removeMenu();
        }
    }
    
    public final boolean isMenuShown() {
        return shown;
    }
    
    void placeMenu() {
        if (!shown) {
            Rect2 area = mapRectTo(getScrollRect(), (Container) null);
            Point point = new Point();
            final int da = anchor;
            final int direction;
            // The point sits 8 pixels outside the chosen edge, centered along it; anchor 2 on a
            // button with bottom 140 gives y 148.
            final int gap = 8;
            switch (da) {
                case 0:
                    point.x = area.getLeft() + area.width / 2;
                    point.y = area.getTop() - gap;
                    direction = 35;
                    break;
                case 2:
                    point.x = area.getLeft() + area.width / 2;
                    point.y = area.getBottom() + gap;
                    direction = 19;
                    break;
                case 3:
                    point.x = area.getRight() + gap;
                    point.y = area.getTop() + area.height / 2;
                    direction = 33;
                    break;
                case 1:
                    point.x = area.getLeft() - gap;
                    point.y = area.getTop() + area.height / 2;
                    direction = 34;
                    break;
                // Any other anchor keeps the Point's initial coordinates, with direction 33.
                default:
                    direction = 33;
                    break;
            }
            // Needs a menu set through setMenu beforehand.
            menu.show(point, direction, 0);
            shown = true;
        }
    }
    
    void removeMenu() {
        if (shown) {
            menu.hide();
            shown = false;
        }
    }
    
    @Override
    protected void onFrameChanged(int frame, int changed) {
        super.onFrameChanged(frame, changed);
        if ((changed & 4) != 0) {
            if ((frame & 0xf) == 1) {
                showMenu();
            } else {
                hideMenu();
            }
        }
    }
    
    @Override
    public void onEvent(final String kind, final Object a, final Object b) {
        // Kinds are compared by reference, which matches the string literals passed to register.
        if (kind == "mobile.ui.screen.bounds.willChange") {
            pendingShown = shown;
            removeMenu();
        } else if (kind == "mobile.ui.screen.bounds.didChange" && pendingShown) {
            pendingShown = false;
            placeMenu();
        }
    }
    
    public final void setMenu(final PopupMenu menu) {
        if (this.menu != null) {
            this.menu.setCallback(null);
        }
        this.menu = menu;
        if (this.menu != null) {
            this.menu.setCallback(this);
        }
    }
    
    public final void setMenuListener(final MenuStateListener commandListener) {
        this.menuListener = commandListener;
    }
    
    @Override
    public void onMenuChanged(final PopupMenu inputMenu, final int selectedIndex) {
        // The listener is told first, then the menu closes. Index -1 means closed without a
        // choice. Otherwise the item is fetched before hiding, and its action is routed only when
        // isShown is true.
        if (this.menuListener != null) {
            this.menuListener.onMenuChanged(inputMenu, selectedIndex);
        }
        if (selectedIndex == -1) {
            hideMenu();
        } else {
            final MenuItem2 item = inputMenu.getItem(selectedIndex);
            hideMenu();
            if (item.isShown()) {
                BaseApp.getInstance().routeAction(item.getTitle(), item.getListener(), item, null);
            }
        }
    }
    
    @Override
    public void onMenuClosed(final PopupMenu inputMenu) {
        if (this.menuListener != null) {
            this.menuListener.onMenuClosed(inputMenu);
        }
    }
    
    public final void setAnchor(final int anchor) {
        this.anchor = (byte)anchor;
    }
    
    @Override
    protected void onDetached() {
        super.onDetached();
        hideMenu();
    }
    
    @Override
    public void onAttached() {
        // Passes the attach on to the menu only while the menu is not shown.
        if (!shown && menu != null) {
            menu.onAttached();
        }
        super.onAttached();
    }
}
