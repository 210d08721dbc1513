package unnamed;

/**
 * A one-element container used to hand off objects
 * between the producer and consumer
 */
public final class HandoffSlot {
    /** The object currently being held, if any */
    private Object value = null;

    /**
     * Constructs a new handoff slot
     */
    public HandoffSlot() {
    }

    /**
     * Attempts to take an object from the handoff slot, waiting up to the specified
     * amount of time if one is not immediately available
     *
     * @param timeout timeout, in milliseconds
     * @return the first object, or {@code null} if no object can be taken
     * @throws InterruptedException if this thread is interrupted
     */
    public synchronized Object take(long timeout) throws InterruptedException {
        Object obj;

        // Check whether there's an item sitting in the slot
        // so we don't have to wait.

        obj = value;

        // Taking empties the slot. Null always means empty, since offer rejects null.
        if (obj != null) {
            // Take the item and wake up any waiting threads

            value = null;
            notifyAll();
        } else if (timeout > 0) {
            // Compute a wake up deadline in absolute milliseconds

            long waketime = System.currentTimeMillis() + timeout;

            // wait can return early, on a spurious wakeup or on a notifyAll for another taker. So
            // the loop waits again, for only the time that is left.
            for (;;) {
                // Try waiting

                wait(timeout);

                // Return the item if there was one

                obj = value;

                if (obj != null) {
                    value = null;
                    notifyAll();

                    break;
                }

                // We must have woken up spuriously (or waited too long),
                // so compute the time left to wait and continue.

                timeout = waketime - System.currentTimeMillis();

                // The deadline passed with no item, so give up and return null.
                if (timeout <= 0) {
                    obj = null;

                    break;
                }
            }
        } else {
            // A timeout of zero or less never waits here. Unlike Object.wait(0), it does not mean
            // wait forever.
            obj = null;
        }

        return obj;
    }

    /**
     * Like {@code offer(obj)}, but fails with an exception instead of returning {@code false}
     * @param obj the object to add
     * @return {@code true} if the object was accepted
     * @throws IllegalStateException if an object is present
     * @throws NullPointerException if {@code obj == null}
     */
    public boolean add (Object obj) {
        //Throw an IllegalStateException if offer() returned false
        //(i.e., the slot is full)

        if (!offer(obj)) {
            throw new IllegalStateException();
        }

        return true;
    }

    /**
     * Attempts to add an object to the handoff slot
     *
     * @param obj an object
     * @return {@code true} if the object was accepted
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public synchronized boolean offer(Object obj) {
        // Null is reserved to mean an empty slot
        if (obj == null) {
            throw new NullPointerException();
        }

        // Never overwrites. An occupied slot makes offer return false at once, without waiting for
        // a taker.
        if (value == null) {
            value = obj;

            //Notify any waiters that an object is present
            notifyAll();

            return true;
        }

        return false;
    }
}
