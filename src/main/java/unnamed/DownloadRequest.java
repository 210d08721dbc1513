package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Represents a download request.  Supports Web requests (HTTP, HTTPS),
 * with optional caching, as well as static local resources and files
 * located on the filesystem.  HTTP requests may also send a POST body.
 */
public final class DownloadRequest extends BaseRequest {
    private static long idCounter;
    private static final int HTTP = 0;
    private static final int FILE = 2;
    private static final int RES = 3;
    /** The URL of the resource */
    private final String url;
    private long lastModified;
    /** Callback invoked when data is downloaded or error occurs */
    private DownloadCallback listener;
    /** Source type of the URL: HTTP, FILE or RES */
    private final int method;
    /** Whether the result should be cached */
    private boolean cacheable;
    /** The POST body bytes, if any */
    private byte[] postBody;
    /** The MIME Content-Type of the POST body, if any */
    private String postContentType;
    /** Number of leading bytes to skip in the response stream */
    private long bytesToSkip;
    private long resumeOffset;
    /** The full length of the entity as reported by the response */
    private long totalLength;
    /** The total number of bytes loaded */
    private long bytesLoaded;
    /** Whether the cancellation has already been reported */
    private boolean canceled;
    /** Connection priority (0-4) */
    private byte priority;
    private String contentType;
    private String mimeType;
    private String charset;
    private InputStream stream;
    /** Whether to buffer the response in memory when its length is unknown */
    private boolean bufferIfUnknown;
    private boolean active;

    /**
     * Constructs a DownloadRequest instance.  The numerical priority can be
     * among 0-4.
     *
     * @param url the url of the resource to download (can be http/https,
     * file (external storage), and resources (app bundle))
     *
     * @param listener the listener to invoke when data has been downloaded
     * @param cache Whether or not the cache store should be used
     * @param priority Integral priority value of 0-4
     *
     */
    public DownloadRequest(final String url, final DownloadCallback listener,
            final boolean cache, final int priority) {
        super(priority, nextRequestName());
        this.bufferIfUnknown = true;
        this.stream = null;
        this.postBody = null;
        this.bytesLoaded = 0L;
        this.url = url;
        this.active = true;
        this.listener = listener;
        this.priority = 0;
        this.contentType = null;
        this.charset = null;
        this.mimeType = null;
        if (cache) {
            this.cache = (FileStore) MemoryCache.getCached(3);
        }
        if (Url.isHttpUrl(url)) {
            this.method = 0;
        } else if (Url.isFileUrl(url)) {
            this.method = 2;
        } else {
            if (!url.startsWith("res:")) {
                throw new IllegalArgumentException();
            }
            this.method = 3;
        }
        setCacheable(true);
    }

    private static synchronized String nextRequestName() {
        return "CR" + idCounter++;
    }

    /**
     * Reports the cancellation of the request to the listener, once.
     *
     */
    private void notifyCanceled() {
        if (!canceled) {
            canceled = true;
            notifyError(new InterruptedIOException("notifyReqDone:Request Canceled"));
        }
    }

    /**
     * Processes HTTP requests and downloads the data from the server.
     *
     * @throws java.io.IOException if an error occurs
     * @throws java.lang.InterruptedException if the request was
     *         cancelled
     */
    private void loadOverHttp() throws IOException, InterruptedException {
        long contentLength = -1L;
        InputStream in = null;
        HttpResponse conn = null;
        final String rawurl = url;
        boolean restartThread;
        final String url = Url.expandPlaceholders(rawurl, (Hashtable) null);
        /* Resume a download from resumeOffset using the Range header. */
        if (resumeOffset > 0L) {
            requestHeaders.setHeader("Range", "bytes=" + resumeOffset + "-");
        }
        do {
            restartThread = false;
            try {
                if (isCancelled()) {
                    throw new InterruptedException("doHttpRequest.canceled");
                }
                conn = fetch(url);
                lastModified = conn.getLastModified();
                final int sc = conn.getStatusCode();
                if (sc == 200 || sc == 206) {
                    totalLength = conn.getFullLength();
                    contentType = conn.getContentTypeHeader();
                    if (sc == 206) {
                        bytesToSkip = 0L;
                        contentLength = parseContentRangeTotal();
                    } else {
                        contentLength = conn.getContentLength();
                    }
                    in = conn.getInputStream();
                } else {
                    conn.close();
                    throw new IOException("badHTTP Response Code");
                }
            } catch (final Exception e) {
                FileUtils.closeQuietly(in);
                if (super.listener != null) {
                    restartThread = super.listener.removeRequest(this);
                }
                if (!restartThread) {
                    throw e;
                }
            }
        } while (restartThread);
        if (super.listener != null) {
            super.listener.requestFinished(this);
        }
        /* If the content length is unknown, the whole response is buffered
         * in memory and delivered as a stream. */
        if (contentLength < 0 && bufferIfUnknown) {
            in = downloadToTemp(in);
            contentLength = bytesLoaded;
        }
        deliver(in, contentLength);
        if (cache != null) {
            cache.store(conn);
        }
    }

    /**
     * Loads a file located on an external storage.
     *
     * @throws java.io.IOException when an error occurs
     */
    private void loadFromStorage() throws IOException {
        this.contentType = Url.getMimeType(url, null);
        final FileConnection fc = FileUtils.openConnection(url, 1);
        attach(fc);
        final long contentLength = fc.getFileSize();
        deliver(fc.openInputStream(), contentLength);
    }

    /**
     * Loads a resource stored in the application package.
     *
     * @throws java.io.IOException if an error occurs
     */
    private void loadFromResources() throws IOException {
        final String rpath = Url.toResourcePath(url);
        contentType = Url.getMimeType(rpath, null);
        final InputStream in = MiscUtil.openResource(rpath);
        if (in == null) {
            throw new IOException();
        }
        deliver(in, -1L);
    }

    /**
     * <p>
     * Parses the MIME Content-Type header.  If no Content-Type header exists,
     * or it has already been parsed, this method will do nothing.
     * </p>
     * <p>
     * For example, if the content-type header is
     * <code>Text/HTML&#59; charset=utf-8</code>, then the MIME type would be
     * <code>text/html</code>, and the charset encoding would be
     * <code>utf-8</code>.
     * </p>
     */
    private void parseContentType() {
        if (contentType == null || mimeType != null) {
            return;
        }
        final ParamTokenizer tk = new ParamTokenizer(contentType, ';');
        // Get the MIME type first, which is a token
        mimeType = tk.readToken().toLowerCase();
        // Use any charset modifier to set the text encoding
        while (tk.nextPair()) {
            if (tk.matchesName("charset")) {
                charset = tk.getValue().toLowerCase();
            }
        }
    }

    /**
     * Skips the pending leading bytes from the start of an input stream,
     * failing if not all of them could be skipped.
     */
    private void skipInitialBytes(final InputStream in) throws IOException {
        long bbrl = bytesToSkip;
        if (bbrl != 0L) {
            AppLog.log(1, "Skipping initial " + bbrl + " bytes...");
            if (SkippingInputStream.skipStream(in, bbrl) != bbrl) {
                throw new IOException();
            }
            bytesToSkip = 0L;
        }
    }

    private void notifyError(final Exception e) {
        if (listener != null) {
            try {
                listener.onError(this, e);
            } catch (final Exception error) {
                // listener failures are ignored
            }
        }
    }

    private InputStream downloadToTemp(final InputStream in) throws IOException {
        final ByteArrayInputStream ret;
        /* If the Http Status is not 200 or 206, an exception will be
         * thrown before reaching this point. */
        try {
            synchronized (this) {
                if (isCancelled()) {
                    throw new InterruptedIOException("downloadToTemp:Request canceled");
                }
                stream = in;
                beginSlot(1);
            }
            skipInitialBytes(in);
            final DataBuffer db = new DataBuffer();
            db.readFrom(in);
            bytesLoaded = db.getSize() + resumeOffset;
            ret = db.toInputStream();
            in.close();
        } finally {
            FileUtils.closeQuietly(in);
            endSlot(1);
        }
        return ret;
    }

    /**
     * Sends the entity to the listener via an input stream, which may be
     * null.  If the request cannot move to the loaded state, the stream is
     * closed and the cancellation is reported instead.
     *
     * @param in the InputStream to send to listener
     * @param length the number of bytes that the InputStream contains
     */
    private void deliver(final InputStream in, final long length) {
        boolean canceled = false;
        synchronized (this) {
            boolean ok = setState(3);
            if (ok) {
                stream = in;
                bytesLoaded = length;
            }
            if (!ok) {
                canceled = true;
            }
        }
        if (canceled) {
            FileUtils.closeQuietly(in);
            notifyCanceled();
        } else if (listener != null) {
            beginSlot(1);
            try {
                skipInitialBytes(in);
            } catch (final Exception e) {
                endSlot(1);
                notifyError(e);
                return;
            }
            try {
                listener.onDataReady(this, in);
            } catch (final Exception x) {
                // listener failures are ignored
            }
            endSlot(1);
        }
    }

    /**
     * Checks if a URL contains a scheme supported by the DownloadRequest class.
     *
     * @param url The URL to check
     * @return true if the URL scheme is supported, false if not
     */
    public static boolean isSupportedUrl(final String url) {
        return url.startsWith("http:") || url.startsWith("https:")
                || url.startsWith("file:") || url.startsWith("res:");
    }

    /**
     * Gets the number of bytes loaded.  This value can not be
     * guaranteed to be the same as that of the available InputStream.
     *
     * @return The total bytes downloaded, or -1 if not known
     */
    public long getBytesLoaded() {
        return bytesLoaded;
    }

    /**
     * Gets the full length of the entity as reported by the response.
     *
     * @return The full length of the entity, or 0 if a POST body was set
     */
    public long getTotalLength() {
        return (postBody == null) ? totalLength : 0;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Gets the raw "Content-Type" header.
     *
     * @return The Content-Type of the entity, or null if no such header exists
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the lower-case MIME type of the entity.
     *
     * @return The MIME type of the entity, or null if no Content-Type
     * header exists
     */
    public String getMimeType() {
        parseContentType();
        return mimeType;
    }

    /**
     * Gets the charset encoding given in the Content-Type header.  If the
     * charset encoding is not specified, then null value is returned.
     *
     * @return The charset encoding of the entity if specified, null if not
     */
    public String getCharset() {
        parseContentType();
        return charset;
    }

    /**
     * Reads the remaining content of the result stream into a data buffer.
     *
     * @return The DataBuffer containing the contents fetched from the URL
     * @throws java.io.IOException if reading fails or the content is too large
     */
    public DataBuffer getResultStream() throws IOException {
        final long bytes = bytesLoaded;
        final DataBuffer db = new DataBuffer();
        if (bytes < 0) {
            db.readFrom(stream);
        } else {
            final long rem = bytes - resumeOffset;
            if (rem > Integer.MAX_VALUE) {
                throw new IOException();
            }
            db.readFully(stream, (int) rem);
        }
        return db;
    }

    /**
     * Throws an HttpStatusException whose error code depends on the given
     * HTTP response code.
     *
     * @param responseCode The HTTP response code
     * @param redir The URL of the request
     */
    @Override
    protected void handleError(final int responseCode, final String redir) {
        switch (responseCode) {
            case 503:
            case 502:
            case 408:
                throw new HttpStatusException(19999, responseCode, redir);
            case 404:
                throw new HttpStatusException(30000, responseCode, redir);
            default:
                throw new HttpStatusException(19990, responseCode, redir);
        }
    }

    /**
     * Passes the HTTP response code and headers on to the listener if it
     * implements {@link HeaderDownloadCallback}.
     *
     * @param responseCode The HTTP response code
     * @param conn The StoreAccess that can be used to access the headers
     */
    @Override
    protected void handleStatus(final int responseCode, final StoreAccess conn) {
        if (listener instanceof HeaderDownloadCallback) {
            final HeaderDownloadCallback wrap = (HeaderDownloadCallback) listener;
            wrap.onHeaders(responseCode, conn);
        }
    }

    /**
     * Sends the entity to the consumer via an input stream, which has
     * come from the cache.  Also sets the "servedFromCache" instance variable to true.
     *
     */
    public void deliverCached(final InputStream in, final long length) {
        servedFromCache = true;
        deliver(in, length);
    }

    /**
     * Set the data to be sent to the server via the HTTP POST method.  If
     * the body is null, or this method is not called, a GET request is made.
     * A body is not allowed for file and resource URLs.
     *
     * @param body The bytes of the body to send over HTTP, or null for
     * a GET request
     * @param contentType The Content-Type of the body, or null for none
     */
    public void setPostBody(final byte[] body, final String contentType) {
        checkNotStarted();
        if (body != null) {
            if (method == FILE || method == RES) {
                throw new IllegalArgumentException();
            }
            postBody = body;
            postContentType = contentType;
        } else {
            postBody = null;
            postContentType = null;
        }
    }

    /**
     * Attempt to load the data from cache.
     *
     * @param useIfExpired True if expired data acceptable,
     * false otherwise.
     * @return True if data loaded from cache, false otherwise
     * @throws java.io.IOException if serious I/O error
     */
    @Override
    public boolean process(final boolean useIfExpired) throws IOException {
        if (!usesCache()) {
            return false;
        }
        HttpResponse conn = cache.openFile(url, useIfExpired);
        /* If a proper cached entry was found */
        if (conn != null && (useIfExpired || !conn.isExpired())) {
            InputStream is = null;
            try {
                is = conn.getInputStream();
            } catch (final Exception e) {
                MiscUtil.noop();
                return false;
            }
            lastModified = conn.getLastModified();
            totalLength = conn.getFullLength();
            contentType = conn.getContentTypeHeader();
            bytesLoaded = conn.getContentLength();
            deliverCached(is, conn.getContentLength());
            setState(4);
            return true;
        } else {
            return false;
        }
    }

    public void setResumeOffset(final long offset) {
        resumeOffset = offset;
    }

    /**
     * Writes a POST body to the server, if one was set.  This method will
     * set the HTTP method to "POST" and the Content-Type and Content-Length
     * headers before writing the body.
     *
     * @param conn The StoreAccess to use when setting the HTTP method
     * @throws java.io.IOException the I/O error that occurred
     */
    @Override
    protected void onRequestHeaders(final StoreAccess conn, final String contentType) throws IOException {
        final byte[] pb = postBody;
        if (pb != null) {
            conn.setRequestMethod("POST");
            final String ct = postContentType;
            if (ct != null) {
                conn.setRequestHeader("Content-Type", ct);
            }
            conn.setRequestHeader("Content-Length", Integer.toString(pb.length));
            final OutputStream os = conn.openOutputStream();
            if (os == null) {
                throw new IOException("os=null");
            }
            try {
                os.write(pb);
            } finally {
                os.close();
            }
        }
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    protected void onStateChanged(final int depth) {
        FileUtils.closeQuietly(stream);
        FileUtils.closeQuietly(connection);
    }

    /**
     * Sets the HTTP Referer for this request.  Applicable only to HTTP requests.
     *
     * @param ref The referer; null or empty values are ignored
     */
    public void setReferer(final String ref) {
        checkNotStarted();
        if (MiscUtil.isNotEmpty(ref)) {
            requestHeaders.setHeader("Referer", ref);
        }
    }

    /**
     * Sets whether or not to buffer the whole response in memory if
     * the length of the data is unknown and the method is HTTP. By
     * default, this flag is true.
     *
     * @param bufnow true if the data should be buffered if its
     * length is unknown, false if not
     */
    public void setBufferIfUnknown(final boolean bufnow) {
        checkNotStarted();
        bufferIfUnknown = bufnow;
    }

    public boolean isBufferIfUnknown() {
        return bufferIfUnknown;
    }

    /**
     * Gets the URL which data is being downloaded from.
     *
     * @return The URL of the remote resource
     */
    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Sets whether or not the returned data can be cached.  Only HTTP
     * requests can be cached.
     *
     * @param enable true if it should be stored in the cache, false if not
     */
    public void setCacheable(final boolean enable) {
        checkNotStarted();
        if (method == HTTP) {
            cacheable = enable;
        } else {
            cacheable = false;
        }
    }

    /**
     * Sets the priority of this request.  The priority value may be
     * among 0 to 4.
     *
     */
    public void setPriority(final int priority) {
        checkNotStarted();
        switch (priority) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.priority = (byte) priority;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getAcceptType() {
        return priority;
    }

    @Override
    public boolean isReady() {
        return cacheable;
    }

    @Override
    public void cancel() {
        notifyError(new ErrorCodeException(19998));
        setState(5);
    }

    @Override
    protected byte[] getBody() {
        return postBody;
    }

    /**
     * Loads the resource according to its URL type and notifies the
     * listener.  This method should not be invoked directly.
     *
     */
    @Override
    public void run() {
        try {
            synchronized (this) {
                if (!setState(2)) {
                    throw new InterruptedIOException();
                }
            }
            this.bytesToSkip = resumeOffset;
            switch (method) {
                case 0:
                    loadOverHttp();
                    break;
                case 2:
                    loadFromStorage();
                    break;
                case 3:
                    loadFromResources();
                    break;
            }
            if (!isActive() && !isCancelled()) {
                if (!isDiscardable() && getMethod() == HTTP) {
                    super.listener.startAll();
                }
            } else {
                setState(4);
            }
        } catch (final Throwable e) {
            Exception e2;
            if (e instanceof UnsupportedProtocolException) {
                e2 = new ErrorCodeException(19999);
            } else if (e instanceof ErrorCodeException) {
                e2 = (Exception) e;
            } else {
                final String msg = e.getMessage();
                e2 = new HttpStatusException(2, -1, url,
                        msg != null ? msg : e.toString());
            }
            setState(5);
            if (!isCancelled()) {
                notifyError(e2);
            } else {
                notifyCanceled();
            }
        }
        thread = null;
    }

    @Override
    protected void onRedirect() {
        postBody = null;
        postContentType = null;
    }

    public synchronized void deactivate() {
        active = false;
    }

    public synchronized boolean isActive() {
        return active;
    }
}
