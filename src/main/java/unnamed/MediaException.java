/*
 * Error-code exception that also carries the StyleSource it concerns.
 */
package unnamed;

public final class MediaException extends ErrorCodeException {
    private final StyleSource errorInfo;

    public MediaException(int errorCode, StyleSource errorInfo) {
        super(errorCode);
        this.errorInfo = errorInfo;
    }
}
