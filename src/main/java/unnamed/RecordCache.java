package unnamed;

import java.io.IOException;
import java.util.Arrays;

//
// Simple record store implementation.
// Each store uses two files
// <prefix><store-name>_lookup -- record headers - id, offset, len (references data)
// <prefix><store-name>_store -- actual data records
//
public final class RecordCache extends RecordStream {

	private BufferedFileStream storeData = null; // Store for data values
	private BufferedFileStream lookupStore = null; // Identifier/lookup
	/**
	 * -1 means not yet known; ensureCount fills it on first append and flush resets it.
	 */
	private int count = -1; // Number of records in the store
	private RecordEnumerator enumerator = null;
	private RecordEnumerator cachedData = null; // Invalidated when a record is added
	private IntHashSet listener = null;
	private String name; // The human readable name of the store
	private String prefix; // Prefix to store file names

	/*
	 * Attempts to open or create a store of the given name
	 */
	public RecordCache(String prefix, String storeName, boolean create,
			int bufferSize) throws RecordStoreException {
		name = storeName;
		this.prefix = prefix;

		if (this.prefix == null)
			this.prefix = "";

		// Negative sizes fall back to 300 bytes for the data file.
		if (bufferSize < 0)
			bufferSize = 300;

		// First, init all store data
		try {
			// Each store uses two files: data values and 12-byte lookup headers.
			storeData = new BufferedFileStream(this.prefix + name + "_store",
					3, create);
			storeData.sync(true);
			storeData.setBufferSize(bufferSize);
			storeData.setCacheMode(2);

			// Second, init all store lookup data
			lookupStore = new BufferedFileStream(
					this.prefix + name + "_lookup",
					3, create);
			lookupStore.sync(true);
			lookupStore.setBufferSize(300);
			lookupStore.setCacheMode(2);
		} catch (Exception ex) {
			// Closes whichever file opened before the failure; close errors are ignored so the
			// original failure is what gets reported.
			if (storeData != null) {
				try {
					storeData.close();
				} catch (Exception x) {
					// Ignore
				}
			}

			if (lookupStore != null) {
				try {
					lookupStore.close();
				} catch (Exception x) {
					// Ignore
				}
			}

			throw new RecordStoreException();
		}

	}

	/**
	 * Generate a new DataBuffer for the specified record id, offset into file
	 * and length for lookup table.
	 * 
	 * @param id
	 *            the record id
	 * @param offset
	 *            the offset in the file for the specified record id
	 * @param length
	 *            the length of the record
	 * @return DataBuffer for the given id
	 */
	private DataBuffer newRecordBuffer(int id, int offset, int length) {
		// Layout must match what RecordEnumerator reads: id, offset, length, 12 bytes.
		DataBuffer rcd = new DataBuffer(12);
		rcd.writeInt(id);
		rcd.writeInt(offset);
		rcd.writeInt(length);
		return rcd;
	}

	/**
	 * Write a single record to the lookup file
	 * 
	 * @param offset
	 *            the offset to write to
	 * @param recordId
	 *            the id of the record
	 * @param dataOffset
	 *            the offset of the data in the data file
	 * @param dataLength
	 *            the length of of the data
	 */
	private void writeLookupRecord(int offset, int recordId, int dataOffset,
			int dataLength) throws IOException {
		DataBuffer rcd = newRecordBuffer(recordId, dataOffset, dataLength);
		lookupStore.seek(offset);
		rcd.writeFlagged(lookupStore, true);
	}

	/**
	 * Advance the record counter. On first use the counter is initialised from
	 * the highest record id found in the lookup file.
	 * 
	 * @throws RecordStoreIoException
	 */
	private void ensureCount() throws RecordStoreIoException {
		// First use scans all headers (-2 reads no data) and takes the id of the last record in
		// file order, plus one. Ids 1,2,3 give 4; an empty store gives 1.
		if (count < 0) {
			count = 0;
			RecordEnumerator en = new RecordEnumerator(lookupStore, this, true,
					-2, null);
			while (en.hasNext()) {
				count = en.nextRecordId();
			}
			++count;
		} else {
			++count;
		}
	}

	/**
	 * Append a new record to the end of the store.
	 * 
	 * @param data
	 *            the record data
	 * @param offset
	 *            the offset into the array
	 * @param length
	 *            the length from the offset
	 * @return the id of the new record
	 */
	@Override
	public int read(byte[] data, int offset, int length)
			throws RecordStoreException {
		// Invalidate preloaded data
		cachedData = null;

		// Position to end of file to write the new data
		try {
			// Increase the elements counter first
			ensureCount();

			// New data goes at the end of the data file, so its offset is the current length. Its
			// header goes at the end of the lookup file.
			int newOffset = storeData.getLength();
			int newLookup = lookupStore.getLength();

			// Move to the end of the data file
			storeData.seek(newOffset);

			storeData.write(Arrays.copyOfRange(data, offset, offset + length));

			// The header is written after the data, so a failed data write leaves no lookup entry
			// pointing at it.
			writeLookupRecord(newLookup, count, newOffset, length);
		} catch (IOException ex) {
			throw new RecordStoreException(ex.toString());
		}
		// The new record id is the advanced counter.
		return count;

	}

	@Override
	public void close() throws RecordStoreException {
		try {
			// A failed flush is ignored so both files still get closed.
			sync();
		} catch (IOException ex) {
			// Ignore
		}

		// Both closes are attempted even if the first fails; one error is raised afterwards.
		boolean excepted = false;
		try {
			lookupStore.close();
			lookupStore = null;
		} catch (IOException ex) {
			excepted = true;
		}

		try {
			storeData.close();
			storeData = null;
		} catch (IOException ex) {
			excepted = true;
		}

		if (excepted) {
			throw new RecordStoreException();
		}
	}

	/**
	 * Non-virtual method for reading a record from the store
	 * 
	 * @param offset
	 *            the offset into the data file
	 * @param length
	 *            the length to read
	 * @return byte[] array of the read data
	 * @throws IOException
	 */
	public byte[] readRecord(int offset, int length) throws IOException {
		storeData.seek(offset);
		byte[] data = new byte[length];
		storeData.readFully(data);
		return data;
	}

	/*
	 * Delete all records in the store.
	 */
	@Override
	public void flush() throws RecordStoreException {
		try {
			// Truncates both files. With count at -1, the next append rescans and ids start again
			// at 1.
			lookupStore.setLength(0);
			storeData.setLength(0);
			count = -1;
		} catch (IOException ex) {
			AppLog.logException(
					23,
					"deleteAllRecords", ex);
			throw new RecordStoreException("could not delete all records, store: " + name);
		}
	}

	@Override
	public void sync() throws IOException {
		storeData.flush();
		lookupStore.flush();
	}

	//
	// Total length of the lookup and data files.
	//
	public long size() throws RecordStoreIoException {
		int lookupLength;
		int storeLength;
		try {
			lookupLength = lookupStore.getLength();
			storeLength = storeData.getLength();
		} catch (Exception ex) {
			throw new RecordStoreIoException();
		}
		// Used by RecordEnumerator as the bound when checking headers.
		return lookupLength + storeLength;
	}

}
