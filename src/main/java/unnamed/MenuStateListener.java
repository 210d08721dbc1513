package unnamed;

public interface MenuStateListener {
    /**
     * The index is the chosen child's position, or -1 on immediate dismissal.
     */
    void onMenuChanged(PopupMenu menu, int index);

    void onMenuClosed(PopupMenu menu);
}
