/*
 * Builds a media control panel from twelve child widgets, indexed 0 to 11 in creation order, and
 * keeps them in step with a player. onPlayerEvent, onSystemEvent and onAttached update position,
 * totalLength and pendingSeek, and then call updateProgressBar and updateTimeLabels to push those
 * values into the slider and the two time labels. isComponentEnabled decides which children take
 * part by combining hiddenMask, compactMode and layoutMode. onLayout then measures the panel
 * height from those children. onBoundsChanged places them by repeatedly trimming one shared Rect2
 * through layoutChild.
 */
package unnamed;

/**
 * Video player controls panel.
 */
public class PlayerControlPanel extends BaseWidget
        implements SliderListener {
    /**
     * Sample strings per child index, which layoutChild measures to give a label a fixed width
     * whatever its current text. Null means the child's own measured width is used. Because
     * layoutChild casts to LabelView whenever an entry is non-null, only label children may have
     * one.
     */
    private static final String[] componentHints = {"-99:99", "-99:99", null, null, null, null, null, "9999/9999", null, null, null, null};
    /**
     * Style keys per child index, combined with the panel's style id in onStyleIdChanged. The
     * array length also sets how many children the constructor creates.
     */
    private static final int[] componentKeys = {68, 69, 64, 70, 71, 73, 72, 58, 55, 62, 83, 88};
    private boolean hasDuration;
    private boolean compactMode;
    private boolean timeShown;
    /**
     * position and totalLength share the units that toSecondsCeil divides by 1,000,000. A
     * totalLength of -1 marks an unknown duration.
     */
    private long totalLength = 0;
    private long position = 0;
    /**
     * -1 means no seek is in progress. Any value of zero or more is a seek target that overrides
     * position in the slider and the labels.
     */
    private long pendingSeek = -1;
    private boolean showExtras = true;
    private boolean seekable;
    /**
     * The last whole-unit value written to label 0. Setting it to -1 forces the next
     * updateTimeLabels call to rewrite the text.
     */
    private long lastShownTime;
    private int layoutMode;
    private boolean hasStatusText;
    private boolean showElapsed;
    /**
     * Bit i set means child i is allowed. It starts with bits 0 to 30 set, which covers all twelve
     * children.
     */
    private int hiddenMask;

    /**
     * Children are added in index order, so getChild(i) in getComponent returns the child built
     * for index i.
     */
    public PlayerControlPanel() {
        for (int i = 0; i < componentKeys.length; ++i) {
            addChild(createComponent(i));
        }

        hasStatusText = false;
        timeShown = false;
        hasDuration = false;
        hiddenMask = Integer.MAX_VALUE;
        // layoutMode starts at -1 so the following setLayoutMode(0) sees a change and clears child
        // 8's mask bit. showElapsed starts true for the same reason, so setShowElapsed(false)
        // takes effect.
        layoutMode = -1;
        showElapsed = true;
        seekable = true;
        lastShownTime = -1;
        setLayoutMode(0);
        setFocusableFlag(false);
        setShowElapsed(false);
    }

    /**
     * With no seek pending, this defers to updateProgressBar. During a seek it shows the target as
     * a fraction: pendingSeek 30,000,000 with totalLength 120,000,000 sets the slider to 0.25. The
     * totalLength > 0 guard skips both zero and the unknown -1.
     */
    private void refreshSeekPosition() {
        if (pendingSeek < 0) {
            updateProgressBar();
        } else if (isComponentVisible(2) && totalLength > 0) {
            float progress = (float) pendingSeek / (float) totalLength;
            Slider slider = (Slider) getComponent(2);

            slider.setValue(progress);
        }
    }

    /**
     * Label 0 shows elapsed time, preferring the pending seek target, and label 1 shows the
     * remaining time. Both texts are rewritten only when the rounded-up whole count changes. The
     * hidden states are refreshed on every call.
     */
    private void updateTimeLabels() {
        timeShown = true;
        // A totalLength of 0 still counts as a duration, so label 1 then shows 0 remaining.
        hasDuration = totalLength >= 0;

        Container firstLabel = getComponent(0);
        Container secondLabel = getComponent(1);
        long position = pendingSeek >= 0 ? pendingSeek : this.position;
        // For example, position 61,000,001 gives 62. With totalLength 120,000,000 the remaining
        // 58,999,999 gives 59.
        int newShownTime = toSecondsCeil(position);

        if (lastShownTime != newShownTime) {
            lastShownTime = newShownTime;

            ((LabelView) getComponent(0)).matchesPrefix(MiscUtil.formatTime(newShownTime, false));

            if (hasDuration) {
                long remainingTime = totalLength - position;
                int secondTime = toSecondsCeil(remainingTime);

                ((LabelView) secondLabel).matchesPrefix(MiscUtil.formatTime(secondTime, showElapsed));
            }
        }

        firstLabel.setHiddenState(!isComponentVisible(0));
        secondLabel.setHiddenState(!isComponentVisible(1));
    }

    private int toSecondsCeil(long position) {
        // Rounds up by adding 999,999 before dividing: 1 gives 1, 1,000,000 gives 1, 1,000,001
        // gives 2, and 0 gives 0. Any negative input returns -1.
        return position < 0 ? -1 : (int) (((position + 1000000) - 1) / 1000000);
    }

    /**
     * Clearing timeShown and hasDuration also makes isComponentVisible report children 0 and 1 as
     * invisible until updateTimeLabels runs again.
     */
    private void resetTimeLabels() {
        Container firstLabel = getComponent(0);
        Container secondLabel = getComponent(1);

        timeShown = false;
        hasDuration = false;

        firstLabel.setHiddenState(true);
        secondLabel.setHiddenState(true);
    }

    /**
     * Always false, so the extended branches in onBoundsChanged and onLayout are not taken and
     * isComponentEnabled always disables child 7.
     */
    private boolean isExtendedLayout() {
        return false;
    }

    /**
     * Returns 0 for a disabled child, so it adds nothing to the sums in onLayout. Otherwise the
     * child is measured with an unbounded second limit. Throughout this class, getLayoutLeft and
     * getLayoutTop are read as the measured width and height.
     */
    private int measureChildHeight(int index, int offset) {
        if (!isComponentEnabled(index)) {
            return 0;
        }

        Container branch = getComponent(index);
        branch.setBounds(offset, offset, 0, Integer.MAX_VALUE);

        return branch.getLayoutTop();
    }

    /**
     * Places children 9 and 10 side by side. If their combined width does not fit, child 10 is
     * aligned with code 50 and child 9 gets the remaining width with code 49. If bounds are no
     * wider than child 10, child 9 keeps an empty Rect2.
     */
    private void layoutTimeLabels(Rect2 bounds) {
        Container elapsedLabel = getComponent(9);
        int w1 = elapsedLabel.getLayoutLeft(), h1 = elapsedLabel.getLayoutTop();

        Container remainingLabel = getComponent(10);
        int w2 = remainingLabel.getLayoutLeft(), h2 = remainingLabel.getLayoutTop();

        int w = w1 + w2;

        Rect2 b2 = new Rect2();
        Rect2 b1 = new Rect2();

        if (w > bounds.width) {
            // Layout right part first.
            b2.resize(w2, h2);
            b2.setAlignedTo(50, bounds);

            if (bounds.width > b2.width) {
                // Left part takes the remaining width.
                b1.resize(bounds.width - b2.width, bounds.height);
                b1.setAlignedTo(49, bounds);
            }
        } else {
            // Center both parts.
            b1.resize(w1, Math.min(h1, bounds.height));

            // For example, bounds left 0, width 100, w1 40 and w2 20 give x = 20. Child 9 then
            // spans 20 to 60 and child 10 spans 60 to 80, each centred vertically.
            int x = bounds.left + (bounds.width - w) / 2;
            int y = bounds.top + Math.max(0, (bounds.height - b1.height) / 2);
            b1.setLocation(x, y);

            b2.resize(w2, Math.min(h2, bounds.height));
            b2.setLocation(x + b1.width, bounds.top + Math.max(0, (bounds.height - b2.height) / 2));
        }
        elapsedLabel.setLayoutRect(b1);
        remainingLabel.setLayoutRect(b2);
    }

    /**
     * Does nothing once seekable is false. For that reason, setSeekable disables the slider before
     * it clears the flag.
     */
    private void setSeekBarEnabled(boolean enabled) {
        if (!seekable) {
            return;
        }

        Slider slider = (Slider) getComponent(2);

        slider.setEnabled2(enabled);
        slider.setFocusable(!enabled);
    }

    /**
     * Builds the child for one index. The returned object's type is what the casts in the rest of
     * the class rely on: 0, 1, 7 and 8 are LabelView, 2 is Slider, 3 to 6 and 11 are ItemView, 9
     * is LabelView and 10 is SpriteAnimation.
     */
    private Container createComponent(int index) {
        Container branch;

        ItemView itemView;
        LabelView labelView;

        switch (index) {
            case 0:
            case 1:
                branch = labelView = new LabelView();
                labelView.setMode(9);
                break;

            case 2: {
                Slider slider = new Slider();
                branch = slider;

                slider.setPressed(true);

                // The 0 to 1 range matches the fractions that updateProgressBar and
                // refreshSeekPosition compute.
                slider.setMinValue(0.0f);
                slider.setMaxValue(1.0f);

                slider.setListener((SliderListener) this);
            }
            break;

            case 3:
            case 4:
                itemView = new ItemView(0);
                branch = itemView;

                // These names are the strings that onItemClick and onItemLongClick compare
                // against.
                String title = (index == 4) ? "com.altarel.browser.ppi.repeat" : "com.altarel.browser.ppi.shuffle";

                itemView.setEnabled2(true);
                itemView.setName(title);
                itemView.setListener(this);
                break;

            // Children 5, 6 and 11 get their name and listener later, through setRepeatAction,
            // setShuffleAction and setBackAction.
            case 5:
            case 6:
            case 11:
                itemView = new ItemView(1);
                branch = itemView;

                itemView.setEnabled2(true);
                itemView.setChecked(true);
                break;

            case 7:
                branch = new LabelView();
                break;

            case 8:
                labelView = new LabelView();
                branch = labelView;

                labelView.setMode(9);
                break;

            case 9: {
                LabelView captionLabel = new LabelView();
                branch = captionLabel;

                captionLabel.matchesPrefix(getResourceManager().getSoftKeyLabel(-15));
                captionLabel.setPadding(CHARS_OFFSET);
            }
            break;

            case 10: {
                SpriteAnimation clip = new SpriteAnimation();
                branch = clip;

                clip.setMode(1);
            }
            break;

            default:
                // No index reaches this case from the constructor's loop. onStyleIdChanged still
                // checks for null children.
                branch = null;
                break;
        }

        return branch;
    }

    private void resetSeekBar() {
        Slider slider = (Slider) getComponent(2);

        slider.stopTracking();

        MemoryCache.getCached(6);
    }

    /**
     * Clearing compactMode makes isComponentEnabled allow the normal children and disable 9 and
     * 10. showPauseIcon does the reverse and starts the animation.
     */
    private void showPlayIcon() {
        compactMode = false;
        ((SpriteAnimation) getComponent(10)).stopTimer();
        markDirty();
    }

    private void showPauseIcon() {
        compactMode = true;
        ((SpriteAnimation) getComponent(10)).startTimer();
        markDirty();
    }

    /**
     * Skipped while a seek is pending, so the slider stays at the seek target. For example,
     * totalLength 100,000,000 and position 25,000,000 give value 0.25 and a key step of 0.05,
     * which is 5,000,000 units. With totalLength 0 the slider is set to 0 and the key step is left
     * unchanged.
     */
    private void updateProgressBar() {
        if (pendingSeek >= 0) {
            return;
        }

        if (isComponentVisible(2)) {
            Slider slider = (Slider) getComponent(2);
            float value = 0;

            if (totalLength != 0) {
                value = (float) position / totalLength;
                slider.setKeyStep(5000000.0f / totalLength);
            }

            slider.setValue(value);
        }
    }

    /**
     * Active only when the superclass agrees and layoutMode is 256.
     */
    @Override
    public boolean isActiveState() {
        if (!super.isActiveState()) {
            return false;
        }

        return isFullLayout();
    }

    /**
     * Sizes one child from the first source available: a fraction of the bounds width, then its
     * hint text, then its measured size. The child is aligned inside bounds, and the used strip is
     * removed from bounds, which the caller passes as a working copy. For example, left 0, width
     * 300, a child width of 40 and code 49 leave left 40 and width 260. Codes 17, 18 and 51 leave
     * bounds unchanged. A disabled child returns EMPTY and takes no space.
     */
    protected Rect2 layoutChild(Rect2 bounds, int index, int align, float ratio) {
        if (!isComponentEnabled(index)) {
            return Rect2.EMPTY;
        }

        Container branch = getComponent(index);

        int w = branch.getLayoutLeft();
        int h = branch.getLayoutTop();

        if (ratio != 0) {
            w = (int) (bounds.width * ratio);
        } else if (componentHints[index] != null) {
            w = ((LabelView) branch).measureText(componentHints[index]);
        }

        Rect2 b = new Rect2();
        b.resize(Math.max(w, 0), Math.max(h, 0));

        b.setAlignedTo(align, bounds);
        branch.setLayoutRect(b);

        switch (align) {
            case 49:
                bounds.left += b.width;
                bounds.width -= b.width;
                break;

            case 50:
                bounds.width -= b.width;
                break;

            case 19:
                bounds.top += b.height;
                bounds.height -= b.height;
                break;

            case 35:
                bounds.height -= b.height;
                break;
        }

        return b;
    }

    public void onPlayerEvent(int action, Object param, VideoPlayer player) {
        // Events are ignored while the panel is hidden in the tree, so the panel can be out of
        // date until onAttached runs again.
        if (isHiddenInTree()) {
            return;
        }

        // Cases that return only change icons or seek state. Cases 607 and 609 break out of the
        // switch so that position and duration are read again from the player.
        switch (action) {
            case 600: {
                updateNowPlaying();
                showPauseIcon();
            }
            return;

            case 601:
            case 603:
                resetSeekBar();
                showPlayIcon();
                setSeekBarEnabled(true);
                return;

            case 602:
                resetSeekBar();
                return;

            case 606:
                // pendingSeek is cleared before updateProgressBar, which would otherwise return
                // early. lastShownTime is set to -1 so the labels are rewritten as zero.
                pendingSeek = -1;
                resetSeekBar();
                position = 0;
                lastShownTime = -1;
                totalLength = 0;

                updateProgressBar();
                updateTimeLabels();

                showPlayIcon();
                setSeekBarEnabled(false);
                return;

            case 607:
                break;

            case 609:
                resetSeekBar();
                pendingSeek = -1;
                refreshSeekPosition();
                break;

            case 610:
                // param must be a Long. The seek target is shown on the slider and labels without
                // asking the player.
                pendingSeek = ((Long) param).longValue();
                refreshSeekPosition();
                updateTimeLabels();
                return;

            case 611:
                // The seek has ended, so refreshSeekPosition falls through to updateProgressBar
                // and the stored position is shown again.
                pendingSeek = -1;
                refreshSeekPosition();
                updateTimeLabels();
                return;

            default:
                return;
        }

        // Get the lengths again.
        position = player.getPosition();

        long length = player.getDuration();

        // A negative reading sets totalLength to -1, which hides child 1. Otherwise the max keeps
        // totalLength at least position, so the progress fraction stays at or below 1.
        if (length >= 0) {
            totalLength = Math.max(position, length);
        } else {
            totalLength = -1;
        }

        updateProgressBar();
        updateTimeLabels();
    }

    /**
     * Sets or clears bit index of hiddenMask. markDirty is called only when the mask actually
     * changes.
     */
    public void setComponentVisible(int index, boolean state) {
        int oldMask = hiddenMask;
        int mask = 1 << index;

        if (state) {
            hiddenMask |= mask;
        } else {
            hiddenMask &= ~mask;
        }

        if (oldMask != hiddenMask) {
            markDirty();
        }
    }

    public void setShuffleAction(String title, ItemListener action) {
        ItemView itemView = (ItemView) getComponent(6);

        itemView.setName(title);
        itemView.setListener(action);
    }

    @Override
    protected void onEventState(InputEvent event, Point hitTarget, boolean down) {
        if (down) {
            activate();
        }
    }

    /**
     * Works on a copy so that layoutChild's trimming leaves content unchanged. layoutTimeLabels is
     * given content itself.
     */
    @Override
    protected void onBoundsChanged(Rect2 content) {
        Rect2 bounds = new Rect2(content);

        // In compact mode the sticky labels are centered in the content.
        if (compactMode) {
            layoutTimeLabels(content);
        }

        // If we show extras, we lay things out in a different way.
        if (showExtras) {
            // Child 8 takes a full-width strip at the bottom first. The remaining children then
            // share what is left, and the slider, using code 51, fills the rest without trimming
            // it.
            layoutChild(bounds, 8, 35, 1.0f);

            if (isExtendedLayout()) {
                if (isComponentEnabled(5)) {
                    layoutChild(bounds, 6, 49, 0.0f);
                    layoutChild(bounds, 5, 50, 0.0f);
                } else {
                    layoutChild(bounds, 6, 50, 0.0f);
                }

                layoutChild(bounds, 11, 49, 0.0f);

                layoutChild(bounds, 3, 49, 0.0f);
                layoutChild(bounds, 4, 50, 0.0f);

                layoutChild(bounds, 0, 17, 0.0f);
                layoutChild(bounds, 1, 18, 0.0f);

                layoutChild(bounds, 2, 35, 1.0f);
                layoutChild(bounds, 7, 19, 0.0f);
            } else {
                layoutChild(bounds, 11, 49, 0.0f);

                layoutChild(bounds, 3, 49, 0.0f);
                layoutChild(bounds, 4, 50, 0.0f);

                layoutChild(bounds, 0, 49, 0.0f);
                layoutChild(bounds, 1, 50, 0.0f);

                layoutChild(bounds, 2, 51, 1.0f);

                // Children 5 and 6 are not laid out on this path, so they are hidden explicitly.
                getComponent(6).setHiddenState(true);
                getComponent(5).setHiddenState(true);
            }
        } else {
            // Without extras, child 5 sits at the top and child 6 at the bottom, and the slider
            // fills the middle. The slider's rect is then shrunk vertically using child 0's
            // height, and the two time labels are placed at its top and bottom.
            layoutChild(bounds, 5, 19, 0.0f);
            layoutChild(bounds, 6, 35, 0.0f);

            Rect2 vert = layoutChild(bounds, 2, 51, 1.0f);

            vert.inflate(0, -getComponent(0).getLayoutTop());

            layoutChild(vert, 0, 19, 0.0f);
            layoutChild(vert, 1, 35, 0.0f);
        }
    }

    @Override
    public final void onValueChanged(Slider control, float progress) {
        if (totalLength > 0) {
            MemoryCache.getCached(6);
            long length = this.totalLength;
        }
    }

    /**
     * Asks the ad manager to refresh for the containing view. Nothing happens unless both the
     * container and the render style are present.
     */
    @Override
    protected void onRootChanged(AppFrame root) {
        BrowserView2 alert = getContainer();
        BrowserController browser = getRenderStyle();

        if (alert == null || browser == null) {
            return;
        }

        AdManager adManager = browser.getAdManager();

        if (adManager != null) {
            adManager.refreshPage(alert);
        }
    }

    /**
     * Clicks whose name matches children 3 or 4 are consumed. Every other name goes to the
     * superclass.
     */
    @Override
    public boolean onItemClick(String title, ListItem actionable) {
        MemoryCache.getCached(5);

        if (title == "com.altarel.browser.ppi.repeat" && actionable instanceof ItemView) {
            ItemView iv = (ItemView) actionable;
            iv.getKind();

            return true;
        }

        if (title == "com.altarel.browser.ppi.shuffle" && actionable instanceof ItemView) {
            ItemView iv = (ItemView) actionable;
            iv.getKind();

            return true;
        }

        return super.onItemClick(title, actionable);
    }

    protected Container getComponent(int index) {
        return getChild(index);
    }

    @Override
    protected void onLayout(int level, int available, int margin, int padding) {
        // With extras the panel takes the full available width. Otherwise it takes the width of a
        // sample time string in label 0's font.
        int width = showExtras ? available : ((LabelView) getComponent(0)).measureText("-999:9999");

        // Children 9 and 10 are always measured, so stickyHeight is a minimum height even when
        // they are disabled.
        Container stickyLabel = getComponent(9);
        stickyLabel.setBounds(level, available, 0, Integer.MAX_VALUE);

        Container clip = getComponent(10);
        clip.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

        int stickyHeight = Math.max(stickyLabel.getLayoutTop(), clip.getLayoutTop());
        int height;

        if (showExtras) {
            Container slider = getComponent(2);
            slider.setBounds(level, available, 0, Integer.MAX_VALUE);
            int sliderHeight = slider.getLayoutTop();

            Container firstLabel = getComponent(0);
            firstLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

            Container secondLabel = getComponent(1);
            secondLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

            int labelHeight = Math.max(firstLabel.getLayoutTop(), secondLabel.getLayoutTop());

            if (isExtendedLayout()) {
                height = Math.max(Math.max(Math.max(sliderHeight + labelHeight, measureChildHeight(11, available)),
                        Math.max(measureChildHeight(6, available), measureChildHeight(5, available)))
                        + measureChildHeight(8, available), stickyHeight);
            } else {
                Container backButton = getComponent(11);
                backButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                // For example, slider 20, labels 15, child 11 at 30 and child 8 disabled give
                // max(35, 30, 20) + 0 = 35. With stickyHeight 25, the height is 35.
                height = Math.max(Math.max(Math.max(labelHeight + sliderHeight, backButton.getLayoutTop()), sliderHeight)
                        + measureChildHeight(8, available), stickyHeight);
            }
        } else {
            // Stack the first nine children vertically.
            int total = 0;

            // Only the enabled children among 0 to 8 add to the total, because measureChildHeight
            // returns 0 for the others.
            for (int i = 0; i < 9; i++) {
                total += measureChildHeight(i, available);
            }

            height = Math.max(total, stickyHeight);
        }

        setLayoutOrigin(width, height);
    }

    public void setRepeatAction(String title, ItemListener action) {
        ItemView itemView = (ItemView) getComponent(5);

        itemView.setName(title);
        itemView.setListener(action);
    }

    @Override
    public final void onValueMoving(Slider control, float progress) {
        if (totalLength > 0) {
            MemoryCache.getCached(6);
            long length = this.totalLength;
        }
    }

    /**
     * Long presses on children 3 and 4 only mark the item selected.
     */
    @Override
    public boolean onItemLongClick(String title, ListItem actionable) {
        if (title == "com.altarel.browser.ppi.repeat" || title == "com.altarel.browser.ppi.shuffle") {
            actionable.setSelected(true);
            return true;
        } else {
            return super.onItemLongClick(title, actionable);
        }
    }

    /**
     * hasStatusText gates isComponentVisible(7), but isComponentEnabled must also allow index 7.
     */
    public void setStatusText(String text) {
        LabelView labelView = (LabelView) getComponent(7);

        labelView.matchesPrefix(text);
        hasStatusText = true;
        labelView.setHiddenState(false);
    }

    public void setBackAction(String title, ItemListener action) {
        ItemView itemView = (ItemView) getComponent(11);

        itemView.setName(title);
        itemView.setListener(action);
    }

    /**
     * The flag is passed to MiscUtil.formatTime when updateTimeLabels writes the remaining-time
     * label.
     */
    public void setShowElapsed(boolean showElapsed) {
        if (showElapsed != this.showElapsed) {
            this.showElapsed = showElapsed;
            markDirty();
        }
    }

    /** Shows or hides the extras: the seek slider and the wide layout around it. */
    public void setSeekVisible(boolean showExtras) {
        if (showExtras != this.showExtras) {
            this.showExtras = showExtras;
            markDirty();
        }
    }

    /**
     * Each child's style id is resolved from the panel id and that child's key.
     */
    @Override
    public void onStyleIdChanged(int id) {
        for (int i = 0; i < componentKeys.length; ++i) {
            Container branch = getComponent(i);

            if (branch != null) {
                branch.setStyleId(ClassIds.resolveId(id, componentKeys[i]));
            }
        }
    }

    public void onSystemEvent(int eventId) {
        switch (eventId) {
            // Zeroes position and length. With totalLength 0 the slider shows 0 and label 1 shows
            // 0 remaining.
            case 1204:
            case 1205: {
                position = 0;
                totalLength = 0;
                lastShownTime = -1;

                updateTimeLabels();
                updateProgressBar();
            }
            break;

            case 1206:
            case 1207:
                updateRepeatShuffle();
                break;
        }
    }

    /**
     * Turning seeking back on does not re-enable the slider. A later player event that calls
     * setSeekBarEnabled(true) does that.
     */
    public void setSeekable(boolean seekable) {
        if (this.seekable != seekable) {
            if (!seekable) {
                setSeekBarEnabled(false);
            }

            this.seekable = seekable;
        }
    }

    /**
     * Changes only child 8, both its mask bit and its hidden state, and refreshes its text. The
     * compactMode field is set only by showPlayIcon and showPauseIcon.
     */
    public void setCompactMode(boolean compactMode) {
        setComponentVisible(8, compactMode);
        getComponent(8).setHiddenState(!compactMode);

        if (compactMode) {
            updateNowPlaying();
        }

        markDirty();
    }

    /**
     * Adds content checks on top of isComponentEnabled: label 0 needs a shown time, label 1 a
     * known duration and child 7 status text.
     */
    public boolean isComponentVisible(int index) {
        if ((index == 0) && !timeShown) {
            return false;
        }

        if ((index == 1) && !hasDuration) {
            return false;
        }

        if ((index == 7) && !hasStatusText) {
            return false;
        }

        return isComponentEnabled(index);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Starts from the mask bit. compactMode then allows only 9 and 10 and, otherwise, excludes
     * them. layoutMode 0 or 1 drops 3 to 6 and 11, and 256 drops 5, 6 and 11. Any other mode, such
     * as the initial -1, drops 3 to 7 and sets 11 from the config flag, overriding the mask and
     * compact results. Finally, item views need a non-null title.
     */
    public boolean isComponentEnabled(int index) {
        boolean enabled = ((1 << index) & hiddenMask) != 0;

        boolean sticky = index == 9 || index == 10;
        enabled = compactMode ? sticky : ((enabled) & (!sticky));

        switch (layoutMode) {
            case 0:
            case 1:
                switch (index) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 11:
                        enabled = false;
                        break;
                }
                break;

            case 256: {
                switch (index) {
                    case 5:
                    case 6:
                    case 11:
                        enabled = false;
                        break;
                }
            }
            break;

            default: {
                switch (index) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        enabled = false;
                        break;

                    case 11: {
                        AppConfig settings = AppConfig.getInstance();
                        boolean backMenu = settings.getBoolean("enable.back.menu", true);

                        enabled = backMenu;
                    }
                    break;
                }
            }
        }

        if (index == 7) {
            if (!isExtendedLayout()) {
                enabled = false;
            }
        }

        Container branch = getComponent(index);

        // Item views are only shown when getTitle() is set.
        if (branch instanceof ItemView) {
            ItemView itemView = (ItemView) branch;

            enabled = enabled && (itemView.getTitle() != null);
        }

        return enabled;
    }

    public void setLayoutMode(int mode) {
        if (mode != layoutMode) {
            layoutMode = mode;
            // Child 8's mask bit is set only in the full layout, mode 256.
            setComponentVisible(8, layoutMode == 256);
            markDirty();
        }
    }

    /**
     * Outside the full layout this marks the container's property, and in the full layout it
     * starts the ad manager. It then syncs with the player in cache slot 6, which must be present.
     * Mode 0 uses totalLength 1, so the slider shows 0 instead of taking the zero-length path.
     */
    @Override
    protected final void onAttached() {
        if (!isFullLayout()) {
            BrowserView2 alert = getContainer();

            if (alert != null) {
                alert.setProperty("PAGE_CONTAINS_PLAY_PROGRESS", Boolean.TRUE);
            }
        } else {
            BrowserController browser = getRenderStyle();

            if (browser != null) {
                browser.initAdManager();
            }
        }

        VideoPlayer p = (VideoPlayer) MemoryCache.getCached(6);

        switch (p.getMode()) {
            case 0: {
                position = 0;
                totalLength = 1;

                updateProgressBar();
                resetTimeLabels();

                showPlayIcon();
                setSeekBarEnabled(false);
            }
            break;

            case 1: {
                showPauseIcon();
                setSeekBarEnabled(false);
            }
            break;

            case 2:
            case 3: {
                setSeekBarEnabled(true);
                showPlayIcon();

                position = p.getPosition();
                totalLength = p.getDuration();

                updateProgressBar();
                updateTimeLabels();
            }
            break;
        }

        // Any seek left over from before attachment is discarded.
        pendingSeek = -1;

        updateNowPlaying();
        updateRepeatShuffle();
    }

    @Override
    protected final void onDetached() {
        // Clears the property set in onAttached and stops child 10's animation.
        if (!isFullLayout()) {
            BrowserView2 alert = getContainer();

            if (alert != null) {
                alert.setProperty("PAGE_CONTAINS_PLAY_PROGRESS", null);
            }
        }

        ((SpriteAnimation) getComponent(10)).stopTimer();

        super.onDetached();
    }

    /**
     * Runs only while child 8 is visible and the player's source is an Icon. An empty title or
     * subtitle is replaced by a bracketed soft key label, and the two are joined as "title -
     * subtitle".
     */
    public void updateNowPlaying() {
        if (!isComponentVisible(8)) {
            return;
        }

        VideoPlayer p = (VideoPlayer) MemoryCache.getCached(6);
        Object s = p.getSource();

        if (s instanceof Icon) {
            Icon icon = (Icon) s;

            String title = icon.getLabel();
            String subtitle = icon.getSubtitle();

            if (!MiscUtil.isNotEmpty(title)) {
                title = UserAgentConfig.bracketed(getResourceManager().getSoftKeyLabel(-23));
            }

            if (!MiscUtil.isNotEmpty(subtitle)) {
                subtitle = UserAgentConfig.bracketed(getResourceManager().getSoftKeyLabel(-24));
            }

            LabelView nowPlayingLabel = (LabelView) getComponent(8);
            nowPlayingLabel.matchesPrefix(title + " - " + subtitle);
        }
    }

    /**
     * Selects item 3 from isPaused and item 4 from isPlaying of the controls in cache slot 5,
     * using 1 for true and 0 for false.
     */
    public void updateRepeatShuffle() {
        MediaPlayerControls p = (MediaPlayerControls) MemoryCache.getCached(5);

        ((ItemView) getComponent(3)).setSelected(p.isPaused() ? 1 : 0);
        ((ItemView) getComponent(4)).setSelected(p.isPlaying() ? 1 : 0);
    }

    // Returns true if the full layout is used.
    public boolean isFullLayout() {
        return layoutMode == 256;
    }

    /**
     * Padding given to caption child 9 in createComponent.
     */
    private static final int CHARS_OFFSET = 2;
}
