package unnamed;

final class StartupRunnable implements Runnable {
	final BaseApp owner;

	StartupRunnable(BaseApp a) {
		this.owner = a;
	}

	@Override
	public void run() {
		// Runs startRunning from the dispatcher queue that setUp posts it to.
		this.owner.startRunning();
	}
}
