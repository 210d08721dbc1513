/*
 * Callbacks a PopupMenu client implements to receive item events, changes, input and moves.
 */
package unnamed;

public interface PopupListener {
  void onItemEvent(PopupMenu popupMenu, int i);

  boolean onItemChanged(PopupMenu popupMenu);

  boolean onItemInput(PopupMenu popupMenu, InputEvent in);

  boolean onItemMoved(PopupMenu popupMenu, PopupMenu p1, MenuItem2 item);
}
