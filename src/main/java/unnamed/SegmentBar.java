package unnamed;

/**
 * A bar of selectable segments with an optional label below it that shows the
 * text for the current selection.
 */
public final class SegmentBar extends BaseWidget {
	/**
	 * pendingSelection and lastSelection use -99 to mean "none".
	 */
	private String[] labels;
	private StyleMap selectionState;
	private int pendingSelection = -99;
	private int lastSelection = -99;
	private int selectedIndex = 0, gap = 10;

	private int[] spacings = MiscUtil.EMPTY_INTS;
	private ImageRequest[] segments;
	private Paint2[] skins;
	private Rect2 measuredSize;
	private PairTable mapper;
	private LabelView labelView;

	public SegmentBar() {
		segments = new ImageRequest[0];
		skins = new Paint2[3];
		for (int i = 0; i < skins.length; i++) {
			skins[i] = new Paint2(2);
		}
		measuredSize = new Rect2();
		setSegmentCount(6);

		mapper = createLevelSet();

		labelView = new LabelView();
		labelView.setPadding(2);
		addChild(labelView);
	}

	/**
	 * Computes the selection at the given coordinate
	 *
	 * @param coord
	 *            the coord to use when fitting from left to right
	 * @param force
	 *            <code>true</code> to always produce a result; otherwise
	 *            <code>false</code> clears the selection to zero when the
	 *            coordinate hits the current selection
	 * @return the selection for the given coordinate
	 */
	private int computeSelection(Point coord, boolean force) {
		int selection = selectedIndex;

		// compute the x position of the touch location against the available
		// segments
		int xPos = coord.x - measuredSize.left;
		// A coordinate past every segment falls back to the last segment.
		int selectIndex = segments.length - 1;
		for (int i = 0; i < segments.length; i++) {
			// Each segment covers its width plus the gap after it; with 20 px segments and 10 px
			// gaps, x 45 gives 15, then -15, so index 1.
			xPos = xPos - segments[i].getWidth() - spacings[i];
			if (xPos <= 0) {
				// item is within the x axis of the touch
				selectIndex = i;
				break;
			}
		}

		// adjust the selection only if the result is within bounds; otherwise
		// leave the current selection alone
		if (selectIndex >= 0 && selectIndex < segments.length) {
			// the first segment maps to a selection of -1
			selection = selectIndex == 0 ? -1 : (byte) selectIndex;

			// an unforced hit on the current selection clears it to zero
			if (selectedIndex == selection && !force) {
				selection = 0;
			}
		}
		return selection;
	}

	/**
	 * Query the segments for dimensions and adjust the layout to compensate
	 *
	 * @param availableSize
	 *            the bounds of the container
	 */
	private void layoutSegments(Rect2 availableSize) {
		int segmentCount = segments.length;

		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < segmentCount; i++) {
			if (segments[i] != null) {
				int w = segments[i].getWidth();
				int h = segments[i].getHeight();

				totalWidth += w;
				maxHeight = Math.max(maxHeight, h);
			}
		}

		// stretch out the segments using whatever is left to work with
		int newGap = 0;
		int remainingWidth = availableSize.width - totalWidth;
		if (remainingWidth > 0) {
			// segments always has 2 to 10 entries after construction, so the divisor is never
			// zero. With width 300 and six 40 px segments, the 60 px left over gives a gap of 12
			// and a total of 300.
			newGap = remainingWidth / (segmentCount - 1);
		}
		for (int i = 0; i < segmentCount; i++) {
			// These spacings replace the ones set in setSegmentCount; painting and hit testing
			// read the same array, so they agree.
			spacings[i] = (i < segmentCount - 1) ? newGap : 0;
		}
		totalWidth += (segmentCount - 1) * newGap;

		measuredSize.width = totalWidth;
		measuredSize.height = maxHeight;

		// Bars with labels use a different alignment within the bounds.
		int alignment = labels != null ? 19 : 51;
		measuredSize.setAlignedTo(alignment, availableSize);
	}

	/**
	 * Queries the focus flag and selected segment to update the segments
	 * accordingly
	 */
	private void updateSegments() {
		int flags = getFlags();
		int selection = getSelectedIndex();

		// update the segments based upon its position within the segment
		for (int i = 0; i < segments.length; i++) {
			int style = 0;
			int stateFlags = 0;

			// The first segment is lit only for selection -1; a selection of 0 lights nothing.
			if (i == 0) {
				// update the style for the first segment
				style = 0;
				stateFlags = (selection == -1) ? 1 : 0;
			}
			else {
				// update every other segment
				if (i <= selection) {
					style = 2;
					stateFlags = 1;
				}
				else {
					style = 1;
				}
			}
			ImageRequest image = skins[style].getImage(flags | stateFlags, true);
			segments[i] = image;
		}
		invalidate();
	}

	/**
	 * Dispatches the command when the selection differs from the last
	 * committed one, then records the selection as committed
	 */
	private void commitSelection() {
		// No dispatch happens until selectSegment has seeded lastSelection. lastSelection moves
		// only when a command is sent.
		if (selectedIndex != lastSelection && lastSelection != -99) {
			dispatchCommand(getTitle(), getTarget(), this);
			lastSelection = selectedIndex;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onSizeChanged(int fromDir, int toDir) {
		super.onSizeChanged(fromDir, toDir);

		if ((toDir & 1) != 0) {
			updateSegments();

			// A selection is committed only when fromDir lacks bit 0x100; segments are refreshed
			// either way.
			if ((fromDir & 0x100) == 0) {
				commitSelection();
			}
		}
		// The label offset is resolved again from fromDir on every size change.
		labelView.setWidth(mapPosition(fromDir));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onPress(InputEvent event) {
		switch (event.getCount()) {
		case -4: {
			// move the selection forward
			if (selectedIndex < segments.length) {
				selectSegment(selectedIndex + 1);
			}
			break;
		}
		case -3: {
			// move the selection backward
			if (selectedIndex >= 0) {
				selectSegment(selectedIndex - 1);
			}
			break;
		}
		default: {
			super.onPress(event);
		}
		}
	}

	@Override
	protected void onEventAt(InputEvent event, Point sourcePosition) {
		// Unforced, so tapping the current selection clears it to 0.
		pendingSelection = computeSelection(sourcePosition, false);
		updateSegments();
	}

	@Override
	protected void onEventFlags(InputEvent event, Point sourcePosition, boolean enabled, boolean hasEvent) {
		// Moves the pending selection into selectedIndex and clears it.
		if (pendingSelection != -99) {
			selectedIndex = pendingSelection;
			pendingSelection = -99;
		}
		updateSegments();
	}

	/**
	 * Assigns the image list to use for the first segment
	 *
	 * @param skin
	 *            the image list to use as the start skin
	 */
	public final void setStartSkin(Paint2 skin) {
		skins[0].copyFrom(skin);
		markDirty();
	}

	@Override
	protected void onBoundsChanged(Rect2 availableSize) {
		int labelW = 0;
		int textH = labelView.getLayoutTop();
		int labelH = 0;
		int labelX = 0;
		int labelY = 0;

		layoutSegments(availableSize);
		if (textH > 0) {
			labelX = availableSize.left;
			// The label sits one gap below the segment row and takes the rest of the height.
			labelY = measuredSize.height + gap;
			labelW = availableSize.width;
			labelH = availableSize.height - labelY;
		}
		labelView.applyBounds(labelX, labelY, labelW, labelH);
	}

	/**
	 * Assigns a new set of labels that will appear below the segments. set
	 * the labels to be null to ignore the labels
	 *
	 * @param labels
	 *            the labels to use
	 */
	public final void setLabels(String[] labels) {
		if (this.labels != labels) {
			this.labels = labels;
			// Text is read through getLabel, so a null array shows an empty string.
			labelView.matchesPrefix(getLabel(getSelectedIndex()));
		}
	}

	/**
	 * Assigns the number of elements to use for this bar; the count is clamped
	 * to the range 2 to 10, and a count of zero or less throws
	 *
	 * @param count
	 *            the number of segments to use
	 */
	public final void setSegmentCount(int count) {
		if (segments.length != count) {
			// The count is clamped to 2..10 (12 becomes 10, 1 becomes 2), but zero or less throws.
			// Nothing happens when count equals the current length.
			int segmentCount = Math.max(2, Math.min(10, count));
			if (count <= 0) {
				throw new IllegalArgumentException();
			}
			segments = new ImageRequest[segmentCount];
			spacings = new int[segmentCount];
			// Placeholder spacings; layoutSegments overwrites them before the next paint.
			spacings[0] = gap >> 1;
			for (int i = 1; i < segmentCount - 1; i++) {
				spacings[i] = gap;
			}
			spacings[segmentCount - 1] = 0;

			// Keeps both selections inside the smaller range.
			if (selectedIndex >= segmentCount) {
				selectedIndex = segmentCount - 1;
			}
			if (pendingSelection >= segmentCount) {
				pendingSelection = segmentCount - 1;
			}
			markDirty();
			// The new array is all null until this fills it.
			updateSegments();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(int flags, int width, int height, int state) {
		int startH = skins[0].getMaxWidth();
		int startW = skins[0].getMaxHeight();
		int endH = skins[2].getMaxWidth();
		int endW = skins[2].getMaxHeight();
		int middleH = skins[1].getMaxWidth();
		int middleW = skins[1].getMaxHeight();

		// Every segment is assumed as wide as the widest skin: 30 px skins, 6 segments and a gap
		// of 10 give 180 + 50 = 230.
		int w = Math.max(Math.max(startW, middleW), endW) * segments.length + ((segments.length - 1) * gap);
		int h = Math.max(Math.max(startH, middleH), endH);

		labelView.setBounds(0, width, 0, Integer.MAX_VALUE);
		int labelW = labelView.getLayoutLeft();
		int labelH = labelView.getLayoutTop();
		// The gap is added only when the label has height.
		if (labelH > 0) {
			labelH = labelH + gap;
		}
		w = Math.max(w, labelW);
		h = h + labelH;
		setLayoutOrigin(w, h);
	}

	public final void setMiddleSkin(Paint2 skin) {
		skins[1].copyFrom(skin);
		markDirty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void paintOverlay(Canvas2 graphics, Rect2 contentPosition) {
		// draw the segments
		int segmentX = measuredSize.left;
		int segmentY = measuredSize.top;

		for (int i = 0; i < segments.length; i++) {
			if (segments[i] != null) {
				segments[i].draw(graphics, segmentX, segmentY);
				segmentX += segments[i].getWidth();
			}
			// A null segment still advances by its spacing, so later segments keep their places.
			segmentX += spacings[i];
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onLevelChanged(int level) {
		// labelView is null until the constructor assigns it.
		if (labelView != null) {
			labelView.setMode(level);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPointerState(InputEvent event, Point sourcePosition, boolean activated) {
		int selection = computeSelection(sourcePosition, true);
		// Forced, so dragging never clears the selection; segments are repainted only on change.
		if (selection != pendingSelection) {
			pendingSelection = selection;
			updateSegments();
		}
	}

	/**
	 * Assigns the image list to use for the selected segments
	 *
	 * @param skin
	 *            the image list to use as the end skin
	 */
	public final void setEndSkin(Paint2 skin) {
		skins[2].copyFrom(skin);
		markDirty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStyleIdChanged(int styleId) {
		super.onStyleIdChanged(styleId);

		// applyStyle reads selectionState, which is set only here, so this must run first.
		selectionState = createStyle(style, styleId, 56);
	}

	/**
	 * Changes the selection progress based upon the selection
	 *
	 * @param selection
	 *            the selection amount to assign
	 */
	public final void selectSegment(int selection) {
		// Only the upper end is clamped.
		int indexValue = Math.min(selection, segments.length - 1);
		// The first call seeds the baseline that commitSelection compares against.
		if (lastSelection == -99) {
			lastSelection = indexValue;
		}
		if (indexValue != selectedIndex) {
			selectedIndex = indexValue;
			updateSegments();
			labelView.matchesPrefix(getLabel(getSelectedIndex()));
		}
	}

	/**
	 * Computes the mapped level for this widget based on the given flags
	 *
	 * @param flags
	 *            the condition to validate against
	 * @return the matched level value
	 */
	protected final int mapPosition(int flags) {
		return mapper.get(flags, true);
	}

	/**
	 * Returns the label that follows the given selection, or an empty string
	 * when there is none
	 */
	protected final String getLabel(int segment) {
		String result = "";
		if (labels != null) {
			// labels[segment + 1] is used, so selection -1 reads labels[0]; an index past the end
			// gives "".
			int newIndex = segment + 1;
			if (newIndex < labels.length) {
				result = labels[newIndex];
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean needsCustomLayout() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onAttached() {
		updateSegments();
	}

	@Override
	protected void applyStyle() {
		super.applyStyle();
		setStartSkin(style.getColorArray(23, 2));
		setMiddleSkin(style.getColorArray(25, 2));
		setEndSkin(style.getColorArray(24, 2));

		// resolve the selection state
		selectionState.applyTo(mapper);
		labelView.setWidth(mapper.get(getFlags(), true));
		labelView.setPadding(selectionState.getZIndex());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onDetached() {
		// Commits before the superclass attach runs.
		commitSelection();
		super.onDetached();
	}

	public final int getSegmentCount() {
		return segments.length;
	}

	/**
	 * Returns the currently selected index of this bar
	 *
	 * @return the selected index
	 */
	public final int getSelectedIndex() {
		// A pending selection takes precedence while the pointer interaction is still in progress.
		return (pendingSelection == -99) ? selectedIndex : pendingSelection;
	}
}
