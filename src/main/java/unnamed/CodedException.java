package unnamed;

/**
 * An exception carrying an error code and a detail text.
 */
public final class CodedException extends Throwable {

    /** The identifier of the exception. */
    private int code;

    /** The description of the exception. */
    private String detail;

    /**
     * Constructs an exception object with error information.
     *
     * @param title the title of the error information.
     * @param code the error code.
     * @param detail the detail parameters.
     */
    public CodedException(String title, int code, String detail) {
        // This extends Throwable directly, so a catch of Exception does not catch it.
        super(title);
        this.code = code;
        this.detail = detail;
    }
}
