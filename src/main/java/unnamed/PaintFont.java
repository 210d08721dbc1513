package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Paint-backed font.
 */
public final class PaintFont extends Font
{
    /**
     * Set by initMetrics from scaledDensity. Each size is 1.3 times the one below it.
     */
    private static float sizeSmall, sizeMedium, sizeLarge;
    private static DisplayMetrics displayMetrics;
    private static String[] fontNames;
    private final int ascent;
    private final int height;
    private final Paint paint;

    /**
     * The class must be first loaded after MidletActivity.getCurrent() returns an activity,
     * because both initializers use it for assets and display metrics.
     */
    static
    {
        initMetrics();
        loadFontNames();
    }

    public PaintFont(String name, int style, float size)
    {
        super(style);

        Typeface typeface = Typeface.DEFAULT;

        // The four Java ME style names map to built-in typefaces. Any other name is loaded from
        // assets, and a failed load keeps Typeface.DEFAULT.
        if (name.equals("monospace"))
            typeface = Typeface.MONOSPACE;
        else if (name.equals("proportional"))
            typeface = Typeface.DEFAULT;
        else if (name.equals("system"))
            typeface = Typeface.SANS_SERIF;
        else if (name.equals("serif"))
            typeface = Typeface.SERIF;
        else
        {
            try
            {
                typeface = loadTypeface(name);
            }
            catch (RuntimeException er) // silently skip missing typeface
            {
                MiscUtil.noop();
            }
        }

        // only the three low style bits are allowed
        if ((style & ~7) != 0)
            throw new IllegalArgumentException();

        // Font's accessor names do not match the bits CssParser sets: isItalic() (bit 1) requests
        // BOLD, isUnderlined() (bit 2) requests ITALIC, and isBold() (bit 4) drives underlining.
        int androidStyle = 0;

        if (isItalic())
            androidStyle |= Typeface.BOLD;

        if (isUnderlined())
            androidStyle |= Typeface.ITALIC;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface ourTypeface = Typeface.create(typeface, androidStyle);

        paint.setTypeface(ourTypeface);
        paint.setUnderlineText(isBold());
        paint.setTextSize(size);
        paint.setColor(0xff000000);

        // Typeface.create may not supply a real bold or italic face. In that case, fake bold and a
        // skew stand in for it.
        if (isItalic() && !ourTypeface.isBold())
            paint.setFakeBoldText(true);

        if (isUnderlined() && !ourTypeface.isItalic())
            paint.setTextSkewX(-0.25f); // approximately 15 degrees

        final float ascent = paint.ascent();
        final float descent = paint.descent();

        // ascent() is negative, above the baseline. Both parts round up so the height covers every
        // glyph: ascent -11.2 and descent 2.9 give ascent 12 and height 15.
        this.ascent = (int) Math.ceil(-ascent);
        this.height = this.ascent + (int) Math.ceil(descent);
        this.paint = paint;
    }

    /**
     * Convert a value in some units to pixels.
     *
     * @param value value, in given units
     * @param unit unit code: 20 pixels, 24 scaled pixels, 32 points, 34 density-independent pixels
     *
     * @return value in pixels
     */
    static float applyDimension(float value, int unit)
    {
        int androidUnit = 0;

        switch (unit)
        {
        case 20: androidUnit = TypedValue.COMPLEX_UNIT_PX; break;
        case 24: androidUnit = TypedValue.COMPLEX_UNIT_SP; break;
        case 32: androidUnit = TypedValue.COMPLEX_UNIT_PT; break;
        case 34: androidUnit = TypedValue.COMPLEX_UNIT_DIP; break;
        default:
            // Any unit code not listed throws.
            throw new IllegalArgumentException();
        }

        return TypedValue.applyDimension(androidUnit, value, displayMetrics);
    }

    /**
     * Create font.
     *
     * @param name font name, no extension
     * @param style font style flags
     * @param size font size: 0 medium, 8 small, 16 large
     *
     * @return a font
     */
    public static PaintFont create(String name, int style, int size)
    {
        float androidSize;

        switch (size)
        {
        case 16: androidSize = sizeLarge; break;
        case 0:  androidSize = sizeMedium; break;
        case 8:  androidSize = sizeSmall; break;
        default: throw new IllegalArgumentException();
        }

        return new PaintFont(name, style, androidSize);
    }

    /**
     * Tries the .otf file first. A failure on the .ttf file propagates to the constructor, which
     * then keeps the default typeface.
     */
    private static Typeface loadTypeface(String typefaceName)
    {
        AssetManager assetManager = MidletActivity.getCurrent().getAssets();
        String basename = "fonts/" + typefaceName;
        Typeface typeface;

        try
        {
            typeface = Typeface.createFromAsset(assetManager, basename + ".otf");
            if (typeface != null)
                return typeface;
        }
        catch (RuntimeException er) /* silent fail */
        {
            MiscUtil.noop();
        }

        return Typeface.createFromAsset(assetManager, basename + ".ttf");
    }

    /**
     * return names of font families.
     *
     * @return array of font names
     */
    public static String[] getFontFamilies()
    {
        return fontNames;
    }

    private static void initMetrics()
    {
        // Display metrics are read once, but the sizes are recomputed on every call. For example,
        // scaledDensity 2.0 gives small 24, medium 31.2 and large 40.56.
        if (displayMetrics == null)
        {
            Display display = ((WindowManager)
                               MidletActivity.getCurrent().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
            
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
        }

        sizeSmall = 12 * displayMetrics.scaledDensity;
        sizeMedium = sizeSmall * 1.3f;
        sizeLarge = sizeMedium * 1.3f;
    }

    private static void loadFontNames()
    {
        Context context = MidletActivity.getCurrent();
        ObjectList names = new ObjectList();

        try
        {
            // Only files ending in .otf or .ttf count, and names without a dot are skipped. A
            // family present as both .otf and .ttf is listed twice. An IOException leaves only the
            // synonyms.
            String[] filenames = context.getAssets().list("fonts");
            for (String filename : filenames)
            {
                int dotPos = filename.lastIndexOf('.');
                if (dotPos < 0)
                    continue;

                String ext = filename.substring(dotPos);

                if (".otf".equals(ext) || ".ttf".equals(ext))
                    names.add(filename.substring(0, dotPos));
            }
        }
        catch (IOException er) {}

        // For synonyms with Java ME names

        names.add("proportional");
        names.add("monospace");
        names.add("system");
        names.add("serif");

        fontNames = MiscUtil.toArray(names);
    }

    public int getAscent()
    {
        return this.ascent;
    }

    @Override
    public int measureWidth(String text)
    {
        float advance = paint.measureText(text);

        // A negative advance is reported as 0x10000 (65536). Otherwise the width rounds up, so
        // 10.2 gives 11.
        return advance < 0 ? 0x10000 : (int) Math.ceil(advance);
    }

    /**
     * break text if possible at given range given available width and return
     * number of characters allowed.
     *
     * @param text Full text string
     * @param start Starting offset in the text string
     * @param end Number of characters from the starting offset
     * @param fromStart If true, breaking happens from left to right
     * @param maxWidth Available width in pixels
     *
     * @return Number of characters allowed
     */
    @Override
    public int breakTextRange(String text, int start, int end, boolean fromStart, int maxWidth)
    {
        // end is a character count, not an index: start 3 with end 4 takes substring(3, 7). The
        // substring is skipped when the range is the whole string.
        if (start != 0 || end != text.length())
            text = text.substring(start, start + end);

        return paint.breakText(text, fromStart, maxWidth, null);
    }

    @Override
    public int breakText(String text, boolean fromStart, int maxWidth)
    {
        return paint.breakText(text, fromStart, maxWidth, null);
    }

    @Override
    public int measureWidth(char[] text, int offset, int end)
    {
        // end goes to measureText as a count of chars from offset.
        float advance = paint.measureText(text, offset, end);

        return advance < 0 ? 0x10000 : (int) Math.ceil(advance);
    }

    @Override
    public int getHeight()
    {
        return this.height;
    }

    @Override
    public int measureWidthRange(String text, int start, int end)
    {
        // end is a count here too, so the range is start to start + end.
        float advance = paint.measureText(text, start, start + end);

        return advance < 0 ? 0x10000 : (int) Math.ceil(advance);
    }

    Paint copyPaint()
    {
        // A copy, so callers can change its color and alignment without altering the font's own
        // paint.
        return new Paint(paint);
    }
}
