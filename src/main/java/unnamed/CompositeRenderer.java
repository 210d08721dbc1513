/*
 * Fans each presenter call out to an internal CommandProcessor and a supplied delegate, so toolbar
 * commands and another presentation run side by side; item data comes from the command processor
 * alone.
 */
package unnamed;

public final class CompositeRenderer extends MenuPresenter {

	private CommandProcessor commandRenderer;
	private MenuPresenter delegate;

	public CompositeRenderer(int type, MenuPresenter delegate) {
		super(type);

		commandRenderer = new CommandProcessor();
		this.delegate = delegate;
	}

	public CompositeRenderer(MenuPresenter delegate) {
		this(7, delegate);
	}

	@Override
	public Object getItemData(MenuItemModel cmd) {
		return commandRenderer.getItemData(cmd);
	}

	@Override
	public void refresh() {
		delegate.refresh();
		commandRenderer.refresh();
	}

	@Override
	public void onSettingsChanged(AppConfig settings) {
		commandRenderer.onSettingsChanged(settings);
		delegate.onSettingsChanged(settings);
	}

	/**
	 * Left empty because each wrapped presenter rebuilds its own models.
	 */
	@Override
	protected void rebuildModels(ObjectList2 cmds, boolean[] enabled, int slot) {
	}

	@Override
	public void update(AppFrame screen) {
		commandRenderer.update(screen);
		delegate.update(screen);
	}

	@Override
	public boolean onShortcut(InputEvent event) {
		// The delegate sees the shortcut only when the command processor does not consume it.
		return commandRenderer.onShortcut(event) ? true : delegate.onShortcut(event);
	}

	@Override
	public void onDetach() {
		delegate.onDetach();
		commandRenderer.onDetach();
	}
}
