/*
 * Callbacks from a ChunkedDownload for state changes, throttled progress and errors, and a
 * content-type check that may reject the response.
 */
package unnamed;

import java.io.InputStream;

public interface ChunkedDownloadListener {
    void onStateChanged(final ChunkedDownload p0, final int p1);

    void onProgress(final ChunkedDownload p0, final long p1, final long p2);

    void onError(final ChunkedDownload p0, final Exception p1);

    boolean onContentReceived(final ChunkedDownload p0, final String p1, final InputStream p2);
}
