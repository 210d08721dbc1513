/*
 * Lets the user pick one sort option and, per filter group, the options that restrict the content,
 * then reports the choice to a FilterPanelListener. The caller sets groups, sort options, the
 * current filter, the content filter and a grouping strategy, then calls open, which rebuilds the
 * tab panel, preselects a sort option, hands the current filter to the groups and refreshes the
 * group labels. When attached, the panel counts matches for every option of every group, one
 * option per task posted to the main thread. "Done" or "Clear all" closes the panel, sets the
 * applied and cleared flags, and buildFilter and getContentFilter then derive the result from
 * those flags and the controls.
 */
package unnamed;

/**
 * Panel with a tab for choosing the sort option and a tab for choosing filters.
 *
 */
public final class FilterPanel extends Frame implements TabListener {

	/**
	 * onItemClick and onItemLongClick compare these with ==, so buttons must be given these very
	 * constants through setUrl.
	 */
	private final static String OK_COMMAND = "mobile.browser.fp.ok";
	private final static String CLEAR_ALL_COMMAND = "mobile.browser.fp.clearAll";
	private final static String SORT_COMMAND = "mobile.browser.fp.sort";
	private final static String FILTER_COMMAND = "mobile.browser.fp.filter";
    private final static String GO_FILTERS_COMMAND = "mobile.browser.fp.goFilters";

	/**
	 * Both lists are null when the setters got null or an empty list; a null list means its tab is
	 * not built.
	 */
	private ObjectList filterGroups;
	private ObjectList sortOptions;
	private Filter selectedFilter;
	private PathKey contentFilter;
	private FilterPanelListener listener;
    /**
     * Reset by open, set by onApply and onClearAll, and read by buildFilter and getContentFilter.
     */
    private boolean applied;
	private boolean cleared;
	
	private AnchorContainer filterContentPanel;
	private ScrollPane contentArea;
	private BoxLayout sortArea;
	private TabPanel tabPanel;
	private GroupingStrategy groupingStrategy;

	/**
	 * Both lists hold one entry per group in filterGroups order: filterButtons the content widgets
	 * from buildGroupWidget, filterItems the GotoWidget buttons whose titles refreshFilterLabels
	 * updates.
	 */
	private ObjectList filterButtons;
	private ObjectList filterItems;
	
	/**
	 * Holds the sort buttons in sortOptions order, so selectIndex(i) picks the button of option i.
	 */
	private SelectionGroup selection;
	
	/**
	 * Create a filter panel
	 */
	public FilterPanel()
	{
		super(0);
		setStyleId(ClassIds.toId("@filter-panel"));

		filterButtons = new ObjectList();
		filterItems = new ObjectList();
		
		selection = new SelectionGroup();
		
        addMenuItem(new MenuItemModel("Done", 4, 1, OK_COMMAND, this));
        addMenuItem(new MenuItemModel("Clear all", 5, 0, CLEAR_ALL_COMMAND, this));
	}

	// selects the sort option that best matches the content filter
	private void startSlowTimer() {
		int selectIndex;

		if (sortOptions != null) {
			// Without a content filter the first "all" option is preferred, falling back to index
			// 0 when none exists.
			if (contentFilter == null) {
				 selectIndex = startFastTimer();
				if (selectIndex < 0) {
					selectIndex = 0;
				}
			}
			else {
				int k = sortOptions.size();

				selectIndex = 0;
				int max = 0;

				for (int i=0; i<k; i++) {
					TagFilterOption opt = (TagFilterOption)sortOptions.get(i);
					int score = opt.matchScore(contentFilter);
					// Strict > keeps the earliest of equal scores, and index 0 wins when every
					// score is 0; scores 0, 2, 2 select index 1.
					if (score > max) {
						max = score;
						selectIndex = i;
					}
				}
			}

			selection.selectIndex(selectIndex);	
		}
	}

	// index of the first sort option that shows all, or -1
	private int startFastTimer() {
		int i = -1;
		if (sortOptions != null){
			TagFilterOption option;

			for (int j = 0, k = sortOptions.size(); j < k; j++) {
				option = (TagFilterOption)sortOptions.get(j);
				// The first matching option wins and the scan stops.
				if (option.isAllOption()) {
					// hit!
					i = j;
					break;
				}
			}
		}
		return i;		
    }

	private String formatLabel(String title, String summary) {
		String text;
		// A summary accepted by MiscUtil.isNotEmpty is appended in parentheses, e.g. title "Name"
		// with summary "3" gives "Name (3)"; otherwise the title alone is used.
		if (MiscUtil.isNotEmpty(summary)) {
			text = title+" ("+summary+")";
		} else {
			text = title;
		}
		return text;
	}

	/**
	 * Build widget for the group: a button with the group title, a text area
	 * and a scrollable area holding the group's view.
	 * 
	 * @param group --> filter panel group
	 * @param index --> index of the group
	 * @return the group widget
	 */
	private Container buildGroupWidget(FilterGroup group, int index) {
		int switchStyleId = ClassIds.toId("@filter-panel-filter-button");
		BoxLayout layout = new BoxLayout();

        // createView runs here, inside open, so a group's controls exist before stopCycle hands it
        // a filter and before options are counted.
        GroupItem item = group.createView();

		layout.setAutoSize(true);

		SwitchButton button = new SwitchButton(1);

		button.setStyleId(switchStyleId);
		button.setUserData(group);
		button.setMaxSize(index);
		button.setTarget(this);
		button.setUrl(GO_FILTERS_COMMAND);

		button.setTitle(group.getTitle());
		button.setIconAt(ImageRequest.loadUrl("theme://icn_goback_n.png"), 0);
		button.setIconAt(ImageRequest.loadUrl("theme://icn_goback_h.png"), 256);
		
		layout.addChild(button);
		layout.addChild(getResourceManager().createTextArea());

        ScrollPane scrollArea = showNext();

		layout.addChild(scrollArea);
		// The group's own view becomes the content of a fresh scroll area placed below the button
		// and text area.
		scrollArea.setParent(item);

        return layout;
	}

	private void onOptionChosen(int groupIndex, int optionIndex) {

		FilterGroup group = (FilterGroup)filterGroups.get(groupIndex);

		// Counts one option, then posts the next one, walking every option of group 0, then group
		// 1, and so on; groups with 28 and 3 options take 31 posted tasks in all.
		Filter filter = group.getFilterForOption(optionIndex);
		int matchCount = groupingStrategy.pickGroup(this, filter);

		// A result of -1 leaves the option's label unchanged.
		if (matchCount != -1) {
			group.setOptionCount(optionIndex, matchCount);
		}

		// continue with the next option, or the first option of the next group
		
		int nextOptionIndex = optionIndex + 1;
		
		if (nextOptionIndex < group.getOptionCount()) {
			postSelectOption(groupIndex, nextOptionIndex);
		}
		else {
			int nextGroupIndex = groupIndex + 1;
			if (nextGroupIndex < filterGroups.size()) {
				postSelectOption(nextGroupIndex, 0);
			}
		}
	}

	private void postSelectOption(final int groupIndex, final int optionIndex) {
		// Each step runs as its own main-thread task instead of one long loop; the final
		// parameters let the anonymous Runnable capture them.
		BaseApp.getInstance().postToMain(new Runnable() {
			public void run() {
				onOptionChosen(groupIndex, optionIndex);
			}
		});
	}

	private void onFilterPressed(ListItem item) {

        // The pressed button's index selects the matching content widget, which is then shown in
        // filterContentPanel.
        int selectedIndex = item.getIndex();
		Container filterItem = (Container)filterButtons.get(selectedIndex);

		filterContentPanel.attachChild(filterItem, 1, 0, 300L);
	}
	
	private void assignFilterToGroup(Filter filter) {

		// scan all groups, pick the one that best matches the filter
		
		int k = filterGroups.size();
		
		int maxScore = 0;
		
		FilterGroup bestAlly = null;

		for (int i = 0; i < k; i++) {
			FilterGroup fg = (FilterGroup)filterGroups.get(i);
			int score = fg.scoreFilter(filter);
			// Strict > against a start of 0 means a filter that every group scores 0 is dropped,
			// and equal scores go to the earliest group.
			if (score > maxScore) {
				maxScore = score;
				bestAlly = fg;
			}
		}
		
		// if found, assign it
		
		if (bestAlly != null) {
			bestAlly.setFilter(filter);
		}
	}

	private void refreshFilterLabels() {
		if (filterGroups != null) {
			int groupCount = filterGroups.size();

			for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
				// Relies on filterItems having been built by startCycle with the same order and
				// size as filterGroups.
				GotoWidget gw = (GotoWidget)filterItems.get(groupIndex);
				FilterGroup group = (FilterGroup)gw.getData();
				gw.setTitle(formatLabel(group.getTitle(), group.getSelectionSummary()));
			}
		}
	}
		
	private void selectFirstOption() {
		
		if (filterGroups != null && groupingStrategy != null) {
			
			int k = filterGroups.size();
			
			// If the first group has no options the counting chain is not started at all.
			if (k > 0 && ((FilterGroup)filterGroups.get(0)).getOptionCount() <= 0) {
				// empty result set, don't do grouping
				k = 0;
			}
			
			if (k > 0) {
				postSelectOption(0, 0);
			}
		}
	}

	private void refreshAndScroll() {
		refreshFilterLabels();
		if (filterContentPanel != null) {
			// Puts the group list back into filterContentPanel; used both when a tab is selected
			// and for GO_FILTERS_COMMAND.
			filterContentPanel.attachChild(contentArea, 1, 1, 300L);
		}
	}

	private void onApply(ListItem sender) {
		// The screen is closed before the flags change; the listener always receives 1.
		closeScreen();
        applied = true;
        if (listener != null) {
            listener.onFilterApplied(this, 1);
        }
	}

	private void onClearAll(ListItem sender) {
		// cleared must be set before onApply so the listener already sees buildFilter and
		// getContentFilter return null.
		cleared = true;
		onApply(sender);
	}

	// builds the filter tab content: one button and one content widget per group
	private void startCycle() {
        BoxLayout filterLayout = new BoxLayout();
		
        // Requires non-null filterGroups; isItemsEmpty calls this only in that case.
        int groupCount = filterGroups.size();

		int contentStyleId = ClassIds.toId("@filter-panel-content");
		int filterStyleId = ClassIds.toId("@filter-panel-filter-button");

		filterLayout.setStyleId(contentStyleId);
		filterLayout.setFillEnd(true);

		for (int i = 0; i < groupCount; i++) {
            FilterGroup group = (FilterGroup)filterGroups.get(i);
            Container groupContent = buildGroupWidget(group, i);
			filterButtons.add(groupContent);

			GotoWidget groupButton = new GotoWidget();
			groupButton.setStyleId(filterStyleId);
			groupButton.setPressedFlag(false);
			groupButton.setUserData(group);
			groupButton.setMaxSize(i);
			groupButton.setTarget(this);
			groupButton.setUrl(FILTER_COMMAND);
			
			filterLayout.addChild(groupButton);
			filterItems.add(groupButton);
		}
		
		ScrollPane scrollArea = showNext();

        scrollArea.setParent(filterLayout);
        // contentArea must be set here, since isItemsEmpty parents filterContentPanel to it right
        // after this call.
        contentArea = scrollArea;
	}

	// assigns the current filter, or each part of a composite filter, to a group
	private void stopCycle() {		
		if (selectedFilter != null){
			// A composite is split one level: each child goes to the group that scores it highest.
			if (!(selectedFilter instanceof CompositeFilter2)) {
				assignFilterToGroup(selectedFilter);
			}
			else {
				// unbundle the composite filter
				ObjectList2 children = ((CompositeFilter2)selectedFilter).asList();
				int k = children.size();
				
				for (int i = 0; i < k; i++) {
					assignFilterToGroup((Filter)children.get(i));
				}
			}
		}
	}
	
	// builds the sort tab content: one radio button per sort option
	private BoxLayout startIdleTimer() {
        BoxLayout sortLayout = new BoxLayout();
        
        int len = sortOptions.size();

		int sortStyleId = ClassIds.toId("@filter-panel-sort-button");
		
		sortLayout.setStyleId(ClassIds.toId("@filter-panel-content"));
		sortLayout.setFillEnd(true);

		for (int i = 0; i < len; i++) {
			TagFilterOption option = (TagFilterOption)sortOptions.get(i);

			// Buttons are added to selection in sortOptions order, keeping indexes aligned with
			// startSlowTimer's choice.
			SwitchButton button = new SwitchButton(2);
			
			button.setStyleId(sortStyleId);

			button.setTitle(option.getLabel());
			button.setUserData(option);
			button.setTarget(this);
			button.setUrl(SORT_COMMAND);
            selection.add(button);
            sortLayout.addChild(button);
		}
		return sortLayout;
	}

	// creates a styled scrollable area
    private ScrollPane showNext() {
		// Each call builds a new styled scroll pane, so every caller gets its own instance.
		ScrollPane container = new ScrollPane();

		container.setStyleId(ClassIds.toId("@filter-panel-scrollable-area"));
		container.setPressed(true);
		container.setVerticalBarVisible(true);
		container.setSticky(true);
		container.setScrollY(1);
		container.setScrollX(2);

		ScrollBar bar = container.getVerticalBar();

		bar.setStyleId(ClassIds.toId("@filter-panel-scrollable-area.scroller"));

		return container;
	}

	// builds the tab panel with the sort and filter tabs
	private TabPanel isItemsEmpty() {
		TabPanel tabBox = new TabPanel();

		tabBox.getTabBar().setStyleId(0);
		tabBox.getTabBar().getToolbar().setStyleId(ClassIds.toId("@filter-panel-tab-bar"));

		tabBox.setListener(this);
		
		// The sort tab, when present, is added before the filter tab.
		if (sortOptions != null) {
            TabItem2 tabItem = new TabItem2();
    		ScrollPane scrollArea = showNext();
            sortArea = startIdleTimer();
    		scrollArea.setParent(sortArea);
            tabItem.id = "Sort by";
            tabItem.content = scrollArea;
            tabBox.addTab(tabItem);
        }
        
        if (filterGroups != null) {
            TabItem2 tabItem = new TabItem2();
            startCycle();
			filterContentPanel = new AnchorContainer();
			filterContentPanel.setParent(contentArea);
            tabItem.id = "Filter by";
            tabItem.content = filterContentPanel;
            tabBox.addTab(tabItem);
        }

		return tabBox;
	}

	public void setFilterGroups(ObjectList filterGroups) {
		// Null or empty input is stored as null, which leaves the matching tab out.
		if (filterGroups != null && filterGroups.size() > 0) {
	        this.filterGroups = filterGroups.copy();
		} else {
	        this.filterGroups = null;
		}
	}
	
	public void setContentFilter(PathKey tags) {
		contentFilter = tags;
	}
	
	public void setFilter(Filter filter) {
		this.selectedFilter = filter;
	}

	public void setGroupingStrategy(GroupingStrategy strategy) {
		groupingStrategy = strategy;
	}
	
	public void open(FilterPanelListener listener) {

		// At least one of sort options and filter groups must be set, otherwise
		// IllegalStateException.
		if (sortOptions == null && filterGroups == null) {
			throw new IllegalStateException();
		}

		// Each open rebuilds everything: the old tab panel is removed and the lists and selection
		// cleared so buttons don't pile up across openings.
		if (tabPanel != null) {
			tabPanel.removeFromParent();
			tabPanel = null;
		}

        applied = false;
        cleared = false;
		filterButtons.clear();
		filterItems.clear();
		contentArea = null;
		sortArea = null;
		selection.clear();
		
		this.listener = listener;
		
		tabPanel = isItemsEmpty();
		addChild(tabPanel);
	
		// These run after isItemsEmpty because they need the sort buttons, the group views and
		// filterItems it builds.
		startSlowTimer();
		stopCycle();
		refreshFilterLabels();
		
		show();
	}

	// with the commands as buttons the keys go to the command bar, as in AlertDialog2
	protected void onShow(Object data) {
		if (isHidden2()) {
			requestFocus(getCommandBar());
		}
	}

	// TabListener overrides

	public void onTabsChanged(TabPanel tabBox) {
	}

	public void onTabSelected(TabPanel tabBox, int paneId) {
		refreshAndScroll();
	}
	
    public void onContentChanged(TabPanel tabBox, Container pane) {
    }

	// ItemListener overrides

	public boolean onItemClick(String command, ListItem sender) {
		boolean handled = false;

		if (command == OK_COMMAND) {
			handled = true;
            onApply(sender);
		}
		else if (command == CLEAR_ALL_COMMAND) {
			handled = true;
			onClearAll(sender);
		}
		else if (command == SORT_COMMAND) {
			// Selecting a sort option needs no action here; getContentFilter reads the selection
			// after apply.
			handled = true;
		}
		else if (command == FILTER_COMMAND) {
			handled = true;
			onFilterPressed(sender);
		}
		else if (command == GO_FILTERS_COMMAND) {
			handled = true;
			onGoFilters(sender);
		}
		else {
			handled = super.onItemClick(command, sender);
			// let parent's method have a shot
		}
		return handled;
	}

    private void onGoFilters(ListItem sender) {
		refreshAndScroll();
	}

	/*
	 * If the panel was not applied, the current filter is returned.
	 * If it was cleared, null is returned; else the filters selected in the groups.
	 */

	public Filter buildFilter() {
		Filter result;
		
		// Groups returning null are skipped; with groups A, B, C where B is null, the result is an
		// AND CompositeFilter2 of A and C, while a single filter is returned as it is and none
		// gives null.
		if (!applied) {
			// not applied: return the original filter
			result = selectedFilter;
		}
		else if (cleared || filterGroups == null) {
			// caller wants all
			result = null;
		}
		else {
			int groupCount = filterGroups.size();
			Filter [] filters = new Filter[groupCount];

			int filterCount = 0;
			
			for (int i = 0; i < groupCount; i++) {
				FilterGroup group = (FilterGroup)filterGroups.get(i);
	            Filter f = group.getSelectedFilter();
	            if (f != null) {
		            filters[filterCount] = f;
		            filterCount++;
	            }
	        }
			
			if (filterCount == 0) {
				result = null;
			}
			else if (filterCount == 1) {
				result = filters[0];
			}
			else {
				// filterCount is at least 2 here, which mode 0 of CompositeFilter2 requires.
				result = new CompositeFilter2(0, filters, filterCount);
			}
		}
		return result;
	}
	
	public void setSortOptions(ObjectList sortOptions) {
		if (sortOptions != null && sortOptions.size() > 0) {
	        this.sortOptions = sortOptions.copy();
		} else {
	        this.sortOptions = null;
		}
	}

	protected void onLayout(Rect2 bounds) {
		if (tabPanel != null) {
			tabPanel.setLayoutRect(bounds);
		}
	}

	public boolean onItemLongClick(String command, ListItem item) {
		boolean handled = false;
		if (command == OK_COMMAND || command == CLEAR_ALL_COMMAND 
			|| command == SORT_COMMAND 
			|| command == FILTER_COMMAND 
			|| command == GO_FILTERS_COMMAND){
			// A long click on any of this panel's commands marks the item selected instead of
			// acting on it.
			item.setSelected(true);
			handled = true;
		}
		else {
			handled = super.onItemLongClick(command, item);
			// let parent's method have a shot
		}
		return handled;
	}
	
	protected void clampAndStore(int x, int y, int w, int h) {
        int layoutX = 0;
        int layoutY = 0;
		if (tabPanel != null) {	
			// The layout origin is taken from the tab panel's layout position, or 0, 0 when there
			// is none.
			tabPanel.setBounds(x, y, w, h);
			layoutX = tabPanel.getLayoutLeft();
			layoutY = tabPanel.getLayoutTop();
		}
		setLayoutOrigin(layoutX, layoutY);
	}

	public PathKey getContentFilter() {
		PathKey filter = null;
		
		if (!applied) {
			// not applied: return the original filter
			filter = contentFilter;
		}
		else if (!cleared && sortOptions != null) {
		
			// Assumes a sort button is selected, which startSlowTimer does on open whenever sort
			// options exist.
			SwitchButton button = (SwitchButton)selection.getSelected();
			TagFilterOption option = (TagFilterOption)button.getData();
			
			// With "Clear all" or without sort options the result stays null.
			filter = option.toTag();
		}
		
		return filter;
	}

	protected void onAttached() {
		// Counting starts only once the panel is attached, after open has built the groups.
		selectFirstOption();
	}
}
