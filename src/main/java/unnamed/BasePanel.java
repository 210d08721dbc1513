package unnamed;

/************************************************************************
 * 
 * The BasePanel is a base class for panels that hold a content
 * object, created lazily on first access.
 * 
 *************************************************************************/
public abstract class BasePanel extends Focusable {

	/** The content contained in this Panel object */
	private Container content;

	/** {@link Focusable#getParent()} */
	@Override
	public final Focusable getParent() {
		// Reads the parent without creating the content, so this is null before the first
		// getContent call.
		return content != null ? content.getParentContainer() : null;
	}

	public void onMessage(AppConfig message) {
		// default no-op
	}

	/**
	 * Sets the Content for this Panel object
	 * 
	 * @param content
	 *            The {@link Widget2} content
	 */
	public final void setContent(Container content) {
		this.content = content;
	}

	/**
	 * Get the Content for this Panel object
	 * 
	 * @return {@link Widget2} The panel content
	 */
	public final Container getContent() {
		// The default createContent returns null. Without an override, creation is retried on
		// every call and null is returned.
		if (content == null) {
			content = createContent();
		}
		return content;
	}

	/**
	 * Returns the Manager
	 * @return {@link UiFactory}
	 */
	public final UiFactory getManager() {
		return BaseApp.getInstance().getResources();
	}

	/**
	 * Override to create the content assigned to this panel.
	 * 
	 * @return {@link Widget2} The new content object
	 */
	protected Container createContent() {
		return null;
	}

	/**
	 * Callback invoked when this panel is displayed
	 */
	public void onShow() { // Override in Base Classes to capture event
		// default no-op
	}
}
