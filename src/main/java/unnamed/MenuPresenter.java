package unnamed;

/**
 * Builds a menu from the menu item descriptors of a frame.
 */
public abstract class MenuPresenter {
    /**
     * Per item type, whether an item of that type is being presented.
     */
    private boolean[] pressedState = new boolean[8];

    /**
     * The menu model items, sorted by order.
     */
    private ObjectList models = new ObjectList();

    /**
     * The selected menu item.
     */
    private MenuItemModel currentItem;

    /**
     * The flags of the items this presenter shows.
     */
    private int style;

    /**
     * Gets the configured menu navigation style.
     *
     * @return 2 for a menubar, 1 for a toolbar, otherwise 0.
     */
    public static int getNavigationStyle() {
        AppConfig appConfig = AppConfig.getInstance();

        appConfig.getBoolean("sk.blackberry", false);
        String style = appConfig.getString("com.mobile.ui.navigation.bar.type");

        // Any value other than menubar or toolbar, including none, gives 0.
        return "menubar".equals(style) ? 2 : "toolbar".equals(style) ? 1 : 0;
    }

    /**
     * Determines whether the native menu is currently enabled.
     *
     * @return whether the native menu is currently enabled.
     */
    public static boolean isNativeMenuEnabled() {
        AppConfig appConfig = AppConfig.getInstance();

        boolean blackBerry = appConfig.getBoolean("sk.blackberry", false);
        boolean enableNativeMenu = appConfig.getBoolean("com.mobile.ui.enable.native.menu", false);
        // A true sk.blackberry setting enables the native menu whatever the other key says.
        return blackBerry ? true : enableNativeMenu;
    }

    /**
     * Creates an appropriate menu presenter.
     *
     * @return the menu presenter, or null if there is none.
     */
    public static MenuPresenter create() {
        boolean enableNativeMenu = isNativeMenuEnabled();
        int navigationStyle = getNavigationStyle();
        MenuPresenter result = enableNativeMenu ? new NativeMenuPresenter() : null;

        // The toolbar style wraps a native presenter in a CompositeRenderer, or uses a
        // CommandProcessor if there is none. The menubar style replaces any native presenter.
        // Otherwise the result is the native presenter or null.
        switch (navigationStyle) {
        case 1:
            result = (result != null) ? new CompositeRenderer(result) : new CommandProcessor();
            break;

        case 2:
            result = new ThemedMenuPresenter();
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Creates the instance.
     *
     * @param navigationStyle
     *            the flags of the items this presenter shows.
     */
    protected MenuPresenter(int navigationStyle) {
        this.style = navigationStyle;
    }

    /**
     * Gets the data to send to the viewport for the indicated item.
     *
     * @param item
     *            the menu item descriptor.
     * @return the data; null by default.
     */
    public Object getItemData(MenuItemModel item) {
        return null;
    }

    /**
     * Forces a reset of the menu.
     */
    public void refresh() {
        BaseApp application = BaseApp.getInstance();
        application.getViewport().showNext();
    }

    /**
     * Indicates the system settings have changed.
     *
     * @param appConfig
     *            the configuration instance to use as source.
     */
    public void onSettingsChanged(AppConfig appConfig) {
    }

    /**
     * Rebuilds the presenter's models from the indicated items.
     *
     * @param allItems
     *            the sorted MenuItemModel instances to present.
     * @param indexHolder
     *            an array of booleans which, indexed by the menu item type,
     *            indicates whether an item of the given type is present.
     * @param index
     *            the frame's item index.
     */
    protected abstract void rebuildModels(ObjectList2 allItems, boolean[] indexHolder, int index);

    /**
     * Collects the frame's menu items matching this presenter's flags and
     * rebuilds the models.
     *
     * @param frame
     *            the associated frame; may be null.
     */
    public void update(AppFrame frame) {
        int highlight = 0;

        // A null frame still triggers a rebuild, with no items and index 0.
        if (frame != null) {
            ObjectList2 allItems = frame.getMenu();
            int size = allItems.size();
            models.ensureCapacity(size);

            for (int i = 0; i < size; i++) {
                MenuItemModel m = (MenuItemModel) allItems.get(i);
                int t = m.getType();
                // An item is taken when its flags share a bit with this presenter's style. Its
                // type indexes pressedState, so it must be 0 to 7.
                if ((m.getFlags() & style) != 0) {
                    pressedState[t] = true;
                    models.add(m);
                }
            }

            highlight = frame.getItemIndex();
        }

        // Sort the models.
        Sorts.sort(models, ItemOrderComparator.INSTANCE);

        // Force a models rebuild.
        rebuildModels(models, pressedState, highlight);

        // The list and the type flags are reset after the rebuild, so rebuildModels must copy
        // anything it keeps.
        for (int i = 0; i < pressedState.length; i++) {
            pressedState[i] = false;
        }
        models.clear();
    }

    /**
     * Passes the input event on to the current viewport if it accepts it.
     *
     * @param ev
     *            the device-specific input event.
     * @return whether the event was processed.
     */
    public boolean onShortcut(InputEvent ev) {
        boolean result = false;
        // Only key code 1 is forwarded, and only to a shown viewport whose idle timer starts.
        if (ev.getType() == 1) {
            BaseApp application = BaseApp.getInstance();
            BaseFrame viewport = application.getViewport();
            if (viewport != null && !viewport.isHidden() && viewport.startIdleTimer()) {
                result = viewport.onKeyDown(ev);
            }
        }

        return result;
    }

    /**
     * Sends the viewport the data of the current item.
     */
    public void onDetach() {
        BaseApp application = BaseApp.getInstance();
        BaseFrame view = application.getViewport();
        if (view != null) {
            // With no current item, the viewport receives null.
            view.onData(currentItem != null ? getItemData(currentItem) : null);
        }
    }

    /**
     * Does things to setup a menu. Default implementation does nothing.
     */
    public void onAttach() {
    }



}
