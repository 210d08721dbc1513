package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver instance used by ConnectivityMonitor
 * to detect when the network goes up and down.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * ConnectivityMonitor that owns this.
     */
    final ConnectivityMonitor monitor;

    /**
     * Ctor.
     * @param monitor the ConnectivityMonitor that owns this.
     */
    ConnectivityReceiver(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        monitor.updateFromNetwork(context);
    }
}
