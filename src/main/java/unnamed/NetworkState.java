package unnamed;

/**
 * NetworkMonitor interface.
 * Observes network status changes.
 */
public interface NetworkState extends Sortable {
    /**
     * Returns whether the network is currently connected.
     * @return the network state.
     */
    boolean isConnected();

    /**
     * Returns the status of airplane mode.
     * @return -1 for unknown,
     * 0 if off
     * 1 if on.
     */
    int getStatus();
}
