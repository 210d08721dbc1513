/*
 * Continues a chunked load: each run calls loadRows at the offset just after the rows the previous
 * chunk added.
 */
package unnamed;

final class RowLoadTask implements Runnable {
	
	
	final ExpandableTableView owner;

	final MediaResult result;

	final int start;

	final int count;

	final boolean focus;

	RowLoadTask(ExpandableTableView owner, MediaResult result, int start, int count, boolean focus) {
		this.owner = owner;
		this.result = result;
		this.start = start;
		this.count = count;
		this.focus = focus;
	}

	@Override
	public void run() {
		owner.loadRows(result, start + count, focus);
	}

}
