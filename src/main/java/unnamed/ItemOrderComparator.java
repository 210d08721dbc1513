package unnamed;

/**
 * Orders menu item descriptors by their identifiers.
 *
 */
public final class ItemOrderComparator implements ObjectComparator {
    /**
     * The shared comparator instance.
     */
    public static final ItemOrderComparator INSTANCE = new ItemOrderComparator();

    /**
     * {@inheritDoc}Compares the objects by their identifiers.
     *
     * @see ObjectComparator#compare(Object, Object)
     */
    @Override
    public int compare(Object supplier, Object task) {
        MenuItemModel src = (MenuItemModel) supplier;
        MenuItemModel dst = (MenuItemModel) task;
        // Sorts ascending by id. The subtraction cannot overflow, because MenuItemModel narrows
        // ids to short.
        return src.getId() - dst.getId();
    }

}
