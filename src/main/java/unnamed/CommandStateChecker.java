/*
 * Shared item listener for ButtonBar buttons that turns a click into a routed action for the
 * MenuItemModel stored as the button's data. A click goes through routeAction with the command's
 * title, and a long click goes through routeDefault. Items must be SwitchButtons carrying a
 * MenuItemModel, or the casts fail.
 */
package unnamed;

final class CommandStateChecker implements ItemListener
{
	public static final CommandStateChecker instance = new CommandStateChecker();

	public CommandStateChecker()
	{
	}

	public boolean onItemClick(String source, ListItem item)
	{
		MenuItemModel command = (MenuItemModel) ((SwitchButton) item).getData();
		return BaseApp.getInstance().routeAction(command.getTitle(), command.getAction(), command, null);
	}

	public boolean onItemLongClick(String source, ListItem item)
	{
		MenuItemModel command = (MenuItemModel) ((SwitchButton) item).getData();
		return BaseApp.getInstance().routeDefault(command.getAction(), command, null);
	}
}
