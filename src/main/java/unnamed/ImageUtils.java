/*
 * Builds a faded, flipped reflection from the bottom rows of an image, and paints a nine-patch
 * frame from up to nine optional pieces.
 */
package unnamed;

/**
 * Contains image processing-related utility functions.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Returns null for a null source. Reads the last reflectionHeight rows into the second half of
	 * one buffer, then writes them flipped into the first half, keeping RGB and replacing alpha
	 * with a ramp from 0 to 90.
	 */
	public static IconSource reflect(IconSource source, int reflectionHeight) {

		if (source == null) {
			return null;
		}

		int width = source.getWidth();
		// A pixel count rather than a row count; the buffer holds two strips of this size.
		int height = width * reflectionHeight;

		int[] srcRGB = new int[height * 2];
		int[] dstRGB = srcRGB;

		int offs = height;

		int y = Math.max(source.getHeight() - reflectionHeight, 0);
		source.getPixels(srcRGB, offs, width, 0, y, width, reflectionHeight);

		final int heightM1 = reflectionHeight - 1;

		for (int i = 0; i < reflectionHeight; i++) {
			// With reflectionHeight 5, source rows 0, 2, 4 get alpha 0, 45, 90 and land at output
			// rows 4, 2, 0; the max keeps height 1 from dividing by zero.
			int a = (90 * i / Math.max(heightM1, 1)) << 24;

			int dstOffs1 = width * (heightM1 - i);
			int dstOffs2 = dstOffs1;
			int dstLen = width;

			int srcOffs1 = i * width + offs;
			int srcOffs2 = srcOffs1;

			// Copies four pixels per pass and the remainder one at a time; width 10 runs two
			// passes and two single copies.
			int srcLen1 = dstLen & 0x3;
			int srcLen2 = dstLen >>> 2;

			while (--srcLen2 >= 0) {
				dstRGB[dstOffs2++] = a | (srcRGB[srcOffs2++] & 0x00FFFFFF);
				dstRGB[dstOffs2++] = a | (srcRGB[srcOffs2++] & 0x00FFFFFF);
				dstRGB[dstOffs2++] = a | (srcRGB[srcOffs2++] & 0x00FFFFFF);
				dstRGB[dstOffs2++] = a | (srcRGB[srcOffs2++] & 0x00FFFFFF);
			}

			while (--srcLen1 >= 0) {
				dstRGB[dstOffs2++] = a | (srcRGB[srcOffs2++] & 0x00FFFFFF);
			}
		}

		return IconSource.create(dstRGB, width, reflectionHeight, false);
	}

	/**
	 * Corners are drawn at their own sizes, edges tiled between them, and the center last. Each
	 * present piece overwrites the edge size it touches, so a later corner wins over an earlier
	 * one, and side piece widths apply to the center but not to the top and bottom strips drawn
	 * before them.
	 */
	public static void drawNinePatch(Canvas2 g, int x, int y, int width, int height, IconSource lt, IconSource lb,
			IconSource rt, IconSource rb, IconSource tm, IconSource bm, IconSource lm, IconSource rm, IconSource mm) {
		// edge sizes, updated by each piece that is present
		int leftW = 0;
		int rightW = 0;
		int topH = 0;
		int bottomH = 0;

		if (lt != null) {
			leftW = lt.getWidth();
			topH = lt.getHeight();
			g.drawImage(lt, x, y);
		}

		if (lb != null) {
			leftW = lb.getWidth();
			bottomH = lb.getHeight();
			g.drawImage(lb, x, y + height - bottomH);
		}

		if (rt != null) {
			rightW = rt.getWidth();
			topH = rt.getHeight();
			g.drawImage(rt, x + width - rightW, y);
		}

		if (rb != null) {
			rightW = rb.getWidth();
			bottomH = rb.getHeight();
			g.drawImage(rb, x + width - rightW, y + height - bottomH);
		}

		if (tm != null) {
			topH = tm.getHeight();
			g.tileImage(tm, x + leftW, y, width - leftW - rightW, topH);
		}

		if (bm != null) {
			bottomH = bm.getHeight();
			g.tileImage(bm, x + leftW, y + height - bottomH, width - leftW - rightW, bottomH);
		}

		if (lm != null) {
			leftW = lm.getWidth();
			g.tileImage(lm, x, y + topH, leftW, height - topH - bottomH);
		}

		if (rm != null) {
			rightW = rm.getWidth();
			g.tileImage(rm, x + width - rightW, y + topH, rightW, height - topH - bottomH);
		}

		if (mm != null) {
			g.tileImage(mm, x + leftW, y + topH, width - leftW - rightW, height - topH - bottomH);
		}
	}
}
