package unnamed;

/**
 * A filter group whose options are LDAP filter options. An optional "All" option is kept at index
 * 0 of the options. The buttons exist only after createView has run.
 */
public final class FilterGroup2 extends FilterGroup implements ItemListener {

	// the "All" filter button, may be null
	private SwitchButton allButton;

	// the buttons associated with each filter
	private SwitchButton[] itemButtons;

	// the list of filter options
	private FilterOption[] options;

	// true if the first entry in the options is the "All" selection
	private boolean hasAllOption;
	
	public FilterGroup2(String title, ObjectList2 options) {
		super(title);

		// A group needs a non-empty title and at least one option. Otherwise
		// IllegalArgumentException is thrown.
		if (options.size() == 0 || ! MiscUtil.isNotEmpty(title)) {
			throw new IllegalArgumentException(); // :ASSERT:
		}

		// The first pass counts the options that are not "All". If several "All" options are
		// given, only the last one is kept.
		int n = options.size();

		int j = 0;
		FilterOption allOption = null;

		for (int i = 0; i < n; i++) {
			FilterOption opt = (FilterOption) options.get(i);
			if (opt.isAllOption()) {
				allOption = opt;
			}
			else {
				j++;
			}
		}

		// For example, options [a, All, b] give an array of 3 filled as [All, a, b]. Without an
		// "All" option the array holds exactly the other options.
		this.options = new FilterOption[allOption != null? j + 1: j];
		j = 0;

		// if present, the "All" filter should be the first item
		if (allOption != null) {
			this.hasAllOption = true;
			this.options[0] = allOption;
			j++;
		}

		// The second pass keeps the given order of the non-"All" options behind the "All" slot.
		for (int i = 0; i < n; i++) {
			FilterOption opt = (FilterOption) options.get(i);
			if (! opt.isAllOption()) {
				this.options[j] = opt;
				j++;
			}
		}
	}

	/**
	 * Handles clicks on the "All" button. This does nothing when the group has no "All" button.
	 */
	private void onNullAction(ListItem item) {

		if (allButton != null) {
			SwitchButton w = (SwitchButton) item;
			// selecting "All" clears the other options, otherwise "All" stays selected
			if (w.getKind() == 1) {
				for (int i = 0; i < itemButtons.length; i++) {
					itemButtons[i].setSelected(0);
				}
			}
			else {
				// Unchecking "All" checks it again, so "All" can only be cleared by checking
				// another option.
				allButton.setSelected(1);
			}
		}
	}

	/**
	 * Handles clicks on the buttons of the other options.
	 */
	private void onPredAction(ListItem item) {
		if (allButton != null) {
			SwitchButton w = (SwitchButton) item;
			if (w.getKind() != 1) {
				// "All" is selected again when no other option remains selected
				int n = itemButtons.length;
				for (int i = 0; i < n; i++) {
					if (itemButtons[i].getKind() == 1) {
						return;
					}
				}
				allButton.setSelected(1);
			}
			else {
				// Checking any option clears "All", so "All" and a specific option are never both
				// checked.
				allButton.setSelected(0);
			}
		}
	}

	/**
	 * Computes how closely the given filter matches the options of this group.
	 * <p> A simple selector scores the best match among the options. An OR
	 * combination of simple selectors scores the sum of the best matches of
	 * its parts, or 0 when it has more parts than there are options. Any
	 * other filter scores 0.
	 *
	 * @param f the filter to score
	 * @return the score of the filter
	 */
	@Override
	public int scoreFilter(Filter f) {
		int score = 0;
		if (f instanceof QueryFilter) {
			LdapFilter query = ((QueryFilter) f).getQuery();
			if (query instanceof CompositeFilter) {
				CompositeFilter m = (CompositeFilter) query;
				if (m.getType() == 1) {
					ObjectList2 l = m.toNode();
					// A composite with more parts than this group has options cannot be shown by
					// the buttons, so it scores 0. For example, 2 parts that each equal an option
					// score 2.
					if (l.size() > options.length) {
						return 0;
					}
					for (int i = 0, n = l.size(); i < n; i++) {
						LdapFilter f0 = (LdapFilter) l.get(i);
						int best = 0;
						for (int k = 0; k < options.length; k++) {
							int score0 = options[k].matchScore(f0);
							if (score0 > best) {
								best = score0;
							}
						}
						score += best;
					}
				}
				else {
					// Composites of any type other than 1 score 0.
					return 0;
				}
			}
			else {
				for (int i = 0; i < options.length; i++) {
					int score0 = options[i].matchScore(query);
					if (score0 > score) {
						score = score0;
					}
				}
			}
		}
		return score;
	}

	@Override
	public Filter getFilterForOption(int index) {
		// With an "All" option, index 0 yields a QueryFilter over a null query.
		if (index < 0 || index >= options.length) {
			throw new IndexOutOfBoundsException(); // :ASSERT:
		}
		return new QueryFilter(options[index].getValue());
	}

	@Override
	public void setOptionCount(int index, int count) {
		if (index < 0 || index >= options.length) {
			throw new IndexOutOfBoundsException(); // :ASSERT:
		}
		// Maps an option index to its button. With "All" present, index 0 is the "All" button and
		// the others shift by one, e.g. options [All, a, b] and index 2 give itemButtons[1].
		// createView must have run first.
		SwitchButton w;
		if (hasAllOption) {
			if (index == 0) {
				w = allButton;
			}
			else {
				w = itemButtons[index - 1];
			}
		}
		else {
			w = itemButtons[index];
		}
		String title = w.getTitle3();
		// Appends the count to the title, e.g. "Music" with 5 gives "Music (5)".
		w.setTitle(title += " (" + Integer.toString(count) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// A count of 0 disables the button; a nonzero count never re-enables it here.
		if (count == 0) {
			w.setEnabled(false);
		}
	}

	@Override
	public boolean onItemClick(String key, ListItem item) {
		// Keys are compared by reference. This matches because createView sets them from the same
		// string literals, and Java interns literals.
		if (key == "com.altarel.browser.pft.null") { //$NON-NLS-1$
			onNullAction(item);
		}
		else if (key == "com.altarel.browser.pft.pred") { //$NON-NLS-1$
			onPredAction(item);
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public String getSelectionSummary() {
		// Returns "0" when "All" is checked, otherwise the number of checked option buttons as a
		// string. Without an "All" button and nothing checked it is also "0".
		String key = "0"; //$NON-NLS-1$
		if (allButton == null || allButton.getKind() != 1) {
			int count = 0;
			for (int i = 0; i < itemButtons.length; i++) {
				SwitchButton w = itemButtons[i];
				if (w.getKind() == 1) {
					count++;
				}
			}
			key = Integer.toString(count);
		}
		return key;
	}

	@Override
	public void setFilter(Filter current) {
		// special case handling for setting to null
		if (current == null) {
			for (int i = 0; i < itemButtons.length; i++) {
				itemButtons[i].setSelected(0);
			}
			if (allButton != null) {
				allButton.setSelected(1);
			}
			return;
		}

		// the code only supports one level of composite separators
		// and simple selectors
		LdapFilter query = ((QueryFilter) current).getQuery();
		
		// Converts an option index to a button index when an "All" button occupies option 0.
		int offset = allButton != null? 1: 0;

		// Everything is cleared first so no earlier selection survives. If nothing matches, no
		// button is left checked, not even "All".
		for (int i = 0; i < itemButtons.length; i++) {
			itemButtons[i].setSelected(0);
		}

		if (allButton != null) {
			allButton.setSelected(0);
		}

		if (query == null) {
			// a null query is the "All" option
			if (allButton != null) {
				allButton.setSelected(1);
			}
		}
		else if (! (query instanceof CompositeFilter)) {
			for (int i = 0; i < options.length; i++) {
				// The "All" option has a null value, and equals(null) is false under the equals
				// contract. So i - offset never goes below 0, and only the first matching option
				// is checked.
				if (query.equals(options[i].getValue())) {
					itemButtons[i - offset].setSelected(1);
					break;
				}
			}
		}
		else {
			CompositeFilter m = (CompositeFilter) query;
			ObjectList2 l= m.toNode();
			int n = l.size();
			// Every part of a composite checks every option equal to it. The composite type is not
			// inspected here.
			for (int i = 0; i < n; i++) {
				LdapFilter f0 = (LdapFilter) l.get(i);
				for (int k = 0; k < options.length; k++) {
					if (f0.equals(options[k].getValue())) {
						itemButtons[k - offset].setSelected(1);
					}
				}
			}
		}

	}

	@Override
	public boolean onItemLongClick(String key, ListItem item) {
		boolean b = false;
		// Same reference comparison as onItemClick. A long click on any of this group's buttons
		// selects it.
		if (key == "com.altarel.browser.pft.null" || key == "com.altarel.browser.pft.pred") { //$NON-NLS-1$ //$NON-NLS-2$
			item.setSelected(true);
			b = true;
		}
		return b;
	}

	@Override
	public GroupItem createView() {

		// Creates the buttons and assigns allButton and itemButtons. Every method that touches the
		// buttons depends on this having run.
		LinearLayout2 view = new LinearLayout2();

		int styleId = ClassIds.toId("@filter-panel-filter-options"); //$NON-NLS-1$
		int groupStyle = ClassIds.toId("@filter-panel-subfilter-button"); //$NON-NLS-1$

		view.setStyleId(styleId);
		view.setTrailingSeparator(true);

		int offset = 0;

		if (hasAllOption) {
			offset = 1;
			FilterOption opt = options[0];
			String title = opt.getLabel();
			final SwitchButton w = new SwitchButton(3); 
			w.setStyleId(groupStyle);
			w.setTitle(title);
			w.setUserData(opt);
			// "All" starts checked, so a fresh view stands for "no filter".
			w.setSelected(1);
			w.setTarget(this);
			w.setUrl("com.altarel.browser.pft.null"); //$NON-NLS-1$
			view.addItem(w);
			allButton = w;
		}

		itemButtons = new SwitchButton[options.length - offset];

		for (int i = offset; i < options.length; i++) {
			final FilterOption opt = options[i];
			String title = opt.getLabel();
			final SwitchButton w = new SwitchButton(3); 
			w.setStyleId(groupStyle);
			w.setTitle(title);
			w.setUserData(opt);
			w.setTarget(this);
			w.setUrl("com.altarel.browser.pft.pred"); //$NON-NLS-1$
			itemButtons[i - offset] = w;
			view.addItem(w);
		}

		return view;
	}

	@Override
	public Filter getSelectedFilter() {

		// Returns null when "All" is checked or nothing is checked. A single checked option gives
		// a plain QueryFilter. Several give a type 1 composite in button order.
		Filter filter = null;

		// if the ALL option is selected, then no filter is set
		if (allButton == null || allButton.getKind() != 1) {
			FilterOption option = null;
			int count = 0;
			for (int i = 0; i < itemButtons.length; i++) {
				SwitchButton w = itemButtons[i];
				if (w.getKind() == 1) {
					option = (FilterOption) w.getData();
					count++;
				}
			}
			if (count == 0) {
				// nothing selected, no filter
			}
			else if (count == 1) {
				filter = new QueryFilter(option.getValue());
			}
			else {
				// multiple selection is combined into one composite filter
				ObjectList l = new ObjectList(itemButtons.length);
				for (int i = 0; i < itemButtons.length; i++) {
					SwitchButton w = itemButtons[i];
					if (w.getKind() == 1) {
						option = (FilterOption) w.getData();
						l.add(option.getValue());
					}
				}
				CompositeFilter m = new CompositeFilter(1, l);
				filter = new QueryFilter(m);
			}
		}

		return filter;
	}

	@Override
	public int getOptionCount() {
		// The count includes the "All" option when present.
		return this.options.length;
	}
}
