/*
 * Updates the proxy settings after proxy or connectivity broadcasts.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import java.io.IOException;

// The connectivity receiver
final class ConnectivityReceiver2 extends BroadcastReceiver {
  final ProxyManager owner;

  ConnectivityReceiver2(ProxyManager manager) {
    this.owner = manager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      final String action = intent.getAction();
      // A connectivity change counts only when its networkInfo extra is present and connected; any
      // other action, such as a proxy change, always triggers the update.
      if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
        final NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        // Must be connected
        if (netInfo == null || !netInfo.isConnected()) {
          return;
        }
      }
      // Update the proxy.
      owner.updateProxy(false, intent);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
