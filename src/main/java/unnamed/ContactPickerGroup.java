package unnamed;

/**
 * A group of panels whose text is filled in from picked contact data.
 */
public final class ContactPickerGroup extends LinearLayout2 implements ResultListener {

	// the combined flags of the added panels
	private int pickFlags;
	
	/**
	 * Called when the pick item is clicked.
	 */
	private void onPicked() {
		((ContactQuery) MemoryCache.getCached(22)).pick(pickFlags, this);
	}

	/**
	 * Called when the contact information matching this request has been
	 * provided to update the various display sections.
	 * 
	 * @param data the contact data
	 */
	void updateItems(MediaItem data) {
		// Every child is cast to BrowserPanel, so only panels added through addItem may be
		// children. An empty or null text leaves a panel's text unchanged, as does no contact data.
		if (data == null) {
			return;
		}
		for (int i = 0; i < getItemCount(); i++) {
			BrowserPanel bp = (BrowserPanel) getItemAt(i);
			String text = textFor(bp.getIndex(), data);
			if (MiscUtil.isNotEmpty(text)) {
				bp.setEditorText(text);
			}
		}
	}

	/**
	 * Returns the string representation of the contact data for the specified
	 * field.
	 * 
	 * @param field the contact field indicator
	 * @param data the contact data
	 * @return the title corresponding to the field
	 */
	String textFor(int field, MediaItem data) {
		String s = null;
		// Field 1 is the primary text and field 2 the secondary text. Any other field gives null,
		// so its panel is left unchanged.
		switch (field) {
		case 1: {
			s = data.getPrimaryText(); 
			break;
		}
		case 2: {
			s = data.getSecondaryText();
			break;
		}
		}
		return s;
	}
	
	/**
	 * Adds a panel for a contact field.
	 * 
	 * @param hint the hint of the panel
	 * @param flags the field flags of the panel
	 * @param placeholder the initial text of the panel
	 * @return the added panel
	 */
	public BrowserPanel addItem(String hint, int flags, String placeholder) {
		BrowserPanel section = getResourceManager().createCheckBox();
		section.setStyleId(44);
		
		// only the first panel starts the pick
		if (getItemCount() == 0) {
			ItemView button = section.getButton();
			button.setName("com.altarel.browser.contact.pick");
			button.setListener((ItemListener) this);
			section.setUrl("com.altarel.browser.contact.pick");
			section.setTarget((ItemListener) this);
		}
				
		addItem(section);
		
		// The flags of all panels are OR-combined into pickFlags.
		pickFlags |= flags;
		
		section.setPlaceholder(placeholder);
		// The flags value also serves as the panel index, the field updateItems fills in. A value
		// of 2 additionally switches the editor to input mode 0.
		section.setMaxSize(flags);
		section.setText(hint);
		if (flags == 2) {
			section.setInputMode(0);
		}
		return section; 
	}
	
	@Override
	public void onResult(MediaItem data) {
		// Panel updates are posted to the main thread instead of running in the caller's thread.
		Runnable task = new DataDispatchTask(this, data);
		BaseApp.getInstance().runOnMain(task);		
	}
	
	@Override
	public boolean onItemClick(String key, ListItem item) {
		boolean b = false;
		// The key is compared by reference, so it must be the same interned literal as the one set
		// in addItem.
		if ("com.altarel.browser.contact.pick" == key) {
			onPicked();
			b = true;
		}
		else {
			b = super.onItemClick(key, item);
		}
		return b;
	}

	@Override
	public boolean onItemLongClick(String key, ListItem item) {
		// Asked whether the pick is on offer: it always is, so the panel that starts it stays
		// selectable.
		if ("com.altarel.browser.contact.pick" == key) {
			item.setSelected(true);
			return true;
		}
		return super.onItemLongClick(key, item);
	}
	
}
