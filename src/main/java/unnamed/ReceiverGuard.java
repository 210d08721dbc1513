package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * MediaEventListener implementation that holds a broadcast receiver
 * and unregisters it from the current activity when stopped.
 */
public final class ReceiverGuard implements MediaEventListener {
    private boolean started = false;
    private boolean stopped = false;
    private boolean stopRequested;
    private int retryCount = 0;
    private BroadcastReceiver receiver;
    protected final Object lock = new Object();

    private static boolean enabled;

    public ReceiverGuard(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    private void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Enables/disables the guard.
     * @param enable whether to enable the guard
     */
    public static void setEnabled(boolean enable) {
        ReceiverGuard.enabled = enable;
    }

    @Override
    public void onSortChanged(boolean fatal) {
        synchronized (lock) {
            stopRequested = true;
        }
        unregister(MidletActivity.getCurrent());
    }
}
