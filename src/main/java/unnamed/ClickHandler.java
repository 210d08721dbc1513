package unnamed;

/**
 * Shared handler: both callbacks expect an ItemView holding a MenuItemModel and hand that command to
 * App routing.
 */
final class ClickHandler implements ItemListener 
{
	public static final ClickHandler INSTANCE = new ClickHandler();

	public ClickHandler()
	{
	}

	@Override
	public boolean onItemLongClick(String actionId, ListItem target)
	{
		ItemView itemView = (ItemView) target;
		MenuItemModel command = (MenuItemModel) itemView.getData();
		return BaseApp.getInstance()
						   .routeDefault(command.getAction(), command, null);
	}

	@Override
	public boolean onItemClick(String actionId, ListItem actionable)
	{
		ItemView itemView = (ItemView) actionable;
		MenuItemModel command = (MenuItemModel) itemView.getData();

		return BaseApp.getInstance().routeAction(command.getTitle(),
			command.getAction(), command, null);
	}
}
