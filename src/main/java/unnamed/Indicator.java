/*
 * Shows an ImageRequest drawn into its content rectangle and sized by the image's own width and
 * height. It becomes the request's listener while the request is set, lets clipping changes switch
 * automatic loading, and cancels loading on detach.
 */
package unnamed;

public class Indicator extends Container {
    private byte value;
    private ImageRequest drawable;

    public Indicator() {
        this.setFocusable(true);
        // Starting value passed to drawInBounds on every draw.
        this.value = (byte) 0x33;
    }

    /**
     * Only cancels loading; the reference and listener stay in place, unlike in setDrawable.
     */
    private void detachDrawable() {
        if(this.drawable != null) {
            this.drawable.cancelLoad();
        }
    }

    public final ImageRequest getDrawable() {
        return this.drawable;
    }

    @Override
    protected void onDrawContent(final Canvas2 graphics, final Rect2 clip) {
        if(this.drawable != null) {
            final Rect2 bounds = this.getContentRect();
            this.drawable.drawInBounds(graphics, bounds, this.value);
        }
    }

    @Override
    protected void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        int width;
        int height;
        if(this.drawable != null) {
            width = this.drawable.getWidth();
            height = this.drawable.getHeight();
        }
        else {
            width = 0;
            height = 0;
        }
        this.setLayoutOrigin(width, height);
    }

    /**
     * Passes the flag to the request's auto-load and repaints when loading is switched on while
     * getState() is 0.
     */
    @Override
    protected void onClippedChanged(final boolean autoLoad) {
        if(this.drawable != null) {
            this.drawable.setAutoLoad(autoLoad);
            if(autoLoad && this.drawable.getState() == 0) {
                this.invalidate();
            }
        }
    }

    public final void setValue(final int value) {
        if(this.value != value) {
            // Values outside the byte range keep their low 8 bits, so 300 is stored as 44.
            this.value = (byte) value;
            this.invalidate();
        }
    }

    /**
     * Releases the old request (cancel, clear listener), listens to the new one, relayouts only
     * when the image size changed and always repaints.
     */
    public final void setDrawable(final ImageRequest drawable) {
        if(this.drawable == drawable) {
            return;
        }
        int width;
        int height;
        if(this.drawable != null) {
            width = this.drawable.getWidth();
            height = this.drawable.getHeight();
            this.drawable.cancelLoad();
            this.drawable.setListener((ImageListener2) null);
        }
        else {
            height = (width = 0);
        }
        this.drawable = drawable;
        int height2;
        int width2;
        if(this.drawable != null) {
            width2 = this.drawable.getWidth();
            height2 = this.drawable.getHeight();
            this.drawable.setListener(this);
        }
        else {
            height2 = (width2 = 0);
        }
        if(width2 != width || height2 != height) {
            this.markDirty();
        }
        this.invalidate();
    }

    /**
     * True only when the image is ready and the inner area is no larger than the image in either
     * dimension.
     */
    @Override
    protected boolean hasContent() {
        final ImageRequest drawable = this.drawable;
        return drawable != null && drawable.isReady() && this.getInnerWidth() <= drawable.getWidth() && this.getInnerHeight() <= drawable.getHeight();
    }

    @Override
    protected final void onDetached() {
        this.detachDrawable();
    }
}
