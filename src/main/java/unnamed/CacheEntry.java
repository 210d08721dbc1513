/*
 * ImageCache node holding a bitmap, its size, a same-key link and list links.
 */
package unnamed;

public final class CacheEntry
{
    String key;
    IconSource bitmap;
    CacheEntry sameKeyNext;
    CacheEntry prev;
    CacheEntry next;
    short width;
    short height;
    byte flags;
    byte listIndex;
}
