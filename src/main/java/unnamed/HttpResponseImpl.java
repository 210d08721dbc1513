package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * An {@link HttpResponse} read from a live HTTP connection. It owns the connection and closes it
 * with the entity stream.
 */
final class HttpResponseImpl extends HttpResponse {
    private final StoreAccess connection;
    private final int statusCode;
    private InputStream stream;

    HttpResponseImpl(String url, StoreAccess connection) throws IOException {
        super(url);
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
    }

    @Override
    public void close() throws IOException {
        FileUtils.closeQuietly(stream);
        connection.close();
    }

    @Override
    public String getHeader(String key) throws IOException {
        return connection.getHeaderField(key);
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public long getContentLength() {
        return connection.getContentLength();
    }

    /**
     * The entity stream is opened once; later calls return the same stream.
     */
    @Override
    public synchronized InputStream getInputStream() throws IOException {
        if (stream == null) {
            stream = connection.openInputStream();
        }
        return stream;
    }

    @Override
    public String getContentTypeHeader() {
        return connection.getContentType();
    }

    /**
     * The Date header, as CachedResponse reports its date here.
     */
    @Override
    public long getAvailableLength() throws IOException {
        return connection.getDate();
    }

    /**
     * The Expires header, as CachedResponse reports its expiry here.
     */
    @Override
    public long getFullLength() throws IOException {
        return connection.getExpiration();
    }

    /**
     * All response headers by name; a repeated name keeps its last value.
     */
    @Override
    public Hashtable getHeaders() {
        Hashtable headers = new Hashtable();
        try {
            for (int i = 0; ; i++) {
                String name = connection.getHeaderName(i);
                if (name == null) {
                    // The status line comes at index 0 without a name.
                    if (i != 0) {
                        break;
                    }
                    continue;
                }
                String value = connection.getHeaderValue(i);
                if (value != null) {
                    headers.put(name, value);
                }
            }
        } catch (IOException e) {
            MiscUtil.noop();
        }
        return headers;
    }

    /**
     * The time the response was sent (its Date header), or now when it has none.
     */
    @Override
    public long getLastModified() {
        long date = 0L;
        try {
            date = connection.getDate();
        } catch (IOException e) {
            MiscUtil.noop();
        }
        return date > 0L ? date : System.currentTimeMillis();
    }

    /**
     * A response just read from the network is fresh.
     */
    @Override
    public boolean isExpired() {
        return false;
    }
}
