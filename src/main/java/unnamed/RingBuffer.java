package unnamed;

/*****************************************************************************
 *
 * A producer-consumer queue.
 *
 *
 ****************************************************************************/
public final class RingBuffer {
  private Object[] buffer;
  private int tail;
  private int head;

  /**
   * Creates a new queue with a default capacity.
   */
  public RingBuffer() {
    this(4);
  }

  /**
   * Creates a new queue with the given capacity.
   *
   * @param capacity The initial number of entries for the new queue.
   */
  public RingBuffer(final int capacity) {
    buffer = new Object[capacity + 1];
  }

  private Object dequeueLocked() {
    Object object = buffer[head];
    buffer[head] = null;
    if (++head == buffer.length) {
      head = 0;
    }
    return object;
  }

  /**
   * Return the next value in the buffer, waiting until one is available.
   *
   * @return Return a new object/value from this buffer.
   */
  public synchronized Object take()
    throws InterruptedException {
    for (; isEmpty();) {
      wait();
    }
    return dequeueLocked();
  }

  /**
   * Store a value in this buffer, growing it when full.
   *
   * @param obj The value to store.
   */
  public synchronized void put(final Object obj) {
    buffer[tail] = obj;
    if (++tail == buffer.length) {
      tail = 0;
    }
    if (tail == head) {
      Object[] old = new Object[buffer.length * 2];
      System.arraycopy(buffer, head, old, 0, buffer.length - head);
      System.arraycopy(buffer, 0, old, buffer.length - head, head);
      head = 0;
      tail = buffer.length;
      buffer = old;
    }
    notifyAll();
  }

  /**
   * Return if the buffer is empty
   *
   * @return Returns <code>true</code> if it is empty; <code>false</code> otherwise.
   */
  public synchronized boolean isEmpty() {
    return tail == head;
  }
}
