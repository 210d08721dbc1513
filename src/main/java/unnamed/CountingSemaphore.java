/*
 * Implements a counting semaphore on the object's own monitor. Permit reads and changes happen
 * under this lock, waiters block in wait, and release adds one permit and wakes them all. The
 * timed tryAcquire takes the requested count at once or nothing, while the blocking acquires take
 * one permit.
 */
package unnamed;

public final class CountingSemaphore {

	private int permits;

	public CountingSemaphore(int availablePermits) {
		this.permits = availablePermits;
	}

	public CountingSemaphore() {
		this.permits = 0;
	}

	public synchronized int availablePermits() {
		return permits;
	}

	public boolean tryAcquire(long ms) throws InterruptedException {
		return tryAcquire(1, ms);
	}

	public synchronized boolean tryAcquire(int count, long millis) throws InterruptedException {
		if (count < 0)
			throw new IllegalArgumentException();
		if (permits >= count) {
			permits -= count;
			return true;
		}
		// wait can return early, for example after a notifyAll that frees too few permits. The
		// remaining time is recomputed from the fixed deadline, and waiting repeats until it runs
		// out.
		if (millis > 0) {
			// Wait for permits to become available
			long timeout = System.currentTimeMillis() + millis;
			do {
				wait(millis);
				if (permits >= count) {
					permits -= count;
					return true;
				}
				millis = timeout - System.currentTimeMillis();
			} while (millis > 0);
		}
		return false;
	}

	public synchronized void acquire() {
		try {
			while (permits <= 0) {
				wait();
			}
			permits--;
		} catch (InterruptedException e) {
			// An interrupt escapes as the InterruptedException itself, through sneakyThrow,
			// without a throws clause.
			throw sneakyThrow(e);
		}
	}

	public synchronized int drainPermits() {
		int drained;
		if (permits > 0) {
			drained = permits;
			permits = 0;
		} else {
			drained = 0;
		}
		return drained;
	}

	public synchronized void acquireUninterruptibly() {
		boolean interrupted = false;
		while (permits <= 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				MiscUtil.noop();
				interrupted = true;
			}
		}
		permits--;
		// Interrupts are swallowed while waiting and restored once the permit is taken.
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	public synchronized void release() {
		permits++;
		notifyAll();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
