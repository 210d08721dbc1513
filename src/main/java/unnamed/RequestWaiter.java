package unnamed;

import java.util.Hashtable;

final class RequestWaiter {
    DataBuffer reader;
    int attempts;
    long timestamp;
    int priority;
    private final CountingSemaphore signal;
    final MediaSource owner;
    final boolean keepAlive;
    final Hashtable headers;

    RequestWaiter(MediaSource owner, int priority, boolean keepAlive, Hashtable headers) {
        this.priority = -1;
        this.signal = new CountingSemaphore(1);
        this.owner = owner;
        this.priority = priority;
        this.keepAlive = keepAlive;
        this.headers = headers;
    }

    /**
     * Waits at most 2000 for the permit. A timeout and an interrupt both return false, so callers
     * cannot tell them apart.
     */
    boolean awaitSignal() {
        boolean acquired = false;
        try {
            acquired = this.signal.tryAcquire(2000L);
        } catch (InterruptedException ignored) {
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
