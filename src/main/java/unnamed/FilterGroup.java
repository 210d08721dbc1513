package unnamed;

/**
 * Filter group. This object creates the filters for its options and the view to select them.
 *
 */
public abstract class FilterGroup {

	//------------------------------------------------------------------------------------------
	// group data members
	
	private String title;
	
	//------------------------------------------------------------------------------------------
	// Constructors
	
	FilterGroup(String title) {
		this.title = title;
	}
	
	//------------------------------------------------------------------------------------------
	// Abstract methods
	
	public abstract Filter getFilterForOption(int optionIndex);
	public abstract void setFilter(Filter filter);
	public abstract int scoreFilter(Filter filter);
	public abstract GroupItem createView();
	public abstract int getOptionCount();
	public abstract Filter getSelectedFilter();
	public abstract void setOptionCount(int optionIndex, int optionValue);
	
	//------------------------------------------------------------------------------------------
	// Accessors
	
	public final String getTitle() {
		return title;
	}
	
	public String getSelectionSummary() {		
		return null;
	}
	
}
