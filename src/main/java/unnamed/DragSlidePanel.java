/*
 * Shows one image, which can be scaled to fit, with a handle image to its left, or an embedded
 * video view in its place, and lets the user drag the image sideways. Press (onRepeat) records the
 * down point, moves (onLongPress) add to dragOffset once the pointer passes a threshold, and
 * release (onFocusIn) reports a tap or a swipe to the listener or eases the offset back to zero;
 * onFocusOut cancels the gesture. Animations of types -10 (settle) and -11 (snap-in) write
 * dragOffset through onAnimationValue. onDrawContent applies dragOffset around the image and
 * handle drawing and then reverses it.
 */
package unnamed;

public final class DragSlidePanel extends Container implements VideoCallback {
    private ImageRequest image;
    private Rect2 imageBounds;
    private Rect2 videoBounds;
    private Rect2 handleBounds;
    private VideoPlayerView videoView;
    private ItemListener2 listener;
    private ImageRequest scaledImage;
    /**
     * Size that scaledImage was derived for, so ensureScaled rebuilds it only when the drawing
     * bounds change.
     */
    private short cachedWidth;
    private short cachedHeight;
    private int downX;
    private int downY;
    private int dragOffset;
    /**
     * Gesture state: 0 after a cancel, 1 after a press, 2 once movement has passed the threshold.
     */
    private int dragState;
    private boolean dragEnabled;
    private ImageRequest handleImage;
    private boolean fitMode = false;
    private ImageRequest placeholder;

    public DragSlidePanel() {
        this.imageBounds = new Rect2();
        this.handleBounds = new Rect2();
        this.videoBounds = new Rect2();
    }

    /**
     * Builds a 350 ms eased IntAnimation; for types -10 and -11 each value it delivers becomes
     * dragOffset in onAnimationValue.
     */
    private IntAnimation createAnimation(final int type, final int fromValue, final int toValue) {
        final IntAnimation animation = new IntAnimation(this, type, fromValue, toValue);
        animation.setEasing(3);
        animation.setDuration(350L);
        return animation;
    }

    /**
     * Puts the handle 5 px left of the image, top-aligned with it and clamped at 0: image left 40
     * and handle width 20 give left 15, while image left 10 gives max(0, -15) = 0.
     */
    private void layoutHandle(final Rect2 bounds, final Rect2 imageBounds) {
        this.handleBounds.height = this.handleImage.getHeight();
        this.handleBounds.width = this.handleImage.getWidth();
        this.handleBounds.left = Math.max(0, imageBounds.left - 5 - this.handleBounds.width);
        this.handleBounds.top = imageBounds.top;
    }

    /**
     * In fit mode the size comes from scaleBounds over the panel size, otherwise it is the image's
     * own size; either way the image is centred, so bounds width 300 and image width 200 give left
     * 50, and a 400 px image gives left -50.
     */
    private void layoutImage(final Rect2 bounds) {
        final Rect2 imageBounds = this.imageBounds;
        final int width = this.image.getWidth();
        final int height = this.image.getHeight();
        if (this.fitMode) {
            imageBounds.setSize(ImageRequest.scaleBounds(bounds.getSize(), width, height, 1));
        }
        else {
            imageBounds.width = width;
            imageBounds.height = height;
        }
        imageBounds.left = bounds.left + (bounds.width - imageBounds.width) / 2;
        imageBounds.top = bounds.top + (bounds.height - imageBounds.height) / 2;
    }

    /**
     * Fit mode draws a cached scaled copy when the state is 2 and a blank image of the bounds'
     * size when the state is 3; every other case draws the placeholder if one is set, else the
     * image itself.
     */
    private void drawImage(final Canvas2 canvas, final Rect2 bounds) {
        final int state = this.image.getState();
        // Cases fall through to the plain drawing when fit mode does not apply.
        switch (state) {
            case 2:
                if (this.fitMode) {
                    this.ensureScaled(bounds);
                    this.scaledImage.drawInBounds(canvas, bounds, 51);
                    break;
                }
            case 3:
                // The state check is needed because state 2 without fit mode falls into this case
                // and must go on to the default.
                if (state == 3 && this.fitMode) {
                    ImageRequest.ofSize(bounds.width, bounds.height).drawInBounds(canvas, bounds, 51);
                    break;
                }
            default:
                if (this.placeholder != null) {
                    this.placeholder.drawInBounds(canvas, bounds, 51);
                }
                else {
                    this.image.drawInBounds(canvas, bounds, 51);
                }
                break;
        }
    }

    private void ensureScaled(final Rect2 bounds) {
        // setImage nulls scaledImage, so a new image always gets a fresh scaled copy on its next
        // fit-mode draw.
        if (this.scaledImage == null || this.cachedWidth != bounds.width || this.cachedHeight != bounds.height) {
            this.scaledImage = ImageRequest.derive(this.image, bounds.width, bounds.height, 1, 1);
            this.cachedWidth = (short)bounds.width;
            this.cachedHeight = (short)bounds.height;
        }
    }

    /**
     * Copies field by field into the one videoBounds object instead of replacing it.
     */
    private void copyVideoBounds(final Rect2 bounds) {
        this.videoBounds.left = bounds.left;
        this.videoBounds.top = bounds.top;
        this.videoBounds.width = bounds.width;
        this.videoBounds.height = bounds.height;
    }

    /**
     * Runs on detach and cancels pending loads of the handle and main image; the placeholder and
     * scaled copy are left alone.
     */
    private void releaseImages() {
        if (this.handleImage != null) {
            this.handleImage.cancelLoad();
        }
        if (this.image != null) {
            this.image.cancelLoad();
        }
    }

    /**
     * Animates the current offset back to 0 over 350 ms; when the offset is already 0 nothing is
     * scheduled.
     */
    private void settle() {
        if (this.dragOffset != 0) {
            AnimationScheduler.getInstance().add(this.createAnimation(-10, this.dragOffset, 0));
        }
    }

    public Rect2 getImageBounds() {
        return new Rect2(this.imageBounds);
    }

    /**
     * For the panel's own types -10 and -11 the value is an int[] whose first element becomes
     * dragOffset; every other type goes to the superclass.
     */
    @Override
    public void onAnimationValue(final Animation2 animation, final Object value) {
        switch (animation.getType()) {
            case -10:
            case -11: {
                this.dragOffset = ((int[])value)[0];
                this.invalidate();
                break;
            }
            default: {
                super.onAnimationValue(animation, value);
            }
        }
    }

    /**
     * When its own animations end the panel only repaints; dragOffset keeps the last value it was
     * given.
     */
    @Override
    public void onAnimationEnd(final Animation2 animation, final boolean finished) {
        switch (animation.getType()) {
            case -10:
            case -11: {
                this.invalidate();
                break;
            }
            default: {
                super.onAnimationEnd(animation, finished);
            }
        }
    }

    public void setListener(final ItemListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onDrawContent(final Canvas2 canvas, final Rect2 bounds) {
        // While a video view exists it draws the content, so nothing is painted here.
        if (!this.hasVideo()) {
            canvas.setPixel(this.dragOffset, 0);
            // The image is drawn only after layoutImage has given it a positive height.
            if (this.image != null && this.imageBounds.height > 0) {
                this.drawImage(canvas, this.imageBounds);
            }
            if (this.handleImage != null && this.image != null) {
                this.handleImage.draw(canvas, this.handleBounds.left, this.handleBounds.top);
            }
            canvas.setPixel(-this.dragOffset, 0);
        }
    }

    @Override
    protected void onBoundsChanged(final Rect2 bounds) {
        // The video view gets the full bounds; the handle is laid out after the image because its
        // position depends on imageBounds.
        if (this.hasVideo()) {
            this.copyVideoBounds(bounds);
            this.videoView.setLayoutRect(this.videoBounds);
        }
        if (this.image != null) {
            this.layoutImage(bounds);
            if (this.handleImage != null) {
                this.layoutHandle(bounds, this.imageBounds);
            }
        }
    }

    @Override
    public void onVideoTouched(final VideoPlayerView videoPlayerView) {
        if (this.listener != null) {
            // A touch on the video is reported to the listener as onItemAdded.
            this.listener.onItemAdded(this);
        }
    }

    public void setFitMode(final boolean fitMode) {
        this.fitMode = fitMode;
    }

    /**
     * Does nothing without a video view; leaving full screen repaints the panel.
     */
    public void setVideoFullScreen(final boolean fullScreen, final boolean animated) {
        if (this.hasVideo()) {
            this.videoView.setFullScreen2(fullScreen, animated);
            if (!fullScreen) {
                this.invalidate();
            }
        }
    }

    /**
     * The preferred size is the image's own size even in fit mode, and 0 by 0 without an image;
     * the size limits passed in are not used.
     */
    @Override
    protected void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        int width = 0;
        int height = 0;
        if (this.image != null) {
            width = this.image.getWidth();
            height = this.image.getHeight();
        }
        this.setLayoutOrigin(width, height);
    }

    /**
     * Auto-loading of both images follows visibility, and the panel repaints on becoming visible
     * only if at least one image is set.
     */
    @Override
    protected void onClippedChanged(final boolean visible) {
        boolean hasImage = false;
        if (this.image != null) {
            this.image.setAutoLoad(visible);
            hasImage = true;
        }
        if (this.handleImage != null) {
            this.handleImage.setAutoLoad(visible);
            hasImage = true;
        }
        if (visible && hasImage) {
            this.invalidate();
        }
    }

    @Override
    public void onRepeat(final InputEvent inputEvent) {
        // The down point is stored in this panel's coordinates, and each new press clears any
        // offset left from a previous drag.
        final Point point = this.mapPointFrom(inputEvent.getPoint(), (Container) null);
        this.downY = point.y;
        this.downX = point.x;
        this.dragOffset = 0;
        this.dragState = 1;
    }

    @Override
    public void onLongPress(final InputEvent inputEvent) {
        final Point point = this.mapPointFrom(inputEvent.getPoint(), (Container) null);
        final int dx = point.x - this.downX;
        final int dy = point.y - this.downY;
        final int absDx = Math.abs(dx);
        final int absDy = Math.abs(dy);
        // The threshold comes from InputEvent.getSequence(); once either axis passes it the
        // gesture stays a drag until the next press or cancel.
        final int threshold = InputEvent.getSequence();
        if (absDx > threshold || absDy > threshold) {
            this.dragState = 2;
        }
        if (this.dragState == 2) {
            // The event's getX() is added on every move, so the offset builds up over the gesture.
            this.dragOffset += inputEvent.getX();
            this.invalidate();
        }
    }

    @Override
    public void onFocusIn(final InputEvent inputEvent) {
        final Point point = this.mapPointFrom(inputEvent.getPoint(), (Container) null);
        final int dx = point.x - this.downX;
        final int dy = point.y - this.downY;
        final int absDx = Math.abs(dx);
        final int absDy = Math.abs(dy);
        final boolean horizontal = absDx > absDy;
        final int threshold = InputEvent.getSequence();
        // dragState is 0 after onFocusOut (cancel), so a release following a cancel does nothing.
        if (this.dragState == 0) {
            return;
        }
        // A release beyond the threshold counts as a drag even when no move event arrived.
        if (absDx > threshold || absDy > threshold) {
            this.dragState = 2;
        }
        // A tap (still state 1) inside the image is reported as onItemRemoved; a tap outside it
        // ends in settle.
        if (this.dragState == 1 && this.imageBounds.containsPoint(point)) {
            if (this.listener != null) {
                this.listener.onItemRemoved(this);
            }
        }
        else if (this.dragEnabled && horizontal) {
            // A horizontal swipe shorter than 60 px eases back; 60 px or more snaps the offset to
            // 0 and reports the direction, so dx = -80 reports toRight false.
            if (absDx < 60) {
                this.settle();
            }
            else {
                final boolean toRight = dx > 0;
                this.dragOffset = 0;
                this.invalidate();
                if (this.listener != null) {
                    this.listener.onItemChanged(this, toRight);
                }
            }
        }
        else {
            this.settle();
        }
    }

    /**
     * Moves the listener registration from the old image to the new one and cancels the old load.
     * A change in image size asks for a new layout, otherwise the panel only repaints: 200x100
     * replaced by 200x100 just repaints, while going from no image to any non-empty one lays out
     * again.
     */
    public void setImage(final ImageRequest image) {
        if (this.image != image) {
            int height = 0;
            int width = 0;
            if (this.image != null) {
                width = this.image.getWidth();
                height = this.image.getHeight();
                this.image.cancelLoad();
                this.image.setListener(null);
            }
            this.image = image;
            this.scaledImage = null;
            int height2 = 0;
            int width2 = 0;
            if (this.image != null) {
                width2 = this.image.getWidth();
                height2 = this.image.getHeight();
                this.image.setListener(this);
            }
            if (width2 != width || height2 != height) {
                this.markDirty();
            }
            else {
                this.invalidate();
            }
        }
    }

    /**
     * The video view is created only once, takes this panel as its callback, the current local
     * bounds as its minimum rect and the placeholder as its overlay; hiding it removes and drops
     * it, so the next show builds a new view.
     */
    public void setVideoVisible(final boolean visible) {
        if (visible) {
            if (this.videoView == null) {
                this.videoView = new VideoPlayerView();
                this.videoView.setCallback((VideoCallback) this);
                this.addChild(this.videoView);
                this.copyVideoBounds(this.getLocalBounds());
                this.videoView.setMinimumRect(this.videoBounds);
                this.videoView.setOverlay(this.placeholder);
            }
        }
        else if (this.videoView != null) {
            this.removeChild(this.videoView);
            this.videoView = null;
        }
    }

    /**
     * Like setImage it moves the listener registration, but it always asks for a new layout
     * because the handle's position depends on its size.
     */
    public void setHandleImage(final ImageRequest handleImage) {
        if (handleImage != this.handleImage) {
            if (this.handleImage != null) {
                this.handleImage.cancelLoad();
                this.handleImage.setListener(null);
            }
            this.handleImage = handleImage;
            if (this.handleImage != null) {
                this.handleImage.setListener(this);
            }
            this.markDirty();
        }
    }

    public void setDragEnabled(final boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * The placeholder is passed on to an existing video view and is drawn by drawImage instead of
     * the image whenever the fit-mode cases do not apply.
     */
    public void setPlaceholder(final ImageRequest placeholder) {
        this.placeholder = placeholder;
        if (this.videoView != null) {
            this.videoView.setOverlay(placeholder);
        }
        this.invalidate();
    }

    /**
     * Cancels any running -11 snap and slides the offset to 0 over 400 ms, starting one image
     * width off to the left (width 200 starts at -200) or the inner width off to the right; a
     * running -10 settle is not cancelled.
     */
    public void animateSnap(final boolean fromLeft) {
        final AnimationScheduler instance = AnimationScheduler.getInstance();
        instance.cancelById(this, -11);
        final int start = fromLeft ? (-this.imageBounds.width) : this.getInnerWidth();
        final IntAnimation intAnimation = new IntAnimation(this, -11, start, 0);
        intAnimation.setEasing(3);
        intAnimation.setDuration(400L);
        instance.add(intAnimation);
    }

    @Override
    public void onFocusOut(final InputEvent inputEvent) {
        // A cancel clears the gesture and the offset at once, with no animation, and state 0 makes
        // the following release a no-op.
        this.dragState = 0;
        this.downX = 0;
        this.downY = 0;
        this.dragOffset = 0;
        this.invalidate();
    }

    @Override
    public boolean needsCustomLayout() {
        return true;
    }

    public boolean isFullScreenActive() {
        // False whenever there is no video view.
        return this.hasVideo() && this.videoView.isFullScreen();
    }

    public boolean hasVideo() {
        return this.videoView != null;
    }

    @Override
    protected void onDetached() {
        this.releaseImages();
    }
}
