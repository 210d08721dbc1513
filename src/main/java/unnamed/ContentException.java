package unnamed;

/**
 * A checked exception for content errors.
 *
 */
public final class ContentException extends Exception {
	/**
	 * Instantiates a new content exception.
	 */
	public ContentException() {}

	// -----------------------------------------------------------------------
	/**
	 * Instantiates a new content exception.
	 *
	 * @param message
	 *            The message to attach to the exception.
	 */
	public ContentException(final String message) {
		// getMessage returns this text; the no-argument form leaves it null.
		super(message);
	}
}
