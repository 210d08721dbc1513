/*
 * Blocking queue on its own monitor: add wakes waiters, take waits while the queue is empty,
 * remove matches by identity, and null counts as an item, which ImageLoaderThread uses as its stop
 * job.
 */
package unnamed;

final class JobQueue
{
    private ObjectList queue;
    
    JobQueue() {
        this.queue = new ObjectList();
    }
    
    public synchronized void clear() {
        this.queue.clear();
    }
    
    public synchronized void add(final Object item) {
        this.queue.add(item);
        this.notifyAll();
    }
    
    public synchronized Object take() throws InterruptedException {
        while (this.queue.size() == 0) {
            this.wait();
        }
        return this.queue.pop();
    }
    
    public synchronized void remove(final Object item) {
        this.queue.removeIdentity(item);
    }
}
