package unnamed;

/**
 * A list whose entries are looked up by index.
 */
public interface IndexedLookup extends ItemList
{
    /**
     * Returns the entry at the given index.
     */
    public abstract MediaItem2 getEntry(int index);
}
