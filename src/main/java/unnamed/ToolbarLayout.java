/*
 * Lays out ToolbarItem views as a row or column, up to a per-mode maximum, and moves the items
 * that do not fit into a popup menu opened by one of two toggle buttons. setItems swaps the item
 * list and the toggle. onLayout then measures the views and fills the parallel arrays slots,
 * slotViews, slotSizes and slotOffsets, whose first count entries are valid, and reserves a slot
 * for the toggle on overflow. onBoundsChanged places those views and refills the menu with the
 * remaining items. Pointer callbacks map points to slot indexes to move focus and show a name
 * label through the painter, and onSoftRight fires the focused slot.
 */
package unnamed;

public final class ToolbarLayout extends BaseFrame implements MenuStateListener {
	private PopupMenu menu;
	private ObjectList items;
	private ToolbarItem[] slots;
	private int[] slotOffsets;
	private int[] slotSizes;
	private final int[] maxCounts;
	private int count;
	private int focusIndex;
	private int hoverIndex;
	private int mode;
	private final ToggleButton[] toggles;
	private ItemView[] slotViews;
	private ToggleButton activeToggle;
	private ToolbarItem focusedItem;
	private boolean enabled;
	private int tint;
	private Painter painter;

	public ToolbarLayout(int portraitMax, int landscapeMax) {
		focusIndex = -1;
		hoverIndex = -1;
		tint = 0;
		ensurePainter();
		items = new ObjectList();
		mode = 0;
		toggles = new ToggleButton[2];
		toggles[0] = createToggle(0);
		addChild(toggles[0]);
		toggles[0].setHiddenState(true);
		toggles[1] = createToggle(1);
		addChild(toggles[1]);
		toggles[1].setHiddenState(true);
		maxCounts = new int[2];
		maxCounts[0] = portraitMax;
		maxCounts[1] = landscapeMax;
		menu = getResourceManager().createPanel();
		// Sized to the larger maximum so that either mode's slots fit without reallocation.
		slots = new ToolbarItem[Math.max(landscapeMax, portraitMax)];
		slotViews = new ItemView[slots.length];
		slotSizes = new int[slots.length];
		slotOffsets = new int[slots.length];
		setVisible(true);
	}

	private void drawLabel(String text, int x, int y, boolean horizontal) {
		painter.setText(text);
		// Shifts the anchor point 4 pixels left in horizontal mode and 4 pixels up otherwise.
		if (!horizontal)
			y -= 4;
		else
			x -= 4;
		painter.positionAt(x, y, 35);
	}

	// true if size plus a 10% margin on both sides fits into limit
	private boolean fits(int size, int limit) {
		// Example: size 40 needs 4+4+40 = 48, so it fits a limit of 50; size 41 rounds its margin
		// up to 5 and needs 51.
		return (int) Math.ceil(size * 0.1F) * 2 + size <= limit;
	}

	private int indexAt(Point point) {
		// Only the first count slots are checked, and the first slot whose bounds contain the
		// point wins.
		for (int i = 0; i < count; i++)
			if (slotViews[i].getBounds().containsPoint(point))
				return i;
		return -1;
	}

	private void updateToggleState() {
		if (activeToggle != null) {
			int anchor = 0;
			// A stopCycle result of 1 maps to anchor 3, 0 maps to 2, 3 maps to 1, and anything
			// else maps to 0.
			switch (stopCycle()) {
			case 1:
				anchor = 3;
				break;
			case 0:
				anchor = 2;
				break;
			case 3:
				anchor = 1;
			}
			activeToggle.setAnchor(anchor);
		}
	}

	private void ensurePainter() {
		if (painter == null)
			painter = getResourceManager().createCursor();
	}

	private void hideLabel() {
		painter.setHiddenState(true);
		hoverIndex = -1;
	}

	private ToggleButton createToggle(int kind) {
		ToggleButton button = getResourceManager().createDialog(kind);
		button.setName("com.altarel.mobile.ui.toolbar.toggle");
		button.setListener(this);
		button.setChecked(true);
		button.setFocusable(true);
		button.setMenuListener(this);
		return button;
	}

	private void setFocusIndex(int index) {
		if (count == 0)
			return;
		if (focusIndex != index) {
			if (focusIndex != -1) {
				ItemView view = slotViews[focusIndex];
				int kind = null == activeToggle ? 0 : activeToggle.getKind();
				// The old view keeps its focus only when it is the active toggle and that toggle's
				// kind is nonzero.
				if (view != activeToggle
						|| (view == activeToggle && kind == 0))
					view.setFocused(false);
			}
			focusIndex = index;
			if (focusIndex != -1)
				slotViews[focusIndex].setFocused(true);
		}
	}

	private void setHoverIndex(int index) {
		if (count == 0)
			return;
		if (hoverIndex != index)
			if (mode != 1) {
				hideLabel();
				hoverIndex = index;
				if (hoverIndex != -1 && slotViews[hoverIndex] != activeToggle) {
					String text = slots[hoverIndex].getName();
					if (MiscUtil.isNotEmpty(text)) {
						ItemView itemView = slotViews[hoverIndex];
						Rect2 rect = itemView.mapRectTo(itemView.getScrollRect(),
								null);
						int x;
						int y;
						// The label anchors at the slot's top centre when startFastTimer is false
						// and at its left middle otherwise, matching the orientation passed to
						// drawLabel.
						if (!startFastTimer()) {
							x = rect.left + rect.width / 2;
							y = rect.top;
						} else {
							x = rect.left;
							y = rect.top + rect.height / 2;
						}
						drawLabel(text, x, y, startFastTimer());
					}
				}
			}
	}

	public boolean isBarEnabled() {
		return enabled;
	}

	void clearToggle() {
		if (null != activeToggle)
			activeToggle.setFrame(0);
	}

	public void setItems(ObjectList newItems, int toggle) {
		focusIndex = -1;
		focusedItem = null;
		hideLabel();
		clearToggle();
		// This local count shadows the field, which stays 0 after the reset below until the next
		// onLayout sets it.
		int count = items.size();
		ToolbarItem item;
		for (int i = 0; i < count; i++) {
			item = (ToolbarItem) items.get(i);
			item.getItemView().removeFromParent();
		}
		menu.clearItems();
		items.clear();
		for (int i = 0; i < slots.length; i++) {
			slots[i] = null;
			slotViews[i] = null;
		}
		this.count = 0;
		if (activeToggle != null) {
			activeToggle.setHiddenState(true);
			activeToggle.setMenu(null);
			activeToggle = null;
		}
		activeToggle = toggles[toggle];
		activeToggle.setMenu(menu);
		activeToggle.setHiddenState(false);
		updateToggleState();
		count = newItems.size();
		for (int i = 0; i < count; i++) {
			item = (ToolbarItem) newItems.get(i);
			ItemView view = item.getItemView();
			// Only items with flag bit 2 become children of the bar, with a style and layout mode
			// chosen by toggle index; every item still goes into items.
			if ((item.getFlags() & 2) != 0) {
				view.setStyleId(toggle == 0 ? 80941 : 77869);
				view.setLayoutMode(toggle == 0 ? 1 : 0);
				view.setFocusable(true);
				addChild(view);
			}
			items.add(item);
		}
		markDirty();
	}

	@Override
	protected void onBoundsChanged(Rect2 bounds) {
		// The bar is vertical when it is narrower than it is tall. Each slot spans the full cross
		// axis, its length is its measured size plus its offset, and slots are stacked from the
		// top-left.
		boolean vertical = bounds.width < bounds.height;
		int slotCount = count;
		int itemCount = items.size();
		int x;
		int y;
		int w;
		int h;
		if (vertical) {
			x = bounds.left;
			y = bounds.top;
			h = 0;
			w = bounds.width;
		} else {
			x = bounds.left;
			y = bounds.top;
			h = bounds.height;
			w = 0;
		}
		for (int i = 0; i < slotCount; i++) {
			ItemView view = slotViews[i];
			int size = slotSizes[i];
			int slotW;
			int slotH;
			if (vertical) {
				slotW = w;
				slotH = size + slotOffsets[i];
			} else {
				slotW = size + slotOffsets[i];
				slotH = h;
			}
			view.applyBounds(x, y, slotW, slotH);
			if (vertical)
				y += slotH;
			else
				x += slotW;
		}
		menu.clearItems();
		for (int i = 0; i < itemCount; i++) {
			ToolbarItem item = (ToolbarItem) items.get(i);
			boolean found = false;
			for (int k = 0; k < slotCount; k++) {
				if (item == slots[k]) {
					found = true;
					break;
				}
			}
			// Items that do not hold a slot go to the menu and get zero bounds; the toggle's slot
			// stores null in slots, so it matches no item.
			if (!found) {
				MenuItem2 action = item.getMenuItem();
				menu.addItem(action);
				item.getItemView().applyBounds(0, 0, 0, 0);
			}
		}
	}

	@Override
	protected void onActiveChanged(boolean active) {
		if (!active) {
			clearFocus();
			for (int i = 0; i < count; i++)
				if (slotViews != null)
					slotViews[i].setChecked(false);
		} else {
			toggles[0].setChecked(true);
			toggles[1].setChecked(true);
		}
	}

	@Override
	protected void onDrawContent(Canvas2 canvas, Rect2 rect) {
		// Dividers are drawn only when the bar is enabled, the tint is opaque and there are at
		// least two slots, with one divider at the start of each slot after the first.
		if (enabled && Alignment.isOpaque(tint) && (count >= 2)) {
			Rect2 bounds = getLocalBounds();
			canvas.setColor(tint);
			if (startFastTimer()) {
				int x = bounds.left;
				int x2 = x + bounds.width;
				for (int i = 1; i < count; i++) {
					int y = slotViews[i].getTop();
					canvas.drawLine(x, y, x2, y);
				}
			} else {
				int y = bounds.top;
				int y2 = y + bounds.height;
				for (int i = 1; i < count; i++) {
					int x = slotViews[i].getLeft();
					canvas.drawLine(x, y, x, y2);
				}
			}
		}
	}

	// Picks the item mode: 0 shows images, 1 shows text; each has its own maximum item count.
	public void setSelectedIndex(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			markDirty();
		}
	}

	public void setTint(int color) {
		if (color != tint) {
			tint = color;
			invalidate();
		}
	}

	@Override
	protected void onLayout(int widthHint, int heightHint, int widthMode,
			int heightMode) {
		// Uses heightHint and heightMode as the two extents: the bar is vertical when heightHint
		// is smaller, and the larger value is the length to fill.
		boolean vertical = heightHint < heightMode;
		int maxSize = Math.max(heightMode, heightHint);
		int maxItems = maxCounts[mode];
		int count = items.size();
		if (count == 0 || maxItems == 0) {
			setLayoutOrigin(0, 0);
			return;
		}
		int usedSize = 0;
		int x1;
		int x2;
		int y1;
		int y2;
		int i;
		if (vertical) {
			x1 = heightHint;
			y1 = heightHint;
			x2 = 0;
			y2 = Integer.MAX_VALUE;
			i = 0;
		} else {
			x1 = 0;
			y1 = Integer.MAX_VALUE;
			x2 = heightMode;
			y2 = heightMode;
			i = 0;
		}
		for (int k = 0; k < count; k++) {
			ToolbarItem item = (ToolbarItem) items.get(k);
			ItemView view = item.getItemView();
			// Flagged views are taken in order while their running total fits maxSize, stopping at
			// maxItems or at the first view that does not fit.
			if ((item.getFlags() & 2) != 0) {
				view.setBounds(x1, y1, x2, y2);
				int vw = view.getLayoutLeft();
				int vh = view.getLayoutTop();
				if (vertical) {
					if (usedSize + vh > maxSize)
						break;
					slotSizes[i] = vh;
				} else {
					if (usedSize + vw > maxSize)
						break;
					slotSizes[i] = vw;
				}
				slots[i] = item;
				slotViews[i] = view;
				usedSize += slotSizes[i];
				i++;
				if (i == maxItems)
					break;
			}
		}
		// not all items fit: free slots from the end until the toggle fits
		if (i < count) {
			// count here is items.size(), so unflagged items also force the toggle. Worked case:
			// with maxSize 100 and maxItems 3, five 30-long items fill three slots (90). With a
			// 25-long toggle the last slot is dropped (60 used, 40 free), the toggle takes slot 2,
			// and 85 is used in total.
			activeToggle.setBounds(x1, y1, x2, y2);
			int vw = activeToggle.getLayoutLeft();
			int vh = activeToggle.getLayoutTop();
			int toggleSize = vertical ? vh : vw;
			if (i > maxItems - 1) {
				i--;
				usedSize -= slotSizes[i];
				slots[i] = null;
				slotViews[i] = null;
				slotSizes[i] = 0;
			}
			for (int k = i - 1; k >= 0; k--) {
				if (maxSize - usedSize >= toggleSize)
					break;
				usedSize -= slotSizes[k];
				slots[k] = null;
				slotViews[k] = null;
				slotSizes[k] = 0;
				i--;
			}
			usedSize += toggleSize;
			slots[i] = null;
			slotViews[i] = activeToggle;
			slotSizes[i] = toggleSize;
			i++;
		}
		int midpoint = maxSize / 2;
		// When both slots fit with 10% margins, each one is padded to half the length. For
		// example, maxSize 101 with sizes 40 and 30 gives offsets 10 and 21, so the slots are 50
		// and 51 long, with the odd unit going to the second.
		if ((2 == i)
				&& fits(slotSizes[0], midpoint)
				&& fits(slotSizes[1], midpoint)) {
			slotOffsets[0] = midpoint - slotSizes[0];
			slotOffsets[1] = midpoint - slotSizes[1];
			slotOffsets[1] += maxSize - midpoint * 2;
		} else {
			// i is at least 1 here because count is positive, so the division is defined. Spare
			// space is shared equally and the remainder goes to the last slot; for example, 15
			// spread over 3 slots gives 5 each.
			int gap = maxSize - usedSize;
			int baseOffset = gap / i;
			int remainder = gap - baseOffset * i;
			for (int k = 0; k < i; k++) {
				slotOffsets[k] = baseOffset;
				if (k == i - 1)
					slotOffsets[k] += remainder;
			}
		}
		this.count = i;
		setLayoutOrigin(heightHint, heightMode);
	}

	@Override
	public void onData(Object data) {
		// The previously focused item gets one mode-dependent style back, and the new focused item
		// gets a second mode-dependent style.
		if (focusedItem != data) {
			if (focusedItem != null) {
				ItemView view = focusedItem.getItemView();
				if (mode == 1)
					view.setStyleId(77869);
				else
					view.setStyleId(80941);
			}
			focusedItem = (ToolbarItem) data;
			if (focusedItem != null) {
				ItemView view = focusedItem.getItemView();
				if (mode == 1)
					view.setStyleId(78893);
				else
					view.setStyleId(81965);
			}
		}
	}

	@Override
	public void onMenuChanged(PopupMenu menuItem, int index) {
	}

	@Override
	public void onRepeat(InputEvent event) {
		// The label follows the pointer, but focus moves only onto a shown view; outside every
		// slot, nothing changes.
		int index = indexAt(mapPointFrom(event.getPoint(), null));
		if (index != -1) {
			if (slotViews[index].isShown())
				setFocusIndex(index);
			setHoverIndex(index);
		}
	}

	public void setBarEnabled(boolean value) {
		if (this.enabled != value) {
			this.enabled = value;
			setVisible(value);
			markDirty();
		}
	}

	@Override
	public void onLongPress(InputEvent event) {
		int index = indexAt(mapPointFrom(event.getPoint(), null));
		if (index != -1 && slotViews[index].isShown())
			setFocusIndex(index);
		else
			setFocusIndex(-1);
		setHoverIndex(index);
	}

	@Override
	public void onFocusIn(InputEvent event) {
		// A non-pending event is handed to onSoftRight; otherwise focus and the label are cleared.
		if (!InputEvent.isPending())
			onSoftRight(event);
		else {
			setFocusIndex(-1);
			setHoverIndex(-1);
		}
	}

	@Override
	public void onMenuClosed(PopupMenu menuItem) {
		if (focusedItem != null)
			focusedItem.getMenuItem().setFocused(false);
	}

	@Override
	public void onFocusOut(InputEvent event) {
		setFocusIndex(-1);
		setHoverIndex(-1);
	}

	@Override
	public void onSoftRight(InputEvent event) {
		setHoverIndex(-1);
		if (focusIndex != -1) {
			ItemView view = slotViews[focusIndex];
			// The action fires only if the pointer is still inside the focused view. Firing a slot
			// other than the toggle while the toggle's menu is shown first resets the toggle.
			if (view.containsPoint(mapPointFrom(event.getPoint(), null), event)) {
				if (view != activeToggle && hasActiveToggle())
					clearToggle();
				view.dispatchAction();
			}
		}
		setFocusIndex(-1);
	}

	@Override
	protected void applyStyle() {
		super.applyStyle();
		// Style flag 69 turns the bar and its visibility on, and tint 68 is read only while the
		// bar is enabled.
		setBarEnabled(style.getFlag(69, false));
		if (isBarEnabled())
			setTint(style.getIntAt(68, false));
	}

	@Override
	protected void onDetached() {
		hideLabel();
	}

	@Override
	public void showNext() {
		BaseApp frame = BaseApp.getInstance();
		// Each item slot routes its action through routeDefault, and an item that is not routed
		// gets unchecked; the toggle slot is skipped because its slots entry is null.
		if (startIdleTimer()) {
			clearFocus();
			ToolbarItem item;
			for (int i = 0; i < count; i++) {
				item = slots[i];
				if (item != null) {
					if (!frame.routeDefault(item.getAction(), item, null))
						item.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onAction(AppConfig settings) {
		hideLabel();
		// The painter is dropped and recreated from the resource manager before the superclass
		// handles the new settings.
		painter = null;
		ensurePainter();
		super.onAction(settings);
	}

	boolean hasActiveToggle() {
		return null != activeToggle && activeToggle.isMenuShown();
	}

	@Override
	protected void startCycle() {
		super.startCycle();
		updateToggleState();
	}

	@Override
	public void onDestroy() {
		hideLabel();
		super.onDestroy();
	}

}
