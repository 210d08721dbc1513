/*
 * Callbacks for a load starting and for it finishing, with success or failure.
 */
package unnamed;

public interface ExpandListener {
	  void onSelectionChanged(ExpandableTableView tv);
	  void onExpandChanged(ExpandableTableView tv, boolean okay);
}
