package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Contains the response of a connection: status, headers and the entity
 * stream.
 *
 */
public abstract class HttpResponse implements Connection {
    private final String url;

    protected HttpResponse(String url) {
        this.url = url;
    }

    public abstract String getHeader(String key) throws IOException;

    /** Gets the status code. */
    public abstract int getStatusCode();

    /** The length of the entity. */
    public abstract long getContentLength();

    /** Gets the input stream to read the response body. */
    public abstract InputStream getInputStream() throws IOException;

    /**
     * Gets the Content-Type header value.
     */
    public abstract String getContentTypeHeader();

    public abstract long getAvailableLength() throws IOException;

    public abstract long getFullLength() throws IOException;

    public abstract Hashtable getHeaders();

    /**
     * Gets the lastModified date of the entity.
     */
    public abstract long getLastModified();

    public abstract boolean isExpired();

    /**
     * Gets the full request url
     */
    public final String getRequestUrl() {
        return url;
    }
}
