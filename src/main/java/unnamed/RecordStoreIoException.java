package unnamed;

/**
 * A RecordStoreIoException is thrown when a system-level I/O error
 * occurs.
 */
public final class RecordStoreIoException extends RecordStoreException {

    /**
     * Creates a new RecordStoreIoException with no message.
     */
    public RecordStoreIoException() {
        // There is no detail message, so getMessage returns null.
        super();
    }

    /**
     * Creates a new RecordStoreIoException with the specified message.
     *
     * @param message the text message to report the exception
     */
    public RecordStoreIoException(String message) {
        // getMessage returns this text unchanged.
        super(message);
    }
}
