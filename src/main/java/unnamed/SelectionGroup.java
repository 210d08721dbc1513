/*
 * Keeps ChoiceItems in a list along with the index of the selected one, which is -1 when none is
 * selected. add links each item to the group and selects the first item added.
 */
package unnamed;

public final class SelectionGroup {
	private final ObjectList items;
	private int selectedIndex;
	public SelectionGroup(){
		items = new ObjectList();
		selectedIndex = -1;
	}
	public void clear(){
		items.clear();
		selectedIndex = -1;
	}
	public void selectIndex(int index){
		if(selectedIndex != index){
			((ChoiceItem) items.get(index)).setSelected(1);
		}
	}
	public void add(ChoiceItem item){
		items.add(item);
		item.setGroup(this);
		if(selectedIndex == -1){
			selectedIndex = items.size() - 1;
			item.setSelected(1);
		}else if(item.getKind() == 1){
			select(item);
		}
	}
	public ChoiceItem getSelected(){
		return selectedIndex != -1 ? (ChoiceItem) items.get(selectedIndex) : null;
	}
	public void select(ChoiceItem newSelection){
		// lastIndexOf makes an item added twice resolve to its last position; an item not in the
		// group gives -1, which clears the selection after the old item is deselected.
		int index = items.lastIndexOf(newSelection);
		if(index != selectedIndex){
			if(selectedIndex != -1){
				((ChoiceItem) items.get(selectedIndex)).setSelected(0);
			}
			selectedIndex = index;
		}
	}
}
