package unnamed;

/**
 * The library of downloaded media (MemoryCache slot 2): each finished download adds its
 * MediaItem2, or replaces the item of its content index (DownloadTask), found again by its id or by
 * the content index it was downloaded for.
 * It holds no native items and no playlists, and keeps its items in memory only.
 */
final class MediaLibrary implements NativeMenuSource {
    private final ObjectList items = new ObjectList();
    private int nextId = 1;

    /**
     * Gives item the next id and adds it; returns item.
     */
    public synchronized MediaItem2 addItem(MediaItem2 item) {
        item.setId(nextId++);
        items.add(item);
        return item;
    }

    /**
     * Puts item in the place of the item with the same id; returns item.
     */
    public synchronized MediaItem2 replaceItem(MediaItem2 item) {
        for (int i = 0; i < items.size(); i++) {
            if (((MediaItem2) items.get(i)).getId() == item.getId()) {
                items.set(i, item);
            }
        }
        return item;
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized MediaItem2 getEntry(int id) {
        for (int i = 0; i < items.size(); i++) {
            MediaItem2 item = (MediaItem2) items.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item downloaded for content index n, or null.
     */
    public synchronized MediaItem2 getMediaItemAt(int n) {
        for (int i = 0; i < items.size(); i++) {
            MediaItem2 item = (MediaItem2) items.get(i);
            if (item.getType() == n) {
                return item;
            }
        }
        return null;
    }

    /**
     * Like getEntry, but a missing item is error 70001.
     */
    public MediaItem2 getMediaItem(int id, boolean forceAll) {
        MediaItem2 item = getEntry(id);
        if (item == null) {
            throw new ErrorCodeException(70001, "no media item " + id);
        }
        return item;
    }

    public boolean isEnabledAt(int id) {
        MediaItem2 item = getEntry(id);
        return item != null && item.isEnabled();
    }

    /**
     * The bytes the item takes.
     */
    public long getKey(MediaItem2 item) {
        return item.getSize();
    }

    public synchronized int[] getIndices() {
        int[] ids = new int[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((MediaItem2) items.get(i)).getId();
        }
        return ids;
    }

    /**
     * Items marked for removal: the library marks none.
     */
    public int[] getSelectedIndices() {
        return MiscUtil.EMPTY_INTS;
    }

    /**
     * Removes the group's items and deletes their files; returns the bytes freed.
     */
    public long getSignature(ObjectList group, boolean flags, boolean order) {
        long freed = 0L;
        for (int i = 0; i < group.size(); i++) {
            MediaItem2 item = (MediaItem2) group.get(i);
            synchronized (this) {
                items.remove(item);
            }
            try {
                freed += FileUtils.deleteFile(item.getLocalUrl());
            } catch (java.io.IOException e) {
                MiscUtil.noop();
            }
        }
        return freed;
    }

    public Icon getItem(int n) {
        return null;
    }

    public BaseLayout getLayout(int id, long details) {
        return null;
    }

    public BaseLayout getLayout(String name) {
        return null;
    }

    public boolean hasName(String s) {
        return false;
    }

    public void onSortChanged(boolean value) {
    }
}
