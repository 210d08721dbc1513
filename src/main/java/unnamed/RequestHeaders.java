/*
 * Holds per-request headers and writes them to a StoreAccess connection. applyHeaders first sets
 * fixed headers built from locale, user-agent and config values, skipping any that are null. It
 * then copies the instance table, and finally a shared static table. A static pending message is
 * read through consumePendingMessage.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class RequestHeaders {

  private static String pendingMessage = "";
  private static int pendingFlag = 0;
  private final Hashtable headers;
  private static final Hashtable staticHeaders = new Hashtable();

  private void addHeader(StoreAccess connection, String s, String s1)
      throws IOException {
    if(s1 != null) {
      connection.setRequestHeader(s, s1);
    }
  }

  public RequestHeaders() {
    headers = new Hashtable();
  }

  /**
   * The message is cleared only when pendingFlag is 1; otherwise later calls return the same text.
   */
  public static String consumePendingMessage() {
    String s = pendingMessage;
    if(pendingFlag == 1) {
      pendingMessage = "";
    }
    return s;
  }

  public static void addHeaders(StoreAccess connection, Hashtable hashtable)
      throws IOException {
    for(Enumeration enumeration = hashtable.keys(); enumeration.hasMoreElements();) {
      String s = (String)enumeration.nextElement();
      String s1 = (String)hashtable.get(s);
      connection.setRequestHeader(s, s1);
    }
  }

  public String getHeader(String s) {
    return (String)headers.get(s);
  }

  /**
   * Returns the live table, so changes made to it reach the next applyHeaders.
   */
  public Hashtable getHeaders() {
    return headers;
  }

  /** Replaces the instance headers with the given ones. */
  public void setHeaders(Hashtable hashtable) {
    // Passing the table from getHeaders empties it, since both are the same object.
    headers.clear();
    headers.putAll(hashtable);
  }

  public void setRoamingDetection(int i, boolean flag) {
    // Only mode 0 sets the header, and the flag is inverted: true writes off.
    if(i == 0) {
      headers.put("Roaming-Detection", flag ? "off" : "on");
    }
  }

  public void setHeader(String s, String s1) {
    headers.put(s, s1);
  }

  public void applyHeaders(StoreAccess connection)
      throws IOException {
    addHeader(connection, "Accept-Language", LocaleSupport.getLocale());
    String devName = UserAgentConfig.getDeviceName();
    String devCarrier = UserAgentConfig.getCarrier();
    // Builds version;ui=device;err=carrier, leaving out null parts. For example, version 2.0 with
    // device D and no carrier gives 2.0;ui=D.
    StringBuffer buffer = new StringBuffer(UserAgentConfig.getVersion());
    if(devName != null) {
      buffer.append(";ui=").append(devName);
    }
    if(devCarrier != null) {
      buffer.append(";err=").append(devCarrier);
    }
    addHeader(connection, "Version", buffer.toString());
    addHeader(connection, "X-ClientName", UserAgentConfig.getUserAgent());
    addHeader(connection, "Platform", UserAgentConfig.getDeviceInfo());
    addHeader(connection, "WAP-User-Agent", UserAgentConfig.getWapUserAgent());
    if(AppConfig.getInstance().getBoolean("connection.header.close", true)) {
      addHeader(connection, "Connection", "close");
    }
    // Instance headers come after the fixed ones, and the static table comes last.
    addHeaders(connection, headers);
    addHeaders(connection, staticHeaders);
  }

}
