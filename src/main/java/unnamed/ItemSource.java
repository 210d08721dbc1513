package unnamed;

/**
 * An indexed list of StyleSource entries whose entries can also be read as icons.
 */
public interface ItemSource extends ItemList {
    Icon getEntry(int index);
}
