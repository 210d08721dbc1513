/*
 * Keeps a process-wide table of 28 lazily created Sortable entries, each slot guarded by its own
 * lock, and hands creation to the subclass installed by setInstance. setInstance must run first:
 * it allocates the slot and lock arrays, so a lookup or release before it fails on a null array.
 * Keys must lie in 0..27.
 */
package unnamed;

public abstract class MemoryCache {

    private static MemoryCache instance;
    private static Object[] locks;
    private static Sortable[] cache;

    public static MemoryCache getInstance() {
        return instance;
    }

    public static Sortable getCached(int key) {
        return getOrCreate(key, true);
    }

    public static Sortable getOrCreate(int key, boolean autoAllocate) {
        Sortable entry;
        // The entry is created under the slot lock, so concurrent callers for one key all get the
        // same entry.
        synchronized (locks[key]) {
            if (cache[key] == null) {
                cache[key] = instance.create(key, autoAllocate);
            }
            entry = cache[key];
        }
        return entry;
    }

    public static void setInstance(MemoryCache newInstance) {
        instance = newInstance;
        // Replacing the instance drops all cached entries without calling onSortChanged on them.
        cache = new Sortable[28];
        locks = new Object[28];
        for (int i = 0; i < locks.length; i++) {
            locks[i] = new Object();
        }
    }

    public static void trimMemory(boolean forceReset) {
        MemoryCache mgr = instance;
        if (mgr != null) {
            mgr.trimAll(forceReset);
        }
    }

    public static long getMemorySize() {
        return instance.computeSize();
    }

    public static Sortable peek(int key) {
        return cache[key];
    }

    /**
     * Empties one slot and releases its entry; the next getCached creates it anew.
     */
    public static void release(int key) {
        instance.releaseSlot(key, false);
    }

    protected abstract Sortable create(int key, boolean autoAllocate);

    public void trimAll(boolean forceReset) {
        for (int i = 0; i < 28; i++) {
            releaseSlot(i, forceReset);
        }
    }

    protected long computeSize() {
        return 0L;
    }

    protected final void releaseSlot(int key, boolean forceReset) {
        Sortable entry;
        // The entry is detached under the lock and notified outside it; a RuntimeException from
        // onSortChanged is swallowed, so trimAll still clears every slot.
        synchronized (locks[key]) {
            entry = cache[key];
            cache[key] = null;
        }
        if (entry != null) {
            try {
                entry.onSortChanged(forceReset);
            } catch (RuntimeException e) {
            }
        }
    }

    protected final Sortable createDefault() {
        return Defaults.createSortable();
    }
}
