package unnamed;

/**
 * Base of objects identified by a key, with an optional precomputed hash that is -1 while unset.
 */
public abstract class CacheKey implements java.io.Serializable {
    protected int hash = -1;

    protected Object key;

    public final int getHash() {
        return hash;
    }

    public Object getKey() {
        return key;
    }

    /**
     * The value this item is indexed by under kind; the hash for every kind a subclass does not
     * define.
     */
    public int computeHash(int kind) {
        return hash;
    }

    /**
     * A stored string that is a key of dictionary stands for that key's value; any other string,
     * and every string when there is no dictionary, stands for itself.
     */
    protected final String decode(String s, PropertyStore dictionary) {
        String value = s != null && dictionary != null ? dictionary.get(s) : null;
        return value != null ? value : s;
    }
}
