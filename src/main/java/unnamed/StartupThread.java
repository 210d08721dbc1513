/*
 * Starts InitThread and sets the overlay deadline. It then releases the semaphore that setUp waits
 * on.
 */
package unnamed;

final class StartupThread extends Thread {
	public StartupThread(BaseApp a, CountingSemaphore b) {
		super();
		this.owner = a;
		this.task = b;
	}

	@Override
	public void run() {
		StartupThread t = this;

		new InitThread(this.owner).start();
		this.owner.deadline = System.currentTimeMillis()
				+ this.owner.getTickInterval();
		t.task.release();
		t.task = null;
	}

	final BaseApp owner;

	private CountingSemaphore task;
}
