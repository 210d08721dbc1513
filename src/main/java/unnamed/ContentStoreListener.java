/*
 * Callbacks from a ContentStore for a task: opening its stream, reporting status, and reporting
 * events with text and two numbers.
 */
package unnamed;

import java.io.InputStream;

public interface ContentStoreListener {
    Flag openStream(final ContentStore p0, final DownloadTask p1, final InputStream p2, final String p3, final String p4);

    void onItemStatus(final ContentStore p0, final DownloadTask p1, final int p2);

    void onItemEvent(final ContentStore p0, final DownloadTask p1, final String p2, final int p3, final int p4);
}
