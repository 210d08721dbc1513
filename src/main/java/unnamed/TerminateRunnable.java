/*
 * Lets onVisibilityChanged run terminate on the main thread.
 */
package unnamed;

final class TerminateRunnable implements Runnable {
	final BaseApp owner;

	TerminateRunnable(BaseApp a) {
		this.owner = a;
	}

	@Override
	public void run() {
		this.owner.terminate();
	}
}
