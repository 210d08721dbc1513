/*
 * Keeps bitmaps in memory under a byte budget, keyed by string, with several sizes allowed per
 * key. get, put, clear and setMaxSize each hold LOCK while they work. put skips bitmaps over half
 * the budget, replaces a matching entry and evicts the oldest entries as needed. get moves each
 * hit to its list's tail, so eviction follows recent use. computeCacheSize only works out a budget
 * for setMaxSize.
 */
package unnamed;

import android.view.Display;
import android.view.WindowManager;

import java.util.Hashtable;

// Entries sharing a key are chained through sameKeyNext; each list index keeps
// a recently-used list running from heads (oldest) to tails (newest).
public final class ImageCache
{
    public static final Object LOCK;
    private static Hashtable entries;
    private static CacheEntry[] heads;
    private static CacheEntry[] tails;
    private static int totalSize;
    private static int maxSize;
    private static int maxEntrySize;
    
    public static int computeCacheSize(final float minFraction, final float maxFraction, final float screenFactor) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // An unbounded heap reports Long.MAX_VALUE, so 16 MiB is used instead to keep the
        // fractions finite.
        if (maxMemory == Long.MAX_VALUE) {
            maxMemory = 16777216L;
        }
        final Display defaultDisplay = ((WindowManager)MidletActivity.getCurrent().getSystemService("window")).getDefaultDisplay();
        // The result is the larger of maxMemory*minFraction and width*4*height*screenFactor,
        // capped at maxMemory*maxFraction. For example, a 64 MiB heap, fractions 0.1 and 0.25, a
        // 480x800 screen and factor 2 give max(6710886, 3072000) = 6710886, which is under the
        // 16777216 cap.
        return (int)Math.min(Math.max(maxMemory * minFraction, defaultDisplay.getWidth() * 4 * defaultDisplay.getHeight() * screenFactor), maxMemory * maxFraction);
    }
    
    /**
     * Unlinks the entry from its key chain and its list and returns its byte count, or 0 for null.
     * The entry must be in the chain for its key, because the walk stops only when it reaches it.
     * The entry's own next link is left as it was, and evict relies on that to keep walking.
     */
    private static int removeEntry(final CacheEntry entry) {
        int byteCount = 0;
        if (entry != null) {
            CacheEntry previous = null;
            CacheEntry current;
            for (current = (CacheEntry)ImageCache.entries.get(entry.key); current != entry; current = current.sameKeyNext) {
                previous = current;
            }
            // With no predecessor the entry was the chain head, so the table is pointed at the
            // next entry for the key, or the key is dropped when none remains.
            if (previous != null) {
                previous.sameKeyNext = entry.sameKeyNext;
            }
            else if (entry.sameKeyNext != null) {
                ImageCache.entries.put(entry.key, entry.sameKeyNext);
            }
            else {
                ImageCache.entries.remove(entry.key);
            }
            final byte listIndex = entry.listIndex;
            if (entry.prev != null) {
                entry.prev.next = entry.next;
            }
            else {
                ImageCache.heads[listIndex] = entry.next;
            }
            if (entry.next != null) {
                entry.next.prev = entry.prev;
            }
            else {
                ImageCache.tails[listIndex] = entry.prev;
            }
            byteCount = entry.bitmap.getByteCount();
            ImageCache.totalSize -= byteCount;
        }
        return byteCount;
    }
    
    public static IconSource get(final String key, final int width, final int height, final boolean fit) {
        synchronized (ImageCache.LOCK) {
            final CacheEntry entry = find(key, width, height, fit);
            IconSource bitmap;
            if (entry == null) {
                bitmap = null;
            }
            else {
                final int listIndex = entry.listIndex;
                // An entry already at the tail stays where it is; any other entry is unlinked and
                // reattached at the tail. The tail is non-null after the unlink because this entry
                // was not the only one in the list.
                if (ImageCache.tails[listIndex] != entry) {
                    if (entry.prev != null) {
                        entry.prev.next = entry.next;
                    }
                    else {
                        ImageCache.heads[listIndex] = entry.next;
                    }
                    if (entry.next != null) {
                        entry.next.prev = entry.prev;
                    }
                    else {
                        ImageCache.tails[listIndex] = entry.prev;
                    }
                    ImageCache.tails[listIndex].next = entry;
                    entry.next = null;
                    entry.prev = ImageCache.tails[listIndex];
                    ImageCache.tails[listIndex] = entry;
                }
                bitmap = entry.bitmap;
            }
            return bitmap;
        }
    }
    
    public static void clear() {
        synchronized (ImageCache.LOCK) {
            ImageCache.entries.clear();
            for (int i = 0; i < 2; ++i) {
                ImageCache.heads[i] = null;
                ImageCache.tails[i] = null;
            }
            ImageCache.totalSize = 0;
        }
    }
    
    public static void setMaxSize(final int maxSize) {
        synchronized (ImageCache.LOCK) {
            ImageCache.maxSize = maxSize;
            ImageCache.maxEntrySize = maxSize / 2;
        }
    }
    
    public static void put(final String key, final IconSource bitmap, final int listIndex, final int flags) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int byteCount = bitmap.getByteCount();
        // A bitmap over maxEntrySize is not cached, and put returns without an error.
        if (byteCount <= ImageCache.maxEntrySize) {
            synchronized (ImageCache.LOCK) {
                // A same-key entry that find matches at this size, with fit taken from bit 0x2, is
                // removed first, so it is replaced rather than duplicated.
                final CacheEntry existing = find(key, width, height, (flags & 0x2) != 0x0);
                if (existing != null) {
                    removeEntry(existing);
                }
                // evict frees at least byteCount, not just the overflow; if both lists run out
                // first, the entry is still added.
                if (ImageCache.totalSize + byteCount > ImageCache.maxSize) {
                    evict(byteCount);
                }
                final CacheEntry added = new CacheEntry();
                added.bitmap = bitmap;
                added.width = (short)width;
                added.height = (short)height;
                added.flags = (byte)flags;
                added.key = key;
                added.listIndex = (byte)listIndex;
                // Bit 0x1 makes an entry match size-less lookups in find; adding 0x2 also makes it
                // eligible for fit lookups.
                if ((flags & 0x1) != 0x0) {
                    added.flags |= 0x2;
                }
                final CacheEntry sameKey = (CacheEntry)ImageCache.entries.get(key);
                if (sameKey != null) {
                    added.sameKeyNext = sameKey;
                }
                ImageCache.entries.put(key, added);
                ImageCache.totalSize += byteCount;
                if (ImageCache.tails[listIndex] != null) {
                    ImageCache.tails[listIndex].next = added;
                    added.prev = ImageCache.tails[listIndex];
                    ImageCache.tails[listIndex] = added;
                }
                else {
                    ImageCache.heads[listIndex] = added;
                    ImageCache.tails[listIndex] = added;
                }
            }
        }
    }
    
    /**
     * Walks list 0 from its oldest entry, then list 1, removing entries until freed reaches
     * needed. For example, with needed 300000 and oldest entries of 200000 and 150000 bytes, it
     * removes both and returns 350000.
     */
    private static int evict(final int needed) {
        int freed = 0;
        for (int i = 0; i < 2; ++i) {
            for (CacheEntry entry = ImageCache.heads[i]; entry != null; entry = entry.next) {
                freed += removeEntry(entry);
                if (freed >= needed) {
                    break;
                }
            }
            if (freed >= needed) {
                break;
            }
        }
        return freed;
    }
    
    /**
     * Searches the key's chain, newest first, in one of three modes. With non-negative sizes and
     * fit false, it needs an exact width and height. With fit true, it needs bit 0x2 plus either
     * an equal width and a height no larger than requested, or an equal height and a width no
     * larger: for a 100x100 request a 100x60 entry matches, but 80x90 does not. With a negative
     * size, it takes the first entry with bit 0x1. It takes no lock itself.
     */
    public static CacheEntry find(final String key, final int width, final int height, final boolean fit) {
        CacheEntry entry = (CacheEntry)ImageCache.entries.get(key);
        if (width >= 0 && height >= 0) {
            if (!fit) {
                while (entry != null) {
                    if (entry.width == width && entry.height == height) {
                        break;
                    }
                    entry = entry.sameKeyNext;
                }
            }
            else {
                while (entry != null && ((entry.flags & 0x2) == 0x0 || (entry.width != width || entry.height > height) && (entry.height != height || entry.width > width))) {
                    entry = entry.sameKeyNext;
                }
            }
        }
        else {
            while (entry != null && (entry.flags & 0x1) == 0x0) {
                entry = entry.sameKeyNext;
            }
        }
        return entry;
    }
    
    static {
        LOCK = new Object();
        ImageCache.entries = new Hashtable();
        ImageCache.heads = new CacheEntry[2];
        ImageCache.tails = new CacheEntry[2];
        ImageCache.maxSize = 2097152;
        ImageCache.maxEntrySize = 1048576;
    }
}
