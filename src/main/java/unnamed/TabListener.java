/*
 * Callbacks that TabPanel makes on content frame changes, tab clicks and content swaps.
 */
package unnamed;

public interface TabListener
{
  public void onTabsChanged(TabPanel source);

  public void onTabSelected(TabPanel source, int index);

  public void onContentChanged(TabPanel source, Container content);
}
