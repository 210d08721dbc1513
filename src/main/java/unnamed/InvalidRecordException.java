package unnamed;

/**
 * An InvalidRecordException indicates an invalid record.
 */
public final class InvalidRecordException extends RecordStoreException {

    /**
     * Creates a new InvalidRecordException with no message.
     */
    public InvalidRecordException() {
        // There is no detail message, so getMessage returns null.
        super();
    }

    /**
     * Creates a new InvalidRecordException with the specified message.
     *
     * @param message the text message to report the exception
     */
    public InvalidRecordException(String message) {
        // getMessage returns this text unchanged.
        super(message);
    }
}
