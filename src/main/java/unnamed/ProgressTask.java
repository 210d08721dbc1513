/*
 * Carries one byte-progress report so ItemListView.onByteProgress can replay it on the main thread
 * through applyProgress.
 */
package unnamed;

final class ProgressTask implements Runnable {
    final ItemListView owner;
    final DownloadTask item;
    final long position;
    final long duration;

    ProgressTask(ItemListView owner, DownloadTask item, long position, long duration) {
        this.owner = owner;
        this.item = item;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run() {
        owner.applyProgress(item, position, duration);
    }
}
