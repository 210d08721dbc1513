/*
 * Hosts at most one content container: onLayout measures it with the frame's hints and adopts its
 * measured size, and onBoundsChanged places it at the top-left corner of the bounds with that
 * measured size.
 */
package unnamed;

public class ContentFrame extends AppFrame {
	private Container content;

	public ContentFrame() {
		super(0, 1000);
		setState(2);
		setStyleId(1);
	}

	@Override
	protected void onBoundsChanged(Rect2 bounds) {
		// Width and height come from the measurement made in onLayout, not from the bounds, so the
		// content is not stretched to fill the frame.
		if (content != null) {
			int contentX = bounds.left;
			int contentY = bounds.top;
			int contentWidth = content.getLayoutLeft();
			int contentHeight = content.getLayoutTop();
			content.applyBounds(contentX, contentY, contentWidth, contentHeight);
		}
	}

	public final void setContent(Container view) {
		// Setting the same view again does nothing; passing null only detaches the current view.
		if (content != view) {
			if (content != null)
				removeChild(content);
			content = view;
			if (content != null) {
				addChild(content);
			}
		}
	}

	@Override
	protected void onLayout(int widthHint, int heightHint, int widthMode,
			int heightMode) {
		int width = 0;
		int height = 0;
		if (content != null) {
			content.setBounds(widthHint, heightHint, widthMode, heightMode);
			width = content.getLayoutLeft();
			height = content.getLayoutTop();
		}
		setLayoutOrigin(width, height);
	}

	public final Container getContent() {
		return content;
	}

}
