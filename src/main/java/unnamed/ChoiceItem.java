/*
 * Contract for items grouped and selected through a SelectionGroup.
 */
package unnamed;

public interface ChoiceItem {
	
	public abstract int getKind();

	public abstract void setGroup(SelectionGroup group);
	
	public abstract void setSelected(int flag);
}
