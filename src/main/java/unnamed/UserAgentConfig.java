/*
 * Holds user-agent and device details as static fields shared by the whole process, set by callers
 * or filled from the MIDlet descriptor by loadDescriptor. Reads and writes are not synchronized.
 */
package unnamed;

import java.util.Hashtable;

/*****************************************************************************
 *
 * Contains user agent configuration information.
 *
 ****************************************************************************/
public final class UserAgentConfig {
  private static Hashtable properties;
  private static String carrier;
  private static String deviceName;
  private static String sessionKey;
  private static String wapUserAgent;
  private static String userAgent;
  private static String deviceInfo;
  /**
   * Reported as the version until loadDescriptor replaces it with the MIDlet-Version property.
   */
  private static String version = "0.3";

  static {
    properties = new Hashtable();
    // Starts as an empty string, so getSessionKey returns non-null until a caller sets null.
    sessionKey = "";
  }

  private UserAgentConfig() {
    return;
  }

  public static String getUserAgent() {
    return userAgent;
  }

  public static void setUserAgent(final String userAgent) {
    UserAgentConfig.userAgent = userAgent;
  }

  public static void loadDescriptor(final MidletBase midlet) {
    version = midlet.getProperty("MIDlet-Version");
    final String wapUserAgent = midlet.getProperty("WAP-User-Agent");
    // A blank WAP-User-Agent property is stored as null, so getWapUserAgent returns either a
    // non-empty value or null.
    UserAgentConfig.wapUserAgent = !MiscUtil.isNotEmpty(wapUserAgent) ? null : wapUserAgent;
    // The device info comes from the platform reported by AppConfig, not from the descriptor.
    UserAgentConfig.deviceInfo = AppConfig.getPlatform();
  }

  public static String getSessionKey() {
    return sessionKey;
  }

  public static void setSessionKey(String key) {
    sessionKey = key;
  }

  public static String getVersion() {
    return version;
  }

  public static String bracketed(String str) {
    // Wraps the value in square brackets: "abc" becomes "[abc]", and null becomes "[null]".
    return "[" + str + "]";
  }

  public static String getDeviceInfo() {
    return deviceInfo;
  }

  public static void setCarrier(String carrier) {
    UserAgentConfig.carrier = carrier;
  }

  public static String getWapUserAgent() {
    return wapUserAgent;
  }

  public static void setDeviceName(String deviceName) {
    UserAgentConfig.deviceName = deviceName;
  }

  public static String getCarrier() {
    return carrier;
  }

  public static String getDeviceName() {
    return deviceName;
  }
}
