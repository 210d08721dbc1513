/*
 * Integer helpers for converting, rounding and stepping values toward a target.
 */
package unnamed;

/**
 * Helpers for 16.16 fixed-point values.
 */
public final class MathUtil {

	private MathUtil() {
	}

	public static int multiply(int val1, int val2) {
		return val1 * val2;
	}

	/**
	 * Tolerance acts as a 16.16 fraction of the gap: val 100, dest 0, tolerance 0x8000 gives delta
	 * 50 and returns 50.
	 */
	public static int approach(int val, int dest, int tolerance) {

		if (val != dest) {
			int delta = toInt(multiply(tolerance, Math.abs(val - dest)));
			val = val > dest ? val - delta : val + delta;
		}

		return val;
	}

	public static int toInt(int a) {
		return a >> 16;
	}

	public static int roundToInt(int a) {
		return (a + 0x00008000) >> 16;
	}

	public static int toFixed(int a) {
		return a << 16;
	}

	public static int divide(int a, int b) {
		return a / b;
	}
}
