/*
 * Streams media over HTTP through a DownloadRequest made in the constructor. openSource registers
 * that request as a dependency of a shared RequestJob. The download then calls onHeaders, which
 * keeps the reserved headers, and onDataReady. onDataReady either fails with an
 * InvalidUrlException for playlist types, hands WBXML to the listener, or keeps the body and calls
 * markReady. readData reads the body and, on an IO error, reopens at the current position as
 * retryDelays allow. Backward or far forward seeks also reopen, and onFinish aborts the active
 * request.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Hashtable;

public final class HttpMediaStream extends AbstractMediaSource implements HeaderDownloadCallback {
    private DownloadRequest download;
    private String expectedSource;
    /**
     * Milliseconds to sleep before each reconnect, one entry per attempt; null means a single
     * immediate retry.
     */
    private int[] retryDelays;
    private boolean preferHls;
    /**
     * When false, the origin seen at open is kept in expectedSource, and data arriving after the
     * origin has changed is rejected.
     */
    private boolean verifyOrigin;
    private InputStream body;
    private String resolvedType;
    private Hashtable headers;
    private final boolean isVideo;
    /**
     * Only response headers with these names, compared case-insensitively, are stored in headers.
     */
    private static final String[] RESERVED_HEADERS = new String[]{"hdmi-out", "x-turboplay", "x-preroll"};

    public HttpMediaStream(String url, boolean isVideo) {
        this.retryDelays = null;
        this.preferHls = false;
        this.verifyOrigin = true;
        this.body = null;
        this.resolvedType = null;
        this.headers = new Hashtable();
        this.isVideo = isVideo;
        openConnection(url);
    }

    /**
     * Reads as ISO-8859-1 and takes the first line that is neither blank nor starting with #. The
     * stream then fails with that line inside an InvalidUrlException, or with a plain IOException
     * if no such line exists or reading fails.
     */
    private void readPlaylist(InputStream in_stream) {
        String target = null;
        try {
            String line;
            InputStreamReader reader = new InputStreamReader(new BufferedInput(in_stream), "ISO-8859-1");
            do {
                line = MiscUtil.readLine(reader);
                if (line == null) {
                    break;
                }
                line = line.trim();
            } while (line.length() <= 0 || line.charAt(0) == '#');
            target = line;
        } catch (IOException e) {
            MiscUtil.noop();
        }
        fail(target != null ? new InvalidUrlException(target) : new IOException());
    }

    /**
     * Walks header indexes until a null name; a null at index 0 does not end the walk. Names are
     * lowercased, a repeated name keeps its last value, and an IOException ends the walk quietly.
     */
    private void collectHeaders(StoreAccess conn) {
        int idx = 0;
        while (true) {
            try {
                String name = conn.getHeaderName(idx);
                if (name == null) {
                    if (idx != 0) {
                        return;
                    }
                } else {
                    String name2 = name.toLowerCase();
                    if (isReservedHeader(name2)) {
                        String value = conn.getHeaderValue(idx);
                        this.headers.put(name2, value);
                    }
                }
                idx++;
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Returns true to give up. With null delays, attempt 0 retries at once and attempt 1 gives up;
     * with k delays, attempt n sleeps retryDelays[n] and gives up once n reaches k.
     */
    private boolean waitBeforeRetry(int n) throws InterruptedIOException {
        if (this.retryDelays == null) {
            return n > 0;
        } else if (n >= this.retryDelays.length) {
            return true;
        } else {
            long ms = this.retryDelays[n];
            try {
                Thread.sleep(ms);
                return false;
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    public static boolean isSupportedUrl(String url) {
        return DownloadRequest.isSupportedUrl(url);
    }

    private void openConnection(String url) {
        DownloadRequest req = new DownloadRequest(url, this, false, 4);
        req.setBufferIfUnknown(false);
        req.setPriority(4);
        this.download = req;
    }

    private void rewriteScheme(String url) {
        String rewritten = null;
        if (url.startsWith("http:")) {
            rewritten = new StringBuffer().append("hxhttp:").append(url.substring("http:".length())).toString();
        } else if (url.startsWith("https:")) {
            rewritten = new StringBuffer().append("hxhttps:").append(url.substring("https:".length())).toString();
        }
        fail(rewritten != null ? new InvalidUrlException(rewritten) : new IOException());
    }

    private static boolean isReservedHeader(String name) {
        for (int i = 0; i < RESERVED_HEADERS.length; i++) {
            if (RESERVED_HEADERS[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int readData(byte[] buffer, int offset, int length) throws IOException {
        int attempt = 0;
        retry:
        while (true) {
            try {
                return this.body.read(buffer, offset, length);
            } catch (IOException e) {
                // Reopen the connection at the current position and read again once that succeeds
                while (getState() != 3 && !waitBeforeRetry(attempt) && getState() != 3) {
                    attempt++;
                    int reopenFailed = 1;
                    try {
                        // reopenAt blocks in seekTo until the new connection is ready or fails.
                        reopenAt(this.position);
                        reopenFailed = 0;
                    } catch (IOException e2) {
                    }
                    if (reopenFailed == 0) {
                        continue retry;
                    }
                }
                throw e;
            }
        }
    }

    @Override
    public void onHeaders(int status, StoreAccess conn) {
        switch (status) {
            case 200:
            case 206:
            case 301:
            case 302:
            case 303:
            case 304:
            case 307:
                if (conn != null) {
                    collectHeaders(conn);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDataReady(DownloadRequest req, InputStream body) {
        long contentLength = req.getBytesLoaded();
        String url = getSourceUrl();
        if (!this.verifyOrigin && this.expectedSource != null) {
            String origin = ((AppStoreManager) MemoryCache.getCached(10)).getOrigin();
            if (!this.expectedSource.equals(origin)) {
                fail(new IOException());
                return;
            }
        }
        String mimeType = req.getContentType();
        String fileMimeType = req.getMimeType();
        if ("audio/x-pn-realaudio".equals(fileMimeType)) {
            readPlaylist(body);
        } else if (!this.preferHls && ("audio/mpegurl".equals(fileMimeType) || "audio/x-mpegurl".equals(fileMimeType) || "application/vnd.apple.mpegurl".equals(fileMimeType))) {
            rewriteScheme(url);
        } else if ("application/vnd.wap.wbxml".equals(fileMimeType)) {
            StreamHandler handler = getListener();
            if (handler == null || !handler.handle(body, this)) {
                fail(new HttpStatusException(100002));
                return;
            }
            // Even when the listener handles the body, the stream fails with RmmlError, which
            // awaitReady then throws.
            fail(new RmmlError(12, url, "RMML received", mimeType));
        } else if (contentLength < 0) {
            fail(new IOException());
        } else {
            // With no header type, or request method 2, the type is derived from the URL with
            // video or audio as the fallback.
            String type = (mimeType == null || req.getMethod() == 2) ? Url.getMimeType(url, this.isVideo ? "video" : "audio") : mimeType;
            this.resolvedType = type;
            this.body = body;
            markReady();
            // Deactivates the request only if markReady really moved the stream to ready, not if
            // it was closed meanwhile.
            if (getState() == 2) {
                req.deactivate();
            }
        }
    }

    @Override
    public void onError(DownloadRequest req, Exception e) {
        fail(e);
    }

    @Override
    public void onBuffering(boolean b) {
        this.download.setBufferIfUnknown(b);
    }

    public void setRetryDelays(int[] delaysMillis) {
        this.retryDelays = delaysMillis;
    }

    @Override
    public int available() throws IOException {
        InputStream stream = this.body;
        return stream == null ? 0 : stream.available();
    }

    public void setPreferHls(boolean prefer) {
        this.preferHls = prefer;
    }

    /**
     * The origin is captured only the first time, so later reopens still compare against the
     * origin from the first open.
     */
    @Override
    protected void openSource() {
        if (!this.verifyOrigin && this.expectedSource == null) {
            this.expectedSource = ((AppStoreManager) MemoryCache.getCached(10)).getOrigin();
        }
        ((RequestJob) MemoryCache.getCached(1)).setDependency(this.download);
    }

    /**
     * Forward jumps with a method other than 0, or with method 0 under 131072 bytes, are left to
     * skip2 to read through. Backward jumps always reopen. With method 0 at position 1000, target
     * 50000 is read through and target 300000 reopens.
     */
    @Override
    protected void onSeek(long target) throws IOException {
        long distance = target - getPosition();
        if (distance > 0 && (this.download.getMethod() != 0 || distance < 131072)) {
            return;
        }
        reopenAt(target);
    }

    public void setVerifyOrigin(boolean verify) {
        this.verifyOrigin = verify;
    }

    @Override
    public String getSourceUrl() {
        return this.download.getUrl();
    }

    /**
     * Keeps the URL and buffering flag, then finishes the current request, whose onFinish aborts
     * it. It creates a new request resuming at offset, and seekTo blocks until that request is
     * ready before setting position.
     */
    protected void reopenAt(long offset) throws IOException {
        boolean buffering = this.download.isBufferIfUnknown();
        String url = this.download.getUrl();
        finish();
        openConnection(url);
        this.download.setBufferIfUnknown(buffering);
        this.download.setResumeOffset(offset);
        seekTo(offset);
    }

    @Override
    public String getRedirectUrl() {
        return this.download.getLastUrl();
    }

    @Override
    public long getLength() {
        // Loaded byte count serves as the total length; onDataReady fails when it is negative.
        return this.download.getBytesLoaded();
    }

    @Override
    public String getContentType() {
        // Throws IllegalStateException until the stream is ready.
        ensureReady();
        return this.resolvedType;
    }

    @Override
    protected void onFinish() {
        // Dropping body makes available return 0 after finish.
        this.download.abort();
        this.body = null;
    }

    /**
     * Returns the live table that collectHeaders fills, not a copy.
     */
    public Hashtable getHeaders() {
        return this.headers;
    }
}
