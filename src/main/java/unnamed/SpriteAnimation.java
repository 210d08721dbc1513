/*
 * Draws one of two things. Mode 0 draws a single image revealed from the left by a progress
 * fraction. Mode 1 draws a cycle of frame images advanced by a timer. An optional overlay is drawn
 * on top in both modes. startTimer registers a ScheduledEvent whose fire steps frameIndex and
 * repaints; stopTimer cancels it and resets frameIndex to -1. applyStyle loads the image or the
 * frames and delay, plus the overlay, according to mode.
 */
package unnamed;

public final class SpriteAnimation extends Container implements TimerListener {
    private ImageRequest[] frames;
    private byte frameIndex;
    private short frameDelay;
    private float progress;
    private byte mode;
    private Drawable2 image;
    private Drawable2 overlay;
    private ScheduledEvent timer;
    /**
     * Bit 1: timer running; bit 2: set by setLooping and read by isReversed.
     */
    private byte flags20;
    
    public SpriteAnimation() {
        super();
        mode = 0;
        frameIndex = -1;
        frameDelay = 180;
        frames = new ImageRequest[0];
    }
    
    public void setProgress(final float progress) {
        // Clamped to [0, 1], so 1.5 becomes 1; only a changed value repaints.
        final float z = Math.min(Math.max(progress, 0.0f), 1.0f);
        if (this.progress != z) {
            this.progress = z;
            invalidate();
        }
    }
    
    public void setFrameDelay(final long v) {
        // Clamped to 1..32767 so it fits a short and is never zero; 50000 gives 32767. Only
        // startTimer reads it, so a running timer keeps its old delay.
        frameDelay = (short)Math.max(Math.min(v, 32767L), 1L);
    }
    
    @Override
    public void fire(final ScheduledEvent caller, final long advance) {
        // Wraps to 0 past the last frame. With no frames it stays 0, and drawBorder then draws
        // nothing.
        frameIndex++;
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
        final BaseApp app = BaseApp.getInstance();
        // Repaints only while the app exists and is active; the index still advances otherwise.
        if (app != null && app.isActive()) {
            invalidate();
        }
    }
    
    public void setOverlay(final Drawable2 overlay) {
        if (this.overlay != overlay) {
            this.overlay = overlay;
            invalidate();
        }
    }
    
    @Override
    protected void onDrawContent(final Canvas2 g, final Rect2 content) {
        // Bit 2 switches the drawing area from the content rect to the screen bounds.
        final Rect2 area = isReversed() ? getScreenBounds() : getContentRect();
        switch (mode) {
            case 0:
                drawPadding(g, area);
                break;
            default:
                drawBorder(g, area);
                break;
        }
        if (overlay != null) {
            overlay.draw(g, area);
        }
    }
    
    /**
     * Keeps only the non-null entries, in order, so [a, null, b] becomes [a, b]. A running
     * animation restarts at frame 0 so the index stays in range.
     */
    public void setFrames(final ImageRequest[] newFrames) {
        int valid = 0;
        for (int i = 0; i < newFrames.length; ++i) {
            if( newFrames[i] != null ){
                valid++;
            }
        }
        int p = 0;
        frames = new ImageRequest[valid];
        for (int j = 0; j < newFrames.length; j++) {
            if( newFrames[j] != null ){
                frames[p++] = newFrames[j];
            }
        }
        if (isRunning()) {
            frameIndex = 0;
        }
        invalidate();
    }
    
    public boolean isReversed() {
        return (flags20 & 2) != 0;
    }

    public void setMode(int newMode) {
        if( mode != newMode ) {
            // Leaving mode 1 stops the frame timer; entering mode 1 does not start it.
            if( mode == 1){
                stopTimer();
            }
            mode = (byte)newMode;
            // Reapplies the style so the image or frames for the new mode are loaded.
            if( style != null ){
                applyStyle();
            }
            invalidate();
        }
    }
    
    @Override
    protected void onLayout(final int widthSpec, final int heightSpec, final int depth, final int anchor) {
        // Mode 1 measures as the largest width and largest height over all frames; other modes use
        // the image size, or 0 by 0 without an image.
        int w = 0;
        int h = 0;
        if (mode == 1) {
            for (int i = 0; i < frames.length; ++i) {
                final ImageRequest frame = frames[i];
                w = Math.max(w, frame.getWidth());
                h = Math.max(h, frame.getHeight());
            }
        } else if (image != null) {
            w = image.getWidth();
            h = image.getHeight();
        }
        setLayoutOrigin(w, h);
    }
    
    public void setImage(final Drawable2 image) {
        if (this.image != image) {
            this.image = image;
            invalidate();
        }
    }

    protected void drawPadding(final Canvas2 g, final Rect2 area) {
        // Example: progress 0.25 on a 200-wide area clips the image to its left 50 pixels.
        final int radius = (int)(area.width * progress);
        final int width = Math.max(Math.min(radius, area.width), 0);
        if (width > 0 && image != null) {
            g.getPixel(2);
            g.clipRect(area.left, area.top, width, area.height);
            image.draw(g, area);
            g.flush();
        }
    }
    
    public void setLooping(boolean f) {
        // -3 is ~2, so false clears only bit 2.
        final byte newFlags20 = (byte)(f ? (flags20 | 2) : (flags20 & -3));
        if ((flags20 ^ newFlags20) != 0x0) {
            flags20 = newFlags20;
            invalidate();
        }
    }
    
    protected void drawBorder(final Canvas2 g, final Rect2 area) {
        // frameIndex is -1 while stopped, so the first frame is drawn in that state.
        final int offset = Math.max(frameIndex, 0);
        if (offset < frames.length) {
            frames[offset].drawInBounds(g, area, 51);
        }
    }
    
    @Override
    protected void applyStyle() {
        super.applyStyle();
        if (mode == 0) {
            setImage(style.buildPaintRange(33, 49));
        } else {
            setFrames(style.getImageRequests(56));
            setFrameDelay(style.getIntOr(59, 180));
        }
        setOverlay(style.buildPaintRange(58, 57));
    }
    
    public void startTimer() {
        // Guarded by bit 1 so a second call adds no extra timer; each start begins at frame 0.
        if ((flags20 & 1) == 0) {
            frameIndex = 0;
            timer = new ScheduledEvent(0L, frameDelay, this);
            BaseApp.getInstance().addTimer(timer);
            flags20 |= 1;
        }
    }
    
    public void stopTimer() {
        if ((flags20 & 0x01) != 0) {
            timer.cancel();
            timer = null;
            frameIndex = -1;
            flags20 &= -2;
        }
    }
    
    public boolean isRunning() {
        return (flags20 & 1) != 0;
    }
}
