/*
 * Supplies a BrowserController with item types by index, a subtitle, and item views.
 */
package unnamed;

public interface ItemProvider {
   int getItemType(BrowserController controller, int index);

   String getSubtitle(BrowserController controller);

   ObjectList2 createItemView(BrowserController controller, BrowserView2 source, int index);
}
