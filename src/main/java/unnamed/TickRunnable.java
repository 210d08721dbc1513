/*
 * Clears the flag first so the following dispatch can schedule the next tick.
 */
package unnamed;

final class TickRunnable implements Runnable {
	final BaseApp app;

	TickRunnable(BaseApp a) {
		this.app = a;
	}

	@Override
	public void run() {
		this.app.tickScheduled = false;
		this.app.dispatchEvent(InputEvent.EMPTY);
	}
}
