package unnamed;

/**
 * Shared handler: both callbacks expect an ItemView holding a Command2 and hand that command to
 * App routing.
 */
final class ClickHandler implements Action 
{
	public static final ClickHandler INSTANCE = new ClickHandler();

	public ClickHandler()
	{
	}

	@Override
	public boolean onItemLongClick(String actionId, Actionable target)
	{
		ItemView itemView = (ItemView) target;
		Command2 command = (Command2) itemView.getData();
		return App.getInstance()
						   .routeCommand(command.getAction(), command, null);
	}

	@Override
	public boolean onItemClick(String actionId, Actionable actionable)
	{
		ItemView itemView = (ItemView) actionable;
		Command2 command = (Command2) itemView.getData();

		return App.getInstance().routeAction(command.getTitle(),
			command.getAction(), command, null);
	}
}
