package unnamed;

/**
 * Contains a list of listeners that can be notified in response to particular
 * events.
 */
public final class EventDispatcher2 {
  private final ObjectList listeners = new ObjectList();
  private Object[] snapshot = null;

  public EventDispatcher2() {
  }

  public static void dispatch(
      Object[] listeners,
      int type,
      Flag evt,
      Object oldValue,
      Object newValue,
      int flags) {
    for (int i = 0; i < listeners.length; i++) {
      EventListener l = (EventListener) listeners[i];
      try {
        l.onEvent(type, evt, oldValue, newValue);
      } catch (Exception ex) {
        // A failing listener does not stop the others.
      }
    }
  }

  /**
   * Notifies listeners of an event.
   */
  public void fire(int type, Flag evt, Object oldValue, Object newValue, int flags) {
    dispatch(getSnapshot(), type, evt, oldValue, newValue, flags);
  }

  /**
   * Determines whether no listeners have been added to this dispatcher.
   */
  public synchronized boolean isEmpty() {
    return listeners.isEmpty();
  }

  /**
   * Adds a listener.
   */
  public synchronized boolean add(Object o) {
    if ((o != null) && !listeners.containsIdentity(o)) {
      listeners.add(o);
      snapshot = null;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Removes all listeners.
   */
  public synchronized void clear() {
    if (!listeners.isEmpty()) {
      listeners.clear();
      snapshot = null;
    }
  }

  /**
   * Removes a listener.
   */
  public synchronized void remove(Object o) {
    if (listeners.removeIdentity(o)) {
      snapshot = null;
    }
  }

  /**
   * Returns the current set of listeners. This array will not change, even if
   * listeners are added or removed in the future.
   */
  public synchronized Object[] getSnapshot() {
    if (snapshot == null) {
      snapshot = listeners.toArray();
    }

    return snapshot;
  }
}
