/*
 * Lets exit re-run itself on the main thread.
 */
package unnamed;

final class ExitRunnable implements Runnable {
	final BaseApp owner;

	ExitRunnable(BaseApp a) {
		this.owner = a;
	}

	@Override
	public void run() {
		this.owner.exit();
	}
}
