package unnamed;

/**
 * Record filter.
 *
 */
public interface RecordFilter {
	/**
	 * Determines if a record matches.
	 *
	 * @param record
	 *            The record data to match.
	 * @return <code>true</code> if the record is passed in the filter,
	 *         <code>false</code> otherwise.
	 */
	public boolean matches(byte[] record);
}
