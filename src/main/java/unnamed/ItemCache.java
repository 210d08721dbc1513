package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The download store's database: CacheKey items filed in numbered buckets, one record each in a
 * single record store. A record holds the bucket number and the item (Java serialization), and its
 * record id is the item's hash. Items read or written stay cached per bucket until the bucket is
 * cleared or evicted.
 */
final class ItemCache {
    private final String name;
    private RecordStore store;
    /**
     * Bucket number to an IntObjectMap of that bucket's cached items by id.
     */
    private IntObjectMap buckets = new IntObjectMap();
    private boolean full;

    ItemCache(String name) {
        this.name = name;
    }

    private RecordStore open() {
        if (store == null) {
            store = RecordStore.openStore(name, true);
        }
        return store;
    }

    private IntObjectMap cached(int bucket) {
        IntObjectMap items = (IntObjectMap) buckets.get(bucket);
        if (items == null) {
            items = new IntObjectMap();
            buckets.put(bucket, items);
        }
        return items;
    }

    /**
     * The item of record id when it is filed in bucket (any bucket for -1) and is of template's class
     * (any CacheKey for a null template), else null. A cached item is preferred to the record.
     */
    private CacheKey toItem(int bucket, int id, byte[] data, CacheKey template) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        int filed = in.readInt();
        if (bucket != -1 && filed != bucket) {
            return null;
        }
        CacheKey item = (CacheKey) cached(filed).get(id);
        if (item == null) {
            try {
                item = (CacheKey) in.readObject();
            } catch (ClassNotFoundException e) {
                return null;
            }
            item.hash = id;
            cached(filed).put(id, item);
        }
        return template == null || template.getClass().isInstance(item) ? item : null;
    }

    /**
     * Every stored item of bucket (of all buckets for -1) that is of template's class. Ids only grow,
     * so the scan ends once it has met as many records as the store holds. An unreadable store
     * gives what was read so far.
     */
    private ObjectList scan(int bucket, CacheKey template) {
        ObjectList items = new ObjectList();
        try {
            RecordStore rs = open();
            int left = rs.getNumRecords();
            for (int id = 1; left > 0; id++) {
                byte[] data;
                try {
                    data = rs.getRecord(id);
                } catch (InvalidRecordException e) {
                    continue;
                }
                left--;
                CacheKey item = toItem(bucket, id, data, template);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            MiscUtil.noop();
        }
        return items;
    }

    private static byte[] toRecord(int bucket, CacheKey item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeInt(bucket);
        out.writeObject(item);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Index table of kind: each computeHash(kind) value of the stored items maps to an IntList of
     * the ids that have it.
     */
    IntObjectMap getItemType(int kind) {
        IntObjectMap index = new IntObjectMap();
        ObjectList items = scan(-1, null);
        for (int i = 0; i < items.size(); i++) {
            CacheKey item = (CacheKey) items.get(i);
            int key = item.computeHash(kind);
            IntList ids = (IntList) index.get(key);
            if (ids == null) {
                ids = new IntList();
                index.put(key, ids);
            }
            ids.add(item.getHash());
        }
        return index;
    }

    /**
     * The item with id in bucket, from the cache or else read from its record; null when the
     * store holds no such item.
     */
    Object getOrCreate(int bucket, int id, CacheKey template) {
        Object item = cached(bucket).get(id);
        if (item == null) {
            try {
                item = toItem(bucket, id, open().getRecord(id), template);
            } catch (Exception e) {
                item = null;
            }
        }
        return item;
    }

    ObjectList getBucketItems(int bucket, CacheKey template) {
        return scan(bucket, template);
    }

    /**
     * Stores item as a new record of bucket and gives it the record id as its hash. A failing
     * store gives error 60006.
     */
    void putItem(int bucket, CacheKey item) {
        try {
            byte[] data = toRecord(bucket, item);
            item.hash = open().addRecord(data, 0, data.length);
            cached(bucket).put(item.hash, item);
            full = false;
        } catch (RecordStoreException e) {
            full = e instanceof RecordStoreLimitException;
            throw new ErrorCodeException(60006);
        } catch (IOException e) {
            throw new ErrorCodeException(60006);
        }
    }

    /**
     * Writes item over its record (the one its hash names).
     */
    void replaceItem(int bucket, CacheKey item) {
        try {
            byte[] data = toRecord(bucket, item);
            open().setRecord(item.getHash(), data, 0, data.length);
            cached(bucket).put(item.getHash(), item);
            full = false;
        } catch (RecordStoreException e) {
            full = e instanceof RecordStoreLimitException;
            throw new ErrorCodeException(60006);
        } catch (IOException e) {
            throw new ErrorCodeException(60006);
        }
    }

    /**
     * Closes the record store; every write has already reached it, and the next use opens it
     * again.
     */
    void flush() {
        FileUtils.closeQuietly(store);
        store = null;
    }

    /**
     * True when the last write was refused because the store had no room.
     */
    boolean isStoreFull() {
        return full;
    }

    /**
     * Empties bucket's cache; its records stay.
     */
    void clearBucket(int bucket) {
        buckets.remove(bucket);
    }

    /**
     * Caches item in bucket under its id.
     */
    void addToBucket(int bucket, CacheKey item) {
        cached(bucket).put(item.getHash(), item);
    }

    /**
     * Takes the item with id out of bucket: out of the cache, and its record out of the store. A
     * record that is already gone is fine.
     */
    void removeRange(int bucket, int id) throws RecordStoreException {
        cached(bucket).remove(id);
        try {
            open().deleteRecord(id);
        } catch (InvalidRecordException e) {
            MiscUtil.noop();
        }
    }

    /**
     * Drops bucket's cache and closes the store, so the bucket is read afresh on next use.
     */
    void evict(int bucket) {
        buckets.remove(bucket);
        flush();
    }

    /**
     * Drops every cached item and closes the store.
     */
    void compact() {
        buckets = new IntObjectMap();
        flush();
    }
}
