package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Android-specific NetworkMonitor implementation.
 * Registers a BroadcastReceiver for connectivity changes. When it fires,
 * it checks whether the connection is up, setting the connected state
 * value accordingly.
 *
 * The registration of the receiver occurs during creation.
 */
public final class ConnectivityMonitor extends NetworkMonitor {
    /**
     * The application context.
     */
    private final Context appContext;
    /**
     * Receiver registered for connectivity changes.
     */
    private final BroadcastReceiver receiver;

    /**
     * Constructor, used by NetworkMonitor.
     */
    public ConnectivityMonitor() {

        appContext = MidletActivity.getCurrent().getApplicationContext();
        receiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(receiver, filter);
        updateFromNetwork(appContext);
    }

    /**
     * Uses the ConnectivityManager service to check whether the
     * current connection is connected, setting the connected state
     * via setConnected.
     * @param applicationContext context used to access network status.
     */
    void updateFromNetwork(Context applicationContext) {
        ConnectivityManager mgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null) {
            setConnected(false);
        } else {
            NetworkInfo.State state = info.getState();
            boolean connected = state == NetworkInfo.State.CONNECTED;
            setConnected(connected);
            if (connected) {
                notifyStateChanged();
            }
        }
    }


    @Override
    public void onSortChanged(boolean cancel) {
        appContext.unregisterReceiver(receiver);
        super.onSortChanged(cancel);
    }

    @Override
    public int getStatus() {
        int mode = Settings.System.getInt(appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        return (mode == 0) ? 0 : 1;
    }
}
