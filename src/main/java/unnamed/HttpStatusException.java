/*
 * Carries an error code and, where known, the HTTP status and the request URL. Constructors that
 * take no status set it to -1 and the URL to null.
 */
package unnamed;

/**
 * An exception thrown for HTTP errors, which include the error code and
 * additional details where available.
 *
 */
public class HttpStatusException extends ErrorCodeException {
    private final int statusCode;
    private final String requestUrl;

    public HttpStatusException(final int errorCode) {
        super(errorCode);
        statusCode = -1;
        requestUrl = null;
    }

    /**
     * Builds the message from the status and URL, so status 404 gives "HTTP status 404, URL = "
     * followed by the URL. DownloadRequest.handleError uses this form.
     */
    public HttpStatusException(final int errorCode, final int statusCode, final String requestUrl) {
        super(errorCode, "HTTP status " + statusCode + ", URL = " + requestUrl);
        this.statusCode = statusCode;
        this.requestUrl = requestUrl;
    }

    /**
     * The message is taken as given. DownloadRequest.run passes status -1 here for failures that
     * have no HTTP status.
     */
    public HttpStatusException(final int errorCode, final int statusCode,
            final String requestUrl, final String message) {
        super(errorCode, message);
        this.statusCode = statusCode;
        this.requestUrl = requestUrl;
    }

    public HttpStatusException(final int errorCode, final String message) {
        super(errorCode, message);
        statusCode = -1;
        requestUrl = null;
    }

    /**
     * Returns -1 when the exception was built without a status.
     */
    public final int getStatusCode() {
        return statusCode;
    }

    public final String getRequestUrl() {
        return requestUrl;
    }

}
