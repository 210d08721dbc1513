/*
 * Wraps an Android Bitmap as an IconSource. The constructors build it from a size and fill colour,
 * an existing Bitmap, a stream, a drawable resource path, encoded bytes or an ARGB pixel array.
 * The stream, resource and byte-array decodes share one static options object that
 * configureDecodeOptions tunes to the display, so that call should come first. getGraphics hands
 * the bitmap to a CanvasGraphics for drawing, and getShader lazily builds the repeating shader
 * that CanvasGraphics.tileImage uses.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap-backed image
 */
public final class BitmapImage extends IconSource
{
    /**
     * Shared by every decoding constructor; until configureDecodeOptions runs, its fields keep
     * their defaults.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    private Bitmap bitmap;
    /**
     * Built on first getShader call and then reused for this bitmap.
     */
    private Shader shader;

    public BitmapImage(int width, int height, int argb)
    {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // When Alignment.isTransparent reports true, the bitmap is left as created.
        if (!Alignment.isTransparent(argb))
            bitmap.eraseColor(argb);
    }

    public BitmapImage(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public BitmapImage(InputStream input) throws IOException
    {
        // decodeStream returns null for data it cannot decode, which is reported here as an
        // IOException.
        bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
        if (bitmap == null)
            throw new IOException("cannot decode input stream");
    }

    public BitmapImage(String path) throws IOException
    {
        MidletActivity activity = MidletActivity.getCurrent();
        Resources resources = activity.getResources();
        int dotPos = path.lastIndexOf('.');
        // resource name: path without leading separator and extension, lower case, '-' and '/' as '_'
        String filename = path.toLowerCase().substring(1, dotPos).replace('-', '_').replace('/', '_');
        int id = resources.getIdentifier(filename, "drawable", activity.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        if (id <= 0)
            throw new IOException("Cannot load drawable: " + path + " => " + filename);
        bitmap = BitmapFactory.decodeResource(resources, id, decodeOptions);
    }

    public BitmapImage(byte[] src, int offset, int length)
    {
        bitmap = BitmapFactory.decodeByteArray(src, offset, length, decodeOptions);
        // Undecodable bytes are reported as IllegalArgumentException rather than IOException.
        if (bitmap == null)
            throw new IllegalArgumentException();
    }

    public BitmapImage(int[] rgb, int width, int height)
    {
        bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
    }

    public static BitmapImage createScaled(IconSource src, int width, int height, int scaleType)
    {
        // src must be a BitmapImage; any other IconSource fails the cast.
        Bitmap bitmap = ((BitmapImage) src).bitmap;
        return new BitmapImage(Bitmap.createScaledBitmap(bitmap, width, height,
                scaleType == 1 // 1: scale with filtering
        ));
    }

    public static void configureDecodeOptions(Context context)
    {
        @SuppressWarnings("deprecation")
        int pixelFormat = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getPixelFormat();
        
        Bitmap.Config bitmapConfig = null;
        // Dithering starts on and is switched off only for the formats that get ARGB_8888.
        decodeOptions.inDither = true;
        
        // choose the decode config from the display's pixel format code
        switch (pixelFormat)
        {
        // Format codes are grouped by the config they select.
        case 1:
        case 2:
        case 3:
        case 5:
            decodeOptions.inDither = false;
            bitmapConfig = Bitmap.Config.ARGB_8888;
            break;
        
        case 4:
        case 6:
            bitmapConfig = Bitmap.Config.RGB_565;
            break;
        
        case 7:
        case 11:
            bitmapConfig = Bitmap.Config.ARGB_4444;
            break;
        }
        // For a code outside the listed cases, bitmapConfig stays null, so no preferred config is
        // set.
        decodeOptions.inPreferredConfig = bitmapConfig;
    }

    @Override public int getWidth()
    {
        return bitmap.getWidth();
    }

    @Override public void getPixels(int[] rgbData, int bufferOffset, int stride,
                          int x, int y, int width, int height)
    {
        bitmap.getPixels(rgbData, bufferOffset, stride, x, y, width, height);
    }

    @Override public int getHeight()
    {
        return bitmap.getHeight();
    }

    @Override public boolean isOpaque()
    {
        // A bitmap without an alpha channel is reported as opaque.
        return !bitmap.hasAlpha();
    }

    @Override public Canvas2 getGraphics()
    {
        return new CanvasGraphics(bitmap);
    }

    @Override public Object getNative()
    {
        return bitmap;
    }

    Bitmap getBitmap()
    {
        return bitmap;
    }

    Shader getShader()
    {
        Shader shader = this.shader;

        if (shader == null)
        {
            // REPEAT on both axes lets one shader fill a rectangle of any size with copies of the
            // bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.shader = shader;
        }

        return shader;
    }

    @Override public int getBytesPerPixel()
    {
        Bitmap.Config config = bitmap.getConfig();

        // Maps the bitmap's storage config to bytes per pixel; any config not listed falls to the
        // default and counts as 4.
        switch (config)
        {
        case ALPHA_8:   return 1;
        case ARGB_4444: return 2;
        case RGB_565:   return 2;

        default:
        case ARGB_8888: return 4;
        }
    }

    @Override public int getRowBytes()
    {
        // Row stride in bytes as the bitmap reports it; this can be larger than width times
        // getBytesPerPixel.
        return bitmap.getRowBytes();
    }
}
