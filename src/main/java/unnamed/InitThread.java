/*
 * Runs initialize off the main thread. Only on success does it schedule launch, and failures go to
 * onError.
 */
package unnamed;

final class InitThread extends Thread {
	public InitThread(BaseApp a) {
		this.owner = a;
	}

	@Override
	public void run() {
		try {
			this.owner.initialize();
		} catch (Exception e) {
			this.owner.onError(e);
			return;
		}
		this.owner.runOnMain(new CompleteLaunchRunnable(this));
	}

	BaseApp owner;
}
