/*
 * Combines the inherited title label and goto button with a content label and an optional side
 * image drawn at the left edge. The stateFlags2 byte holds the shared state. Bit 1 turns on player
 * tracking, bit 2 shows the side image, bit 4 turns on refreshes from the menu source, and bit 8
 * marks suppression, which swaps the width lookup key to 512. Listener events pass shouldHandle
 * and a target check in onEvent, then reach handleEvent on the main thread through
 * ControlDispatchTask. onStyleIdChanged must run before applyStyle, which reads the sizer it
 * creates.
 */
package unnamed;

public class MediaControlBar extends GotoWidget implements EventListener {
    /**
     * Created by onStyleIdChanged and null until then.
     */
    private StyleMap sizer;
    protected ImageRequest leftChild;
    protected ImageRequest rightChild;
    /**
     * The menu entry this bar follows. A value of -1 turns off updateFromStatus, and matchesTarget
     * compares media items against it.
     */
    private volatile int pageId;
    private String tag;
    /**
     * Filled from sizer in applyStyle; resolveValue looks content widths up in it by flag key.
     */
    private PairTable animator = createLevelSet();
    /**
     * Starts with only bit 1 set, so player tracking is on by default.
     */
    private volatile byte stateFlags2 = 1;
    /**
     * Player read from cache slot 6 when the bar is built; onEvent, setEnabled3 and onAttached
     * read its source and mode.
     */
    protected VideoPlayer dataSource = (VideoPlayer) MemoryCache.getCached(6);
    protected LabelView contentView = new LabelView();

    public MediaControlBar() {
        this(1, 0);
    }

    public MediaControlBar(int axis, int direction) {
        super(axis, direction);
        this.contentView.setMode(1);
        addChild(this.contentView);
    }

    private void updateFromStatus(NativeMenuSource source) {
        // With pageId at -1 nothing is read.
        if (this.pageId != -1) {
            try {
                // supportsMode chooses the lookup: isEnabledAt by index when it is true, otherwise
                // the item's own isEnabled. The result becomes the suppressed bit.
                setSuppressed(supportsMode() ? source.isEnabledAt(this.pageId) : source.getItem(this.pageId).isEnabled());
            } catch (Exception e) {
                MiscUtil.noop();
            }
        }
    }

    private void setSuppressed(boolean z) {
        // -9 clears bit 8 alone and keeps the other bits.
        byte b = (byte) (z ? this.stateFlags2 | 8 : this.stateFlags2 & -9);
        // The XOR is nonzero only when bit 8 really changes, so repeated calls with the same value
        // do no width work.
        if ((this.stateFlags2 ^ b) != 0) {
            // The flags are read before the store, then mapped through levelForFlags and
            // resolveValue, which use key 512 while suppressed.
            int flags = getFlags();
            // The flag must be stored before levelForFlags and resolveValue run, because both read
            // isSuppressed.
            this.stateFlags2 = b;
            this.gotoButton.setWidth(levelForFlags(flags));
            this.contentView.setWidth(resolveValue(flags));
        }
    }

    private boolean updateSelection() {
        // Bit 1 gates player events, applyState and the syncing in onAttached.
        return (this.stateFlags2 & 1) != 0;
    }

    private boolean isExpanded() {
        return (this.stateFlags2 & 4) != 0;
    }

    protected final boolean isActive3() {
        return (this.stateFlags2 & 2) != 0;
    }

    public final boolean isSuppressed() {
        return (this.stateFlags2 & 8) != 0;
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The width argument is the lookup key for resolveValue, and 512 replaces it while
        // suppressed.
        this.contentView.setWidth(resolveValue(width));
    }

    @Override
    public final void onEvent(int event, Flag flag, Object payload, Object target) {
        if (shouldHandle(event)) {
            Object currentSource = this.dataSource.getSource();
            // For a player event whose current source is a media item, the event is dropped unless
            // the side image is already shown or the item matches this bar's page id.
            if ((target instanceof VideoPlayer) && (currentSource instanceof MediaItem2)) {
                MediaItem2 mediaItem2 = (MediaItem2) currentSource;
                if (!isActive3() && !matchesTarget(mediaItem2)) {
                    return;
                }
            }
            // All handling runs on the main thread through ControlDispatchTask, whatever thread
            // raised the event.
            BaseApp.getInstance().runOnMain(new ControlDispatchTask(this, target, event, payload));
        }
    }

    protected void handleEvent(Object target, int what, Object payload) {
        switch (what) {
            case 300:
                // Event 300 expects a NativeMenuSource target and refreshes suppression from it.
                updateFromStatus((NativeMenuSource) target);
                return;
            case 601:
            case 603:
                // Events 601 and 603 expect a VideoPlayer target, and any other target throws
                // ClassCastException here.
                applyState(((VideoPlayer) target).getMode());
                return;
            case 602:
            case 606:
                // Events 602 and 606 hide the side image; other codes do nothing.
                hideOverlay();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        int sw = getSideWidth();
        int h1w = this.titleLabel.getLayoutLeft();
        int h1h = this.titleLabel.getLayoutTop();
        int h2w = this.gotoButton.getLayoutLeft();
        int h2h = this.gotoButton.getLayoutTop();
        int vw = this.contentView.getLayoutLeft();
        int vh = this.contentView.getLayoutTop();
        boolean valid = vw > 0 && vh > 0;
        boolean h2Valid = h2w > 0 && h2h > 0;
        int height;
        int x;
        int y;
        // The title is placed only when its measured width is above 0; otherwise it gets an empty
        // rect at 0, 0.
        if (h1w > 0) {
            x = bounds.left;
            // The title starts after the side image plus a gap of 5.
            if (sw > 0) {
                x += sw;
                if (h1w > 0) {
                    x += 5;
                }
            }
            y = bounds.top + ((bounds.height - h1h) / 2);
            if (!h2Valid) {
                // Without a valid goto button, the title is centred in the width left after the
                // side image. Example: left 0, width 200, sw 20 and title 60 give (200 − 60 − 20)
                // / 2 + 20 = 80.
                x = ((bounds.width - h1w) - sw) / 2;
                x += bounds.left + sw;
                height = h1w;
            } else {
                height = h1w;
            }
        } else {
            height = 0;
            h1h = 0;
            x = 0;
            y = 0;
        }
        this.titleLabel.applyBounds(x, y, height, h1h);
        // left becomes the x shared by the goto button and the content label. It adds the side
        // width, a gap of 5 when there is both a side image and a title, the title width, and a
        // further 5 once anything sits before it.
        int left = bounds.left;
        if (sw > 0) {
            left += sw;
            if (h1w > 0) {
                left += 5;
            }
        }
        left += h1w;
        if (left > bounds.left) {
            left += 5;
        }
        int maxHeight;
        int maxWidth;
        int rightMargin;
        int topMargin;
        if (h2w > 0) {
            // The goto button is centred vertically only when there is no content label and the
            // button fits; otherwise it sits at the top.
            y = (!valid && bounds.height > h2h) ? bounds.top + ((bounds.height - h2h) / 2) : bounds.top;
            maxHeight = h2h;
            maxWidth = Math.max(bounds.width - left, 0);
            rightMargin = left;
        } else {
            y = 0;
            rightMargin = 0;
            maxHeight = 0;
            maxWidth = 0;
        }
        this.gotoButton.applyBounds(rightMargin, y, maxWidth, maxHeight);
        maxHeight = 0;
        if (vw > 0) {
            // The content label is centred when it is alone and fits. It sits directly under a
            // valid goto button, and otherwise at the top.
            if (!h2Valid && bounds.height > vh) {
                y = bounds.top + ((bounds.height - vh) / 2);
            } else if (h2Valid) {
                y = bounds.top + h2h;
            } else {
                y = bounds.top;
            }
            topMargin = vh;
            maxHeight = Math.max(bounds.width - left, 0);
            maxWidth = left;
        } else {
            y = 0;
            maxWidth = 0;
            topMargin = 0;
        }
        // The arguments are x = left, the chosen y, a width of bounds.width − left floored at 0,
        // and the measured content height.
        this.contentView.applyBounds(maxWidth, y, maxHeight, topMargin);
    }

    @Override
    public boolean matchKey(String key, int length) {
        // A match from the superclass wins. Otherwise a MiscUtil.indexOfIgnoreCase result other
        // than -1 for tag counts as a match.
        boolean z = super.matchKey(key, length);
        if (!z) {
            if (MiscUtil.indexOfIgnoreCase(key, this.tag, length) != -1) {
                z = true;
            } else {
                z = false;
            }
        }
        return z;
    }

    protected final boolean matchesTarget(MediaItem2 mediaItem2) {
        int i = getPageId();
        // True when the rank equals the page id while supportsMode holds, or when the type equals
        // it.
        if (!(supportsMode() && mediaItem2.getRank() == i)) {
            if (mediaItem2.getType() != i) {
                return false;
            }
        }
        return true;
    }

    protected final int getPageId() {
        return this.pageId;
    }

    protected void initKeys() {
        // Images for levels 0 and 256 go to leftChild and rightChild through setChild.
        setChild(this.style.getImageRequestAt(61, 0), 0);
        setChild(this.style.getImageRequestAt(61, 256), 256);
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        int left = getSideWidth();
        int top = getSideHeight();
        this.titleLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int h1w = this.titleLabel.getLayoutLeft();
        int h1h = this.titleLabel.getLayoutTop();
        this.gotoButton.setBounds(0, t, 0, Integer.MAX_VALUE);
        int h2w = this.gotoButton.getLayoutLeft();
        int h2h = this.gotoButton.getLayoutTop();
        this.contentView.setBounds(0, t, 0, Integer.MAX_VALUE);
        int vw = this.contentView.getLayoutLeft();
        int vh = this.contentView.getLayoutTop();
        int maxWidth = 0;
        int maxHeight = 0;
        // A side image adds its width plus 5 and sets a starting height.
        if (left != 0) {
            maxHeight = Math.max(0, top);
            maxWidth = 0 + (left + 5);
        }
        // A title adds its width plus 6, and its height replaces the side height.
        if (h1w > 0) {
            maxWidth += h1w + 6;
            maxHeight = h1h;
        }
        // The goto button and content label are stacked, so their heights add and the wider of the
        // two counts. Example: side 20, title 60, goto 80 and content 100 give 25 + 66 + 100 =
        // 191.
        setLayoutOrigin(maxWidth + Math.max(h2w, vw), Math.max(maxHeight, h2h + vh));
    }

    @Override
    protected final void paintOverlay(Canvas2 graphics, Rect2 clip) {
        // Draws only while bit 2 is set. The image is left-aligned and centred vertically in the
        // content rect, and is skipped when it lies outside the clip.
        if ((this.stateFlags2 & 2) != 0) {
            // hasBackground picks rightChild, otherwise leftChild; a null image draws nothing.
            ImageRequest imageRequest = hasBackground() ? this.rightChild : this.leftChild;
            if (imageRequest != null) {
                Rect2 rect = getContentRect();
                int sw = imageRequest.getWidth();
                int sh = imageRequest.getHeight();
                int x = rect.left;
                int y = rect.top + ((rect.height - sh) / 2);
                if (clip.overlaps(x, y, sw, sh)) {
                    imageRequest.draw(graphics, x, y);
                }
            }
        }
    }

    @Override
    protected void onLevelChanged(int level) {
        // The null guards cover calls made before these children are assigned.
        if (this.gotoButton != null) {
            this.gotoButton.setMode(level);
        }
        if (this.contentView != null) {
            this.contentView.setMode(level);
        }
        // At level 9, with a root present, focus goes to the goto button and falls back to the
        // content label when the root refuses.
        if (level == 9 && this.root != null && !this.root.requestFocus(this.gotoButton)) {
            this.root.requestFocus(this.contentView);
        }
    }

    public final void setChild(ImageRequest imageRequest, int level) {
        // Level 256 fills rightChild; every other level fills leftChild.
        if (level == 256) {
            this.rightChild = imageRequest;
        } else {
            this.leftChild = imageRequest;
        }
        markDirty();
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        // Must run before applyStyle, which reads sizer.
        this.sizer = createStyle(this.style, styleId, 56);
    }

    public final void setEnabled3(boolean z) {
        if (z) {
            // Turning tracking on syncs the side image with the player's current mode at once;
            // turning it off hides the image.
            this.stateFlags2 = (byte) (this.stateFlags2 | 1);
            applyState(this.dataSource.getMode());
            return;
        }
        this.stateFlags2 = (byte) (this.stateFlags2 & -2);
        hideOverlay();
    }

    public final void setExpanded(boolean z) {
        if (z) {
            this.stateFlags2 = (byte) (this.stateFlags2 | 4);
        } else {
            this.stateFlags2 = (byte) (this.stateFlags2 & -5);
        }
        // Whether z is true or false, a visible bar re-reads suppression from cache slot 2.
        if (!isHidden()) {
            updateFromStatus((NativeMenuSource) MemoryCache.getCached(2));
        }
    }

    protected boolean shouldHandle(int i) {
        boolean z = true;
        // Event 300 is always handled. Player codes 601, 602, 603 and 606 are handled only while
        // bit 1 is set, and any other code is ignored.
        switch (i) {
            case 300:
                return true;
            case 601:
            case 602:
            case 603:
            case 606:
                if (!updateSelection()) {
                    return false;
                }
                break;
            default:
                z = false;
                break;
        }
        return z;
    }

    @Override
    public final boolean needsCustomLayout() {
        return true;
    }

    @Override
    protected void onAttached() {
        // On attach, the side image is synced from the player mode, and suppression is re-read
        // when bit 4 is set.
        if (updateSelection()) {
            VideoPlayer playerControls = this.dataSource;
            applyState(this.dataSource.getMode());
        }
        if (isExpanded()) {
            updateFromStatus((NativeMenuSource) MemoryCache.getCached(2));
        }
    }

    @Override
    protected int levelForFlags(int states) {
        if (isSuppressed()) {
            // Suppression replaces the flags with key 512 before the lookup in levelSet.
            states = 512;
        }
        return this.levelSet.get(states, true);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        initKeys();
        this.sizer.applyTo(this.animator);
        // The content width is looked up with the current flags directly, not through
        // resolveValue, so key 512 is not applied here.
        this.contentView.setWidth(this.animator.get(getFlags(), true));
        this.contentView.setFont(this.sizer.getFontSpec());
        this.contentView.setPadding(this.sizer.getZIndex());
        this.contentView.setFrame(this.sizer.getBoxOrNull());
    }

    protected final void applyState(int mode) {
        if (updateSelection()) {
            // Only modes 1 and 2 keep the side image; any other mode hides it.
            if (mode != 2 && mode != 1) {
                hideOverlay();
                return;
            }
            // The side image shows only when the playlist from cache slot 5 is a MediaItem2
            // matching this bar. Bit 2 is set and a redraw requested only when the bit was clear.
            StyleSource playlist = ((MediaPlayerControls) MemoryCache.getCached(5)).getPlaylist();
            if ((playlist instanceof MediaItem2) && matchesTarget((MediaItem2) playlist)) {
                if ((this.stateFlags2 & 2) == 0) {
                    this.stateFlags2 = (byte) (this.stateFlags2 | 2);
                    markDirty();
                    return;
                }
                return;
            }
        }
        // Reached when tracking is off or the playlist does not match.
        hideOverlay();
    }

    protected int resolveValue(int flags) {
        int i = isSuppressed() ? 512 : flags;
        return this.animator.get(i, true);
    }

    public final void setPageId(int i) {
        this.pageId = i;
    }

    @Override
    protected void onDetached() {
        if (updateSelection()) {
            VideoPlayer playerControls = this.dataSource;
        }
        if (isExpanded()) {
            MemoryCache.getCached(2);
        }
        super.onDetached();
    }

    protected boolean supportsMode() {
        return true;
    }

    protected final int getSideWidth() {
        // Returns 0 while the side image is hidden. Otherwise it returns the larger of the two
        // image widths, with a null image counting as 0.
        if ((this.stateFlags2 & 2) == 0) {
            return 0;
        }
        int width1 = this.rightChild != null ? this.rightChild.getWidth() : 0;
        return Math.max(this.leftChild != null ? this.leftChild.getWidth() : 0, width1);
    }

    protected final int getSideHeight() {
        if ((this.stateFlags2 & 2) == 0) {
            return 0;
        }
        int height1 = this.rightChild != null ? this.rightChild.getHeight() : 0;
        return Math.max(this.leftChild != null ? this.leftChild.getHeight() : 0, height1);
    }

    protected final void hideOverlay() {
        // Clears bit 2 and redraws only when the bit was set.
        if ((this.stateFlags2 & 2) != 0) {
            this.stateFlags2 = (byte) (this.stateFlags2 & -3);
            markDirty();
        }
    }
}
