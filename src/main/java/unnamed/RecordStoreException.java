package unnamed;

/**
 * This is the base class for the checked record store exceptions.
 */
public class RecordStoreException extends Exception {

    /**
     * Creates a new RecordStoreException with no message.
     */
    public RecordStoreException() {
        // Subclasses mark I/O, state, limit and invalid-record failures, so catching this type
        // covers them all.
        super();
    }

    /**
     * Creates a new RecordStoreException with the specified message.
     *
     * @param message the text message to report the exception
     */
    public RecordStoreException(String message) {
        // getMessage returns this text unchanged.
        super(message);
    }
}
