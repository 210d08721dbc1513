package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;

/*****************************************************************************
 *
 * Manages an HTTP proxy for a Java MIDlet application.
 *
 ****************************************************************************/

public final class ProxyManager implements Closeable {
  private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
  private static final String[] PROJECTION = new String[]{
    "type", "proxy", "port", ""
  };
  // Set once the system proxy is used as a fallback.
  private static final int STATE_HALTED = -1;
  private static final int STATE_STARTED = 2;
  private static final int STATE_STARTING = 1;
  private static final int STATE_STOPPED = 0;
  private static ProxyManager instance;
  // Listens for changes in the WAP connection state. Created the first time
  // it is registered with the activity.
  private WapReceiver wapReceiver;
  // The associated connectivity manager for this activity.
  private ConnectivityManager connectivityManager;
  // Current proxy address
  private ProxyAddress currentProxy;
  // Listens for proxy and connectivity changes
  private BroadcastReceiver proxyReceiver;
  private int state
    = STATE_STOPPED;

  // Create the manager and register the "close" hook.
  public ProxyManager() {
    MidletActivity.getCurrent().registerCloseable(this);
  }

  public static synchronized ProxyManager getInstance() {
    final ProxyManager instance;
    if ((instance = ProxyManager.instance) == null) {
      return ProxyManager.instance = new ProxyManager();
    }
    return instance;
  }

  private ProxyAddress queryProxy(String apn, boolean wap) {
    final Context context = MidletActivity.getCurrent();
    String selection = apn != null ? "" + apn + "'" : null;
    final Cursor cursor = context.getContentResolver().query(
      Uri.withAppendedPath(CARRIERS_URI, "current"),
      PROJECTION, selection, null, null);
    if (cursor == null) {
      return null;
    }
    String address = null;
    int port = -1;

    try {
      while (cursor.moveToNext() && TextUtils.isEmpty(address)) {
        String types = cursor.getString(0);
        String apnName = cursor.getString(3);
        if (wap ? matchesApnType(types, "httpproxy")
          : apn.equals(apnName)) {
          address = cursor.getString(1);
          if (!TextUtils.isEmpty(address)) {
            try {
              port = cursor.getInt(2);
            } catch (Throwable t) {
              /* Ignored */
            }
          }
        }
      }
    } finally {
      cursor.close();
    }

    return TextUtils.isEmpty(address) || port == -1 ? null : new ProxyAddress(address, port);
  }

  /**
   * Sets the proxy state and wakes up any waiting threads.
   *
   * @param state The new state.
   */
  private synchronized void setState(final int state) {
    if (this.state != state) {
      this.state = state;
      notifyAll();
    }
  }

  // Called when the WAP connection has changed; updates the proxy from the
  // intent and marks the proxy as started.
  void handleWapChange(Intent intent) {
    try {
      updateProxy(true, intent);
      setState(STATE_STARTED);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void applyProxy(final ProxyAddress proxy) {
    currentProxy = proxy;
    System.setProperty("realandroid.proxy.address", proxy.getHost());
    System.setProperty("realandroid.proxy.port", String.valueOf(proxy.getPort()));
  }

  private synchronized void registerWapReceiver(final MidletActivity activity) {
    if (activity != null) {
      if (wapReceiver == null) {
        wapReceiver = new WapReceiver(this);
      }
      final IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.WAP_CONN_CHANGE");
      filter.addAction("android.net.conn.WAP_CONN_DISCONNECT");
      activity.registerReceiver(wapReceiver, filter);
    }
  }

  /**
   * Update proxy settings.
   *
   * @param wap  <code>true</code> if the proxy may be taken from the intent
   *             or the APN settings; <code>false</code> otherwise.
   * @param data The broadcast intent that may carry the proxy, or <code>null</code>.
   * @throws IOException If there is no current activity to get the ConnectivityManager from.
   */
  synchronized void updateProxy(boolean wap, Intent data) throws IOException {
    final MidletActivity activity = MidletActivity.getCurrent();
    final ConnectivityManager connManager = getConnectivityManager(activity);
    final NetworkInfo netInfo = connManager.getActiveNetworkInfo();
    int type = ConnectivityManager.TYPE_MOBILE;
    if (netInfo == null) {
      if (data == null || !wap) {
        // No intent to use
        clearProxy();
        return;
      }
    } else {
      type = netInfo.getType();
    }
    ProxyAddress proxy;
    switch (type) {
      case ConnectivityManager.TYPE_WIFI:
        if (wap) {
          proxy = proxyFromIntent(data);
          if (proxy == null) {
            proxy = proxyFromSystem(activity);
          }
        } else {
          proxy = null;
        }
        break;
      default:
        // Other connections may also take the proxy of the current APN
        proxy = wap ? proxyFromIntent(data) : null;
        if (proxy == null && wap && netInfo != null) {
          String apn = netInfo.getExtraInfo();
          if (!TextUtils.isEmpty(apn)) {
            proxy = queryProxy(apn, wap);
          }
        }
        if (proxy == null) {
          proxy = proxyFromSystem(activity);
        }
        break;
    }
    if (proxy != null) {
      applyProxy(proxy);
    } else {
      clearProxy();
    }
  }

  private static boolean matchesApnType(String types, String type) {
    if (!TextUtils.isEmpty(types)) {
      final String[] items = types.split(",");
      for (final String item : items) {
        if (item.equals(type) || item.equals("*")) {
          return true;
        }
      }
      return false;
    }
    // APN type list is blank apply to all types.
    return true;
  }

  private ProxyAddress proxyFromIntent(Intent data) {
    if (data == null) {
      return null;
    }
    final String host = data.getStringExtra("ifaceApnProxy");
    final String portValue = data.getStringExtra("ifaceApnProxyPort");
    int port;
    try {
      if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(portValue)) {
        port = Integer.parseInt(portValue);
        return ProxyAddress.create(host, port);
      }
    } catch (NumberFormatException e) {   /* Ignored */  }
    return null;
  }

  private synchronized void unregisterWapReceiver(final MidletActivity activity) {
    if (activity != null && wapReceiver != null) {
      activity.unregisterReceiver(wapReceiver);
      wapReceiver.detach();
    }
    wapReceiver = null;
  }

  // Lazily creates and returns the connectivity manager.
  private ConnectivityManager getConnectivityManager(
    MidletActivity activity)
    throws IOException {
    if (connectivityManager == null) {
      if (activity == null) {
        throw new IOException();
      }
      connectivityManager = (ConnectivityManager)
        activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    return connectivityManager;
  }

  private ProxyAddress proxyFromSystem(Context context) {
    final String host = Proxy.getHost(context);
    final int port = Proxy.getPort(context);
    return TextUtils.isEmpty(host) ? null : ProxyAddress.create(host, port);
  }

  private static synchronized void clearInstance() {
    instance = null;
  }

  // Returns the current state.
  private synchronized int getState() {
    return state;
  }

  private void checkState()
    throws IOException {
    switch (getState()) {
      case STATE_STARTED:
        break;
      default:
        throw new IOException();
    }
  }

  /**
   * Clear proxy properties for this manager and mark it stopped.
   */
  final void reset() {
    clearProxy();
    setState(STATE_STOPPED);
  }

  private void clearProxy() {
    System.clearProperty("realandroid.proxy.address");
    System.clearProperty("realandroid.proxy.port");
    currentProxy = null;
  }

  /**
   * Registers a connectivity receiver.
   *
   * @param context Context for application
   */
  synchronized public void registerConnectivityReceiver(Context context) {
    if (proxyReceiver == null) {
      // Register for proxy and connectivity changes
      proxyReceiver = new ConnectivityReceiver2(this);
      context.registerReceiver(proxyReceiver, new IntentFilter("android.intent.action.PROXY_CHANGE"));
      context.registerReceiver(proxyReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
  }

  /**
   * Attempt to start a connection to the network.
   *
   * @throws IOException If the network could not be started.
   */
  public synchronized void startProxy(boolean wap) throws IOException {
    if (state != STATE_STARTED && state != STATE_HALTED) {
      if (state == STATE_STARTING) {
        try {
          // Wait for the service to be started.
          wait(17 * 1000L);
        } catch (InterruptedException e) {
          // Ignore
        }
        checkState();
        return;
      }

      state = STATE_STARTING;
      final MidletActivity activity = MidletActivity.getCurrent();

      final ConnectivityManager manager = getConnectivityManager(activity);
      int result;
      if (wap) {
        try {
          // Start service
          result = manager
            .startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
              "enableHTTPPROXY");
        } catch (Exception e) {
          result = -1;
        }
      } else {
        result = -1;
      }

      switch (result) {
        case 0:
          if (currentProxy == null) {
            handleWapChange(null);
            if (wapReceiver == null) {
              registerWapReceiver(activity);
              return;
            }
          } else {
            setState(STATE_STARTED);
          }
          return;
        case 1:
          registerWapReceiver(activity);
          try {
            // Give it 17 seconds to start
            wait(17 * 1000L);
          } catch (InterruptedException e) {
            // Ignore
          }
          if (getState() == STATE_STARTED) {
            return;
          }
          break;
        case 3:
          setState(STATE_STOPPED);
          throw new IOException();
        default:
          break;
      }

      try {
        updateProxy(false, null);
      } catch (IOException e) {
        // Ignored
      }

      // Register connectivity receiver as a fallback
      registerConnectivityReceiver(activity);
      setState(STATE_HALTED);
    }
  }

  /**
   * Stops using the network feature.
   */
  public synchronized void stopProxy() {
    getState();
    final MidletActivity activity = MidletActivity.getCurrent();
    if (activity != null) {
      ConnectivityManager manager = (ConnectivityManager)
        activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager != null) {
        manager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
          "enableHTTPPROXY");
      }
    }
  }

  /**
   * Unregister Connectivity change events.
   *
   * @param context Main activity to unregister from
   */
  public synchronized void unregisterConnectivityReceiver(Context context) {
    if (proxyReceiver != null) {
      context.unregisterReceiver(proxyReceiver);
      proxyReceiver = null;
    }
  }

  /**
   * Closes this object and releases any resources.
   */
  @Override
  public void close() {
    final MidletActivity activity
      = MidletActivity.getCurrent();
    unregisterWapReceiver(activity);
    unregisterConnectivityReceiver(activity);
    synchronized (this) {
      if (state == STATE_STOPPED || state == STATE_STARTING) {
        setState(STATE_STOPPED);
        stopProxy();
      }
    }
    // Never use this instance again
    clearInstance();
  }
}
