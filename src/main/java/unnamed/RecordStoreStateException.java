package unnamed;

/**
 * A RecordStoreStateException indicates an invalid record store state.
 */
public final class RecordStoreStateException extends RecordStoreException {

    /**
     * Creates a new RecordStoreStateException with no message.
     */
    public RecordStoreStateException() {
        // There is no detail message, so getMessage returns null.
        super();
    }

    /**
     * Creates a new RecordStoreStateException with the specified message.
     *
     * @param message the text message to report the exception
     */
    public RecordStoreStateException(String message) {
        // getMessage returns this text unchanged.
        super(message);
    }
}
