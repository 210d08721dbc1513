package unnamed;

/**
 * Called for each option of the groups in the filter panel, to count the items
 * the option's filter would pick.
 */
public interface GroupingStrategy {

	/**
	 * Returns the number of results that the filter picks.
	 * @param panel the filter panel
	 * @param filter the filter of the option
	 * @return the number of results, or -1 to leave the option's count unchanged
	 */
	public abstract int pickGroup(FilterPanel panel, Filter filter);

}
