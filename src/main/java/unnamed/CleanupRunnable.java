/*
 * Queued by terminate so shutdown runs later from the dispatcher.
 */
package unnamed;

final class CleanupRunnable implements Runnable {
	final BaseApp owner;
	CleanupRunnable(BaseApp a) {
		this.owner = a;
	}
	@Override
	public void run() {
		this.owner.shutdown();
	}
}
