package unnamed;

/**
 * Record comparator.
 *
 */
public interface RecordComparator {
	/**
	 * Compares two records for sorting purposes.
	 *
	 * @param rec1
	 *            The first record to compare.
	 * @param rec2
	 *            The second record to compare.
	 * @return The result of the comparison.
	 */
	public int compare(byte[] rec1, byte[] rec2);
}
