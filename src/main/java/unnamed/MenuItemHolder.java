package unnamed;

/**
 * Holds a list of menu item descriptors and an enabled flag.
 *
 */
public final class MenuItemHolder {
    /**
     * The enabled flag.
     */
    private boolean enabled;

    /**
     * The contained items.
     */
    private ObjectList items;

    /**
     * Creates a new holder.
     */
    public MenuItemHolder() {
        items = new ObjectList();
    }

    /**
     * Gets the contained items.
     *
     * @return the contained items.
     */
    public ObjectList2 getItems() {
        // Returns the live list, so changes made through it affect the holder.
        return items;
    }

    /**
     * Adds the indicated item to the list.
     *
     * @param p
     *            the item to add.
     */
    public void addItem(MenuItemModel p) {
        items.add(p);
    }

    /**
     * Sets the enabled state.
     *
     * @param enabled
     *            the enabled state's new value.
     */
    public void setEnabled(boolean enabled) {
        // The enabled flag is independent of the items and starts false.
        this.enabled = enabled;
    }

    /**
     * Clears the items's list.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Determine whether the instance is enabled.
     *
     * @return whether the instance is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

}
