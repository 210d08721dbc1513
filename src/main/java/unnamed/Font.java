package unnamed;

import java.util.Hashtable;

/**
 * Abstract font with a shared, lock-guarded cache of PaintFont instances keyed by family, style,
 * size and, for the scaled overload, units. The style int carries bold, italic and underline as
 * bits 4, 1 and 2, which the final accessors test.
 */
public abstract class Font {
	private static final Hashtable fonts = new Hashtable(8);

	/**
	 * The caller's order sets priority: the first name the platform lists wins, and an empty
	 * family list or no match yields "proportional".
	 */
	public static String firstAvailableFamily(String[] names) {
		String[] m_items = getFontFamilies();
		final int len = m_items.length;

		if (len > 0) {
			for (int i = 0; i < names.length; i++) {
				for (int k = 0; k < len; k++) {
					if (names[i].equals(m_items[k])) {
						return names[i];
					}
				}
			}
		}

		return "proportional";
	}

	public static Font getDefaultFont() {
		return getFont("system", 0, 0);
	}

	public static Font getFont(String family, int style, int units, float size) {
		Font font;

		// Units 18 skip scaling and truncate the size, so 12.7 is looked up as 12.
		if (units == 18) {
			return getFont(family, style, (int) size);
		}

		synchronized (fonts) {
			// The extra units part keeps these keys apart from the unscaled overload's three-part
			// keys.
			String key = family + "." + style + "." + units + "." + size;
			font = (Font) fonts.get(key);

			if (font == null) {
				// PaintFont gets scaleFloat's result, while the key keeps the size and units as
				// given.
				float scaledSize = Platform.get().scaleFloat(size, units);
				font = new PaintFont(family, style, scaledSize);

				fonts.put(key, font);
			}
		}

		return font;
	}

	public static Font getFont(String face, int style, int size) {
		Font font;

		synchronized (fonts) {
			// Cached under the lock like the scaled overload, with style and size kept apart.
			String key = face + "." + style + "." + size;
			font = (Font) fonts.get(key);

			if (font == null) {
				font = PaintFont.create(face, style, size);

				fonts.put(key, font);
			}
		}

		return font;
	}

	public static String[] getFontFamilies() {
		return PaintFont.getFontFamilies();
	}

	public static Font getSystemFont(int style, int size) {
		return getFont("system", style, size);
	}

	protected Font(int style) {
		this.style = style;
	}

	public abstract int breakText(String text, boolean forward, int max);

	public abstract int breakTextRange(String text, int i, int minW, boolean isPrepend, int maxW);

	public abstract int getHeight();

	public int measure(char a) {
		return measureWidth(new char[] { a }, 0, 1);
	}

	public abstract int measureWidth(char[] a, int start, int end);

	public abstract int measureWidth(String text);

	public abstract int measureWidthRange(String text, int minPos, int maxPos);

	public final boolean isBold() {
		return (style & 4) != 0;
	}

	public final boolean isItalic() {
		return (style & 1) != 0;
	}

	public final boolean isUnderlined() {
		return (style & 2) != 0;
	}


	private final int style;
}
