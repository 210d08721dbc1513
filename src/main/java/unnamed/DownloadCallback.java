package unnamed;

import java.io.InputStream;

/**
 * <p>
 * A listener that receives an InputStream containing the data of a
 * {@link DownloadRequest}, or the error that ended the request.
 * </p>
 * <p>
 * <i>The InputStream parameter may be null.</i>
 * </p>
 */
public interface DownloadCallback {
    /**
     * Invoked when the data has been loaded and an InputStream
     * with the contents is available.
     * To get the contents of the resulting entity, either read data from the
     * InputStream, or use {@link DownloadRequest#getResultStream}.
     *
     * @param request The request that produced this result
     * @param stream The resulting InputStream, or null if none
     */
    public void onDataReady(DownloadRequest request, InputStream stream);

    /**
     * Invoked when an error occurs during the downloading process,
     * in order to allow the listener to respond.
     *
     * @param request The request that was being processed
     * @param e The exception which caused this listener to be called
     */
    public void onError(DownloadRequest request, Exception e);
}
