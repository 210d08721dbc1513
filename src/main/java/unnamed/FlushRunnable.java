/*
 * Queued by flushAsync so endBusy runs from the event queue.
 */
package unnamed;

final class FlushRunnable implements Runnable {
	final BaseApp owner;
	final PanelManager page;

	FlushRunnable(BaseApp a, PanelManager s) {
		this.owner = a;
		this.page = s;
	}

	@Override
	public void run() {
		this.page.endBusy();
	}
}
