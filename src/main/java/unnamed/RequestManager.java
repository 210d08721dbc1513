package unnamed;

import java.io.InterruptedIOException;

/**
 * The request manager (service slot 1): queues requests and runs a few at a time, keeps the
 * cookies they receive, and tracks whether the app may go online. States: 0 not started, 1
 * waiting for the listener's answer after a failed request, 2 online, 3 offline (going online
 * was denied).
 */
public final class RequestManager implements RequestJob, RequestQueue, Sortable {
    /** Requests that may be connecting at the same time. */
    private static final int MAX_CONNECTING = 3;

    private final ObjectList pending = new ObjectList();
    private final ObjectList connecting = new ObjectList();
    private final ObjectList cookies = new ObjectList();
    private final ObjectList retried = new ObjectList();
    private RequestJobListener listener;
    private int state;
    private boolean answer;
    private volatile String headerValue;

    public synchronized void setListener(RequestJobListener listener) {
        this.listener = listener;
    }

    /**
     * The listener's answer to onMessage: true goes online and retries, false stays offline.
     */
    public void setRetryable(boolean on) {
        synchronized (this) {
            answer = on;
        }
        goOnline(on);
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Sent with every request queued afterwards as the "Rdrn" header (one that the request
     * signature covers).
     */
    public synchronized void setHeaderValue(String value) {
        headerValue = value;
    }

    /**
     * The answer of the roaming check: true goes online, false stays offline.
     */
    public void setFollowRedirects(boolean follow) {
        goOnline(follow);
    }

    /**
     * Starts running requests.
     */
    public void execute() {
        goOnline(true);
    }

    /**
     * Queues the request; it runs once the manager is online.
     */
    public void setDependency(BaseRequest request) {
        enqueue(request);
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Cancels every request and waits for execute or an answer before running new ones.
     */
    public void reset() {
        synchronized (this) {
            state = 0;
        }
        cancelAll();
    }

    /**
     * The release hook: MemoryCache calls it when it drops this manager (the app ends, or a storage
     * root in use went away). Drops the expired cookies, gives up the connecting requests whose
     * timeout has passed (each gets a timeout error, onCompleted, then abort), then cancels every
     * other request, so none runs on for a manager nobody holds.
     */
    public void onSortChanged(boolean value) {
        ObjectList expired = new ObjectList();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (int i = cookies.size() - 1; i >= 0; i--) {
                if (((Cookie) cookies.get(i)).isExpired()) {
                    cookies.removeAt(i);
                }
            }
            for (int i = 0; i < connecting.size(); i++) {
                BaseRequest request = (BaseRequest) connecting.get(i);
                if (request.isExpiredAt(now)) {
                    expired.add(request);
                }
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            BaseRequest request = (BaseRequest) expired.get(i);
            request.error = new InterruptedIOException("timeout");
            request.onCompleted();
            request.abort();
        }
        cancelAll();
    }

    private void goOnline(boolean online) {
        RequestJobListener l;
        synchronized (this) {
            int old = state;
            state = online ? 2 : 3;
            l = old != 2 && online ? listener : null;
        }
        if (online) {
            if (l != null) {
                l.onComplete(this);
            }
            startAll();
        } else {
            abortPending();
        }
    }

    private void abortPending() {
        ObjectList dropped;
        synchronized (this) {
            dropped = new ObjectList(pending);
            pending.clear();
        }
        for (int i = 0; i < dropped.size(); i++) {
            ((BaseRequest) dropped.get(i)).abort();
        }
    }

    /**
     * Returns the Cookie header value for the url, or null when no stored cookie matches.
     */
    public synchronized String resolveUrl(String url) {
        ObjectList found = getRequestByUrl(url);
        StringBuffer buffer = null;
        for (int i = 0; i < found.size(); i++) {
            if (buffer == null) {
                buffer = new StringBuffer();
            } else {
                buffer.append("; ");
            }
            buffer.append(found.get(i).toString());
        }
        return buffer != null ? buffer.toString() : null;
    }

    /**
     * Starts queued requests, oldest first, while fewer than MAX_CONNECTING are connecting.
     */
    public void startAll() {
        while (true) {
            BaseRequest request;
            synchronized (this) {
                if (state != 2 || pending.size() == 0 || connecting.size() >= MAX_CONNECTING) {
                    return;
                }
                request = (BaseRequest) pending.get(0);
                pending.removeAt(0);
                connecting.add(request);
            }
            request.start();
        }
    }

    /**
     * Stores the cookies, replacing one of the same name, domain and path.
     */
    public synchronized void addJob(ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            Cookie cookie = (Cookie) list.get(i);
            for (int j = cookies.size() - 1; j >= 0; j--) {
                Cookie old = (Cookie) cookies.get(j);
                if (old.getName().equals(cookie.getName()) && old.getDomain().equals(cookie.getDomain())
                        && old.getPath().equals(cookie.getPath())) {
                    cookies.removeAt(j);
                }
            }
            cookies.add(cookie);
        }
    }

    public void enqueue(BaseRequest req) {
        String value = headerValue;
        if (value != null && !req.isCancelled()) {
            req.setHeader("Rdrn", value);
        }
        if (!req.attachListener(this)) {
            return;
        }
        synchronized (this) {
            pending.add(req);
        }
        startAll();
    }

    /**
     * Called by BaseRequest.finish when the request has ended.
     */
    public void enqueue(BaseRequest req, boolean dependent) {
        synchronized (this) {
            pending.removeIdentity(req);
            connecting.removeIdentity(req);
            retried.removeIdentity(req);
        }
        startAll();
    }

    /**
     * The stored cookies that apply to the url, for a web view that loads it.
     */
    public synchronized ObjectList getRequestByUrl(String url) {
        Url parsed = new Url(url);
        ObjectList found = new ObjectList();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = (Cookie) cookies.get(i);
            if (!cookie.isExpired() && cookie.matchesRequest(parsed)) {
                found.add(cookie);
            }
        }
        return found;
    }

    public void cancelAll() {
        ObjectList all;
        synchronized (this) {
            all = new ObjectList(connecting);
            all.addAll(pending);
            pending.clear();
        }
        for (int i = 0; i < all.size(); i++) {
            ((BaseRequest) all.get(i)).abort();
        }
    }

    /**
     * A request failed to connect. When the listener wants a retry, it is asked through onMessage
     * and this thread waits for its answer (setRetryable). A request is retried once.
     */
    public boolean removeRequest(BaseRequest req) {
        RequestJobListener l;
        synchronized (this) {
            connecting.removeIdentity(req);
            l = listener;
            if (retried.removeIdentity(req) || req.isCancelled() || l == null || state == 3) {
                return false;
            }
            retried.add(req);
        }
        if (!l.shouldRetry(this)) {
            return false;
        }
        synchronized (this) {
            state = 1;
            answer = false;
        }
        l.onMessage(this, null);
        synchronized (this) {
            while (state == 1) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            if (answer) {
                connecting.add(req);
            }
            return answer;
        }
    }

    /**
     * The request has its response, so its connecting slot is free; an aborted one is ended here.
     */
    public void requestFinished(BaseRequest req) {
        synchronized (this) {
            connecting.removeIdentity(req);
            retried.removeIdentity(req);
        }
        if (req.isCancelled()) {
            req.finish(8);
        }
        startAll();
    }

    public synchronized boolean isRunning() {
        return state == 2;
    }
}
