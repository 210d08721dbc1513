package unnamed;

/**
 * Receives title clicks, submenu switches and back/forward navigation from MenuTitleBar.
 */
public interface MenuTitleListener {
    void onTitleChanged(MenuTitleBar bar);

    void onTitleSelected(MenuTitleBar bar, PopupMenu menu, MenuItem2 item);

    void onTitleNavigate(MenuTitleBar bar, boolean back);
}
