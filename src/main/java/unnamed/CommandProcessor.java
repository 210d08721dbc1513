/*
 * Presents menu commands as toolbar items and routes taps on them back to the application. On each
 * rebuild it finds the toolbar in the app viewport, selects an index chosen from screen rotation
 * and slot, turns each command into a ToolbarItem linked both ways with its command, and hands the
 * list over. Clicks read the command back from the item's data.
 */
package unnamed;

public final class CommandProcessor extends MenuPresenter implements ItemListener {
	private BaseApp app;
	private ToolbarLayout toolbar;

	public CommandProcessor() {
		this(6);
	}

	public CommandProcessor(int type) {
		super(type);

		app = BaseApp.getInstance();
	}

	private ToolbarItem buildCommandList(MenuItemModel cmd) {
		ToolbarItem toolbarItem = new ToolbarItem();
		toolbarItem.setLabels(cmd.getLabels());
		toolbarItem.setImage(cmd.getTip());
		toolbarItem.setTip(cmd.getLongTip());
		toolbarItem.setTargets(cmd.getTips());
		toolbarItem.setName(cmd.getTarget2());
		toolbarItem.setTitle("com.altarel.mobile.ui.command");
		toolbarItem.setAction(this);
		toolbarItem.setData(cmd);
		toolbarItem.setSelected(cmd.isChecked());
		toolbarItem.setFlags(cmd.getFlags());

		return toolbarItem;
	}

	@Override
	public Object getItemData(MenuItemModel cmd) {
		return cmd.getListener();
	}

	@Override
	protected void rebuildModels(ObjectList2 cmds, boolean[] enabled, int slot) {
		// Looked up on the first rebuild and then cached; the viewport must be a ToolbarLayout.
		if (toolbar == null) {
			toolbar = (ToolbarLayout) app.getViewport();
		}

		BaseApp appContext = BaseApp.getInstance();
		int orientation = ScreenLayout.getInstance().getRotation();
		int index = appContext.getResources().pickOrientation(orientation, slot);

		toolbar.setSelectedIndex(index);

		int numCommands = cmds.size();
		// Sized for every command, though skipped commands leave it shorter.
		ObjectList items = new ObjectList(numCommands);
		for (int i = 0; i < numCommands; i++) {
			MenuItemModel cmd = (MenuItemModel) cmds.get(i);

			// commands of type 6 get no toolbar item
			if (cmd.getType() == 6) {
				continue;
			}

			ToolbarItem toolbarItem = buildCommandList(cmd);

			// The command keeps its item, and the item keeps the command through setData, which
			// the click handlers rely on.
			cmd.setData(toolbarItem);
			items.add(toolbarItem);
		}

		toolbar.setItems(items, index);
	}

	@Override
	public boolean onItemClick(String playlists_label, ListItem item) {
		// The item's data must be a MenuItemModel, or this cast throws.
		MenuItemModel cmd = (MenuItemModel) item.getData();
		return app.routeAction(cmd.getTitle(), cmd.getAction(), cmd, null);
	}

	@Override
	public boolean onItemLongClick(String playlists_label, ListItem item) {
		MenuItemModel cmd = (MenuItemModel) item.getData();
		// Long clicks use the default route with only the action, not the title.
		return app.routeDefault(cmd.getAction(), cmd, null);
	}
}
