package unnamed;

/**
 * Represents a menu item's data.
 *
 */
public final class MenuItemModel implements ListItem {
    /**
     * Represents the application-wide default flags settings.
     */
    private static byte defaultFlags;

    /**
     * Indicates whether the default flags were initialized.
     */
    private static boolean flagsInitialized;

    /**
     * The descriptor's secondary target key.
     */
    private String title;

    /**
     * The item's user data object.
     */
    private Object data;

    /**
     * Indicates whether the item is checked.
     */
    private boolean checked;

    /**
     * The item's order, also used as its shortcut; 0 for none.
     */
    private int order = 0;

    /**
     * A collection of localized label values.
     */
    private StringCache labels;

    /**
     * A second collection of localized strings.
     */
    private StringCache icons;

    /**
     * A collection of icons.
     */
    private Paint2 iconSet;

    /**
     * A collection of long tips.
     */
    private Paint2 tips;

    /**
     * The item's type.
     */
    private byte type = 7;

    /**
     * A collection of descriptor flags.
     */
    private byte flags;

    /**
     * The item's identifier, used for sorting.
     */
    private int id;

    /**
     * A token used to refer to the item's associated action.
     */
    private String target;

    /**
     * A handler for the item's actions.
     */
    private ItemListener action;

    private MenuItemListener listener;
    private MenuItemListener secondaryListener;

    /**
     * Creates a new menu item descriptor.
     */
    public MenuItemModel() {
        labels = new StringCache(1);
        icons = new StringCache(1);
        iconSet = new Paint2(1);
        tips = new Paint2(1);

        // Each new descriptor starts with the shared default flags, which decide which presenters
        // show it.
        flags = (byte) computeDefaultFlags();
    }

    /**
     * Creates a new menu item.
     *
     * @param itemTitle
     *            the item's label.
     * @param type
     *            the menu item's type.
     * @param id
     *            the item's identifier.
     */
    public MenuItemModel(String itemTitle, int type, int id) {
        this();
        // The title becomes the label at selector 0.
        labels.put(itemTitle, 0);
        // The type is narrowed to byte. Presenters index 8-entry arrays by it, so it must be 0 to
        // 7.
        this.type = (byte) type;
        // The id is narrowed to short, so 70000 is stored as 4464. ItemOrderComparator depends on
        // this range.
        this.id = (short) id;
    }

    /**
     * Creates a new menu item with an action.
     *
     * @param itemTitle
     *            the item's label.
     * @param type
     *            the menu item's type.
     * @param id
     *            the item's identifier.
     * @param itemTarget
     *            the command name.
     * @param action
     *            the command handler.
     */
    public MenuItemModel(String itemTitle, int type, int id, String itemTarget, ItemListener action) {
        this(itemTitle, type, id);
        target = itemTarget;
        this.action = action;
    }

    /**
     * Gets the application-wide default flags setting.
     *
     * @return the application-wide default flags setting.
     */
    private static int computeDefaultFlags() {
        // Computed once and cached, so later configuration changes do not alter the defaults. Bit
        // 1 marks the native menu, bits 2 and 4 the toolbar, and bit 8 the menubar. These match
        // the styles NativeMenuPresenter (1) and ThemedMenuPresenter (8) pass to MenuPresenter.
        if (!flagsInitialized) {
            // The first thing we need to determine is what menu navigation
            // settings are in use.
            boolean nativeMenu = MenuPresenter.isNativeMenuEnabled();
            int navigationStyle = MenuPresenter.getNavigationStyle();
            if (nativeMenu) {
                defaultFlags = (byte) (defaultFlags | 1);
            }
            switch (navigationStyle) {
                case 1:
                    defaultFlags = (byte) (defaultFlags | 2);
                    defaultFlags = (byte) (defaultFlags | 4);
                    break;

                case 2:
                    defaultFlags = (byte) (defaultFlags | 8);
                    break;

                default:
                    break;
            }

            flagsInitialized = true;
        }

        return (int) defaultFlags;
    }

    /**
     * {@inheritDoc}This property value is not set.
     *
     * @see ListItem#getIndex()
     */
    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Gets the descriptor's target key.
     *
     * @return the descriptor's target key.
     */
    @Override
    public String getTitle() {
        // Returns target, the command name, not the title field. The title field is read with
        // getTarget2.
        return target;
    }

    /**
     * Gets a reference to the user data value.
     *
     * @return the user data value.
     */
    @Override
    public Object getData() {
        return data;
    }


    /**
     * Gets the menu item's label for the indicated selector.
     *
     * @param selector
     *            the label selector.
     * @return the menu item's label for the indicated selector.
     */
    public String getLabel(int selector) {
        return labels.get2(selector, false);
    }

    /**
     * Sets and clears flags.
     *
     * @param setFlags
     *            the flags to set.
     * @param clearFlags
     *            the flags to clear.
     */
    public void setFlags(int setFlags, int clearFlags) {
        // Clearing happens before setting, so a bit in both masks ends up set: flags 5 with
        // setFlags(2, 1) gives 6. The result is kept to 8 bits.
        flags = (byte) (flags & ~clearFlags | setFlags);
    }

    /**
     * Sets the user data value to the descriptor instance.
     *
     * @param data
     *            the descriptor's data object's new value.
     */
    public void setData(Object data) {
        this.data = data;
    }


    /**
     * Sets the descriptor's label value for selector 0.
     *
     * @param label
     *            the descriptor's value.
     */
    public void setLabel(String label) {
        setLabel(label, 0);
    }

    /**
     * Sets the descriptor's label value.
     *
     * @param label
     *            the descriptor's value.
     * @param selector
     *            the label selector.
     */
    public void setLabel(String label, int selector) {
        // The value is stored before the listeners run, so they see the new label. The primary
        // listener is called before the secondary one.
        labels.put(label, selector);

        if (listener != null) {
            listener.onLabelChanged(this, label, selector);
        }

        if (secondaryListener != null) {
            secondaryListener.onLabelChanged(this, label, selector);
        }
    }

    /**
     * Sets the tip value to the indicated value.
     *
     * @param tip
     *            the descriptor items short tip's new value.
     */
    public void setTip(Paint2 tip) {
        // The tip is stored in iconSet, the list that getTip returns.
        this.iconSet.copyFrom(tip);

        if (listener != null) {
            listener.onTipChanged(this, tip);
        }

        if (secondaryListener != null) {
            secondaryListener.onTipChanged(this, tip);
        }
    }

    /**
     * Sets the descriptor's command handler to the indicated new value.
     *
     * @param itemHandler
     *            the command handler.
     */
    public void setAction(ItemListener itemHandler) {
        // Neither this setter nor setListener notifies anyone.
        action = itemHandler;
    }

    /**
     * Sets the descriptor item's event listener.
     *
     * @param l
     *            the item's event listener.
     */
    public void setListener(MenuItemListener l) {
        listener = l;
    }

    /**
     * Sets the descriptor's icon value to the indicated value.
     *
     * @param icon
     *            the descriptor's icon's new value.
     * @param index
     *            the icon's index within the list of icons.
     */
    public void setIcon(ImageRequest icon, int index) {
        iconSet.setImage(icon, index);

        if (listener != null) {
            listener.onIconChanged(this, icon, index);
        }

        if (secondaryListener != null) {
            secondaryListener.onIconChanged(this, icon, index);
        }
    }

    /**
     * Sets whether the descriptor is checked (or un-checked, per the new
     * setting).
     *
     * @param checked
     *            the descriptor's checked flag's new value.
     */
    @Override
    public void setSelected(boolean checked) {
        // Listeners are called only on an actual change, so setting the same value again is
        // silent.
        if (this.checked != checked) {
            this.checked = checked;

            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }

            if (secondaryListener != null) {
                secondaryListener.onCheckedChanged(this, checked);
            }
        }
    }

    /**
     * Gets the descriptor's icon at the indicated index.
     *
     * @return the descriptor's icon; may be null.
     */
    public ImageRequest getIcon(int index) {
        return iconSet.getImage(index, false);
    }

    /**
     * Sets the descriptor's secondary target key.
     *
     * @param target
     *            the descriptor's new secondary target key.
     */
    public void setTarget(String target) {
        // Writes the title field, which is read back by getTarget2, not getTitle.
        title = target;
    }

    /**
     * Sets the long tip value to the indicated value.
     *
     * @param tips
     *            the descriptor items long tip's new value.
     */
    public void setLongTip(Paint2 tips) {
        this.tips.copyFrom(tips);

        if (listener != null) {
            listener.onLongTipChanged(this, tips);
        }

        if (secondaryListener != null) {
            secondaryListener.onLongTipChanged(this, tips);
        }
    }

    /**
     * Sets the descriptor item's secondary event listener.
     *
     * @param l
     *            the item's secondary event listener.
     */
    public void setSecondaryListener(MenuItemListener l) {
        // NativeMenuPresenter registers here, which leaves the primary listener for the command
        // that ThemedMenuPresenter builds.
        this.secondaryListener = l;
    }

    /**
     * Sets the type of this item.
     *
     * @param type
     *            the type of this item.
     */
    public void setType(int type) {
        this.type = (byte) type;
    }

    /**
     * Sets the descriptor's target key.
     *
     * @param target
     *            the descriptor's new target key.
     */
    public void setTarget2(String target) {
        this.target = target;
    }

    /**
     * Gets the descriptor's label for selector 0.
     *
     * @return the descriptor's label for selector 0.
     */
    public String getLabel() {
        return getLabel(0);
    }

    /**
     * sets the order of this item.
     *
     * @param order
     *            the item's order.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Gets the descriptor's labels.
     *
     * @return the descriptor's labels.
     */
    public StringCache getLabels() {
        return labels;
    }

    /**
     * Sets the flag value.
     *
     * @param flags
     *            the flags new value.
     */
    public void setFlagsValue(int flags) {
        // Replaces all flags, narrowed to 8 bits.
        this.flags = (byte) flags;
    }

    /**
     * Gets the descriptor's icon value.
     *
     * @return the descriptor's icon value; may be null.
     */
    public ImageRequest getIcon() {
        return getIcon(0);
    }

    /**
     * Gets the descriptor's icon list.
     *
     * @return the descriptor's icon list.
     */
    public Paint2 getTip() {
        return iconSet;
    }

    /**
     * Gets the descriptor's secondary target key.
     *
     * @return the descriptor's secondary target key.
     */
    public String getTarget2() {
        return title;
    }

    /**
     * Gets the descriptor's second string collection.
     *
     * @return the descriptor's second string collection.
     */
    public StringCache getTips() {
        return icons;
    }

    /**
     * Gets the descriptor items long tip value.
     *
     * @return the descriptor items long tip value.
     */
    public Paint2 getLongTip() {
        return tips;
    }


    /**
     * Gets the descriptor's command handler.
     *
     * @return the command handler.
     */
    public ItemListener getAction() {
        return action;
    }

    /**
     * Gets whether this item is checked.
     *
     * @return whether this item is checked.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Gets the descriptor's type.
     *
     * @return the descriptor's type.
     */
    public int getType() {
        return type;
    }

    /**
     * Gets the item's identifier.
     *
     * @return the item's identifier.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the order of this item.
     *
     * @return the item's order.
     */
    public int getOrder() {
        return order;
    }

    public MenuItemListener getListener() {
        return listener;
    }

    /**
     * Gets the descriptor's flags.
     *
     * @return the descriptor's flags.
     */
    public int getFlags() {
        // MenuPresenter.update presents the item only when these bits share one with the
        // presenter's style.
        return flags;
    }
}
