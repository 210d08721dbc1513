package unnamed;

/**
 * A thread-safe growable FIFO queue
 */
public final class BlockingRingBuffer {
    /** Index where the next item is stored */
    private int head;

    /** Index of the next item to remove */
    private int tail;

    /** Objects */
    private Object[] items;

    /**
     * Constructs a new buffer with
     * default capacity (4 items)
     */
    public BlockingRingBuffer() {
        // Backed by a 5-slot array, since one spare slot is always added.
        this(4);
    }

    /**
     * Constructs a new buffer initially able to hold {@code capacity} objects
     *
     * @param capacity initial number of elements to hold
     */
    public BlockingRingBuffer(int capacity) {
        //In a full array, we won't know where this buffer's contents
        //started / begin, so waste one array slot
        items = new Object[capacity + 1];
    }

    /**
     * Removes the oldest object from the queue
     * @return the oldest object
     */
    private Object removeHead() {
        // The caller holds the lock and has checked head != tail; this method doesn't check for an
        // empty buffer.
        Object[] objects = this.items;

        // Alias the object that's currently at the tail
        // so we can remove the reference from the array

        Object obj = objects[tail];

        objects[tail] = null; // Don't need to hold this reference anymore

        // Move the tail up to reference the next item (possibly wrapping
        // around the end). No items left in the array means that the head and
        // tail indices point to the same element.

        if (++tail == objects.length) {
            tail = 0;
        }

        return obj;
    }

    /**
     * Removes and returns the next object. Waits until an object is added
     * if the queue is empty
     * @return an object
     * @throws InterruptedException if this thread is interrupted
     */
    public synchronized Object take() throws InterruptedException {
        // Wait while the queue is empty

        while (head == tail) {
            // The loop rechecks emptiness, since another taker may get the item after notifyAll,
            // or wait may return spuriously.
            wait(); // Wait for a signal that it's okay to proceed
        }

        // Remove the element that's currently at the tail

        return removeHead();
    }

    /**
     * Adds {@code obj} to the queue
     * @param obj an object
     */
    public synchronized void put(Object obj) {
        Object[] objects = this.items;

        // Alias the head and tail references

        int head = this.head;
        int tail = this.tail;

        // Add the new item at the head

        objects[head] = obj;

        int len = objects.length;

        if (++head == len) {
            head = 0;
        }

        // If we're full, we need to expand the queue capacity. Otherwise, update the head pointer.

        if (head == tail) {
            // Put the items in the right order from the array start to oldLen - 1
            // and then wrap from there. The items will be perfectly in order starting
            // from 0, so set the tail to 0.

            Object[] newArray = new Object[len * 2]; // len is head

            // The new item is already stored, so all len slots are occupied here. Copy from tail
            // to the end, then the wrapped part, to keep FIFO order. E.g. len 5, tail 2: slots 2-4
            // go to 0-2, and slots 0-1 go to 3-4.
            System.arraycopy(objects, tail, newArray, 0, len - tail);
            System.arraycopy(objects, 0, newArray, len - tail, tail);

            this.items = newArray;
            this.tail = 0;
            // The len items now fill slots 0..len-1, so the next put goes to slot len.
            this.head = len;
        } else {
            this.head = head;
        }

        // Notify waiters that there is new data.

        notifyAll();
    }
}
