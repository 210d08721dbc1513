package unnamed;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

// Model for proxy arguments
final class ProxyAddress {

  private String host;
  private int port;

  /**
   * Creates a new proxy address
   *
   * @param host Host name or address for the proxy.
   * @param port Port address for proxy.
   */
  ProxyAddress(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * Create a new proxy address.
   *
   * @param host Address or host name for proxy
   * @param port Port address of proxy
   * @return Return a new proxy object, or <code>null</code> if the host cannot be resolved
   */
  public static ProxyAddress create(String host, int port) {
    if (!isIpAddress(host)) {
      try {
        host = InetAddress.getByName(host).getHostAddress();
      } catch (UnknownHostException e) {
        // Ignored
        return null;
      }
    }
    return new ProxyAddress(host, port);
  }

  private static boolean isIpAddress(String name) {
    final String[] items = name.split("\\.");
    if (items.length == 4) {
      for (String item : items) {
        if (!TextUtils.isDigitsOnly(item)) {
          // Not an ip address
          return false;
        }
      }
      // All digits it must be an address
      return true;
    }
    return false;
  }

  /**
   * Get the host name or address for the proxy
   *
   * @return Return the value of the name or address.
   */
  public String getHost() {
    return host;
  }

  /**
   * Get the port address of the proxy
   *
   * @return Return the port address for the proxy.
   */
  public int getPort() {
    return port;
  }
}
