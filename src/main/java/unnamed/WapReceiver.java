/*
 * Forwards WAP connection broadcasts to a ProxyManager until detached.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The intent receiver for a WAP connection.
final class WapReceiver extends BroadcastReceiver {
  private ProxyManager proxy;

  WapReceiver(ProxyManager proxy) {
    this.proxy = proxy;
  }

  /**
   * Clearing the reference under the lock makes any broadcast that arrives after unregistering do
   * nothing.
   */
  public synchronized void detach() {
    proxy = null;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final ProxyManager proxy;
    synchronized (this) {
      // The reference is copied under the lock and used outside it, so the manager's synchronized
      // work runs without holding this receiver's lock.
      proxy = this.proxy;
    }
    if (proxy != null) {
      final String action = intent.getAction();
      if (action.equals("android.net.conn.WAP_CONN_CHANGE")) {
        // A change passes the intent on so the proxy may be read from its extras.
        proxy.handleWapChange(intent);
      } else if (action.equals("android.net.conn.WAP_CONN_DISCONNECT")) {
        proxy.reset();
      }
    }
  }
}
