package unnamed;

/**
 * Contains additional detail about the HTTP error.
 */
public final class HttpStatusDetailException extends HttpStatusException {

    public HttpStatusDetailException(final int errorCode, final int statusCode,
            final String requestUrl, final String message) {
        super(errorCode, statusCode, requestUrl, message);
    }

}
