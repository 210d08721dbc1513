package unnamed;

/**
 * Record enumeration.
 *
 */
public interface RecordEnumeration {
	/**
	 * Moves the enumeration to the next available entry and attempts to read
	 * its data.
	 *
	 * @return The data read from the next record, if any.
	 * @throws RecordStoreIoException
	 *             An I/O exception occurred.
	 */
	byte[] nextRecord() throws InvalidRecordException, RecordStoreIoException;

	// -----------------------------------------------------------------------
	/**
	 * Determines if the enumeration has anything remaining or not.
	 *
	 * @return <code>true</code> if there are other elements in this
	 *         enumeration, <code>false</code> otherwise.
	 */
	boolean hasNext();
}
