/*
 * Packs and unpacks 32-bit ARGB colors with alpha in the top byte, and parses '#' hex strings into
 * that layout. parseHex stages its digits in a static buffer that every call shares before
 * assembling the color.
 */
package unnamed;

public final class Alignment {

	/**
	 * Scratch space for parseHex; its eight slots set the longest digit run accepted.
	 */
	private static byte[] digits = new byte[8];

	private Alignment() {
	}

	public static int argb(int a, int r, int g, int b) {
		int color = 0;

		color |= (a & 0xFF) << 24;
		color |= (r & 0xFF) << 16;
		color |= (g & 0xFF) << 8;
		color |= (b & 0xFF) << 0;

		return color;
	}

	public static int blue(int argb) {
		return (argb >>> 0) & 0xFF;
	}

	public static int alpha(int argb) {
		return argb >>> 24;
	}

	public static int green(int argb) {
		return (argb >>> 8) & 0xFF;
	}

	public static boolean isOpaque(int argb) {
		return (argb >>> 24) == 0xFF;
	}

	/**
	 * The length counts the leading '#'. Parsing stops at the first non-hex character or at offs +
	 * length, and end[0], when end is given, receives the index just past the last digit.
	 */
	public static int parseHex(char[] hex, int offs, int length, int[] end) {
		int x = offs;

		if (hex[x++] != '#') {
			throw new IllegalArgumentException();
		}

		int len = 0;

		for (; x < offs + length; x++) {
			byte val;

			char c = hex[x];

			if ((c >= '0') && (c <= '9')) {
				val = (byte) (c - '0');
			}
			else if ((c >= 'A') && (c <= 'F')) {
				val = (byte) (c - 'A' + 10);
			}
			else if ((c >= 'a') && (c <= 'f')) {
				val = (byte) (c - 'a' + 10);
			}
			else {
				break;
			}

			if (len >= digits.length) {
				throw new IllegalArgumentException();
			}

			digits[len++] = val;
		}

		// Three or four digits are shorthand with each digit doubled, six or eight are full; any
		// other count throws.
		if (((len != 3) && (len != 6) && (len != 4) && (len != 8))) {
			throw new IllegalArgumentException();
		}

		int argb;

		// Example: "#f80" yields digits 15, 8, 0 and the opaque color 0xFFFF8800.
		if ((len == 3)) {
			argb = (0xFF << 24) | (digits[0] << 20) | (digits[0] << 16) | (digits[1] << 12) | (digits[1] << 8)
					| (digits[2] << 4) | digits[2];
		}
		else if ((len == 6)) {
			argb = (0xFF << 24) | (digits[0] << 20) | (digits[1] << 16) | (digits[2] << 12) | (digits[3] << 8)
					| (digits[4] << 4) | digits[5];
		}
		else if ((len == 4)) {
			// Four digits put alpha first, so "#8f00" gives 0x88FF0000.
			argb = (digits[0] << 28) | (digits[0] << 24) | (digits[1] << 20) | (digits[1] << 16) | (digits[2] << 12)
					| (digits[2] << 8) | (digits[3] << 4) | digits[3];
		}
		else if ((len == 8)) {
			argb = (digits[0] << 28) | (digits[1] << 24) | (digits[2] << 20) | (digits[3] << 16) | (digits[4] << 12)
					| (digits[5] << 8) | (digits[6] << 4) | digits[7];
		}
		else {
			throw new IllegalArgumentException();
		}

		if ((end != null)) {
			end[0] = x;
		}

		return argb;
	}

	public static int red(int argb) {
		return (argb >>> 16) & 0xFF;
	}

	public static int rgb(int r, int g, int b) {
		return argb(0xFF, r, g, b);
	}

	/**
	 * Keeps the RGB bits and replaces the top byte, so withAlpha(0xFF123456, 0x80) is 0x80123456.
	 */
	public static int withAlpha(int argb, int a) {
		return (((a & 0xFF)) << 24 | (argb & 0x00FFFFFF));
	}

	public static boolean isTransparent(int argb) {
		return argb >>> 24 == 0;
	}
}
