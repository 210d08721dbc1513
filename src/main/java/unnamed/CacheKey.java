package unnamed;

/**
 * Base of objects identified by a key, with an optional precomputed hash that is -1 while unset.
 */
public abstract class CacheKey {
    protected int hash = -1;

    protected Object key;

    public final int getHash() {
        return hash;
    }

    public Object getKey() {
        return key;
    }
}
