/*
 * Trims the HTTP cache on a low-priority background thread, working on a snapshot of the cache's
 * entries. First it walks the snapshot from the end and removes entries whose expiry time has
 * passed. Then it sorts the rest with TimestampComparator and removes them in that order. Both
 * phases stop as soon as the total size is at most maxSpaceCleanup and free space on the root is
 * at least minFreeDiskCleanup. At the end it clears the cache's cleanupThread field, so a later
 * store can start a new trim.
 */
package unnamed;

final class CacheTrimTask implements Runnable {
    /**
     * Receives the removals and supplies the limits; HttpCache passes the same instance for this
     * and for owner.
     */
    final HttpCache cache;
    /**
     * Supplies the entry snapshot, and its monitor guards cleanupThread.
     */
    private HttpCache owner;
    private ObjectList entries;

    public CacheTrimTask(HttpCache cache, HttpCache owner) {
        this.cache = cache;
        this.owner = owner;
        this.entries = new ObjectList();
        ObjectList objectList = this.entries;
        // The copy is taken once, so entries stored after construction are not considered by this
        // run.
        objectList.addAll(this.owner.entries.elements());
    }

    private boolean shouldContinue() {
        long freeSpace = StorageRoots.getRootFreeSpace(true);
        // Trimming goes on while either limit is exceeded. For example, with the defaults a total
        // of 1,000,000 bytes is over 900,000, so trimming continues even when free disk space is
        // ample.
        return this.cache.getTotalSize() > this.cache.maxSpaceCleanup || this.cache.minFreeDiskCleanup > freeSpace;
    }

    // Drops expired entries first, then the oldest ones until the limits are met
    @Override
    public void run() {
        try {
            ObjectList timesortable = new ObjectList();
            long now = 0;
            long size = 0;
            boolean expired = false;
            boolean isCont = false;
            for (int i1 = this.entries.size() - 1; i1 >= 0; i1--) {
                isCont = shouldContinue();
                if (!isCont) {
                    break;
                }
                HttpCacheEntry entry = (HttpCacheEntry) this.entries.get(i1);
                now = System.currentTimeMillis();
                synchronized (entry) {
                    // A status below zero marks an entry that was already removed. Such an entry
                    // is not counted as expired, so it goes to the sort list.
                    if (entry.getStatus() < 0 || entry.getExpires() >= now) {
                        expired = false;
                    } else {
                        expired = true;
                    }
                    if (!expired) {
                        // Read under the entry's monitor together with the expiry test, so both
                        // come from one consistent state.
                        size = entry.getSize();
                    }
                }
                if (expired) {
                    this.entries.removeAt(i1);
                    this.cache.removeEntry(entry);
                } else {
                    timesortable.add(new TimestampedEntry(size, entry));
                }
            }
            // isCont is false when the first loop stopped because the limits were met, and also
            // when the snapshot is empty. In both cases the sort phase is skipped.
            if (isCont) {
                Sorts.sort(timesortable, new TimestampComparator());
                for (int i = 0; i < timesortable.size(); ++i) {
                    if (!shouldContinue()) {
                        break;
                    }
                    TimestampedEntry te = (TimestampedEntry) timesortable.get(i);
                    HttpCacheEntry entry = te.getEntry();
                    this.cache.removeEntry(entry);
                }
            }
        } catch (Throwable t) {
            // Ignore error
        }
        // Reached after a caught error as well, so the field is cleared and a later store can
        // start another trim.
        synchronized (this.owner) {
            this.cache.cleanupThread = null;
        }
    }
}
