/*
 * Receives a task's progress, as block counts or as byte counts.
 */
package unnamed;

public interface DownloadProgressListener {
    void onBlockProgress(final DownloadTask p0, final int p1, final int p2);

    void onByteProgress(final DownloadTask p0, final long p1, final long p2);
}
