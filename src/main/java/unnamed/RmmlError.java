package unnamed;

/**
 * ErrorCodeException that also keeps the error URL and, as its title, the text passed as cause.
 */
public final class RmmlError extends ErrorCodeException {
    private final String title;
    private final String url;

    public RmmlError(int code, String errorUrl, String message, String cause) {
        super(code, message);
        this.title = cause;
        this.url = errorUrl;
    }
}
