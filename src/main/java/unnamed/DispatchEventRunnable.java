/*
 * Queued by postEvent so the stored event later reaches dispatchEvent.
 */
package unnamed;

final class DispatchEventRunnable implements Runnable {
	final BaseApp owner;

	final InputEvent event;

	DispatchEventRunnable(BaseApp a, InputEvent o) {
		this.owner = a;
		this.event = o;
	}

	@Override
	public void run() {
		this.owner.dispatchEvent(this.event);
	}
}
