package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Hashtable;

/**
 * Implements a menu presenter that reflects menu item descriptors to Android's menu, and relays user invoked
 * menu items.
 */
public final class NativeMenuPresenter extends MenuPresenter implements MenuHandler, MenuItemListener, ImageListener2 {
    /**
     * The application resources object.
     */
    private Resources resources;

    /**
     * A mapping of menu items to menu item descriptors.
     */
    private final Hashtable itemsByMenuItem = new Hashtable();

    /**
     * A mapping of menu item descriptors to menu items.
     */
    private final Hashtable menuItemsByModel = new Hashtable();

    /**
     * The menu model items, sorted by order.
     */
    private final ObjectList models = new ObjectList();

    /**
     * the command router.
     */
    private final BaseApp commandRouter = BaseApp.getInstance();

    /**
     * Creates a new native menu.
     */
    public NativeMenuPresenter() {
        // Presents the items flagged for the native menu.
        this(1);
        // These resources back the drawables made by toDrawable.
        resources = MidletActivity.getCurrent().getResources();
    }

    /**
    * Creates a new presenter.
    *
    * @param style the flags of the items to present.
    */
    public NativeMenuPresenter(int style) {
        super(style);
    }

    /**
     * Converts the indicated image request's result to a drawable.
     *
     * @param r     the image load request.
     *
     * @return the native image object which encapsulates the image, or
     *         null if there isn't one.
     */
    private Drawable toDrawable(ImageRequest r) {
        Bitmap id = (Bitmap) r.getNativeBitmap();
        // A request with no native bitmap yields no drawable, which clears the item's icon.
        return id != null ? new BitmapDrawable(resources, id) : null;
    }

    /**
     * Gets the instance's menu item matching the descriptor.
     *
     * @param m        the menu item descriptor.
     * @return the menu item that matches the descriptor, or null if
     *         there isn't one.
     */
    private MenuItem findMenuItem(MenuItemModel m) {
        return (MenuItem) menuItemsByModel.get(m);
    }

    /**
     * Gets the data object which is attached to the indicated menu item.
     *
     * @param selected the descriptor whose item data is requested.
     * @return always null.
     */
    @Override
    public Object getItemData(MenuItemModel selected) {
        return null;
    }

    /**
     * Routes every menu item's default action.
     *
     * @see MenuPresenter#refresh
     */
    @Override
    public void refresh() {
        // Unlike the base class, refresh routes each item's default action instead of advancing
        // the viewport.
        for (int i = 0; i < models.size(); i++) {
            MenuItemModel item = (MenuItemModel) models.get(i);
            commandRouter.routeDefault(item.getAction(), item, null);
        }
    }

    /**
     * Clears and rebuilds the models array.
     *
     * @see MenuPresenter#rebuildModels
     */
    @Override
    protected void rebuildModels(ObjectList2 allItems, boolean[] select, int startIdx) {
        // The items are copied, because MenuPresenter.update clears allItems after this returns.
        models.clear();
        for (int i = 0, size = allItems.size(); i < size; i++) {
            MenuItemModel m = (MenuItemModel) allItems.get(i);
            int t = m.getType();
            // Labels are not shown in the native menu.
            if (t != 6) {
                models.add(m);
            }
        }
    }

    /**
     * Called when the descriptor item's text label has changed.
     *
     * @param m         the descriptor whose item had changed.
     * @param newLabel  the new label text.
     * @param T         the label index whose value had changed.
     */
    @Override
    public void onLabelChanged(MenuItemModel m, String newLabel, int T) {
        MenuItem menuItem = findMenuItem(m);
        if (menuItem != null) {
            menuItem.setTitle(newLabel);
        }
    }

    /**
     * Called when the descriptor item's tip has changed; ignored.
     *
     * @param dat the descriptor whose item had changed.
     * @param tips the descriptor's new value.
     */
    @Override
    public void onTipChanged(MenuItemModel dat, Paint2 tips) {
    }

    /**
     * Called when the descriptor item's icon has changed.
     *
     * @param m      the descriptor whose item had changed.
     * @param r      the image load request packaging the icon's new value.
     * @param iconId the icon identifier whose value had changed.
     */
    @Override
    public void onIconChanged(MenuItemModel m, ImageRequest r, int iconId) {
        MenuItem menuItem = findMenuItem(m);
        if (menuItem != null && iconId == 0) {
            menuItem.setIcon(r != null ? toDrawable(r) : null);
        }
    }

    /**
     * Called when the descriptor is checked (or un-checked, per the new
     * setting).
     *
     * @param m       the descriptor whose item had changed.
     * @param checked the new checked status.
     */
    @Override
    public void onCheckedChanged(MenuItemModel m, boolean checked) {
        MenuItem menuItem = findMenuItem(m);
        if (menuItem != null) {
            // The checked state is shown as the native item's enabled state.
            menuItem.setEnabled(checked);
        }
    }

    /**
     * Called when the descriptor item's long tip has changed; ignored.
     *
     * @param dat  the descriptor whose item had changed.
     * @param tips the descriptor's new value.
     */
    @Override
    public void onLongTipChanged(MenuItemModel dat, Paint2 tips) {
    }

    /**
     * {@inheritDoc}Updates the icons of the menu items which use the
     * loaded image.
     */
    @Override
    public void onLoaded(ImageRequest request) {
        // The listener is dropped first so a request reports only once. Icon indices 0, 256 and
        // 512 are each checked, since one request may serve several of them.
        request.setListener((ImageListener2) null);
        for (int i = 0; i < models.size(); i++) {
            MenuItemModel m = (MenuItemModel) models.get(i);
            if (m.getIcon() == request) {
                onIconChanged(m, request, 0);
            }
            if (m.getIcon(256) == request) {
                onIconChanged(m, request, 256);
            }
            if (m.getIcon(512) == request) {
                onIconChanged(m, request, 512);
            }
        }
    }

    /**
     * {@inheritDoc}Clears the image request listener for this entry.
     */
    @Override
    public void onFailed(ImageRequest request, Throwable e) {
        // The item is left without an icon, and no new load is started here.
        request.setListener((ImageListener2) null);
    }

    /**
     * Populates the indicated menu from the current menu item descriptors.
     *
     * @param menu the visual/actual menu to populate.
     * @return whether the operation succeeded.
     */
    @Override
    public boolean onPrepareMenu(Menu menu) {
        // Both maps are cleared before any early return, so no native item from the previous menu
        // stays mapped.
        menu.clear();
        itemsByMenuItem.clear();
        menuItemsByModel.clear();

        // No menu is shown while the secondary overlay is transient.
        if (commandRouter.getSecondaryOverlay().isTransient()) {
            return false;
        }
        // Force a pre-process update.
        for (int i = 0; i < models.size(); i++) {
            MenuItemModel item = (MenuItemModel) models.get(i);
            try {
                commandRouter.routeDefault(item.getAction(), item, null);
            } catch (Exception e) {
                // Failures of a single item do not stop the menu.
            }
        }

        for (int i = 0; i < models.size(); i++) {
            MenuItemModel m = (MenuItemModel) models.get(i);
            // Only checked descriptors get a native item, so every added item starts enabled.
            if (!m.isChecked()) {
                continue;
            }

            // Create the menu item.
            String label = m.getLabel();
            ImageRequest icon = m.getIcon();

            MenuItem att = menu.add(label);

            // Being the secondary listener sends later label, icon and check changes to the native
            // item found through menuItemsByModel.
            m.setSecondaryListener(this);
            att.setEnabled(m.isChecked());

            if (icon != null) {
                // State 0 starts a load, and the icon is set later in onLoaded. Any other state
                // uses the bitmap at hand, which may be none.
                if (icon.getState() == 0) {
                    icon.setListener(this);
                    icon.setAutoLoad(false);
                    icon.startLoad();
                } else {
                    att.setIcon(toDrawable(icon));
                }
            }
            // The two maps are kept as inverses of each other.
            itemsByMenuItem.put(att, m);
            menuItemsByModel.put(m, att);
        }
        commandRouter.postDefaultEvent();
        return true;
    }

    /**
     * Called when the given menu item was selected.
     *
     * @param item the menu item that was selected.
     * @return whether the operation succeeded.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        final MenuItemModel m = (MenuItemModel) itemsByMenuItem.get(item);
        // Items from an earlier population and unchecked descriptors are ignored, and action
        // failures go to the error handler. The selection is always reported as handled.
        if (m != null && m.isChecked()) {
            try {
                commandRouter.routeAction(m.getTitle(), m.getAction(), m, null);
            } catch (final Exception e) {
                commandRouter.handleError(e);
            }
        }

        commandRouter.postDefaultEvent();
        return true;
    }

    /**
     * {@inheritDoc}Routes the action of the menu item whose order matches
     * the event.
     *
     * @param ev the arriving device-specific input event.
     * @return whether the shortcut was hit and handled.
     */
    @Override
    public boolean onShortcut(InputEvent ev) {
        boolean result;
        // Key code 2 is never a shortcut. The event count is matched against item order: order 0
        // never matches, and the first match in model order wins.
        if (ev.getType() != 2) {
            int keyCode = ev.getCount();
            int size = models.size();

            // See if there's a shortcut for this key.
            MenuItemModel shorcut = null;
            for (int i = 0; i < size; i++) {
                MenuItemModel item = (MenuItemModel) models.get(i);
                int o = item.getOrder();
                if (o != 0 && o == keyCode) {
                    shorcut = item;
                    break;
                }
            }
            if (shorcut != null) {
                commandRouter.routeAction(shorcut.getTitle(), shorcut.getAction(), shorcut,
                        null);
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * {@inheritDoc}Does nothing.
     *
     * @see MenuPresenter#onDetach()
     */
    @Override
    public void onDetach() {
    }

    /**
     * {@inheritDoc}Registers the instance to receive menu handler interface
     * calls from the current activity.
     *
     * @see MenuPresenter#onAttach()
     */
    @Override
    public void onAttach() {
        MidletActivity.getCurrent().setMenuHandler(this);
    }

}
