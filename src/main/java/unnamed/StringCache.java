/*
 * Typed wrapper over SparseArray that stores Strings by index and casts them back on retrieval.
 */
package unnamed;

/**
 * Cache holding String objects by index
 */
public final class StringCache extends SparseArray {
    public StringCache(int size) {
        super(size);
    }

    public String get2(int index, boolean isWeak) {
        return (String) get(index, isWeak);
    }

    public void put(String item, int index) {
        put((Object) item, index);
    }
}
