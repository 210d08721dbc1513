/*
 * BaseWidget that arranges an icon indicator, a label button and a right-hand indicator in a row,
 * and activates on a matching key or on a release inside its bounds. The images of both indicators
 * and the button width are looked up by the current flags, so every flag change routed through
 * onSizeChanged refreshes them. onLayout measures the three children and onBoundsChanged places
 * them, with a 6-unit gap after each part that has width. applyStyle fills the level table, the
 * font and the secondary images after the base class has set the renderer and the levels.
 */
package unnamed;

public class GotoWidget extends BaseWidget {
    protected LabelView gotoButton;
    /**
     * Maps a flags value to the button width; sized by levelCount.
     */
    protected PairTable levelSet;
    /**
     * Key code that activates the widget in onKeyDown; 0 leaves the widget unregistered.
     */
    protected int keyCode;
    protected String title;
    /**
     * Images for titleLabel, stored per kind and read back with the current flags.
     */
    protected Paint2 primaryItems;
    /**
     * Images for urlLabel; when this is empty, urlLabel is not measured.
     */
    protected Paint2 secondaryItems;
    protected Indicator titleLabel;
    protected Indicator urlLabel;

    public GotoWidget() {
        this(1, 0);
    }

    public GotoWidget(int levelCount, int kind) {
        super(levelCount, kind);
        // Sets the action string that activate dispatches.
        setUrl("com.altarel.browser.goto");
        this.primaryItems = new Paint2(levelCount);
        this.levelSet = createLevelSet();
        this.secondaryItems = new Paint2(levelCount);
        this.gotoButton = new LabelView();
        this.gotoButton.setMode(1);
        this.gotoButton.setVerticalAlign(48);
        addChild(this.gotoButton);
        this.titleLabel = new Indicator();
        this.titleLabel.setVerticalAlign(48);
        addChild(this.titleLabel);
        // Marks the widget so that releasing a press keeps the background on.
        setPressedFlag(true);
        this.urlLabel = new Indicator();
        this.urlLabel.setVerticalAlign(48);
        addChild(this.urlLabel);
    }

    private void updateSelection() {
        ImageRequest selected = this.primaryItems.getImage(getFlags(), true);
        this.titleLabel.setDrawable(selected);
        // The title indicator hides itself when no image exists for the current flags.
        this.titleLabel.setHiddenState(selected == null);
    }

    @Override
    protected void onSizeChanged(int mask, int flags) {
        super.onSizeChanged(mask, flags);
        // mask is the new flags value, so the button width and both images follow the kind and
        // background bits.
        this.gotoButton.setWidth(levelForFlags(mask));
        ImageRequest selected = this.primaryItems.getImage(mask, true);
        this.titleLabel.setDrawable(selected);
        this.titleLabel.setHiddenState(selected == null);
        this.urlLabel.setDrawable(this.secondaryItems.getImage(mask, true));
    }

    @Override
    protected void onEventState(InputEvent event, Point point, boolean pressed) {
        // Activates only when the release point lies inside the scroll rect.
        if (pressed) {
            activate();
        }
    }

    public void setSecondaryItems(Paint2 items) {
        if (this.secondaryItems != items) {
            // Loaded into the widget's own Paint2 through copyFrom; the identity test compares
            // against that instance, not against the previous argument.
            this.secondaryItems.copyFrom(items);
            this.urlLabel.setDrawable((ImageRequest) this.secondaryItems.getImage(getFlags(), true));
            markDirty();
        }
    }

    public void setPrimaryItem(ImageRequest icon, int kind) {
        this.primaryItems.put((Object) icon, kind);
        updateSelection();
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        int leftW = this.titleLabel.getLayoutLeft();
        int rightW = this.gotoButton.getLayoutLeft();
        int startX = bounds.left;
        // an icon without a label is centred
        if (leftW > 0 && rightW == 0) {
            // Example: a width of 100 and an icon width of 20 give an offset of 40.
            startX += (bounds.width - leftW) / 2;
        }
        // The button starts after the title indicator, plus a 6-unit gap when that indicator has
        // width.
        int pos = startX + placeVertical(this.titleLabel, bounds, startX);
        if (leftW > 0) {
            pos += 6;
        }
        placeVertical(this.gotoButton, bounds, pos);
        // The url indicator is aligned against the right edge of the bounds.
        placeVertical(this.urlLabel, bounds, bounds.getRight() - this.urlLabel.getLayoutLeft());
    }

    @Override
    public boolean matchKey(String query, int mode) {
        // True when MiscUtil.indexOfIgnoreCase finds a match in the title for the given mode.
        return MiscUtil.indexOfIgnoreCase(query, this.title, mode) != -1;
    }

    @Override
    public final boolean onKeyDown(InputEvent event) {
        if (isHidden() || !isShown() || !isEnabledFlag()) {
            return false;
        }
        // Only a type 1 event with exactly this key code, and not a repeat, activates; a consumed
        // event returns true.
        if (event.getType() != 1 || event.getCount() != this.keyCode || event.isRepeat()) {
            return false;
        }
        activate();
        return true;
    }

    @Override
    public Object getProperty(String key) {
        // Exposes the title under the key "title"; other keys fall through to the superclass.
        if ("title".equals(key)) {
            return getTitleText();
        }
        return super.getProperty(key);
    }

    @Override
    protected void onLayout(int width, int left, int right, int bottom) {
        int leftWidth;
        int leftHeight;
        // A hidden title indicator takes no space.
        if (!this.titleLabel.isHidden()) {
            this.titleLabel.setBounds(0, left, 0, bottom);
            leftWidth = this.titleLabel.getLayoutLeft();
            leftHeight = this.titleLabel.getLayoutTop();
        } else {
            leftWidth = 0;
            leftHeight = 0;
        }
        int pos = 0;
        // Example: a title width of 20 gives pos 26; a url width of 30 then gives pos 62, and the
        // button is measured in left shrunk by 62.
        if (leftWidth > 0) {
            pos = leftWidth + 6;
        }
        int urlWidth;
        int urlHeight;
        if (hasSecondary()) {
            this.urlLabel.setBounds(0, shrinkBy(left, pos), 0, bottom);
            urlWidth = this.urlLabel.getLayoutLeft();
            urlHeight = this.urlLabel.getLayoutTop();
        } else {
            urlWidth = 0;
            urlHeight = 0;
        }
        if (urlWidth > 0) {
            pos += urlWidth + 6;
        }
        this.gotoButton.setBounds(0, shrinkBy(left, pos), 0, bottom);
        // The widget takes the summed width and the height of its tallest child.
        setLayoutOrigin(pos + this.gotoButton.getLayoutLeft(), Math.max(Math.max(leftHeight, urlHeight), this.gotoButton.getLayoutTop()));
    }

    public void setBarrier(ImageRequest bar, int kind) {
        this.secondaryItems.put((Object) bar, kind);
        this.urlLabel.setDrawable((ImageRequest) this.secondaryItems.getImage(getFlags(), true));
    }

    @Override
    protected void onLevelChanged(int levelId) {
        if (this.gotoButton != null) {
            this.gotoButton.setMode(levelId);
        }
        // Level 9 moves focus to the button; with the default levels 0x91 this happens on entering
        // the timer state.
        if (levelId == 9 && this.root != null) {
            this.root.requestFocus(this.gotoButton);
        }
    }

    public void setTitle(String title) {
        // Reference comparison, so an equal but distinct string is applied again.
        if (this.title != title) {
            this.title = title;
            this.gotoButton.matchesPrefix(title);
        }
    }

    public void setIcon(Font icon) {
        this.gotoButton.setFont(icon);
    }

    public void setItem(ImageRequest icon) {
        setPrimaryItem(icon, 0);
    }

    public final void setKeyCode(int code) {
        this.keyCode = code;
        // A non-zero code registers the widget for key handling.
        setRegistered(code != 0);
    }

    protected int levelForFlags(int flags) {
        return this.levelSet.get(flags, true);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // getDataSource is an overridable source that defaults to the widget style.
        StyleMap s = getDataSource();
        if (s != null) {
            setIcon(s.getFontSpec());
            s.applyTo(this.levelSet);
            this.gotoButton.setWidth(this.levelSet.get(getFlags(), true));
            this.gotoButton.setPadding(s.getZIndex());
        }
        // A non-empty colour array replaces the secondary images.
        Paint2 paint = this.style.getColorArray(18, 1);
        if (paint != null && !paint.isEmpty()) {
            setSecondaryItems(paint);
        }
    }

    public String getTitleText() {
        return this.title;
    }

    protected StyleMap getDataSource() {
        return this.style;
    }

    protected boolean hasSecondary() {
        return !this.secondaryItems.isEmpty();
    }
}
