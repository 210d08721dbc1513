/*
 * Tests RecordStoreImpl against Saver, an in-memory manager that keeps the bytes of the most
 * recent save. The first test adds, deletes and replaces records. It then builds a second store
 * from the saved bytes and checks names, ids and contents. The other tests cover an enumeration
 * that outlives a delete and the errors for bad ids, oversized records and a closed store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class RecordStoreImplTest {

    /** Keeps the last saved image of the store, as FileRecordStoreManager keeps its file. */
    private static final class Saver implements RecordStoreManager {
        /**
         * Replaced on every saveRecordStore call and null before the first; the reload reads
         * whatever the last save wrote.
         */
        byte[] saved;

        /**
         * Opening and deleting stores by name is not used by these tests, so both refuse.
         */
        public RecordStore openRecordStore(String name, boolean createIfNecessary) {
            throw new UnsupportedOperationException();
        }

        public void deleteRecordStore(String name) {
            throw new UnsupportedOperationException();
        }

        /**
         * Serialises through store.save into memory; an IOException is reported as
         * RecordStoreException.
         */
        public void saveRecordStore(RecordStoreImpl store) throws RecordStoreException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                store.save(new DataOutputStream(out));
                saved = out.toByteArray();
            } catch (IOException e) {
                throw new RecordStoreException();
            }
        }

        /**
         * Returns 8; the third test relies on this when a 9-byte record is refused with
         * RecordStoreLimitException.
         */
        public int getMaxSize(RecordStoreImpl store) {
            return 8;
        }
    }

    /**
     * Uses the platform default charset; the strings here are ASCII.
     */
    private static byte[] bytes(String s) {
        return s.getBytes();
    }

    @Test
    public void recordsKeepTheirIdsAndSurviveASaveAndReload() throws Exception {
        Saver saver = new Saver();
        RecordStoreImpl store = new RecordStoreImpl(saver, "s");
        store.open();
        // Offset 1 and length 2 store "ab" from "xaby"; ids start at 1.
        assertEquals(1, store.addRecord(bytes("xaby"), 1, 2));
        assertEquals(2, store.addRecord(bytes("two"), 0, 3));
        // A null array with length 0 still creates a record and takes id 3.
        assertEquals(3, store.addRecord(null, 0, 0));
        store.deleteRecord(2);
        // The deleted id 2 is not reused: the next id is 4.
        assertEquals(4, store.addRecord(bytes("four"), 0, 4));
        store.setRecord(1, bytes("one"), 0, 3);
        // Created while records 1, 3 and 4 exist; after record 3 is deleted below, it yields only
        // two records.
        RecordEnumeration all = store.enumerateRecords(null, null, true);
        store.deleteRecord(3);

        // The reload must reflect the deletion of record 3, so only records 1 and 4 remain and the
        // name "s" comes back.
        RecordStoreImpl reloaded = new RecordStoreImpl(saver, new DataInputStream(new ByteArrayInputStream(saver.saved)));
        reloaded.open();
        assertEquals("s", reloaded.getName());
        assertEquals(2, reloaded.getNumRecords());
        assertArrayEquals(bytes("one"), reloaded.getRecord(1));
        assertArrayEquals(bytes("four"), reloaded.getRecord(4));
        // The next id, 5, carries over through the saved image instead of restarting after the
        // highest record left.
        assertEquals(5, reloaded.addRecord(bytes("five"), 0, 4));
        int seen = 0;
        // Counts records by stepping nextRecord while hasNext holds.
        for (; all.hasNext(); all.nextRecord()) {
            seen++;
        }
        assertEquals(2, seen);
    }

    @Test
    public void anEnumerationPastTheRecordsLeftAfterADeleteEnds() throws Exception {
        RecordStoreImpl store = new RecordStoreImpl(new Saver(), "s");
        store.open();
        store.addRecord(bytes("a"), 0, 1);
        store.addRecord(bytes("b"), 0, 1);
        RecordEnumeration all = store.enumerateRecords(null, null, true);
        // Both records have now been passed; deleting record 1 leaves one record, and the
        // enumeration is already past it.
        all.nextRecord();
        all.nextRecord();
        store.deleteRecord(1);
        assertFalse(all.hasNext());
    }

    @Test
    public void invalidIdsOversizedRecordsAndAClosedStoreAreRefused() throws Exception {
        RecordStoreImpl store = new RecordStoreImpl(new Saver(), "s");
        store.open();
        // A zero-length record exists, but getRecord returns null for it, while the never-assigned
        // id 2 throws.
        store.addRecord(new byte[0], 0, 0);
        assertNull(store.getRecord(1));
        assertThrows(InvalidRecordException.class, () -> store.getRecord(2));
        assertThrows(InvalidRecordException.class, () -> store.setRecord(2, bytes("x"), 0, 1));
        assertThrows(InvalidRecordException.class, () -> store.deleteRecord(2));
        assertThrows(RecordStoreLimitException.class, () -> store.addRecord(new byte[9], 0, 9));
        // After close, each operation throws RecordStoreIoException, including a second close.
        store.close();
        assertThrows(RecordStoreIoException.class, () -> store.getRecord(1));
        assertThrows(RecordStoreIoException.class, () -> store.addRecord(bytes("x"), 0, 1));
        assertThrows(RecordStoreIoException.class, () -> store.close());
    }
}
