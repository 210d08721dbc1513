package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * This is a utility class that picks the preferred {@link Bitmap.Config} for
 * the default display.
 */
public final class BitmapConfigHelper {
	/** Default image decoding options. */
	private static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	// -----------------------------------------------------------------------
	static {
		// Dithering starts enabled, so decodes for 16-bit and lower displays are dithered. Only
		// the 32-bit branch below turns it off.
		bitmapOptions.inDither = true;
	}

	// -----------------------------------------------------------------------
	/**
	 * Determines the appropriate {@link Bitmap.Config} to use by default.
	 */
	public static void applyPreferredBitmapConfig(final Context context) {
		// Determine whether we can use a higher quality bitmap type.
		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final int pixelFormat = windowManager.getDefaultDisplay().getPixelFormat();
		// Display formats not listed in the switch leave this null, so inPreferredConfig is
		// cleared for them.
		Bitmap.Config defaultConfig = null;
		switch (pixelFormat) {
			case PixelFormat.RGBA_8888:
			case PixelFormat.RGBX_8888:
			case PixelFormat.RGB_888:
			case 5:
				// Every 24-bit and 32-bit display format listed here decodes to ARGB_8888.
				defaultConfig = Bitmap.Config.ARGB_8888;

				// Dithering is not used for 32-bit formats.
				bitmapOptions.inDither = false;

				break;
			case PixelFormat.RGB_565:
			case PixelFormat.RGBA_5551:
				defaultConfig = Bitmap.Config.RGB_565;
				break;
			case PixelFormat.RGBA_4444:
			case PixelFormat.RGB_332:
				defaultConfig = Bitmap.Config.ARGB_4444;
				break;
		}

		bitmapOptions.inPreferredConfig = defaultConfig;
	}
}
