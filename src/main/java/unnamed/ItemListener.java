package unnamed;

/************************************************************************
 * ItemListener Interface
 *
 * Listener notified about actions on list items.
 * 
 *************************************************************************/
public interface ItemListener {

	/**
	 * Both callbacks receive the event name together with the item it concerns.
	 */
	public boolean onItemClick(String event, ListItem item);
	
	public boolean onItemLongClick(String event, ListItem item);
}
