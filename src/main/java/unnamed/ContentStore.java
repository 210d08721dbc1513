/*
 * Declares a sortable store of download descriptors and tasks. Its calls add, update, remove and
 * fetch descriptors, look up tasks by id or by current position, and start, resume, prepare or
 * stop work. Each start, resume, prepare and stop call returns a Flag, and pause and readiness are
 * queried separately.
 */
package unnamed;

public interface ContentStore extends Sortable {
    DownloadDescriptor getDescriptorAt(final int p0);

    DownloadDescriptor addDescriptor(final DownloadDescriptor p0);

    Flag resumeTasks();

    Flag startWithProgress(final long p0, final DownloadProgressListener p1);

    Flag startItem(final DownloadTask p0);

    Flag startTransition(final DownloadTask p0, final DownloadTask p1, final int p2);

    Flag startRequest(final EventListener p0);

    /**
     * The listener told of each task's content, status and failures.
     */
    void setListener(final ContentStoreListener listener);

    void updateDescriptor(final DownloadDescriptor p0, final boolean p1);

    boolean isPaused();

    Flag prepareAll(final boolean p0);

    ObjectList getStatus();

    Flag stopTasks(final boolean p0);

    DownloadTask getCurrentItem(final boolean p0);

    Flag startWithListener(final long p0, final DownloadProgressListener p1);

    void removeDescriptor(final DownloadDescriptor p0);

    Flag submitRequest(final EventListener p0);

    DownloadTask findItemById(final long p0);

    boolean hasWork();

    boolean isReady();

    void reset();

    DownloadTask getItemOrNull(final long p0);
}
