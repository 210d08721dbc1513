package unnamed;

/**
 * Record store listener.
 *
 */
public interface RecordStoreListener {
	/**
	 * Invoked when a record was added to the record store.
	 *
	 * @param sourceRecordStore
	 *            The record store that the event occurred on.
	 * @param recordId
	 *            The record ID of the record that was added to the store.
	 */
	void recordAdded(RecordStore sourceRecordStore, int recordId);

	// -----------------------------------------------------------------------
	/**
	 * Invoked when a record was changed in the record store.
	 *
	 * @param sourceRecordStore
	 *            The record store that the event occurred on.
	 * @param recordId
	 *            The record ID of the record that was changed in the store.
	 */
	void recordChanged(RecordStore sourceRecordStore, int recordId);

	// -----------------------------------------------------------------------
	/**
	 * Invoked when a record was deleted from the record store.
	 *
	 * @param sourceRecordStore
	 *            The record store that the event occurred on.
	 * @param recordId
	 *            The record ID of the record that was deleted from the store.
	 */
	void recordDeleted(RecordStore sourceRecordStore, int recordId);
}
