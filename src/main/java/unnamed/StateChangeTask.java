/*
 * Carries one block-progress callback to the main thread, where run passes the processed-block
 * count to updateState as the state.
 */
package unnamed;

final class StateChangeTask implements Runnable {
    final ItemListView owner;
    final DownloadTask item;
    final int state;

    StateChangeTask(ItemListView owner, DownloadTask item, int state) {
        this.owner = owner;
        this.item = item;
        this.state = state;
    }

    @Override
    public void run() {
        owner.updateState(item, state);
    }
}
