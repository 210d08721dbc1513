/*
 * Gives code a place to call for debug output; both methods have empty bodies, so callers still
 * build their arguments but nothing is recorded or shown.
 */
package unnamed;

/*****************************************************************************
 *
 * Debug logging entry points; the calls do nothing.
 *
 ****************************************************************************/
public final class DebugLog {
  private static Object lock;
  private static boolean enabled;
  private static Callback listener;

  static {
    lock = new Object();
    enabled = false;
    listener = null;
  }

  private DebugLog() {
  }

  public static void log(final String message) {
  }

  public static void logValue(final String message, final Object value) {
  }
}
