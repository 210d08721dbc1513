/*
 * Abstract sortable pair of a primary Icon and a secondary BaseMenuItem.
 */
package unnamed;

public abstract class ResourceSource implements Sortable
{
	public abstract BaseMenuItem getSecondary();

	public abstract Icon getPrimary();
}
