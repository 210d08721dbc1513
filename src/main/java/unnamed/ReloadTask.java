/*
 * Runs on the main thread and adds a fetched result's rows from the start, with autoselect on.
 */
package unnamed;

final class ReloadTask implements Runnable {
	    final ExpandableTableView owner;
	    final MediaResult result;

	    ReloadTask(ExpandableTableView owner,MediaResult result) {
	      this.owner = owner;
	      this.result = result;
	    }

	    @Override
	    public void run() {
	      owner.loadRows(result, 0, true);
	    }
}
