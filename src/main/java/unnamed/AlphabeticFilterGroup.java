/*
 * Offers an "All" option plus 27 toggle buttons ("#" for digits, then A to Z) and turns their
 * state into an OptionFilter on the "title" key, where bit i of the mask stands for button i.
 * Option index 0 is "All" and option index n is button n-1, so option counts and per-option
 * filters line up with the same bits. The buttons are created only in createView, so it must run
 * before any method that reads or changes their state. Selecting "All" clears every letter,
 * selecting a letter clears "All", and "All" comes back once no letter is left.
 */
package unnamed;

/**
 * Implementation of a filter group with an "All" option, an option
 * for digits and one option for each letter from A to Z
 *
 */
public final class AlphabeticFilterGroup extends FilterGroup implements ItemListener {

	private static String TITLE_KEY = "title";

	private SwitchButton allButton;
	private SwitchButton [] letterButtons;

	public AlphabeticFilterGroup(String title) {
		super(title);
		
		// are we called correctly?
		
		if (!MiscUtil.isNotEmpty(title)) {
			throw new IllegalArgumentException();
		}

		// Only the slots are allocated here; createView fills them.
		letterButtons = new SwitchButton[27];
	}
	
	// utility functions
	
	private void onAllToggled(ListItem sender) {
		// A kind of 1 is read as "selected" throughout this class.
		if (((SwitchButton)sender).getKind() == 1) {
			for (int i=0; i<letterButtons.length; i++) {
				letterButtons[i].setSelected(0);
			}
		}
		else {
			// Unchecking "All" directly is undone at once; it can only be turned off by choosing a
			// letter.
			allButton.setSelected(1);
		}
	}

	private void onLetterToggled(ListItem sender) {
		if (((SwitchButton)sender).getKind() != 1) {
			// is any other checked?
			for (int i=0; i<letterButtons.length; i++) {
				// Another letter is still selected, so "All" stays off.
				if (letterButtons[i].getKind() == 1) {
					return;
				}
			}
			allButton.setSelected(1);
		}
		else {
			// uncheck the All button
			allButton.setSelected(0);
		}
	}

	// FilterGroup overrides
	
	public int scoreFilter(Filter filter) {
		int score = 0;
		if (filter instanceof OptionFilter){
			OptionFilter leaf = (OptionFilter)filter;
			// Only an OptionFilter on the "title" key scores 1; any other filter scores 0, so
			// FilterPanel never hands it to this group.
			if (leaf.getKey().equals(TITLE_KEY)){
				score = 1;
			}
		}
		return score;
	}
	
	public Filter getFilterForOption(int optionIndex) {
		if (optionIndex < 0 || optionIndex >= getOptionCount()) {
			throw new IndexOutOfBoundsException();
		}
		// For example, option 3 gives mask 1 << 2 = 4, which is button index 2 ("B"); OptionFilter
		// maps 'b' to 'b' - ('a' - 1) = 2, so bit 2 is the same bit.
		return (optionIndex == 0)? new OptionFilter(OptionFilter.ALL_MASK, TITLE_KEY) : new OptionFilter((1 << (optionIndex - 1)) , TITLE_KEY);
	}
	
	public void setOptionCount(int optionIndex, int count) {
		if (optionIndex < 0 || optionIndex >= getOptionCount()) {
			throw new IndexOutOfBoundsException();
		}
		SwitchButton bt  = (optionIndex == 0)? allButton : letterButtons[optionIndex - 1];
		// The count is appended in parentheses to getTitle3(), e.g. a count of 12 adds " (12)"; a
		// count of zero also deselects the button.
		bt.setTitle(bt.getTitle3()+" ("+Integer.toString(count)+")");
		
		if (count == 0) {
			bt.setSelected(false);
		}
	}

	public boolean onItemClick(String command, ListItem sender) {
		boolean handled = false;
		// Commands are compared by reference with ==, so only the same String instance matches.
		if (command == "com.altarel.browser.icpft.null") {
			onAllToggled(sender);
			handled = true;
		}
		else if (command == "com.altarel.browser.icpft.char") {
			onLetterToggled(sender);
			handled = true;
		}
		return handled;
	}
	
	
    public boolean onItemLongClick(String command, ListItem item) {
        boolean handled = false;
        
		if (command == "com.altarel.browser.icpft.null" || command == "com.altarel.browser.icpft.char") { 
            item.setSelected(true);
            handled = true;
        }
        return handled;
    }
    
	public GroupItem createView() {
		// the "All" button followed by the digit and letter buttons
		
		LinearLayout2 ll2 = new LinearLayout2();

        int filterPanelStyleId = ClassIds.toId("@filter-panel-filter-options");
        int buttonStyleId = ClassIds.toId("@filter-panel-subfilter-button");		
		
		ll2.setStyleId(filterPanelStyleId);
		ll2.setTrailingSeparator(true);

		// "All" option button
		
		allButton = new SwitchButton(3);
		allButton.setStyleId(buttonStyleId);
		allButton.setTitle("All");
		allButton.setSelected(1);
		allButton.setTarget(this);
		allButton.setUrl("com.altarel.browser.icpft.null");

		ll2.addItem(allButton);
		
		// all 27 buttons
		
		for (int i=0; i<letterButtons.length; i++) {
			
			SwitchButton letterButton = new SwitchButton(3);
			// i = 0 gives "#", i = 1 gives 'A' and i = 26 gives 'Z'.
			String title = (i == 0)? "#" : String.valueOf((char)(i - 1 + 'A'));

			letterButton.setStyleId(buttonStyleId);
			letterButton.setTitle(title);
			letterButton.setTarget(this);
			letterButton.setUrl("com.altarel.browser.icpft.char");
			
			// assign the button
			letterButtons[i] = letterButton;
			
			ll2.addItem(letterButton);
		}
		return ll2;
	}

	public Filter getSelectedFilter() {

		OptionFilter filter = null;
		
		// With "All" selected the result stays null, so this group adds no restriction.
		if (allButton.getKind() != 1) {
			
			int mask = 0;
	
			for (int i=0; i<letterButtons.length; i++) {
				if (letterButtons[i].getKind() == 1) {
					// For example, "#" (i = 0) and "C" (i = 3) selected give mask 1 | 8 = 9.
					mask |= 1 << i;
				}
			}
	
			filter = new OptionFilter(mask, TITLE_KEY);
		}

		return filter;
	}

	public int getOptionCount() {
		// 27 buttons plus "All" give 28 options.
		return letterButtons.length + 1;
	}

	public String getSelectionSummary() {
		String result;
		
		if (allButton.getKind() == 1) {
			// "All" selected reports "0"; otherwise the summary is the number of selected buttons.
			result = "0";
		}
		else {
			int count = 0;
			
			for (int i=0; i<letterButtons.length; i++) {
				if (letterButtons[i].getKind() == 1) {
					count++;
				}
			}
			result = Integer.toString(count);
		}
		
		return result;
	}

	public void setFilter(Filter filter) {
		if (filter == null) {
			for (int i=0; i<letterButtons.length; i++) {
				letterButtons[i].setSelected(0);
			}
			allButton.setSelected(1);
		}
		else {
			int mask = ((OptionFilter)filter).getMask();
	
			// A mask of 0 selects "All"; any set bit turns it off and selects the matching
			// buttons.
			allButton.setSelected((mask != 0)? 0 : 1);

			for (int i=0; i<letterButtons.length; i++) {
				letterButtons[i].setSelected(((1 << i) & mask) != 0? 1 : 0);
			}
		}
	}
}
