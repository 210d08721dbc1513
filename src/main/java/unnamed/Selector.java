/*
 * Builds a focusable box of ItemViews, one for each labelled MenuItemModel, in sorted order. It
 * registers itself as each command's listener and updates the matching item on label, image, icon
 * and checked changes. selectedIndex names the focused item, or -1 for none. Keys move it among
 * shown items, and key -5 fires that item's action.
 */
package unnamed;

public final class Selector
	extends BoxLayout
	implements MenuItemListener
{
	private int selectedIndex;

	public Selector()
	{
		setFocusable(true);
		setLineSpacing(4);
		selectedIndex = -1;
	}

	/**
	 * The item takes its title from the label, shares ClickHandler.INSTANCE, is tagged with the
	 * command and starts selected if the command is checked.
	 */
	private static ItemView createPanel(MenuItemModel cmd)
	{
		ItemView comp = BaseApp.getInstance()
								  .getResources()
								  .newMenuModel();
		comp.setHorizontalAlign(4);
		comp.setTitle(cmd.getLabel());
		comp.setListener(ClickHandler.INSTANCE);
		comp.setName("com.altarel.ui.bca");
		comp.setTag(cmd);
		comp.setSelected(cmd.isChecked());
		return comp;
	}

	/**
	 * A null list gives an empty selector, and commands with an empty label are dropped before
	 * sorting. With the default limit of 3, three labelled commands give a horizontal, justified
	 * row, while four give a vertical list.
	 */
	public static Selector create(ObjectList2 commands)
	{
		Selector panel = new Selector();
		if (commands != null) {
			ObjectList list = new ObjectList();
			int i, sz;
	
			// Collect the commands that have a label
			for (i = 0, sz = commands.size(); i < sz; i++) {
				MenuItemModel cmd = (MenuItemModel)commands.get(i);
				if (MiscUtil.isNotEmpty(cmd.getLabel()))
					list.add(cmd);
			}
	
			// Sort the commands by their order
			Sorts.sort(list, ItemOrderComparator.INSTANCE);
	
			// Create an item for each command and bind the command to this panel
			for (i = 0, sz = list.size(); i < sz; i++) {
				MenuItemModel cmd = (MenuItemModel) list.get(i);
				panel.addChild(createPanel(cmd));
				cmd.setListener(panel);
			}
	
			// Lay the items out horizontally when there are few of them
			panel.setExpanded(sz <=
				AppConfig.getInstance().getInt(
					"com.mobile.ui.panel.max.horiz.buttons", 3));
		}
		return panel;
	}

	/**
	 * Changes selection index of the panel.
	 * @param index new selection index of the panel.
	 */
	private void setSelectedIndex(int index)
	{
		// Moves focus from the old item to the new one; -1 on either side skips that step.
		if (selectedIndex != -1)
			 ((ItemView) getChild(selectedIndex)).setFocused(false);

		selectedIndex = index;

		if (selectedIndex != -1)
			((ItemView) getChild(selectedIndex)).setFocused(true);
	}

	private void triggerAction(int index)
	{
		((ItemView) getChild(index)).dispatchAction();
	}

	/**
	 * Mode 1 selects the first shown item and mode 2 the last; any other mode only takes focus.
	 * Focus is requested for this selector in every case, and the selection is kept when no item
	 * is found.
	 */
	public void navigate(int mode)
	{
		int nextIndex = -1;
		int count = getChildCount();

		switch (mode)
		{
			case 1: {
				nextIndex = findNextPanel(-1);
				break;
			}

			case 2: {
				nextIndex = findPrevPanel(count);
				break;
			}

			case 3: {
				nextIndex = -1;
				break;
			}

			default: {
				nextIndex = -1;
				break;
			}
		}

		getRoot().requestFocus((Focusable) this);
		if (nextIndex != -1)
			setSelectedIndex(nextIndex);
	}

	@Override
	public boolean isEnabled() 
	{
		return true;
	}

	@Override
	public void onPress(InputEvent event) 
	{
		// -3 and -4 move back and forward in a horizontal layout, -1 and -2 in a vertical one.
		// Keys for the other axis, or moves past either end, go to the superclass. With no
		// selection, a forward key picks the first shown item and a back key finds none.
		int count = event.getCount();
		int index = selectedIndex;
		int pos = -1;

		int childCount = getChildCount();
		boolean vertical = isVertical();

		switch (count)
		{
			case -5: {
				// With no selection, -5 falls through to the superclass.
				if (selectedIndex != -1) {
					triggerAction(selectedIndex);
					return;
				}
				break;
			}

			case -3: {
				if (!vertical)
					pos = findPrevPanel(index);
				else
					pos = -1;
				break;
			}

			case -4: {
				if (!vertical)
					pos = findNextPanel(index);
				else
					pos = -1;
				break;
			}

			case -1: {
				if (vertical)
					pos = findPrevPanel(index);
				else
					pos = -1;
				break;
			}

			case -2: {
				if (vertical)
					pos = findNextPanel(index);
				else
					pos = -1;
				break;
			}

			default: {
				super.onPress(event);
				return;
			}
		}

		if (pos >= 0 && pos < childCount)
			index = pos;
		else
			index = -1;

		if (index != -1)
			setSelectedIndex(index);
		else
			super.onPress(event);
	}

	@Override
	public boolean isFocusable()
	{
		// Returns isBlocked(), and clears the selection as a side effect when it is true.
		boolean hasSelection = isBlocked();
		if (hasSelection)
			setSelectedIndex(-1);

		return hasSelection;
	}

	protected ItemView findPanel(MenuItemModel command)
	{
		int i;
		int sz;

		for (i = 0, sz = getChildCount(); i < sz; i++) {
			ItemView panel = (ItemView) getChild(i);
			if (panel.getData() == command)
				return panel;
		}

		return null;
	}

	/**
	 * Nearest shown item before index, or -1. Hidden items are skipped.
	 */
	private int findPrevPanel(int index)
	{
		for (int i = index - 1; i >= 0; i--) {
			ItemView child = (ItemView)getChild(i);
			if (child.isShown())
				return i;
		}

		return -1;
	}

	/**
	 * Nearest shown item after index, or -1. Starting from -1 searches from the first item.
	 */
	private int findNextPanel(int index)
	{
		for (int i = index + 1, sz = getChildCount(); i < sz; i++) {
			ItemView child = (ItemView)getChild(i);
			if (child.isShown())
				return i;
		}

		return -1;
	}

	@Override
	public void onLabelChanged(MenuItemModel command, String value, int beginIndex)
	{
		ItemView panel = findPanel(command);
		if (panel != null)
			panel.setText(value, beginIndex);
	}

	@Override
	public void onLongTipChanged(MenuItemModel command, Paint2 images) 
	{
	}

	@Override
	public void onStyleIdChanged(int styleId)
	{
		super.onStyleIdChanged(styleId);

		// Every item gets this style id with slot 95 replaced.
		styleId = ClassIds.replaceSlot(styleId, 95);
		for (int i = 0, sz = getChildCount(); i < sz; i++)
			 getChild(i).setStyleId(styleId);
	}
	
	@Override
	public void onTipChanged(MenuItemModel command, Paint2 images) 
	{
		ItemView panel = findPanel(command);
		if (panel != null)
			panel.setImages(images);
	}

	@Override
	public void onIconChanged(MenuItemModel operation, ImageRequest ico, int steps)
	{
		ItemView panel = findPanel(operation);
		if (panel != null)
			panel.setIconAt(ico, steps);
	}

	public void refreshPanels()
	{
		// Routes each item's command to its default action with the root's current focus, or with
		// null focus when there is no root.
		int count = getChildCount();
		BaseApp env = BaseApp.getInstance();
		Focusable focus = null;

		AppFrame scr = getRoot();
		if (scr != null)
			focus = scr.getFocus();

		for (int i = 0; i < count; i++) {
			ItemView panel = (ItemView) getChild(i);
			MenuItemModel command = (MenuItemModel) panel.getData();
			env.routeDefault(command.getAction(), command, focus);
		}
	}

	@Override
	public void onCheckedChanged(MenuItemModel command, boolean value)
	{
		ItemView panel = findPanel(command);
		if (panel != null)
			panel.setSelected(value);
	}

	public void setExpanded(boolean value)
	{
		// true gives a horizontal, justified layout; false gives a vertical, unjustified one.
		setVertical(!value);
		setJustify(value);
	}
}
