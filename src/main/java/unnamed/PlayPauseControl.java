/*
 * Button that shows and controls playback of the item in getData() through a player and controls
 * shared from MemoryCache. While attached it hears player events; onEvent filters them with
 * isHandled and queues a PendingDispatch on the main thread, whose dispatchEvent sets active and
 * the state. State 1 shows a spinner in place of the theme image, 2 calls onPaused and 0 calls
 * onStopped. A click loads the item when the button is inactive, and pauses it if current and
 * resets when active.
 */
package unnamed;

/**
 * Button which controls the pause/play state of the item's video.
 */
public class PlayPauseControl extends BaseWidget implements EventListener {
    /**
     * Two theme images; paintOverlay picks one by the active flag ORed with getFlags().
     */
    private Paint2 images;
    protected Rect2 iconBounds;
    protected Rect2 overlayBounds;
    private ImageRequest icon;
    /**
     * True from loadItem or event 600 until event 606 or resetPlayback; it decides whether a click
     * loads or stops.
     */
    protected boolean active;
    /**
     * 0, 1 or 2, set only through setState; in state 1 the theme image is not painted.
     */
    private byte state;
    /**
     * Both players are fetched from MemoryCache once, when the control is constructed.
     */
    protected VideoPlayer player = (VideoPlayer)MemoryCache.getCached(6);
    private MediaPlayerControls controls = (MediaPlayerControls)MemoryCache.getCached(5);
    protected SpriteAnimation animation;

    public PlayPauseControl() {
        this.setUrl("com.altarel.browser.ipl.playpause");
        this.setTarget((ItemListener)this);
        this.iconBounds = new Rect2();
        this.overlayBounds = new Rect2();
        this.images = new Paint2(2);
        this.state = 0;
        this.setEnabled(true);
    }

    private void stopAnimation() {
        if (this.animation != null) {
            this.animation.stopTimer();
        }
    }

    private void releaseIcon() {
        if (this.icon != null) {
            this.icon.cancelLoad();
        }
    }

    protected void onPaused() {
    }

    protected void onStopped() {
    }

    /**
     * Equal states are ignored. 0 to 1 shows the spinner; 1 to 2 hides it and calls onPaused; 2 to
     * 1 calls onStopped and then shows it; 1 to 0 only hides it; 2 to 0 calls onStopped. Hiding is
     * safe because entering state 1 always creates the spinner.
     */
    private void setState(final int state) {
        if (state != this.state) {
            this.invalidate();
            final byte previous = this.state;
            this.state = (byte)state;
            switch (state) {
                case 1: {
                    if (previous == 2) {
                        this.onStopped();
                    }
                    this.showSpinner();
                    break;
                }
                case 2: {
                    if (previous == 1) {
                        this.hideSpinner();
                    }
                    this.onPaused();
                    break;
                }
                case 0: {
                    if (previous == 1) {
                        this.hideSpinner();
                        break;
                    }
                    this.onStopped();
                    break;
                }
            }
        }
    }

    private void loadItem(final Object source) {
        // Only a StyleSource is loaded, and the instanceof test already excludes null. The reset
        // comes first so an active item returns to state 0; the state then waits for player
        // events.
        if (source != null && source instanceof StyleSource) {
            this.resetPlayback();
            this.controls.prepare((StyleSource)source);
            this.active = true;
        }
    }

    protected final void loadCurrent() {
        this.loadItem(this.getData());
    }

    /**
     * The spinner is added as a child each time state 1 is entered, and hideSpinner removes it
     * again.
     */
    private void showSpinner() {
        final SpriteAnimation spinner = this.getSpinner();
        this.addChild(spinner);
        spinner.startTimer();
    }

    /**
     * Created once on first need and given the current style id at once, so it gets its derived
     * style without waiting for a style change.
     */
    private SpriteAnimation getSpinner() {
        if (this.animation == null) {
            this.animation = new SpriteAnimation();
            this.animation.setGravity(51);
            this.animation.setMode(1);
            this.onStyleIdChanged(this.getStyleId());
        }
        return this.animation;
    }

    private void hideSpinner() {
        this.animation.stopTimer();
        this.removeChild(this.animation);
    }

    @Override
    public final void onEvent(final int eventId, final Flag flag, final Object arg1, final Object arg2) {
        // Whether the item is current is checked when the event arrives, while the hidden check in
        // PendingDispatch runs later, on the main thread.
        final boolean isCurrent = this.player.getSource() == this.getData();
        if (this.isHandled(eventId, isCurrent)) {
            BaseApp.getInstance().runOnMain(new PendingDispatch(this, eventId, flag, arg1, arg2));
        }
    }

    @Override
    protected void onEventState(final InputEvent inputEvent, final Point hitTarget, final boolean inside) {
        if (inside) {
            this.activate();
        }
    }

    public final void setImages(final Paint2 themeImageList) {
        this.images.copyFrom(themeImageList);
        this.markDirty();
    }

    @Override
    protected void onBoundsChanged(final Rect2 bounds) {
        this.iconBounds.setAlignedTo(51, bounds);
        if (this.animation != null) {
            alignToBounds(this.animation, bounds);
        }
        this.overlayBounds.setAlignedTo(51, bounds);
    }

    /**
     * 600 and 601 are handled only for the current item, 606 for any item, and all other ids
     * never.
     */
    protected boolean isHandled(final int eventId, final boolean isCurrent) {
        switch (eventId) {
            case 600:
            case 601: {
                if (isCurrent) {
                    return true;
                }
                break;
            }
            case 606: {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onItemClick(final String command, final ListItem actionable) {
        // Compared by reference, so only the same interned literal that the constructor passes to
        // setUrl matches.
        if ("com.altarel.browser.ipl.playpause" == command) {
            this.togglePlayback();
            return true;
        }
        return super.onItemClick(command, actionable);
    }

    protected void dispatchEvent(final int eventId, final Flag flag, final Object arg1, final Object arg2) {
        switch (eventId) {
            case 600: {
                this.active = true;
                this.setState(1);
                break;
            }
            case 601: {
                this.setState(2);
                break;
            }
            case 606: {
                this.active = false;
                this.setState(0);
                break;
            }
        }
    }

    /**
     * Inactive: the current item is loaded. Active: the player is paused only when its source is
     * this item, and the control is reset either way.
     */
    protected void togglePlayback() {
        if (!this.active) {
            this.loadCurrent();
            return;
        }
        if (this.player.getSource() == this.getData()) {
            try {
                this.player.pause();
            } catch (final ContentException e) {
                // Still playing: the control shows it stopped all the same.
            }
        }
        this.resetPlayback();
    }

    /**
     * Does nothing when already inactive and never calls the player itself.
     */
    public void resetPlayback() {
        if (this.active) {
            this.active = false;
            this.setState(0);
        }
    }

    /**
     * The size is the larger of the icon size and the largest theme image, widened further to the
     * spinner's layout size once the spinner exists.
     */
    @Override
    protected void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        if (this.icon != null) {
            this.overlayBounds.resize(this.icon.getWidth(), this.icon.getHeight());
        }
        this.iconBounds.resize(this.images.getMaxWidth(), this.images.getMaxHeight());
        int width = Math.max(this.iconBounds.width, this.overlayBounds.width);
        int height = Math.max(this.iconBounds.height, this.overlayBounds.height);
        if (this.animation != null) {
            this.animation.setBounds(0, maxWidth, 0, maxHeight);
            width = Math.max(width, this.animation.getLayoutLeft());
            height = Math.max(height, this.animation.getLayoutTop());
        }
        this.setLayoutOrigin(width, height);
    }

    /**
     * The icon is drawn first, so the theme image sits on top of it.
     */
    @Override
    protected void paintOverlay(final Canvas2 canvas, final Rect2 bounds) {
        final int activeFlag = this.active ? 1 : 0;
        if (this.icon != null) {
            this.icon.draw(canvas, this.overlayBounds.left, this.overlayBounds.top);
        }
        final ImageRequest image = this.images.getImage(activeFlag | this.getFlags(), false);
        if (this.state != 1 && image != null) {
            image.draw(canvas, this.iconBounds.left, this.iconBounds.top);
        }
    }

    @Override
    protected void onClippedChanged(final boolean visible) {
        if (this.icon != null) {
            this.icon.setAutoLoad(visible);
            // Repaints on becoming visible only while the icon's state is 0.
            if (visible && this.icon.getState() == 0) {
                this.invalidate();
            }
        }
    }

    /**
     * Moves the listener registration from the old icon to the new one and asks for a new layout.
     */
    public final void setIcon(final ImageRequest icon) {
        if (this.icon != icon) {
            if (this.icon != null) {
                this.icon.setListener(null);
            }
            this.icon = icon;
            if (this.icon != null) {
                this.icon.setListener(this);
            }
            this.markDirty();
        }
    }

    @Override
    public void onStyleIdChanged(final int styleId) {
        super.onStyleIdChanged(styleId);
        if (this.animation != null) {
            this.animation.setStyleId(ClassIds.resolveId(styleId, 83));
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Theme images come from style colour array 18 with 2 entries, and setImages copies them
        // and asks for a new layout.
        this.setImages(style.getColorArray(18, 2));
    }

    /**
     * Cancels the icon load, resets to inactive, stops the spinner and stops hearing player events
     * before the superclass detaches.
     */
    @Override
    protected void onDetached() {
        this.releaseIcon();
        this.resetPlayback();
        this.stopAnimation();
        this.player.removeListener(this);
        super.onDetached();
    }

    @Override
    protected void onAttached() {
        // Shown: hears the player's events while on screen.
        this.player.addListener(this);
        super.onAttached();
    }

    @Override
    public boolean onItemLongClick(final String command, final ListItem actionable) {
        // Marks the item selected only when the data has a non-empty name; the command is compared
        // by reference as in onItemClick.
        if ("com.altarel.browser.ipl.playpause" == command) {
            final StyleSource item = (StyleSource)this.getData();
            actionable.setSelected(item != null && MiscUtil.isNotEmpty(item.getName()));
            return true;
        }
        return super.onItemLongClick(command, actionable);
    }

    public final int getState() {
        return this.state;
    }
}
