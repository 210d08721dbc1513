package unnamed;

/**
 * Record store.
 *
 */
public abstract class RecordStore {
	/**
	 * Opens a record store for a named record store, optionally creating the
	 * record store.
	 *
	 * @param recordStoreName
	 *            The name of the record store.
	 * @param createIfNecessary
	 *            <code>true</code> to create the record store if one does not
	 *            exist, <code>false</code> not to create one if one does not
	 *            already exist.
	 * @return The record store for the given name.
	 */
	public static RecordStore openStore(final String recordStoreName, final boolean createIfNecessary) {
		// Requires a current MidletActivity. Its record store manager is created on first use and
		// belongs to that activity instance.
		final RecordStoreManager manager = MidletActivity.getUiManager();
		// openRecordStore can throw no checked exception, since this method declares none.
		final RecordStore store = manager.openRecordStore(recordStoreName, createIfNecessary);
		return store;
	}

	// -----------------------------------------------------------------------
	/**
	 * Deletes a record store.
	 *
	 * @param recordStoreName
	 *            The record store of the store to be deleted.
	 * @throws RecordStoreException
	 *             if an error occurs deleting the record store.
	 */
	public static void deleteStore(final String recordStoreName) throws RecordStoreException {
		// Uses the same per-activity manager as openStore.
		final RecordStoreManager manager = MidletActivity.getUiManager();
		// Any RecordStoreException from the manager propagates unchanged.
		manager.deleteRecordStore(recordStoreName);
	}

	// -----------------------------------------------------------------------
	/**
	 * Adds a record into the record store.
	 *
	 * @param buffer
	 *            The record buffer to add.
	 * @param offset
	 *            The offset within the buffer to read the record data from.
	 * @param count
	 *            The number of bytes to read beginning at the offset from the
	 *            buffer.
	 * @return The ID of the record within the record store.
	 * @throws RecordStoreException
	 *             if an error occurs adding the new record.
	 */
	public abstract int addRecord(byte buffer[], int offset, int count) throws RecordStoreException;

	// -----------------------------------------------------------------------
	/**
	 * Obtains a record enumeration for this record store.
	 *
	 * @param filter
	 *            A filter for the records.
	 * @param comparator
	 *            A comparator for ordering the records.
	 * @param keepUpdated
	 *            Whether the enumeration should follow changes to the store.
	 * @return The record enumeration.
	 * @throws RecordStoreIoException
	 *             if an I/O error occurs.
	 */
	public abstract RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreIoException;

	// -----------------------------------------------------------------------
	/**
	 * Close.
	 *
	 * @throws RecordStoreIoException
	 *             if an I/O error occurs.
	 */
	public abstract void close() throws RecordStoreIoException;

	// -----------------------------------------------------------------------
	/**
	 * Deletes a record from the record store.
	 *
	 * @param recordId
	 *            the ID of the record to remove
	 * @throws RecordStoreException
	 *             if an error occurs deleting the record.
	 */
	public abstract void deleteRecord(int recordId) throws RecordStoreException;

	// -----------------------------------------------------------------------
	/**
	 * Sets the record data for a given record ID.
	 *
	 * @param recordId
	 *            The record ID to set the data for.
	 * @param newData
	 *            The new data for the given record ID.
	 * @param offset
	 *            The offset within the data.
	 * @param numBytes
	 *            The number bytes to write from the data, starting at the offset.
	 * @throws RecordStoreException
	 *             if an error occurs setting the record data.
	 */
	public abstract void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException;

	// -----------------------------------------------------------------------
	/**
	 * Gets the number of records in the record store.
	 *
	 * @return The number of records in the record store.
	 * @throws RecordStoreIoException
	 *             if an I/O error occurs.
	 */
	public abstract int getNumRecords() throws RecordStoreIoException;

	// -----------------------------------------------------------------------
	/**
	 * Gets a record in the record store.
	 *
	 * @param recordId
	 *            The ID of the record to get.
	 * @return The data associated with the given record.
	 * @throws InvalidRecordException
	 *             if the record is invalid.
	 * @throws RecordStoreIoException
	 *             if an I/O error occurs.
	 */
	public abstract byte[] getRecord(int recordId) throws InvalidRecordException, RecordStoreIoException;
}
