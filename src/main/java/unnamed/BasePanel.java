package unnamed;

/************************************************************************
 * 
 * The BasePanel is a base class for panels that hold a content
 * object, created lazily on first access.
 * 
 *************************************************************************/
public abstract class BasePanel extends AbstractKeyListener {

	/** The content contained in this Panel object */
	private Widget2 content;

	/** {@link AbstractKeyListener#getParent()} */
	@Override
	public final AbstractKeyListener getParent() {
		// Reads the parent without creating the content, so this is null before the first
		// getContent call.
		return content != null ? content.getParent2() : null;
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
	public final void setContent(Widget2 content) {
		this.content = content;
	}

	/**
	 * Get the Content for this Panel object
	 * 
	 * @return {@link Widget2} The panel content
	 */
	public final Widget2 getContent() {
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
	protected Widget2 createContent() {
		return null;
	}

	/**
	 * Callback invoked when this panel is displayed
	 */
	public void onShow() { // Override in Base Classes to capture event
		// default no-op
	}
}
