package unnamed;

/**
 * Shows a rating as a row of items; in the stacked form a text in the format
 * "{rating}\{total} from {votes} votes." is shown below the items.
 */
public final class RatingLabel extends Container {
	private final String format;
	private ImageRequest startItem, dotItem;
	private byte count, mode;
	private LabelView textLabel;
	private boolean stacked = false;
	private float value = 0;
	private int votes = 0;
	private short spacing;

	/**
	 * Creates default RatingLabel object.
	 */
	public RatingLabel() {
		this(false);
	}

	/**
	 * Creates a RatingLabel object
	 *
	 * @param formatted
	 *            <code>true</code> to show the rating text below the items
	 */
	public RatingLabel(boolean formatted) {
		// The doubled backslash is one backslash in the text. The arguments are value, count and
		// votes.
		format = "{0}\\{1} from {2} votes.";
		stacked = formatted;
		if (stacked) {
			textLabel = new LabelView();
			textLabel.setMode(1);
			addChild(textLabel);

			// by default, use a spacing of 5 between the items
			// and 5 items
			spacing = 5;
			// In the stacked form, applyStyle later replaces this spacing with the style value.
			setCount(5);
		}
		else {
			// 6 items by default
			setCount(6);
		}
	}

	private void updateText() {
		// textLabel exists only in the stacked form.
		if (stacked) {
			String content = LocaleSupport.formatArgs(format, new String[] { Float.toString(value),
					Integer.toString(count), Integer.toString(votes)
			});
			textLabel.setText(content);
			invalidate();
		}
	}

	private void drawPadding(Canvas2 graphics, Rect2 contentPosition) {
		if (mode != 0) {
			int xPos, newY, newHeight;
			int itemWidth, itemHeight;

			final Rect2 view = getContentRect();
			// Mode -1 draws a single start item; zero draws nothing. Positive modes draw that many
			// dots, and other negative modes draw nothing.
			if (mode == -1) {
				// draw the single start item
				if (startItem != null) {
					itemHeight = startItem.getHeight();

					xPos = view.left;
					newHeight = (view.height - itemHeight) / 2;
					newY = view.top + newHeight;
					startItem.draw(graphics, xPos, newY);
				}
			}
			else if (dotItem != null) {
				itemWidth = dotItem.getWidth();
				itemHeight = dotItem.getHeight();

				xPos = view.left;
				newHeight = (view.height - itemHeight) / 2;
				newY = view.top + newHeight;

				// draw the active rating
				for (int i = 0; i < mode; i++) {
					dotItem.draw(graphics, xPos, newY);
					xPos += itemWidth + spacing;
				}
			}
		}
	}

	private void drawBorder(Canvas2 graphics, Rect2 contentPosition) {
		int itemWidth = 0;
		int itemHeight = 0;

		final Rect2 view = getContentRect();
		int xPos = view.left;
		int yPos = view.top;
		float remainingWidth;

		// draw the primary items
		int fullItems = (int) value;
		if (dotItem != null) {
			itemWidth = dotItem.getWidth();
			itemHeight = dotItem.getHeight();

			// draw the active rating
			for (int i = 0; i < fullItems; i++) {
				dotItem.draw(graphics, xPos, yPos);
				xPos += itemWidth + spacing;
			}
		}

		// draw the remaining items
		int startX = xPos;
		if (startItem != null) {
			for (int i = fullItems; i < count; i++) {
				startItem.draw(graphics, startX, yPos);
				// Start items advance by the dot width, which is 0 when there is no dot image.
				startX += itemWidth + spacing;
			}
		}

		// draw the remaining partial item
		remainingWidth = itemWidth * (value - fullItems);
		if (dotItem != null && remainingWidth > 0) {
			dotItem.drawAligned(graphics, xPos, yPos, (int) remainingWidth, itemHeight, 49);
		}
	}

	/**
	 * Sets the rating value.
	 *
	 * @param newValue
	 *            the value to display
	 */
	public final void setValue(float newValue) {
		if (value != newValue) {
			value = newValue;
			updateText();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onDrawContent(Canvas2 graphics, Rect2 contentPosition) {
		if (stacked) {
			drawBorder(graphics, contentPosition);
		}
		else {
			drawPadding(graphics, contentPosition);
		}
	}

	@Override
	protected final void onBoundsChanged(Rect2 availableSize) {
		if (stacked) {
			int textW = textLabel.getLayoutLeft();
			int textH = textLabel.getLayoutTop();
			int itemHeight = dotItem != null ? dotItem.getHeight() : 0;

			// The text sits directly below the row of dots.
			textLabel.applyBounds(availableSize.left, itemHeight + availableSize.top, textW, textH);
		}
	}

	/***
	 * Sets the number of votes.
	 *
	 * @param newVotes
	 *            the value to display
	 */
	public final void setVotes(int newVotes) {
		if (votes != newVotes) {
			votes = newVotes;
			updateText();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onLayout(int flags, int width, int height, int state) {
		int startWidth = 0;
		int startHeight = 0;
		int itemWidth = 0;
		int itemHeight = 0;
		int contentWidth = 0;
		int contentHeight = 0;

		// The unstacked width covers count - 1 items, matching the cap in setAlignment. With count
		// 5, 16 px dots and spacing 5, the stacked width is 4*5 + 5*16 = 100.
		int itemCount = Math.max(count - 1, 0);
		int spacingCount = Math.max(itemCount - 1, 0);

		if (startItem != null) {
			startWidth = startItem.getWidth();
			startHeight = startItem.getHeight();
		}
		if (dotItem != null) {
			itemWidth = dotItem.getWidth();
			itemHeight = dotItem.getHeight();
		}

		if (stacked) {
			textLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			int textW = textLabel.getLayoutLeft();
			int textH = textLabel.getLayoutTop();

			// compute the full rating
			contentWidth = Math.max(textW, (itemCount * spacing) + (count * itemWidth));
			contentHeight = itemHeight + textH;
		}
		else {
			// get the standard rating
			contentWidth = Math.max(startWidth, (itemCount * itemWidth) + (spacingCount * spacing));
			contentHeight = Math.max(startHeight, itemHeight);
		}
		setLayoutOrigin(contentWidth, contentHeight);
	}

	/**
	 * Changes the max number of items to use
	 *
	 * @param max
	 *            the number of items
	 */
	public final void setCount(int max) {
		if ((max != this.count)) {
			// Negative values become 0. The value is stored as a byte, so callers keep max within
			// 0..127.
			this.count = (byte) Math.max(0, max);
			invalidate();
			updateText();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onStyleIdChanged(int styleId) {
		super.onStyleIdChanged(styleId);

		// resolve the style of the text label
		if (stacked) {
			int contentStyle = ClassIds.resolveId(styleId, 104);
			textLabel.setStyleId(contentStyle);
		}
	}

	/**
	 * Changes the number of highlighted items, limited to one less than the
	 * item count.
	 *
	 * @param newMode
	 *            the number of highlighted items
	 */
	public final void setAlignment(int newMode) {
		if (newMode != mode) {
			// Capped at count - 1 with no lower limit, so -1 keeps its meaning in drawPadding.
			mode = (byte) Math.min(newMode, count - 1);
			invalidate();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void applyStyle() {
		super.applyStyle();

		if (stacked) {
			startItem = style.getImageRequest(25);
		}
		else {
			startItem = style.getImageRequest(23);
		}
		dotItem = style.getImageRequest(24);
		// Spacing falls back to 0 when the style gives none.
		spacing = (short) style.getIntFor(22, true, 0);
		markDirty();
	}
}
