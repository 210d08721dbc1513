/*
 * Wraps an image that can be drawn before its bitmap exists: a bitmap given directly, a sized
 * placeholder, or a URL loaded in the background. state decides what draw, drawAt and drawInRect
 * do: 0 and 1 draw the default image, 2 draws the bitmap, and 3, set by markFailed or the
 * size-only constructor, draws the image from findFailedImage. startLoad hands the ImageRequest2
 * to ImageLoaderThread, and its callbacks come back through runOnMain into finishLoad or
 * markFailed. Loaded bitmaps are held weakly and put in ImageCache, so a collected bitmap returns
 * the request to state 0 and the next auto-loading draw queues it again.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class ImageRequest implements LoadListener
{
    public static final ImageRequest ONE_PIXEL;
    private static ImageRequest instance;
    private static ImageRequest falseImage;
    private static ImageRequest trueImage;
    private static ImageRequest defaultImage;
    private static int backgroundColor;
    private static int borderColor;
    private IconSource bitmap;
    /**
     * Holds loaded bitmaps only weakly, while bitmap holds images given directly; getBitmap checks
     * bitmap first.
     */
    private WeakReference bitmapRef;
    private ImageListener2 listener;
    private ImageRequest2 source;
    private short state;
    private short width;
    private short height;
    /**
     * Only bit 0x1, auto-load, is used, and the loader constructor sets it.
     */
    private short flags;
    
    /**
     * Clamps negative sizes to 0 and starts in state 3, so draws show the failed image at this
     * size.
     */
    private ImageRequest(final int width, final int height) {
        this.state = 3;
        this.width = (short)Math.max(width, 0);
        this.height = (short)Math.max(height, 0);
    }
    
    /**
     * Uses state 2 even for a null image; getBitmap then returns null, and currentBitmap drops the
     * request to state 0, after which the draws fall back to the default image.
     */
    private ImageRequest(final IconSource image, final int fallbackWidth, final int fallbackHeight) {
        this.state = 2;
        if (image != null) {
            this.width = (short)image.getWidth();
            this.height = (short)image.getHeight();
            this.bitmap = image;
        }
        else {
            this.width = (short)Math.max(fallbackWidth, 0);
            this.height = (short)Math.max(fallbackHeight, 0);
        }
    }
    
    /**
     * Registers itself as the loader's listener and turns on auto-load. A cached bitmap gives
     * state 2 at once, held weakly; otherwise the request starts in state 0 and takes the loader's
     * requested size, clamped at 0, for its placeholder.
     */
    private ImageRequest(final ImageRequest2 source, final IconSource bitmap) {
        this.source = source;
        source.setListener(this);
        this.flags |= 0x1;
        if (bitmap != null) {
            this.state = 2;
            this.width = (short)bitmap.getWidth();
            this.height = (short)bitmap.getHeight();
            this.bitmapRef = new WeakReference(bitmap);
        }
        else {
            this.state = 0;
            this.width = (short)Math.max(source.getWidth(), 0);
            this.height = (short)Math.max(source.getHeight(), 0);
        }
    }
    
    public static ImageRequest getDefaultImage() {
        return ImageRequest.defaultImage;
    }
    
    public static ImageRequest ofSize(final int width, final int height) {
        return new ImageRequest(width, height);
    }
    
    public static ImageRequest fromPath(final String path) throws IOException {
        return new ImageRequest(IconSource.create(path), -1, -1);
    }
    
    public static ImageRequest fromUrl(final String url, final int width, final int height, int scaleMode, final int filterMode) {
        // When both sizes are negative, scaleMode becomes 0; with any negative size, the cache
        // lookup below takes find's branch for bit 0x1.
        if (width < 0 && height < 0) {
            scaleMode = 0;
        }
        ImageRequest request;
        // Resource URLs are decoded synchronously and give null when IconSource.loadScaled does;
        // any other URL must be HTTP or file, or an IllegalArgumentException is thrown.
        if (Url.isResourceUrl(url)) {
            request = loadCached(url, width, height, scaleMode, filterMode);
        }
        else {
            if (!Url.isHttpUrl(url) && !Url.isFileUrl(url)) {
                throw new IllegalArgumentException();
            }
            final ImageRequest2 loader = ImageRequest2.forUrl(url);
            loader.setWidth(width);
            loader.setHeight(height);
            loader.setScaleMode(scaleMode);
            loader.setFilterMode(filterMode);
            // scaleMode 1 asks the cache for a fit match, so a cached bitmap that shares one
            // dimension and is no larger in the other is reused instead of loading.
            request = new ImageRequest(loader, ImageCache.get(url, width, height, scaleMode == 1));
        }
        return request;
    }
    
    public static ImageRequest of(final IconSource image) {
        return new ImageRequest(image, -1, -1);
    }
    
    /**
     * original must have a bitmap available; the result keeps the IconSource.scale output directly
     * and never loads anything.
     */
    public static ImageRequest derive(final ImageRequest original, final int width, final int height, final int scaleMode, final int filterMode) {
        return new ImageRequest(IconSource.scale(original.getBitmap(), width, height, scaleMode, filterMode), -1, -1);
    }
    
    public static ImageRequest forState(final boolean checked) {
        return checked ? ImageRequest.trueImage : ImageRequest.falseImage;
    }
    
    /**
     * Mode 0 returns width and height as given. Mode 1 fits the width:height ratio inside size,
     * shrinking whichever side limits it: size 200x100 with 400x100 gives 200x50, and with 100x400
     * gives 25x100. Any other mode returns a new Point built from size.
     */
    public static Point scaleBounds(final Point size, final int width, final int height, final int mode) {
        int resultWidth;
        int resultHeight;
        switch (mode) {
            case 0: {
                resultHeight = height;
                resultWidth = width;
                break;
            }
            case 1: {
                resultWidth = size.x;
                resultHeight = size.y;
                if (width * resultHeight >= height * resultWidth) {
                    resultHeight = height * resultWidth / width;
                    break;
                }
                resultWidth = width * resultHeight / height;
                break;
            }
            default: {
                return new Point(size);
            }
        }
        return new Point(resultWidth, resultHeight);
    }
    
    static {
        ImageRequest.backgroundColor = -16777216;
        ImageRequest.borderColor = -16777216;
        // The checked, unchecked and default images all start as this 1x1 blank until their
        // setters run.
        ONE_PIXEL = blank(1, 1);
        ImageRequest.instance = null;
        ImageRequest.falseImage = ImageRequest.ONE_PIXEL;
        ImageRequest.trueImage = ImageRequest.ONE_PIXEL;
        ImageRequest.defaultImage = ImageRequest.ONE_PIXEL;
    }
    
    public static void setBorderColor(final int borderColor) {
        ImageRequest.borderColor = borderColor;
    }
    
    void markFailed(final Throwable error, final boolean clearSource) {
        // clearSource drops the loader reference, which both startLoad and cancelLoad need before
        // they act.
        if (clearSource) {
            this.source = null;
        }
        this.state = 3;
        if (this.listener != null) {
            // Runtime exceptions from the listener are swallowed, so state 3 stands either way.
            try {
                this.listener.onFailed(this, error);
            }
            catch (RuntimeException ex) {}
        }
    }
    
    private void drawDefault(final Canvas2 graphics, final int x, final int y, final int w, final int h) {
        final ImageRequest fallback = getDefaultImage();
        // Skipping the default image itself avoids endless recursion, because drawInRect on it in
        // state 0 or 1 would call drawDefault again.
        if (fallback != null && fallback != this) {
            fallback.drawInRect(graphics, x, y, w, h, 51, 0, 0, 255);
        }
    }
    
    public static void setDefaultImage(final ImageRequest defaultImage) {
        ImageRequest.defaultImage = defaultImage;
    }
    
    public static void setImageFor(final ImageRequest imageRequest, final boolean checked) {
        if (checked) {
            ImageRequest.trueImage = imageRequest;
        }
        else {
            ImageRequest.falseImage = imageRequest;
        }
    }
    
    public static ImageRequest getPending() {
        return ImageRequest.instance;
    }
    
    public static ImageRequest blank(final int width, final int height) {
        return new ImageRequest(IconSource.create(width, height), -1, -1);
    }
    
    public static ImageRequest loadUrl(final String url) {
        return fromUrl(url, -1, -1, 0, 0);
    }
    
    private static ImageRequest loadCached(final String url, final int width, final int height, final int scaleMode, final int filterMode) {
        final IconSource image = IconSource.loadScaled(url, width, height, scaleMode, filterMode);
        ImageRequest request;
        if (image != null) {
            request = of(image);
        }
        else {
            request = null;
        }
        return request;
    }
    
    public static void setBackgroundColor(final int backgroundColor) {
        ImageRequest.backgroundColor = backgroundColor;
    }
    
    private void drawScaled(final Canvas2 graphics, final int x, final int y, final int w, final int h) {
        IconSource failedImage;
        // Draws nothing if no failed image is found or building one throws; otherwise it fills the
        // rect with backgroundColor behind the framed image.
        try {
            failedImage = this.findFailedImage(w, h);
            if (failedImage == null) {
                return;
            }
        }
        catch (Throwable t) {
            return;
        }
        graphics.setColor(ImageRequest.backgroundColor);
        graphics.fillRect(x, y, w, h);
        graphics.drawImageFrame(failedImage, x, y, w, h, 51);
    }
    
    /**
     * Runs when a LoadCompletedTask executes. The listener is told before the bitmap goes into
     * ImageCache list 0, and its exceptions are swallowed; a loader with an empty URL is not
     * cached.
     */
    final void finishLoad(final ImageRequest2 loader, final IconSource bitmap, final int cacheFlags) {
        this.bitmapRef = new WeakReference(bitmap);
        this.state = 2;
        this.width = (short)bitmap.getWidth();
        this.height = (short)bitmap.getHeight();
        if (this.listener != null) {
            try {
                this.listener.onLoaded(this);
            }
            catch (Exception ex) {}
        }
        final String url = loader.getUrl();
        if (MiscUtil.isNotEmpty(url)) {
            ImageCache.put(url, bitmap, 0, cacheFlags);
        }
    }
    
    // Uses whichever state image is closest in size, scaled to fit and cached under a fixed key.
    private IconSource findFailedImage(final int w, final int h) {
        int falseHeight = 0;
        final Object lock = ImageCache.LOCK;
        IconSource bitmap;
        // Lookup and insert happen under one hold of LOCK, so two callers do not both build the
        // image; ImageCache.get taking LOCK again is allowed because Java monitors are reentrant.
        synchronized (lock) {
            bitmap = ImageCache.get("com.altarel.ui.failedimage", w, h, true);
            if (bitmap == null) {
                final ImageRequest trueState = forState(true);
                final ImageRequest falseState = forState(false);
                int trueHeight;
                int trueWidth;
                if (trueState != null) {
                    trueWidth = trueState.getWidth();
                    trueHeight = trueState.getHeight();
                }
                else {
                    trueHeight = 0;
                    trueWidth = 0;
                }
                int falseWidth;
                if (falseState != null) {
                    falseWidth = falseState.getWidth();
                    falseHeight = falseState.getHeight();
                }
                else {
                    falseWidth = 0;
                }
                // Picks the state image with the smaller summed difference in width and height,
                // with ties going to the unchecked image. For a 40x40 target, 32x32 and 48x48 both
                // differ by 16, so the unchecked image is used.
                if (Math.abs(w - trueWidth) + Math.abs(h - trueHeight) < Math.abs(w - falseWidth) + Math.abs(h - falseHeight)) {
                    bitmap = trueState.getBitmap();
                }
                else {
                    bitmap = falseState.getBitmap();
                }
                if (bitmap != null) {
                    // Scales in mode 1 only for a positive target, then stores the result with
                    // flag 0x2 so that later fit lookups of matching sizes reuse it.
                    if (w > 0 && h > 0) {
                        bitmap = IconSource.scale(bitmap, w, h, 1, 1);
                    }
                    ImageCache.put("com.altarel.ui.failedimage", bitmap, 0, 2);
                }
            }
        }
        return bitmap;
    }
    
    public static void clearCache() {
        ImageCache.clear();
    }
    
    private IconSource currentBitmap() {
        IconSource bitmap = null;
        // A loaded bitmap whose weak reference was cleared sends the request back to state 0, so
        // the same draw call can queue it again when auto-load is on.
        if (this.state == 2) {
            bitmap = this.getBitmap();
            if (bitmap == null) {
                this.state = 0;
            }
        }
        return bitmap;
    }
    
    public void draw(final Canvas2 graphics, final int x, final int y) {
        final IconSource currentBitmap = this.currentBitmap();
        switch (this.state) {
            case 0: {
                if (this.isAutoLoad()) {
                    this.startLoad();
                }
            }
            // Case 0 has no break, so after starting a load it continues here and draws the
            // default image in the same call.
            case 1: {
                // draw has no target size, so placeholders use the stored size and are skipped
                // while either side is 0.
                if (this.width > 0 && this.height > 0) {
                    this.drawDefault(graphics, x, y, this.width, this.height);
                    break;
                }
                break;
            }
            case 2: {
                graphics.drawImage(currentBitmap, x, y);
                break;
            }
            case 3: {
                if (this.width > 0 && this.height > 0) {
                    this.drawScaled(graphics, x, y, this.width, this.height);
                    break;
                }
                break;
            }
        }
    }
    
    public void drawAligned(final Canvas2 graphics, final int x, final int y, final int w, final int h, final int anchor) {
        this.drawInRect(graphics, x, y, w, h, anchor, 0, 0, 255);
    }
    
    public void drawAt(final Canvas2 graphics, final int x, final int y, final int offsetX, final int offsetY, final int w, final int h) {
        final IconSource currentBitmap = this.currentBitmap();
        switch (this.state) {
            case 0: {
                if (this.isAutoLoad()) {
                    this.startLoad();
                }
            }
            case 1: {
                this.drawDefault(graphics, x, y, w, h);
                break;
            }
            case 2: {
                graphics.drawImageRegion(currentBitmap, x, y, offsetX, offsetY, w, h);
                break;
            }
            case 3: {
                this.drawScaled(graphics, x, y, w, h);
                break;
            }
        }
    }
    
    public void drawInRect(final Canvas2 graphics, final int x, final int y, final int w, final int h, final int anchor, final int offsetX, final int offsetY, final int alpha) {
        final IconSource currentBitmap = this.currentBitmap();
        switch (this.state) {
            case 0: {
                if (this.isAutoLoad()) {
                    this.startLoad();
                }
            }
            case 1: {
                this.drawDefault(graphics, x, y, w, h);
                break;
            }
            case 2: {
                graphics.drawImageAligned(currentBitmap, x, y, w, h, anchor, offsetX, offsetY, alpha);
                break;
            }
            case 3: {
                this.drawScaled(graphics, x, y, w, h);
                break;
            }
        }
    }
    
    public void drawInBounds(final Canvas2 graphics, final Rect2 rect, final int anchor) {
        this.drawInRect(graphics, rect.left, rect.top, rect.width, rect.height, anchor, 0, 0, 255);
    }
    
    public void setListener(final ImageListener2 listener) {
        this.listener = listener;
    }
    
    /**
     * Loader callbacks do no work here; they are wrapped in tasks for BaseApp.runOnMain, and the
     * state changes when markFailed or finishLoad runs.
     */
    @Override
    public void onError(final ImageRequest2 loader, final Throwable error, final boolean clearSource) {
        BaseApp.getInstance().runOnMain(new ErrorTask(this, error, clearSource));
    }
    
    @Override
    public void onLoaded(final ImageRequest2 loader, final IconSource image, final int cacheFlags) {
        BaseApp.getInstance().runOnMain(new LoadCompletedTask(this, loader, image, cacheFlags));
    }
    
    public void setAutoLoad(final boolean autoLoad) {
        if (autoLoad) {
            this.flags |= 0x1;
        }
        else {
            // 0xFFFE clears bit 0x1 and keeps the other 15 bits of the short.
            this.flags &= 0xFFFE;
        }
    }
    
    public int getState() {
        return this.state;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public boolean isReady() {
        final IconSource bitmap = this.getBitmap();
        // Needs a bitmap that is present and opaque, so a collected weak bitmap reads as not
        // ready.
        return bitmap != null && bitmap.isOpaque();
    }
    
    public IconSource getBitmap() {
        IconSource bitmap = this.bitmap;
        if (bitmap == null && this.bitmapRef != null) {
            bitmap = (IconSource)this.bitmapRef.get();
        }
        return bitmap;
    }
    
    public boolean isAutoLoad() {
        return (this.flags & 0x1) != 0x0;
    }
    
    public void startLoad() {
        // Only state 0 with a loader queues work, and moving to state 1 stops repeated draws from
        // queueing the same loader again.
        if (this.source != null && this.state == 0) {
            ImageLoaderThread.enqueue(this.source);
            this.state = 1;
        }
    }
    
    public void cancelLoad() {
        // Only a queued request is cancelled; it returns to state 0, so a later draw or startLoad
        // can queue it again.
        if (this.source != null && this.state == 1) {
            this.state = 0;
            this.source.cancel();
            ImageLoaderThread.cancel(this.source);
        }
    }
    
    public Object getNativeBitmap() {
        final IconSource bitmap = this.getBitmap();
        Object nativeObject;
        if (bitmap != null) {
            nativeObject = bitmap.getNative();
        }
        else {
            nativeObject = null;
        }
        return nativeObject;
    }
}
