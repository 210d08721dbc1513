package unnamed;

/**
 * Thrown when the HTTP request cannot be fulfilled because the URL was invalid.
 *
 */
public final class InvalidUrlException extends HttpStatusException {
	
	
    public InvalidUrlException(final String url) {
        super(12, -1, url);
    }
}
