package unnamed;

/**
 * A RecordStoreLimitException indicates that a record store limit was
 * reached.
 */
public final class RecordStoreLimitException extends RecordStoreException {

    /**
     * Creates a new RecordStoreLimitException with no message.
     */
    public RecordStoreLimitException() {
        // There is no detail message, so getMessage returns null.
        super();
    }

    /**
     * Creates a new RecordStoreLimitException with the specified message.
     *
     * @param message the text message to report the exception
     */
    public RecordStoreLimitException(String message) {
        // getMessage returns this text unchanged.
        super(message);
    }
}
