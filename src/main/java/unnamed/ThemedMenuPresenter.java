package unnamed;

/**
 * Presents menu items as themed soft key commands.
 *
 */
public final class ThemedMenuPresenter extends MenuPresenter implements MessageListener, ItemListener {
    /**
     * The configured menu position.
     */
    private byte position;

    /**
     * The configured yes position.
     */
    private byte yesPosition;

    /**
     * The slot derived from the yes position.
     */
    private byte yesSlot;

    /**
     * The slot derived from the menu position.
     */
    private byte noSlot;

    /**
     * The command holding several items, if any.
     */
    private PopupMenu activeCommand;

    /**
     * Whether the center command is merged into the left one in landscape.
     */
    private boolean collapsedInLandscape;

    /**
     * The last items; used for rebuilding.
     */
    private ObjectList snapshot;

    /**
     * The last item index; used for rebuilding.
     */
    private int snapshotPosition;

    /**
     * The center models.
     */
    private ObjectList centerModels = new ObjectList();

    /**
     * The right models.
     */
    private ObjectList rightModels = new ObjectList();

    /**
     * The left models.
     */
    private ObjectList leftModels = new ObjectList();

    /**
     * The command router.
     */
    private BaseApp services;

    /**
     * The commands, one per slot.
     */
    private PopupMenu[] commands;

    /**
     * The last pressed state; used for rebuilding.
     */
    private boolean[] snapshotStates;

    /**
     * Creates a new menu presenter.
     */
    public ThemedMenuPresenter() {
        // Presents the items flagged for the themed menubar.
        this(8);
    }


    /**
     * Creates a new menu presenter.
     *
     * @param style
     *            the flags of the items to present.
     */
    public ThemedMenuPresenter(int style) {
        super(style);
        services = BaseApp.getInstance();
        // There is one reused command per slot: 0 is left, 1 is center and 2 is right.
        commands = new PopupMenu[3];
        snapshotStates = new boolean[8];
        loadSettings(AppConfig.getInstance());
        loadThemeCommands();
        ListenerRegistry.getInstance().register(this, "com.altarel.mobile.ui.themeChanged");
    }

    /**
     * Determines the correct slot for this item.
     *
     * @param m
     *            the current item being processed.
     * @param size
     *            the model's size.
     * @param pressedState
     *            per item type, whether an item of that type is present.
     * @return the slot for the item, or -1 if the item is not shown.
     */
    private int slotOf(MenuItemModel m, int size, boolean[] pressedState) {
        byte result;

        int t = m.getType();
        // Type 6 always goes to the right slot.
        if (t == 6) {
            result = 2;
        } else if (size > 2) {
            switch (t) {
            case 0:
            case 5:
                result = noSlot;
                break;

            case 1:
                result = !pressedState[0] && !pressedState[5] ? noSlot : position;
                break;

            case 2:
                result = !pressedState[0] && !pressedState[5] ? noSlot : (byte) -1;
                break;

            default:
                result = position;
                break;
            }
        } else {
            // With two or fewer items, types 0, 1, 2 and 5 go to yesSlot and all others to
            // yesPosition.
            switch (t) {
            case 0:
            case 1:
            case 2:
            case 5:
                result = yesSlot;
                break;

            default:
                result = yesPosition;
            }
        }

        // Any value outside 0 to 2, including an out-of-range configured position, drops the item
        // in rebuildModels.
        return result;
    }

    /**
     * Builds a command for a slot.
     *
     * @param items
     *            the command's items.
     * @param position
     *            the slot which this command is building.
     * @return the built command (or null if there isn't one.)
     */
    private PopupMenu buildCommand(ObjectList items, int position) {
        PopupMenu result;
        PopupMenu command = commands[position];
        int size = items.size();

        // Commands are reused across rebuilds, so all state from the previous build is cleared
        // first.
        command.setName((String) null);
        command.setActionListener((ItemListener) null);
        command.setCallback((MenuStateListener) null);
        command.setTag((Object) null);
        command.clearItems();

        if (size == 0) {
            result = null;
        } else if (size == 1) {
            MenuItemModel m = (MenuItemModel) items.peek();
            m.setListener((MenuItemListener) command);
            command.setLabelAt(m.getLabel(0), 0);
            command.setIconAt(m.getIcon(0), 0);

            command.setName("com.altarel.mobile.ui.command");
            command.setActionListener(this);
            command.setTag(m);
            command.setSelected(m.isChecked());

            result = command;
        } else {
            // Several items share one command labelled with soft key label -1, each as its own
            // entry. activeCommand keeps it for relabelling on settings changes; when more than
            // one slot has several items, the last one built is kept.
            command.setLabel(services.getResources().getSoftKeyLabel(-1));

            result = command;
            activeCommand = command;

            for (int i = 0; i < size; i++) {
                MenuItemModel m = (MenuItemModel) items.get(i);
                MenuItem2 displayed = services.getResources().createIcon();

                m.setListener((MenuItemListener) displayed);
                displayed.setLabelAt(m.getLabel(0), 0);
                displayed.setIconAt(m.getIcon(0), 0);
                displayed.setIconAt(m.getIcon(256), 256);

                displayed.setName("com.altarel.mobile.ui.command");
                displayed.setListener(this);
                displayed.setTag(m);
                displayed.setSelected(m.isChecked());

                command.addItem(displayed);
            }
        }

        return result;
    }

    /**
     * Loads the settings.
     *
     * @param appConfig
     *            the configuration instance to use as source.
     */
    private void loadSettings(AppConfig appConfig) {
        collapsedInLandscape = appConfig.getBoolean("mobile.ui.menu.collapsedInLandscape", false);
        yesPosition = (byte) appConfig.getInt("menu.yes.position", 0);
        position = (byte) appConfig.getInt("menu.position", 0);
        // yesSlot is 1 when the yes position is 0 and 0 otherwise. noSlot follows the menu
        // position in the same way.
        yesSlot = (byte) (yesPosition == 0 ? 1 : 0);
        noSlot = (byte) (position == 0 ? 1 : 0);
    }

    /**
     * Creates the commands from the theme.
     */
    private void loadThemeCommands() {
        UiFactory factory = services.getResources();

        for (int i = 0; i < commands.length; i++) {
            commands[i] = factory.createPanel();
        }
    }

    /**
     * Gets the item's listener as its data.
     *
     * @return the item's listener.
     * @see MenuPresenter#getItemData (MenuItemModel)
     */
    @Override
    public Object getItemData(MenuItemModel item) {
        // After a rebuild, this is the command or entry built for the item.
        return item.getListener();
    }

    /**
     * {@inheritDoc}Reapplies the commands' backgrounds when the theme changes.
     *
     * @see MessageListener#onEvent(String, Object, Object)
     */
    @Override
    public void onEvent(String eventName, Object data1, Object data2) {
        // Event names are compared by reference, so only the same String instance as the
        // registered literal matches.
        if ("com.altarel.mobile.ui.themeChanged" == eventName && commands != null) {
            for (int i = 0; i < commands.length; i++) {
                commands[i].applyDefaultBackground();
            }
        }
    }

    /**
     * {@inheritDoc}Reloads the settings and the options label.
     *
     * @see MenuPresenter#onSettingsChanged(AppConfig)
     */
    @Override
    public void onSettingsChanged(AppConfig appConfig) {
        loadSettings(appConfig);
        if (activeCommand != null) {
            activeCommand.setLabel(BaseApp.getInstance().getResources().getSoftKeyLabel(-1));
        }
    }

    /**
     * {@inheritDoc}Distributes the items over the left, center and right
     * commands.
     *
     * @see MenuPresenter#rebuildModels (ObjectList2, boolean[], int)
     */
    @Override
    protected void rebuildModels(ObjectList2 allItems, boolean[] select, int startIdx) {
        // Cleared so that only a command built in this pass can be relabelled.
        activeCommand = null;
        // Keep a snapshot for rebuilding.
        if (collapsedInLandscape) {
            // The caller clears allItems and select after this returns, so both are copied. select
            // must hold at least 8 entries.
            System.arraycopy(select, 0, snapshotStates, 0, snapshotStates.length);

            int size = allItems.size();
            snapshot = new ObjectList(size);
            for (int i = 0; i < size; i++) {
                snapshot.add(allItems.get(i));
            }
            snapshotPosition = startIdx;
        }

        // Build up the new models.
        int length = allItems.size();
        for (int i = 0; i < length; i++) {
            MenuItemModel m = (MenuItemModel) allItems.get(i);
            switch (slotOf(m, length, select)) {
            case 0:
                leftModels.add(m);
                break;

            case 1:
                centerModels.add(m);
                break;

            case 2:
                rightModels.add(m);
                break;

            default:
                break;
            }
        }

        // Not showing the middle command in landscape? Force into
        // left model.
        if (collapsedInLandscape && ScreenLayout.getInstance().isLandscape()) {
            // Center items are appended after the left ones.
            for (int i = 0; i < centerModels.size(); i++) {
                leftModels.add(centerModels.get(i));
            }
            centerModels.clear();
        }

        // Build the individual commands.
        PopupMenu leftCommand = buildCommand(leftModels, 0);
        PopupMenu rightCommand = buildCommand(rightModels, 2);
        PopupMenu centerCommand = buildCommand(centerModels, 1);

        // Actually set the commands.
        SoftKeyMenu softKeyMenu = (SoftKeyMenu) services.getViewport();
        softKeyMenu.attachItem(leftCommand, 0);
        softKeyMenu.attachItem(rightCommand, 2);
        softKeyMenu.attachItem(centerCommand, 1);

        // Clear old models.
        leftModels.clear();
        rightModels.clear();
        centerModels.clear();
    }

    /**
     * {@inheritDoc}Routes the associated descriptor's action.
     *
     * @see ItemListener#onItemClick (String, ListItem)
     */
    @Override
    public boolean onItemClick(String resid, ListItem item) {
        // The clicked entry's data must be its MenuItemModel.
        MenuItemModel m = (MenuItemModel) item.getData();
        return services.routeAction(m.getTitle(), m.getAction(), m, null);
    }

    /**
     * {@inheritDoc}Routes the associated descriptor's default action.
     *
     * @see ItemListener#onItemLongClick (String, ListItem)
     */
    @Override
    public boolean onItemLongClick(String resid, ListItem item) {
        MenuItemModel m = (MenuItemModel) item.getData();
        return services.routeDefault(m.getAction(), m, null);
    }

    /**
     * Rebuilds the models from the last snapshot.
     */
    public void rebuild() {
        // Replays the last snapshot, which is only taken while collapsedInLandscape is set.
        rebuildModels(snapshot, snapshotStates, snapshotPosition);
    }
}
