/*
 * Abstract image with static factories that build BitmapImage instances, and a loader that
 * resolves a name to a theme resource, scales it when asked and stores it in ImageCache. Size
 * helpers derive byte counts from width, height and bytes per pixel.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class IconSource {

	public static IconSource create(byte[] data, int offset, int length) {
		return new BitmapImage(data, offset, length);
	}

	public static IconSource create(int rgb[], int width, int height, boolean processAlpha) {
		return new BitmapImage(rgb, width, height);
	}

	public static IconSource create(int width, int height) {
		return new BitmapImage(width, height, 0);
	}

	public static IconSource create(int width, int height, int kind) {
		return new BitmapImage(width, height, kind);
	}

	public static IconSource create(InputStream in) throws IOException {
		return new BitmapImage(in);
	}

	public static IconSource create(String fileName) throws IOException {
		return new BitmapImage(fileName);
	}

	public static IconSource load(String filename) {
		return loadScaled(filename, -1, -1, 0, 0);
	}

	/**
	 * Negative width or height keeps that source dimension, and mode 0 never scales. A failed or
	 * empty open returns null and caches nothing.
	 */
	public static IconSource loadScaled(String filename, int width, int height, int mode, int quality) {
		String path = Url.toResourcePath(filename);

		// For "res:" names the first character of the resolved path is dropped.
		if (filename.startsWith("res:")) {
			path = path.substring(1);
		}

		// Lookup, open, scaling and the final put all happen while holding ImageCache.LOCK.
		synchronized (ImageCache.LOCK) {
			/*
			 * Attempt to read from the cache first...
			 */
			IconSource source = ImageCache.get(path, width, height, (mode == 1));

			if (source == null) {
				Theme t = ThemeManager.getInstance().getCurrentTheme();

				try {
					source = t.openResource(path);
				}
				catch (IOException ex) {
					return null;
				}

				if (source == null) {
					return null;
				}

				boolean scaleNecessary = false;

				if (mode != 0) {
					int w = source.getWidth();
					int h = source.getHeight();

					// Scaling is needed only when a requested dimension differs from the source; a
					// 64x64 source asked for width 64, height −1 needs none.
					scaleNecessary = ((w != ((width < 0) ? w : width)) || (h != ((height < 0) ? h : height)));
				}

				if (scaleNecessary) {
					source = scale(source, width, height, mode, quality);
				}

				// Unscaled images are stored with flags 3, mode 1 scales with 2 and other scales
				// with 0.
				int flags = 0;

				if (!scaleNecessary) {
					flags |= 3;
				}
				else if (mode == 1) {
					flags |= 2;
				}

				ImageCache.put(path, source, 1, flags);
			}

			return source;
		}
	}

	/**
	 * Mode 1 fits the box keeping aspect: 200x100 into 50x50 has 200*50 ≥ 100*50, so height
	 * becomes 25 and the result is 50x25. Mode 2 stretches to the box, and any other mode keeps
	 * the source size.
	 */
	public static IconSource scale(IconSource source, int width, int height, int mode, int quality) {
		width = (width < 0) ? source.getWidth() : width;
		height = (height < 0) ? source.getHeight() : height;
		switch (mode) {
		case 1: {
			int w = source.getWidth();
			int h = source.getHeight();

			if (w * height >= h * width) {
				height = h * width / w;
			}
			else {
				width = w * height / h;
			}

		}
			break;

		case 2:
			break;

		default:
			width = source.getWidth();
			height = source.getHeight();
			break;
		}

		return resize(source, width, height, quality);
	}

	public static IconSource resize(IconSource source, int width, int height, int quality) {
		return BitmapImage.createScaled(source, width, height, quality);
	}

	public int getBytesPerPixel() {
		return 4;
	}

	/**
	 * A 10x5 image gives 40 row bytes and 200 in all.
	 */
	public int getByteCount() {
		return getRowBytes() * getHeight();
	}

	public int getRowBytes() {
		return getWidth() * getBytesPerPixel();
	}

	public abstract Canvas2 getGraphics();

	public abstract Object getNative();

	public abstract void getPixels(int[] rgb, int off, int scanlen, int x, int y, int width, int height);

	public abstract int getWidth();

	public abstract boolean isOpaque();

	public abstract int getHeight();
}
