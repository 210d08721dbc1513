/*
 * Builds a bar of small toggle buttons from menu commands and keeps each button in step with its
 * command afterwards. fromItems keeps only commands flagged for buttons, sorts them, creates one
 * button per command and registers the bar as each command's listener. Later label, tip, icon and
 * checked changes therefore arrive through the listener methods. Those methods locate the button
 * through findButton, which matches on the command stored as the button's user data.
 */
package unnamed;

public final class ButtonBar extends TableLayout implements MenuItemListener
{
	public static ButtonBar fromItems(ObjectList2 commands)
	{
		ButtonBar bar = new ButtonBar();

		if ((commands != null) && !commands.isEmpty())
		{
			ObjectList buttonCommands = new ObjectList();
			int size = commands.size();
			int type;
			int flags;

			for (int i = 0; i < size; ++i)
			{
				MenuItemModel command = (MenuItemModel) commands.get(i);
				type = command.getType();
				flags = command.getFlags();

				// A command becomes a button only if its type is not 6 and bit 0x10 is set in its
				// flags.
				if (type != 6 && (flags & 0x10) != 0)
				{
					buttonCommands.add(command);
				}
			}

			if (!buttonCommands.isEmpty())
			{
				Sorts.sort(buttonCommands, ItemOrderComparator.INSTANCE);

				size = buttonCommands.size();

				for (int i = 0; i < size; ++i)
				{
					MenuItemModel command = (MenuItemModel) buttonCommands.get(i);
					bar.addItem(bar.createButton(command));
					command.setListener(bar);
				}

				// Up to the configured maximum (2 by default), the buttons share one row with as
				// many columns as needed; more buttons go into a single column, so 3 buttons with
				// the default stack vertically.
				if (size <= AppConfig.getInstance().getInt("com.mobile.ui.browser.max.horiz.buttons", 2))
				{
					bar.setPreferredCols(-1);
					bar.setPreferredRows(1);
				}
				else
				{
					bar.setPreferredCols(1);
					bar.setPreferredRows(-1);
				}
			}
		}

		return bar;
	}

	public SwitchButton createButton(MenuItemModel command)
	{
		SwitchButton popupButton = getResourceManager().createSmallButton();
		popupButton.setArrangement(4);
		popupButton.setTitle(command.getLabel());
		// Clicks on every button go to the shared CommandStateChecker, which reads the command
		// back from the user data set below.
		popupButton.setTarget(CommandStateChecker.instance);
		popupButton.setUrl("com.altarel.ui.bca");
		popupButton.setUserData(command);
		popupButton.setSelected(command.isChecked());
		return popupButton;
	}

	public void onLabelChanged(MenuItemModel source, String label, int targetType)
	{
		SwitchButton button = findButton(source);

		if (button != null)
		{
			button.setTitleAt(label, targetType);
		}
	}

	public void onLongTipChanged(MenuItemModel source, Paint2 longTis)
	{
	}

	public void onTipChanged(MenuItemModel source, Paint2 ti)
	{
		SwitchButton button = findButton(source);

		if (button != null)
		{
			button.setPrimaryIcons(ti);
		}
	}

	public void onIconChanged(MenuItemModel source, ImageRequest view, int targetType)
	{
		SwitchButton button = findButton(source);

		if (button != null)
		{
			button.setIconAt(view, targetType);
		}
	}

	public void onCheckedChanged(MenuItemModel source, boolean checked)
	{
		SwitchButton button = findButton(source);

		if (button != null)
		{
			button.setSelected(checked);
		}
	}

	SwitchButton findButton(MenuItemModel source)
	{
		ObjectList2 items = getItems();
		SwitchButton button = null;

		// Searches from the last item down, comparing commands by reference, and returns null when
		// no button holds the command.
		for (int i = items.size() - 1; i >= 0; --i)
		{
			button = (SwitchButton) items.get(i);
			if (((MenuItemModel) button.getData()) == source)
			{
				break;
			}

			button = null;
		}

		return button;
	}

	public void onStyleIdChanged(int targetBgId)
	{
		super.onStyleIdChanged(targetBgId);

		ObjectList2 items = getItems();
		int size = items.size();
		// All buttons get the same style id, derived from the bar's own id by replacing its slot
		// with 95.
		int buttonStyleId = ClassIds.replaceSlot(targetBgId, 95);

		for (int i = 0; i < size; ++i)
		{
			Panel view = (Panel) items.get(i);
			view.setStyleId(buttonStyleId);
		}
	}
}
