package unnamed;

/**
 * The <code>LifecycleException</code> indicates that a MIDlet did not accept
 * a lifecycle state change.
 *
 */
public final class LifecycleException extends Exception {
	/**
	 * Instantiates an empty lifecycle exception.
	 */
	public LifecycleException() {
	}

	// -----------------------------------------------------------------------
	/**
	 * Instantiates a lifecycle exception with a message payload to represent
	 * the problem that occurred.
	 *
	 * @param message
	 *            The message payload of the exception.
	 */
	public LifecycleException(final String message) {
		// onActive throws this to refuse activation. The lifecycle thread then moves the task to
		// the back.
		super(message);
	}
}
