package unnamed;

/**
 * This interface provides access to records.
 *
 */
public interface RecordStoreProvider extends Sortable {
	/**
	 * Gets an existing record.
	 *
	 * @param id
	 *            The ID of the record.
	 * @return The record for the given ID.
	 */
	ItemBase2 getRecord(int id);

	/**
	 * Creates a new record with the given values.
	 */
	ItemList2 createRecord(int kind, ObjectList items, boolean merge, String ifEmpty, String ifNotEmpty);

	/**
	 * Attempts to delete the given record.
	 *
	 * @param record
	 *            The record to be deleted.
	 * @return <code>true</code> if the delete operation was successful,
	 *         <code>false</code> otherwise.
	 */
	boolean removeRecord(ItemBase2 record);
}
