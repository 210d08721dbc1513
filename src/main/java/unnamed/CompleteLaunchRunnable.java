/*
 * Carries launch to the main thread after InitThread's initialize.
 */
package unnamed;

final class CompleteLaunchRunnable implements Runnable {
	final InitThread owner;

	CompleteLaunchRunnable(InitThread t) {
		this.owner = t;
	}

	@Override
	public void run() {
		this.owner.owner.launch();
	}
}
