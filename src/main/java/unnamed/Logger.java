/*
 * Sends every message to android.util.Log under one fixed tag, after passing it through format.
 */
package unnamed;

import android.util.Log;

public final class Logger {
	
	public static String format(String msg, Object... args) {
		// Formatting only happens when arguments are given, so a message with a literal % and no
		// arguments is logged unchanged. A pattern that fails to format prints a stack trace and
		// logs the raw text.
		if (args != null && args.length > 0) {
			try {
				return String.format(msg, args);
			}
			catch (Throwable ex) {
				ex.printStackTrace(); // fall back to the unformatted message
			}
		}
		return msg;
	}
	
	public static void logError(Throwable ex, String format, Object... args) {

		Log.e("RhythmSDK", format(format, args), ex);
	}
	
	public static void logError(String format, Object... args) {

		Log.e("RhythmSDK", format(format, args));
	}
	
	public static void logWarning(Throwable ex, String format, Object... args) {

		Log.w("RhythmSDK", format(format, args), ex);
	}
	
	public static void logInfo(String format, Object... args) {

		Log.i("RhythmSDK", format(format, args));
	}
	
}
