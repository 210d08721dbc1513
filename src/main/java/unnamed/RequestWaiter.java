package unnamed;

import java.util.Hashtable;

final class RequestWaiter {
    DataBuffer cache;
    int attempts;
    long timestamp;
    int remainingUses;
    private final CountingSemaphore signal;
    final MediaSource source;
    final boolean forwarding;
    final Hashtable headers;

    RequestWaiter(MediaSource source, int remainingUses, boolean forwarding, Hashtable headers) {
        this.remainingUses = -1;
        this.signal = new CountingSemaphore(1);
        this.source = source;
        this.remainingUses = remainingUses;
        this.forwarding = forwarding;
        this.headers = headers;
    }

    /**
     * Waits at most 2000 for the permit. A timeout and an interrupt both return false; on an
     * interrupt the thread's interrupt status is kept set.
     */
    boolean acquire() {
        boolean acquired = false;
        try {
            acquired = this.signal.tryAcquire(2000L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        return acquired;
    }

    void release() {
        this.signal.release();
    }

    /**
     * This is only a snapshot; another thread may take or release the permit right after.
     */
    public boolean hasSignal() {
        return this.signal.availablePermits() > 0;
    }
}
