/*
 * Builds dock menu entries for a BrowserController and loads the URL mapped to an entry's id when
 * the entry is clicked. Three arrays share one index: the item, its id, and its URL. initEntries
 * fills three entries and then replaces all three arrays with two, Home and Search, which use
 * theme icons; for a BrowserHomeFrame host it also gives the exit entry an icon. buildMenu returns
 * the entries only while the host's ad provider is disabled.
 */
package unnamed;

public final class VideoDockMenu
        implements ItemListener
{
    private MenuItemModel[] menuItems;
    private String[] menuNames;
    private String[] menuUrls;
    private BrowserController host;

    public VideoDockMenu(BrowserController host)
    {
        this.host = host;
        this.initEntries();
    }

    /**
     * Matches by reference, so the caller has to pass the same string instance that was stored,
     * such as the same literal.
     */
    private String getUrlForName(String name)
    {
        String aTargetUrl;
        for (int i = 0; i < this.menuNames.length; ++i)
        {
            if (this.menuNames[i] == name)
            {
                aTargetUrl = this.menuUrls[i];
                return aTargetUrl;
            }
        }
        aTargetUrl = null;
        return aTargetUrl;
    }

    private void addEntry(int index, String displayName, int menuType, String menuId, String navigationUrl)
    {
        this.addEntryWithIcon(index, displayName, menuType, menuId, navigationUrl, null);
    }

    /**
     * Every entry is type 7 with the given menu type. Without an icon path, theme image names come
     * from the display name: "Live" becomes videodock_live and videodock_live_sml. Otherwise the
     * icon loads from the path.
     */
    private void addEntryWithIcon(int index, String displayName, int menuType, String menuId, String navigationUrl, String iconPath)
    {
        MenuItemModel item = new MenuItemModel(displayName, 7, menuType);
        if (iconPath == null)
        {
            String slug = displayName.replace(' ', '_').toLowerCase();
            ThemeImages.applyTheme("videodock_" + slug, "videodock_" + slug + "_sml", item);
        }
        else
            item.setIcon(ImageRequest.loadUrl(iconPath), 0);
        item.setTarget(displayName);
        item.setTarget2(menuId);
        item.setAction(this);
        this.menuItems[index] = item;
        // The id is stored here, since this is the key that getUrlForName and hasEntryName compare
        // against.
        this.menuNames[index] = menuId;
        this.menuUrls[index] = navigationUrl;
    }

    private void initEntries()
    {
        this.menuItems = new MenuItemModel[3];
        this.menuNames = new String[3];
        this.menuUrls = new String[3];
        this.addEntry(0, "Featured", -70, "com.altarel.video.home", "rn1://gotoHomepage");
        // A null URL means clicking this entry loads nothing.
        this.addEntry(1, "Shows", -60, "com.altarel.video.shows", null);
        this.addEntry(2, "Live", -50, "com.altarel.video.live", null);
        this.menuItems = new MenuItemModel[2];
        this.menuNames = new String[2];
        this.menuUrls = new String[2];
        this.addEntryWithIcon(0, "Home", -20, "com.altarel.video.home", "rn1://gotoHomepage", "theme://menu_home_n.png");
        this.addEntryWithIcon(1, "Search", -10, "com.altarel.video.search", "rn1://native/search", "theme://menu_search_n.png");
        if (this.host instanceof BrowserHomeFrame)
        {
            MenuItemModel item = ((BrowserHomeFrame) this.host).startThread();
            item.setIcon(ImageRequest.loadUrl("theme://menu_exit_n.png"), 0);
        }
    }

    private boolean hasEntryName(String name)
    {
        boolean isHandled;
        for (int i = 0; i < this.menuNames.length; ++i)
        {
            if (this.menuNames[i] == name)
            {
                isHandled = true;
                return isHandled;
            }
        }
        isHandled = false;
        return isHandled;
    }

    /**
     * Returns an empty list while the ad provider is enabled, and re-creates the entries if they
     * are missing.
     */
    public final ObjectList buildMenu()
    {
        ObjectList menu = new ObjectList();
        MenuItemHolder adProvider;
        if (!(adProvider = this.host.getAdProvider()).isEnabled())
        {
            if (this.menuItems == null)
                this.initEntries();
            menu.addAll(this.menuItems);
        }
        return menu;
    }

    @Override
    public final boolean onItemClick(String itemId, ListItem item)
    {
        String url;
        if ((url = this.getUrlForName(itemId)) != null)
            this.host.loadUrl(url, 0);
        return true;
    }

    @Override
    public final boolean onItemLongClick(String itemId, ListItem item)
    {
        boolean isHandled;
        if (this.hasEntryName(itemId))
        {
            String url = this.getUrlForName(itemId);
            if (url != null && !url.equals(this.host.getCurrentUrl()))
                isHandled = true;
            else
                isHandled = false;
            item.setSelected(isHandled);
        }
        else
            isHandled = false;
        return isHandled;
    }
}
