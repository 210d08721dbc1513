/*
 * Implements the Canvas2 drawing calls on an Android Canvas, which either draws into a given
 * Bitmap or is supplied directly. One colour is kept in step across the stroke paint (outlines,
 * lines, round rects), the fill paint (rects, arcs) and a text paint copied lazily from the
 * current PaintFont. getPixel saves canvas state and returns the save count, while flush,
 * restoreTo, setPixel and clipRect restore, translate or clip it. Each of those calls, and
 * setCanvas, marks the cached clip bounds stale so the getClip* methods re-read them. setFont must
 * be called before any text is drawn, since the text paint is copied from the font.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public final class CanvasGraphics extends Canvas2
{
    /**
     * Null when constructed from a Canvas; only the Bitmap constructor sets it.
     */
    private final Bitmap bitmap;
    private final Paint strokePaint, fillPaint;
    private final Rect clipBounds = new Rect();
    private final RectF rectF = new RectF();
    /**
     * Marks clipBounds stale; every call that changes the clip, the matrix or the target canvas
     * resets it to false.
     */
    private boolean clipBoundsValid = false;
    private Canvas canvas;

    private PaintFont font;
    private Paint textPaint; // font paint in the current color
    private Paint bitmapPaint;
    private Paint shaderPaint;

    public CanvasGraphics(Bitmap bitmap)
    {
        // The new Canvas draws straight into the bitmap's pixels.
        this(new Canvas(bitmap), bitmap);
    }

    public CanvasGraphics(Canvas canvas)
    {
        this(canvas, null);
    }

    private CanvasGraphics(Canvas canvas, Bitmap bitmap)
    {
        this.canvas = canvas;
        this.bitmap = bitmap;

        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Copies the font's paint once after each setFont, in the stroke paint's colour. Alignment is
     * set on every call because the same paint serves all text draws.
     */
    private Paint prepareTextPaint(int align)
    {
        Paint paint = this.textPaint;

        if (paint == null)
        {
            paint = this.font.copyPaint();
            paint.setColor(this.strokePaint.getColor());
            this.textPaint = paint;
        }

        Paint.Align ptf;

        // 1: right, 2: center, otherwise left
        switch (align)
        {
        case 1:  ptf = Paint.Align.RIGHT; break;
        case 2:  ptf = Paint.Align.CENTER; break;
        default: ptf = Paint.Align.LEFT; break;
        }

        paint.setTextAlign(ptf);

        return paint;
    }

    private void updateClipBounds()
    {
        // getClipBounds is queried only once per stale period; the four getClip* calls then share
        // the result.
        if (!this.clipBoundsValid)
        {
            this.canvas.getClipBounds(this.clipBounds);
            this.clipBoundsValid = true;
        }
    }

    @Override
    public int getPixel(int mask)
    {
        // Returns the save count from canvas.save; passing it to restoreTo unwinds back to this
        // state.
        return this.canvas.save(mask);
    }

    @Override
    public void flush()
    {
        this.canvas.restore();
        // Restoring can change the clip, so the cached bounds are dropped.
        this.clipBoundsValid = false;
    }

    @Override
    public void setPixel(int x, int y)
    {
        // (x|y) is zero only when both are zero, so a zero offset skips the translate and keeps
        // the cached clip valid.
        if ((x|y) == 0)
            return;

        this.canvas.translate(x, y);
        this.clipBoundsValid = false;
    }

    @Override
    public void clipRect(int x, int y, int width, int height)
    {
        // Width and height become right and bottom edges; the new clip intersects the current one.
        this.canvas.clipRect(x, y, x + width, y + height);
        this.clipBoundsValid = false;
    }

    @Override
    public void drawMaskRect(int px, int py, int width, int height, int mask)
    {
        // Save and restore confine the temporary clip to this call.
        this.canvas.save(Canvas.CLIP_SAVE_FLAG);
        this.canvas.clipRect(px, py, px + width, py + height);
        // mask becomes the alpha byte over black. Mask 0 clears the area to transparent; otherwise
        // DST_IN scales the existing alpha by mask/255, so 0x80 roughly halves it. mask is
        // expected in 0 to 255.
        this.canvas.drawColor(mask << 24, (mask == 0) ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.DST_IN);
        this.canvas.restore();
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        RectF rectF = this.rectF;
        rectF.set(x, y, x + width, y + height);
        // Drawn with the stroke paint, so only the outline appears.
        this.canvas.drawRoundRect(rectF, arcWidth, arcHeight, this.strokePaint);
    }

    public void setCanvas(Canvas canvas)
    {
        // Switches the drawing target; the bitmap field is unchanged.
        this.canvas = canvas;
        clipBoundsValid = false;
    }

    @Override
    public void drawText(String text, int x, int y, int align)
    {
        Paint ptf = this.prepareTextPaint(align);
        // y is the top of the text line; adding the ascent gives the baseline, e.g. y 10 with
        // ascent 12 draws at baseline 22.
        this.canvas.drawText(text, x, y + this.font.getAscent(), ptf);
    }

    @Override
    public void drawTextAligned(String text, int start, int end, int x, int y, int align)
    {
        Paint ptf = this.prepareTextPaint(align);

        // end is a character count, so it is added to start; start 4 and end 3 draw characters 4
        // to 6.
        this.canvas.drawText(text, start, start + end, x, y + this.font.getAscent(), ptf);
    }

    @Override
    public void drawImage(IconSource img, int x, int y)
    {
        // A null paint draws the bitmap at full opacity without filtering.
        this.canvas.drawBitmap(((BitmapImage) img).getBitmap(), x, y, null);
    }

    @Override
    public void tileImage(IconSource img, int x, int y, int width, int height)
    {
        Shader shader = ((BitmapImage) img).getShader();
        Paint paint = this.shaderPaint;

        if (paint == null)
            paint = new Paint();

        paint.setShader(shader);

        // The shader is anchored at the canvas origin, so translating first makes the tiles start
        // at (x, y); the second translate undoes it.
        this.canvas.translate(x, y);
        this.canvas.drawRect(0, 0, width, height, paint);
        this.canvas.translate(-x, -y);
    }

    @Override
    public void drawImageRegion(IconSource image, int x, int y, int srcX, int srcY, int width, int height)
    {
        // Source and destination have the same size, so the region is copied without scaling.
        Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
        Rect dst = new Rect(x, y, x + width, y + height);
        Bitmap bitmap = ((BitmapImage) image).getBitmap();

        this.canvas.drawBitmap(bitmap, src, dst, null);
    }

    @Override
    public void drawImageAligned(IconSource image, int x, int y, int width, int height, int scaleType, int anchor, int scaleQuality, int alpha)
    {
        int scaledWidth, scaledHeight;

        switch (scaleType)
        {
        default: // no scaling
        {
            scaledWidth = image.getWidth();
            scaledHeight = image.getHeight();
            break;
        }

        case 1: // aspect preserved scaling
        {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // Cross-multiplying compares aspect ratios without dividing. Example: a 200x100 image
            // in a 100x100 box gives 20000 >= 10000, so the width fits and the height is
            // 100*100/200 = 50.
            if (imageWidth * height >= imageHeight * width)
            {
                // image is relatively wider, so fit the width
                scaledWidth = width;
                scaledHeight = imageHeight * width / imageWidth;
            }
            else // image is relatively taller, so fit the height
            {
                scaledHeight = height;
                scaledWidth = imageWidth * height / imageHeight;
            }
            break;
        }

        case 2: // filled scaling
        {
            scaledWidth = width;
            scaledHeight = height;
            break;
        }
        }

        // pick up the anchor
        int regionX, regionY;

        // The high-nibble value selects vertical placement; in a box of height 100 with scaled
        // height 50, middle alignment gives y + 25.
        switch (GravityUtil.highNibble(anchor))
        {
        case 16: // up
            regionY = y;
            break;

        case 32: // bottom
            regionY = y + height - scaledHeight;
            break;

        default: /* middle alignment */
            regionY = y + ((height - scaledHeight) >> 1);
            break;
        }

        switch (GravityUtil.lowNibble(anchor))
        {
        case 1: // left
            regionX = x;
            break;

        case 2: // right
            regionX = x + width - scaledWidth;
            break;

        default: /* centered alignment */
            regionX = x + ((width - scaledWidth) >> 1);
            break;
        }

        Paint paint = null;

        // A paint is used only to apply alpha below 255 or filtering; otherwise the bitmap is
        // drawn with no paint.
        if (alpha < 255 || scaleQuality == 1)
        {
            paint = this.bitmapPaint;

            if (paint == null)
            {
                paint = new Paint();
                bitmapPaint = paint;
            }

            paint.setAlpha(alpha);
            paint.setFilterBitmap(scaleQuality == 1);
        }

        // Only the no-scaling case can overflow the box, since aspect fitting keeps both sides
        // within it and filled scaling matches it exactly.
        final boolean needClip = scaledWidth > width || scaledHeight > height;

        if (needClip)
        {
            this.canvas.save(Canvas.CLIP_SAVE_FLAG);
            this.canvas.clipRect(x, y, x + width, y + height);
        }

        Bitmap bitmap = ((BitmapImage) image).getBitmap();

        // scaleType 0 draws the bitmap at the anchored position. Other types draw into a
        // scaledWidth by scaledHeight rect at the anchored position.
        if (scaleType == 0)
            this.canvas.drawBitmap(bitmap,    regionX, regionY, paint);
        else
            this.canvas.drawBitmap(bitmap, null,
                                   new Rect(regionX, regionY, regionX + scaledWidth, regionY + scaledHeight),
                                   paint);

        if (needClip)
            this.canvas.restore();
    }

    @Override
    public void setFont(Font font)
    {
        // Setting the same font keeps the cached text paint; a different font drops it so the next
        // text draw copies the new font's paint.
        if (this.font != font)
        {
            this.font = (PaintFont) font;
            this.textPaint = null; // invalidate
        }
    }

    @Override
    public int getClipX()
    {
        this.updateClipBounds();
        return this.clipBounds.left;
    }

    @Override
    public void restoreTo(int restoreTo)
    {
        // Unwinds to a count returned by getPixel; the clip may change, so the cache is dropped.
        this.canvas.restoreToCount(restoreTo);
        clipBoundsValid = false;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        this.canvas.drawLine(x1, y1, x2, y2, strokePaint);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int start, int arc)
    {
        RectF rectF = this.rectF;
        rectF.set(x, y, x + width, y + height);
        // Uses the fill paint without the centre point, so the area between the arc and its chord
        // is filled; start and arc are in degrees.
        this.canvas.drawArc(rectF, start, arc, false, fillPaint);
    }

    @Override
    public int getClipY()
    {
        this.updateClipBounds();
        return this.clipBounds.top;
    }

    @Override
    public void setColor(int rgb)
    {
        // Both shape paints take the colour so strokes and fills match.
        this.strokePaint.setColor(rgb);
        this.fillPaint.setColor(rgb);

        Paint textPaint = this.textPaint;

        // An existing text paint is recoloured in place; a later copy takes the colour from
        // strokePaint.
        if (textPaint != null)
            textPaint.setColor(rgb);
    }

    @Override
    public void strokeRect(int x, int y, int width, int height)
    {
        this.canvas.drawRect(x, y, x + width, y + height, this.strokePaint);
    }

    @Override
    public int getClipWidth()
    {
        this.updateClipBounds();
        // Width and height come from the same cached rectangle as getClipX and getClipY.
        return this.clipBounds.width();
    }

    @Override
    public void fillRect(int x, int y, int width, int height)
    {
        this.canvas.drawRect(x, y, x + width, y + height, this.fillPaint);
    }

    @Override
    public int getClipHeight()
    {
        this.updateClipBounds();
        return this.clipBounds.height();
    }

    // Android-specific

    /**
     * get the Canvas
     */
    public Canvas getCanvas()
    {
        return this.canvas;
    }

    public Paint getFillPaint()
    {
        // Returns the live paint, so changes to it also affect fillRect and drawArc.
        return this.fillPaint;
    }
}
