/*
 * Splits a gravity int into its low and high four-bit fields.
 */
package unnamed;

public final class GravityUtil {

	public static int lowNibble(int gravity) {
		return gravity & 0xf;
	}

	public static int highNibble(int gravity) {
		return gravity & 0xf0;
	}
}
