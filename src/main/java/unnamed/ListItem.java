package unnamed;

/*
 * ListItem Interface
 **/
public interface ListItem {
	
	/**
	 * Get index assigned to item
	 */
	public int getIndex();
	
	/**
	 * Get item's title
	 */
	public String getTitle();
	
	/**
	 * Item object data
	 */
	public Object getData();
	
	/**
	 * Sets the item's selected state
	 * @param state
	 */
	public void setSelected(boolean state);
}
