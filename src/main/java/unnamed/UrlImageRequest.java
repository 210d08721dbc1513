/*
 * Loads an image from a URL, first from ImageCache and otherwise through a DownloadRequest
 * attached to the shared RequestJob. It reports the result through deliver or fail. A state
 * machine guarded by lock keeps one load at a time and counts attempts. After cancel, errors from
 * the dropped download go unreported.
 */
package unnamed;

import java.io.InputStream;

public final class UrlImageRequest extends ImageRequest2 implements DownloadCallback
{
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_FAILED = 3;
    
    private Object lock;
    private String url;
    private DownloadRequest connection;
    private short state;
    private short retries;
    
    public UrlImageRequest(String url)
    {
        this.lock = new Object();
        this.url = url;
        this.state = STATE_IDLE;
    }
    
    private static boolean isPermanentFailure(int httpStatus)
    {
        switch (httpStatus) {
        case 400:
        case 403:
        case 404:
        case 406:
        case 410:
        case 501:
        case 505:
            return true;
        default:
            return false;
        }
    }
    
    public void load()
    {
        synchronized (lock) {
            // Loading never starts twice at once. After a failure it is retried only while retries
            // is less than 3.
            boolean canLoad = state != STATE_LOADING &&
                              (state != STATE_FAILED || retries < 3);
            if (!canLoad) {
                return;
            }
            
            state = STATE_LOADING;
            // retries counts attempts since the last success or cancel, including this one.
            retries++;
            
            IconSource cached = ImageCache.get(url, getWidth(), getHeight(),
                                          getScaleMode() == 1);
            // A cache hit is delivered right here, so the listener runs while lock is held.
            if (cached != null) {
                state = STATE_LOADED;
                retries = 0;
                connection = null;
                deliver(cached);
                return;
            }
            
            try {
                RequestJob job = (RequestJob) MemoryCache.getCached(1);
                AppConfig config = AppConfig.getInstance();
                // Timeout comes from the max.page.timeout setting, with 30000 passed to getLong as
                // the default.
                long timeout = config.getLong("max.page.timeout", 30000L);
                
                DownloadRequest req = new DownloadRequest(url, this, true, 7);
                req.setPriority(1);
                req.setCacheable(false);
                req.setTimeout(0, timeout);
                req.setBufferIfUnknown(false);
                connection = req;
                job.setDependency(req);
            } catch (Exception e) {
                onError(connection, e);
            }
        }
    }
    
    public void onDataReady(DownloadRequest req, InputStream stream)
    {
        try {
            // Decoding runs outside lock, and a decode failure goes through onError like a
            // download error.
            IconSource image = IconSource.create(stream);
            synchronized (lock) {
                state = STATE_LOADED;
                retries = 0;
                connection = null;
            }
            deliver(image);
        } catch (Exception e) {
            onError(req, e);
        }
    }
    
    public void onError(DownloadRequest req, Exception exception)
    {
        boolean permanent;
        boolean stop;
        synchronized (lock) {
            connection = null;
            // Errors that arrive when no load is in progress, as after cancel, are dropped without
            // calling fail.
            if (state != STATE_LOADING) {
                return;
            }
            state = STATE_FAILED;
            stop = retries >= 3;
        }
        
        // From the third attempt on, a failure is permanent whatever its cause; before that, only
        // the HTTP statuses listed in isPermanentFailure are. For example, a 404 on the first
        // attempt is permanent and a 500 is not.
        if (stop) {
            permanent = true;
        } else {
            permanent = exception instanceof HttpStatusException &&
                        isPermanentFailure(((HttpStatusException)exception).getStatusCode());
        }
        
        fail(exception, permanent);
    }
    
    public void cancel()
    {
        synchronized (lock) {
            // Only a load in progress is affected: it returns to idle with retries cleared, so a
            // later load gets three fresh attempts.
            switch (state) {
            case STATE_LOADING:
                state = STATE_IDLE;
                retries = 0;
                if (connection != null) {
                    connection.cancel();
                    connection = null;
                }
                break;
            case STATE_IDLE:
            case STATE_LOADED:
            case STATE_FAILED:
                break;
            default:
                break;
            }
        }
    }
    
    public String getUrl()
    {
        return url;
    }
}
