package unnamed;

/**
 * Base class allowing users of this class to get notified of
 * network state changes. State changes are fired as events
 * through an EventDispatcher2.
 */
public abstract class NetworkMonitor implements NetworkState {
    /**
     * EventDispatcher used for firing network events.
     */
    protected final EventDispatcher2 eventSender = new EventDispatcher2();
    /**
     * The cached connected state to avoid posting redundant
     * events.
     */
    private boolean connected = false;

    /**
     * Sends an event to all listeners.
     * @param eventType the network event id.
     */
    private void fireEvent(int eventType) {
        eventSender.fire(eventType, Flag.ON, null, this, 1);
    }

    /**
     * Creates the platform network monitor.
     */
    public static NetworkMonitor create() {
        return new ConnectivityMonitor();
    }

    @Override
    public void onSortChanged(boolean cancel) {
        eventSender.clear();
    }

    @Override
    public final boolean isConnected() {
        return connected;
    }

    @Override
    public int getStatus() {
        return -1;
    }

    /**
     * Handles the new state as follows:
     * <ul>
     * <li>If the new state is the same as the current, do nothing.</li>
     * <li>If the new state is connected, fires event 1700.</li>
     * <li>Otherwise, fires event 1701.</li>
     * </ul>
     * @param newValue the new connection state value.
     */
    protected final void setConnected(boolean newValue) {
        if (newValue != connected) {
            connected = newValue;
            fireEvent(connected ? 1700 : 1701);
        }
    }

    /**
     * Fires the state change event (1702).
     */
    protected final void notifyStateChanged() {
        fireEvent(1702);
    }
}
