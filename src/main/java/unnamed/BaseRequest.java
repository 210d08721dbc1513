/*
 * Runs one HTTP request on its own thread and tracks its lifecycle in a small integer state kept
 * under the object's lock. fetch drives the network loop: it tries the cache, opens a connection,
 * and applies cookie, QoS, accept, stored and signing headers. It then reads the status and either
 * returns a response, follows a redirect, retries a configured status, renegotiates authorization
 * after a 401, or fails. Subclasses supply the URL, body, accept type and the status, error and
 * state hooks. A RequestQueue must be attached through attachListener before fetching; finish
 * hands the request back to it, and abort reports to it.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class BaseRequest implements Runnable {

    /**
     * Slot index used while waiting for the response status; its timeout is timeouts[0], 29000 ms
     * unless setTimeout changed it.
     */
    private static final int SOCKET_LOCAL_ACCEPT = 0;

    /**
     * Headers copied from an expired cache entry and re-sent with every later attempt; cleared
     * when the cache rejects a fresh 200 or 304 response.
     */
    private Hashtable extraHeaders;
    protected boolean servedFromCache;
    /**
     * URL of the most recent network attempt, after the pending message was appended and any https
     * rewrite was made.
     */
    private String lastUrl;

    protected RequestHeaders requestHeaders = new RequestHeaders();

    private boolean discardable;
    /**
     * Lifecycle state: 0 before a listener is attached; 7 and 8 count as cancelled; 4, 5, 6 and 8
     * count as done. It changes only through setState, under the lock.
     */
    protected int state = 0;
    protected final String name;
    private final int id;
    /**
     * Deadline in milliseconds for the running slot. It is Long.MAX_VALUE when no slot runs, and
     * Long.MIN_VALUE after abort, so isExpiredAt then reports expiry for any timestamp.
     */
    private long expiresAt = Long.MAX_VALUE;
    /**
     * Per-slot timeouts in milliseconds, indexed by slot; Long.MAX_VALUE means unlimited.
     */
    private long[] timeouts;
    /**
     * Worker thread created by start; stays null when start ran the request on the calling thread.
     */
    protected Thread thread;
    private String message;
    protected RequestQueue listener;
    protected FileStore cache;
    /**
     * Connection or response registered through attach; parseContentRangeTotal reads it back.
     */
    protected Connection connection;
    /** Why the request queue gave the request up (a timeout), for onCompleted. */
    protected Exception error;

    private Url currentUrl = null;
    /**
     * Slot currently being timed, or -1 when none.
     */
    private volatile int activeSlot;

    protected BaseRequest(int id, String name) {
        timeouts = new long[2];
        discardable = false;
        this.id = id;
        this.name = name;
        // Defaults: 29000 ms for slot 0 and 600000 ms for slot 1.
        timeouts[0] = 29000L;
        timeouts[1] = 600000L;
        activeSlot = -1;
    }

    /**
     * Returns the remaining retry count for a status, using settings keyed by request id. A status
     * qualifies when its decimal text occurs in the configured codes string. On the first failure
     * (current == -1) the configured count is returned, or 0 if unset; each later call subtracts
     * one. With a count of 2 and 503 listed, successive calls give 2, 1, 0, so fetch tries three
     * times in all. Unlisted statuses, or a current value of 0, give 0.
     */
    static int retriesFor(int statusCode, int current, int reqId) {
        AppConfig settings = AppConfig.getInstance();
        String codes = settings.getString("connection.retry.statuscodes." + reqId);
        boolean isMatch = codes != null && codes.indexOf(String.valueOf(statusCode)) != -1;
        if (isMatch) {
            if (current == -1) {
                return settings.getInt("connection.retry.count." + reqId, 0);
            }
            if (current > 0) {
                return current - 1;
            }
        }
        return 0;
    }

    /**
     * Copies every header of the given table into extraHeaders, creating it on first use. Existing
     * names are overwritten, and a null table changes nothing.
     */
    private void storeHeaders(Hashtable headers) {
        if (headers != null) {
            if (extraHeaders == null) {
                extraHeaders = new Hashtable(headers.size());
            }
            Enumeration e = headers.keys();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String value = (String) headers.get(name);
                extraHeaders.put(name, value);
            }
        }
    }

    private void applyExtraHeaders(StoreAccess connection) throws IOException {
        if (extraHeaders != null) {
            RequestHeaders.addHeaders(connection, extraHeaders);
        }
    }

    /**
     * Adds an X-Mmc-SQos header of the form name/priority when the cached manager has a name or a
     * non-zero priority. A non-positive priority is left out, so name "gold" with priority 3 gives
     * "gold/3" and with 0 gives "gold/". A failure to set the header is ignored.
     */
    private void applyQos(StoreAccess connection) {
        AppStoreManager audioManager = (AppStoreManager) MemoryCache.getCached(10);
        if (audioManager != null) {
            int priority = audioManager.getPriority();
            String qosName = audioManager.getPriorityName();
            if (MiscUtil.isNotEmpty(qosName) || priority != 0) {
                StringBuffer buf = new StringBuffer();
                buf.append(qosName == null ? "" : qosName);
                buf.append('/');
                if (priority > 0) {
                    buf.append(priority);
                }
                try {
                    connection.setRequestHeader("X-Mmc-SQos", buf.toString());
                } catch (IOException e) {
                    MiscUtil.noop();
                }
            }
        }
    }

    /**
     * Reads the trusted-domain setting as '|'-separated host prefixes and reports whether the
     * URL's host starts with any of them. For example, "api.|cdn." matches host "api.example.org".
     * Without the setting it returns false.
     */
    static boolean isTrustedDomain(String url) {
        AppConfig settings = AppConfig.getInstance();
        String whitelist = settings.getString("server.domain.trusted");
        String host = new Url(url).getHost();
        boolean trusted = false;
        if (whitelist != null) {
            ObjectList parts = MiscUtil.split(whitelist, '|');
            for (int i = 0; i < parts.size(); ++i) {
                trusted = host.startsWith((String) parts.get(i)) ? true : trusted;
            }
        }
        return trusted;
    }

    /**
     * Picks the Accept and Accept-Encoding values by getAcceptType. Types 1 to 4 each map to one
     * pair; any other value leaves both headers unset. A failure to set them is ignored.
     */
    private void setAcceptHeaders(StoreAccess connection) {
        String accept;
        String encoding;
        switch (getAcceptType()) {
            case 1:
                accept = "image/png, image/jpg, image/*;q=0.5";
                encoding = "identity";
                break;
            case 2:
                accept = "application/vnd.wap.wbxml";
                encoding = "gzip";
                break;
            case 3:
                accept = "application/json";
                encoding = "gzip";
                break;
            case 4:
                accept = "audio/*, video/*, application/vnd.wap.wbxml;q=0.1";
                encoding = "identity";
                break;
            default:
                return;
        }
        try {
            connection.setRequestHeader("Accept", accept);
            connection.setRequestHeader("Accept-Encoding", encoding);
        } catch (IOException ignored) {
        }
    }

    /**
     * Parses each non-empty Set-Cookie value against the request URL and hands each parsed list to
     * the listener; values that fail to parse are dropped. Needs an attached listener whenever a
     * cookie is present.
     */
    private void storeCookies(StoreAccess connection, String url) throws IOException {
        ObjectList cookies = getHeaderValues(connection, "Set-Cookie");
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); ++i) {
                String cookieValue = (String) cookies.get(i);
                if (MiscUtil.isNotEmpty(cookieValue)) {
                    ObjectList parsed = null;
                    try {
                        parsed = Cookie.parseHeader(cookieValue.trim(), new Url(url));
                    } catch (Exception e) {
                        MiscUtil.noop();
                    }
                    if (parsed != null) {
                        listener.addJob(parsed);
                    }
                }
            }
        }
    }

    /**
     * Registers the connection with attach, which throws if the request was cancelled. It then
     * times the blocking getResponseCode call under slot 0, so expiresAt covers the wait. endSlot
     * runs even when the read fails, which resets the deadline.
     */
    private int executeStatus(StoreAccess connection) throws IOException {
        attach(connection);
        beginSlot(SOCKET_LOCAL_ACCEPT);
        try {
            return connection.getResponseCode();
        } finally {
            endSlot(SOCKET_LOCAL_ACCEPT);
        }
    }

    /**
     * Sends the cookie string the listener resolves for the URL; needs an attached listener.
     */
    private void addCookies(StoreAccess connection, String url) throws IOException {
        String cookies = listener.resolveUrl(url);
        if (cookies != null) {
            connection.setRequestHeader("Cookie", cookies);
        }
    }

    /**
     * Signs the request only while a running listener is attached and the request is not
     * discardable. The signature covers the current Authorization header and the body; a null
     * signature adds nothing.
     */
    private void addAuthSignature(StoreAccess connection, String url) throws IOException {
        RequestQueue l = listener;
        if (l == null || !l.isRunning() || isDiscardable()) {
            return;
        }
        String ifMatch = requestHeaders.getHeader("Authorization");
        String sig = MmcaAuthenticator.signRequest(connection, url, ifMatch, getBody());
        if (sig != null) {
            connection.setRequestHeader("X-MMCA-Sig", sig);
        }
    }

    public final String getName() {
        return name;
    }

    /**
     * Collects, in index order, every value whose header name equals the given one, ignoring case.
     * A null name at index 0 is skipped, while a null name at any later index ends the scan.
     * Returns null, not an empty list, when nothing matches.
     */
    protected final ObjectList getHeaderValues(StoreAccess connection, String headerName) throws IOException {
        headerName = headerName.toLowerCase();
        ObjectList values = null;
        int i = 0;
        while (true) {
            String name = connection.getHeaderName(i);
            if (name == null) {
                if (i != 0) {
                    break;
                }
            } else if (name.toLowerCase().equals(headerName)) {
                String value = connection.getHeaderValue(i);
                if (values == null) {
                    values = new ObjectList();
                }
                values.add(value);
            }
            ++i;
        }
        return values;
    }

    /**
     * Loops until a response is available. Each pass closes the previous attempt's connection,
     * checks the cache, then opens and prepares a new connection and reads its status. At most
     * five redirects are followed and at most two 401 renegotiations are made. On success the
     * connection passes to the returned response, which is attached to this request.
     */
    protected final HttpResponse fetch(String initialUrl) throws IOException {
        AppConfig.getInstance().getString("server.proxy.url");
        // The pending message is appended to every URL actually requested, while cache lookups,
        // cookies and redirects use the URL without it.
        String message = RequestHeaders.consumePendingMessage();
        HttpResponse response = null;
        StoreAccess connection = null;
        Connection conn = null;
        String authHeader = null;
        int authAttempts = 0;
        // -1 means no retry count has been read yet for the current URL; see retriesFor.
        int retries = -1;
        int redirectCount = 0;
        String url = initialUrl;
        try {
            ProxyManager.getInstance().startProxy(false);
            while (response == null) {
                // conn tracks the connection the catch block must close; it is set to null
                // whenever that connection is closed or handed to a response.
                conn = connection;
                String requestUrl = url + message;
                // Once authorization was negotiated, trusted domains are requested over https.
                if (authHeader != null && MmcaAuthenticator.isEnabled() && isTrustedDomain(requestUrl)) {
                    requestUrl = Url.replaceScheme(requestUrl, "https:");
                }
                if (connection != null) {
                    FileUtils.closeQuietly(connection);
                    connection = null;
                    conn = null;
                }
                // Only bodyless requests with a cache consult it. A fresh entry ends the loop
                // without network access; an expired one adds its headers to extraHeaders for the
                // network attempt.
                if (usesCache()) {
                    HttpResponse cached = cache.openFile(url, false);
                    if (cached != null) {
                        if (!cached.isExpired()) {
                            response = cached;
                            servedFromCache = true;
                            break;
                        }
                        storeHeaders(cached.getHeaders());
                    }
                }
                // Checked before each connection is opened, so an abort between attempts stops the
                // loop.
                if (isCancelled()) {
                    throw new InterruptedIOException();
                }
                connection = (StoreAccess) ConnectionManager.open(requestUrl, 3, true);
                conn = connection;
                // Every header has to be set here, before executeStatus connects, because
                // UrlHttpConnection refuses request headers once connected.
                addCookies(connection, url);
                applyQos(connection);
                setAcceptHeaders(connection);
                requestHeaders.applyHeaders(connection);
                applyExtraHeaders(connection);
                // X-Scheme follows the scheme of url, not of requestUrl, so an https rewrite alone
                // does not add it.
                if (url.startsWith("https:")) {
                    connection.setRequestHeader("X-Scheme", "https");
                }
                addAuthSignature(connection, url);
                onRequestHeaders(connection, url);
                lastUrl = requestUrl;
                int status = executeStatus(connection);
                // Cookies are stored for every status, including redirects and errors, before the
                // subclass sees the status.
                storeCookies(connection, url);
                handleStatus(status, connection);
                // A 401 is renegotiated at most twice and never for discardable requests.
                // authHeader keeps the last value built, so a later 401 without WWW-Authenticate
                // still retries with it. The new Authorization header and the https rewrite above
                // apply on the next pass.
                if (status == 401 && authAttempts < 2 && !isDiscardable()) {
                    ++authAttempts;
                    String wwwAuth = connection.getHeaderField("WWW-Authenticate");
                    if (MiscUtil.isNotEmpty(wwwAuth)) {
                        authHeader = MmcaAuthenticator.buildCertificateHeader(wwwAuth);
                    }
                    if (authHeader != null) {
                        requestHeaders.setHeader("Authorization", authHeader);
                        listener.cancelAll();
                        conn = null;
                        continue;
                    }
                }
                switch (status) {
                    case 200:
                    case 304:
                        // The response takes the connection. With a cache, handleResponse may
                        // substitute another response or return null; null restarts the loop
                        // without the stale headers.
                        response = new HttpResponseImpl(url, connection);
                        conn = null;
                        if (usesCache()) {
                            HttpResponse revalidated = cache.handleResponse(response, name, getAcceptType());
                            if (revalidated == null) {
                                AppLog.log(1, "have to retry");
                                response = null;
                                extraHeaders = null;
                            } else {
                                response = revalidated;
                            }
                        }
                        // The response now owns the connection.
                        connection = null;
                        break;
                    case 206:
                        response = new HttpResponseImpl(url, connection);
                        conn = response;
                        connection = null;
                        break;
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        // redirectCount counts the redirects already followed, so the sixth
                        // redirect response throws.
                        if (redirectCount == 5) {
                            throw new HttpStatusException(70001, status, "too many redirects");
                        }
                        String location = connection.getHeaderField("Location");
                        if (!MiscUtil.isNotEmpty(location)) {
                            throw new HttpStatusException(70001, "Invalid redirect without location header");
                        }
                        if (location.indexOf(':') < 0) {
                            location = connection.getProtocol() + "://" + connection.getHost()
                                    + (location.charAt(0) == '/' ? "" : "/") + location;
                        } else if (!location.startsWith("http:") && !location.startsWith("https:")) {
                            throw new InvalidUrlException(location);
                        }
                        // A 302 or 303 redirect of a request with a body calls onRedirect.
                        if (getBody() != null && (status == 303 || status == 302)) {
                            onRedirect();
                        }
                        ++redirectCount;
                        url = location;
                        // A new URL starts with a fresh retry budget.
                        retries = -1;
                        conn = null;
                        break;
                    case 408:
                    case 416:
                    case 502:
                    case 503:
                    case 504:
                        // Retries reuse the same URL on the next pass, without any delay.
                        retries = retriesFor(status, retries, getId());
                        if (retries <= 0) {
                            throw new HttpStatusException(100001, status, url);
                        }
                        break;
                    default:
                        // Other statuses are retried only when configured; otherwise the
                        // subclass's handleError runs before the failure is thrown.
                        retries = retriesFor(status, retries, getId());
                        if (retries <= 0) {
                            handleError(status, url);
                            throw new HttpStatusException(70001, status, url);
                        }
                        break;
                }
            }
        } catch (Throwable t) {
            // Closes only the connection not yet owned by a response. A response that was already
            // built is still attached before the exception propagates.
            FileUtils.closeQuietly(conn);
            if (response != null) {
                attach(response);
            }
            throw t;
        }
        // connection is null here whenever the loop ended normally, since both the cache path and
        // every returning case clear it.
        FileUtils.closeQuietly(connection);
        if (response != null) {
            // attach closes the response and throws InterruptedIOException if the request was
            // cancelled or lost its listener in the meantime.
            attach(response);
        }
        return response;
    }

    /**
     * Slots are 0 and 1, since the array has two entries; a negative timeout means unlimited.
     * Allowed only in state 0.
     */
    public final void setTimeout(int slot, long timeout) {
        checkNotStarted();
        timeouts[slot] = timeout;
        if (timeout < 0L) {
            timeouts[slot] = Long.MAX_VALUE;
        }
    }

    protected abstract void handleError(int code, String url);

    protected abstract void handleStatus(int statusCode, StoreAccess connection);

    public final void setRoamingDetection(int reqKind, boolean enabled) {
        requestHeaders.setRoamingDetection(reqKind, enabled);
    }

    public final void setHeader(String name, String value) {
        checkNotStarted();
        requestHeaders.setHeader(name, value);
    }

    /**
     * Checks and stores under the lock, so abort's state change cannot fall between the check and
     * the store. A cancelled or listener-less request closes the connection and throws instead.
     */
    protected final synchronized void attach(Connection connection) throws InterruptedIOException {
        if (isCancelled() || listener == null) {
            FileUtils.closeQuietly(connection);
            throw new InterruptedIOException();
        }
        this.connection = connection;
    }

    /**
     * State 8 is final, and state 7 may only move to 8; refused moves return false. Setting the
     * current state again returns true without calling onStarted, which runs on every real change
     * while the lock is still held.
     */
    protected final synchronized boolean setState(int newState) {
        if (state == 8) {
            return false;
        }
        if (state == 7 && newState != 8) {
            return false;
        }
        if (newState == state) {
            return true;
        }
        state = newState;
        onStarted();
        return true;
    }

    public final synchronized boolean isExpiredAt(long timestamp) {
        return expiresAt < timestamp;
    }

    /**
     * Returns false for a cancelled request. Otherwise it requires state 0, moves to state 1 and
     * stores the listener; onStarted fires from setState before the listener field is set.
     */
    public final synchronized boolean attachListener(RequestQueue taskListener) {
        if (isCancelled()) {
            return false;
        }
        checkNotStarted();
        setState(1);
        listener = taskListener;
        return true;
    }

    public abstract boolean process(boolean disconnectPending) throws IOException;

    public final int getId() {
        return id;
    }

    /**
     * Clears the listener under the lock, so only the first finish after attachListener reaches
     * the queue; later calls return at once. A cancelled request is finished as state 8. The hook
     * and the queue call run outside the lock, and the removed flag is true only for state 4.
     */
    public final void finish(int newState) {
        RequestQueue l;
        synchronized (this) {
            l = listener;
            if (l == null) {
                return;
            }
            listener = null;
            if (isCancelled()) {
                newState = 8;
            }
            setState(newState);
        }
        onStateChanged(newState);
        boolean removed = newState == 4;
        l.enqueue(this, removed);
    }

    protected void onRequestHeaders(StoreAccess connection, String url) throws IOException {
    }

    public final void setDiscardable(boolean discardable) {
        checkNotStarted();
        this.discardable = discardable;
    }

    public abstract int getMethod();

    protected abstract void onStateChanged(int newState);

    public abstract String getUrl();

    /**
     * Starts timing a slot: the deadline becomes now plus that slot's timeout, so slot 0 at its
     * default gives now + 29000 ms. An unlimited timeout leaves expiresAt unchanged.
     */
    protected final synchronized void beginSlot(int slot) {
        activeSlot = slot;
        long timeout = timeouts[slot];
        if (timeout < Long.MAX_VALUE) {
            expiresAt = timeout + System.currentTimeMillis();
        }
    }

    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * Clears the active slot and the deadline, whatever slot is passed.
     */
    protected final synchronized void endSlot(int slot) {
        activeSlot = -1;
        expiresAt = Long.MAX_VALUE;
    }

    protected final void checkNotStarted() {
        if (getState() != 0) {
            throw new IllegalStateException();
        }
    }

    public abstract int getAcceptType();

    public final String getMessage() {
        return message;
    }

    public abstract boolean isReady();

    /**
     * A cancelled request runs on the calling thread instead of a new one; abort relies on this
     * when no listener is attached.
     */
    public final void start() {
        if (isCancelled()) {
            run();
        } else {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final synchronized boolean isCancelled() {
        return state == 7 || state == 8;
    }

    public final synchronized boolean isDone() {
        switch (state) {
            case 4:
            case 5:
            case 6:
            case 8:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stops the request the way abort does; subclasses may report the stop first.
     */
    public void cancel() {
        abort();
    }

    /**
     * Does nothing once the request is done or cancelled. Otherwise it sets state 7 and an
     * already-passed deadline under the lock. Outside the lock, it interrupts the worker if that
     * thread is inside a timed slot and is not the caller. With a listener, the queue is told
     * through requestFinished; without one, start runs the request on this thread.
     */
    public final void abort() {
        RequestQueue l;
        synchronized (this) {
            if (isDone() || isCancelled()) {
                return;
            }
            setState(7);
            expiresAt = Long.MIN_VALUE;
            l = listener;
        }
        if (hasActiveSlot()) {
            Thread t = thread;
            if (t != null && Thread.currentThread() != t) {
                t.interrupt();
            }
        }
        if (l != null) {
            l.requestFinished(this);
        } else {
            start();
        }
    }

    protected void onStarted() {
    }

    public final synchronized int getState() {
        return state;
    }

    public void onCompleted() {
    }

    protected final synchronized boolean hasActiveSlot() {
        return activeSlot != -1;
    }

    protected abstract byte[] getBody();

    protected void onRedirect() {
    }

    /**
     * Reads the total after the last '/' in the attached response's Content-Range header: "bytes
     * 0-99/1000" gives 1000. A missing header, no '/' or a total of "*" gives -1, and a
     * non-numeric total throws NumberFormatException. Requires attach to have registered an
     * HttpResponse.
     */
    protected final long parseContentRangeTotal() throws IOException {
        String contentRange = ((HttpResponse) connection).getHeader("Content-Range");
        if (contentRange == null) {
            return -1L;
        }
        int lastSlash = contentRange.lastIndexOf(47);
        if (lastSlash == -1) {
            return -1L;
        }
        String total = contentRange.substring(lastSlash + 1).trim();
        return total.equals("*") ? -1L : Long.parseLong(total);
    }

    /**
     * The cache is used only for requests without a body.
     */
    public final boolean usesCache() {
        return cache != null && getBody() == null;
    }

    public final boolean wasServedFromCache() {
        return servedFromCache;
    }

    /**
     * Waits for the worker thread; returns at once if the request never ran on its own thread.
     */
    public final void awaitCompletion() throws InterruptedException {
        Thread t = thread;
        if (t != null) {
            t.join();
        }
    }

    public final boolean isDiscardable() {
        return discardable;
    }
}
