/*
 * Shows a balloon popup whose title follows the label of its owning PopupMenu. showAt makes this
 * popup the menu's PopupListener before the base class displays it. After that, label-change
 * events refresh the title, and a click on the close item hides the owner. When the menu hides,
 * onItemChanged detaches the listener and returns true so hiding goes ahead.
 */
package unnamed;

public final class ContextMenu extends BalloonPopup implements PopupListener {

    public ContextMenu(boolean dismissable) {
        super(dismissable, 512);
        setLocked2(true);
    }

    @Override
    public void showAt(Point anchor, int align, int flags, Rect2 bounds) {
        PopupMenu menu = getOwner();
        // Registering here lets later label events from the menu reach onItemEvent.
        menu.setListener((PopupListener) this);
        setTitle(
                menu.getLabel());
        super.showAt(anchor, align, flags, bounds);
    }

    @Override
    public void onItemEvent(PopupMenu menu, int what) {
        // Event 2 is what PopupMenu fires when its label changes; it is tested as a bit, so
        // combined codes also refresh the title.
        if ((what & 2) != 0) {
            setTitle(menu.getLabel());
        }
    }

    @Override
    public boolean onItemClick(String name, ListItem data) {
        boolean handled;
        if (name ==
                "com.mobile.ui.context.menu.close") {
            owner.hide();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onItemChanged(PopupMenu menu) {
        // Clearing the listener stops further events, and returning true lets PopupMenu.hide hide
        // the renderer and detach the menu.
        owner.setListener(
                (PopupListener) null);
        return true;
    }

    @Override
    public boolean onItemInput(PopupMenu menu, InputEvent key) {
        // Returning true lets PopupMenu.onPress go on to handle the key itself.
        return true;
    }

    @Override
    public boolean onItemMoved(PopupMenu oldParent, PopupMenu newParent,
                               MenuItem2 item) {
        return true;
    }

    @Override
    public boolean onItemLongClick(String name, ListItem data) {
        boolean handled;
        if (name ==
                "com.mobile.ui.context.menu.close") {
            data.setSelected(
                    true);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean isRootAllowed() {
        return super.isRootAllowed();
    }
}
