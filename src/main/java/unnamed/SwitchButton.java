/*
 * Implements a multi-state labelled button with two labels and two icons, whose captions, colours
 * and images are kept per level and looked up by state flags. onSizeChanged refreshes every child
 * from those stores on each state change and tells the selection group when required. The mode
 * decides the behaviour: mode 1 selects on press and activates no sooner than REFRESH_RATE ms
 * later, while modes 0, 2 and 3 advance to the next state when activated. onLayout measures the
 * children and onBoundsChanged places them. applyStyle reads the three StyleMaps that
 * onStyleIdChanged builds, so it depends on a style id having been set first.
 */
package unnamed;

public final class SwitchButton extends LabelledView implements ChoiceItem {
    /**
     * Extra space in pixels after icons.
     */
    private static final int ICON_SPACING = 6;
    /**
     * Used as the minimum time in ms between a mode 1 press and its activation.
     */
    private static final int REFRESH_RATE = 135;
    /**
     * The only bit of flags that is read, by isStartAligned.
     */
    private static final byte FLAG_AFTER = 1;

    /**
     * secondaryIcons holds one image per level; primaryIcons has a single slot and is looked up
     * with the low four flag bits cleared.
     */
    private final Paint2 secondaryIcons, primaryIcons;
    protected final LabelView primaryLabel;
    private final Indicator secondaryIcon, primaryIcon;
    private SelectionGroup listener;
    private ScheduledEvent timer;
    private byte flags;
    /**
     * Controls next state flow (and the role of the specific button).
     */
    private final byte mode;
    /**
     * Caption strings for different states of this button.
     */
    private final StringCache titleStore, subtitleStore;

    private StyleMap primaryStyle, secondaryStyle, layoutStyle;
    private PairTable primaryColor, secondaryColor;
    private final LabelView secondaryLabel;
    /**
     * Time of the last press.
     */
    private long pressTime;

    public SwitchButton(int mode) {
        super(2, 0);
        this.mode = (byte) mode;

        //<editor-fold defaultstate="collapsed" desc="Initialization">
        primaryColor = createLevelSet();
        // The stores are sized from levelCount, which the superclass constructor has set by this
        // point.
        titleStore = new StringCache(levelCount);
        secondaryColor = createLevelSet();
        subtitleStore = new StringCache(levelCount);
        secondaryIcons = new Paint2(levelCount);
        primaryIcons = new Paint2(1);
        primaryLabel = new LabelView();
        primaryLabel.setHorizontalAlign(4);
        primaryLabel.setMode(1);
        primaryLabel.setVerticalAlign(48);
        addChild(primaryLabel);
        secondaryLabel = new LabelView();
        secondaryLabel.setHorizontalAlign(4);
        secondaryLabel.setMode(1);
        secondaryLabel.setVerticalAlign(48);
        addChild(secondaryLabel);
        primaryIcon = new Indicator();
        addChild(primaryIcon);
        secondaryIcon = new Indicator();
        addChild(secondaryIcon);
        // Mode 1 starts with the pressed flag set.
        if (this.mode == 1) {
            setPressedFlag(true);
        }
        //</editor-fold>
    }

    @Override
    protected void onSizeChanged(int prevFlags, int newFlags) {
        super.onSizeChanged(prevFlags, newFlags);

        if (mode == 1) {
            cancelTimer();
        }
        // Each label and icon is reloaded from the first flags argument, so captions, widths and
        // images follow the state. The primary icon ignores the low four bits.
        primaryLabel.matchesPrefix(titleStore.get2(prevFlags, true));
        primaryLabel.setWidth(primaryColor.get(prevFlags, true));
        secondaryLabel.matchesPrefix(subtitleStore.get2(prevFlags, true));
        secondaryLabel.setWidth(secondaryColor.get(prevFlags, true));
        primaryIcon.setDrawable((ImageRequest) primaryIcons.get(prevFlags & ~0x0f, true));
        secondaryIcon.setDrawable(secondaryIcons.getImage(prevFlags, true));

        // The group is notified only when bit 0x4 is set in the new flags and the kind is 1.
        if ((listener != null) && (newFlags & 4) != 0 && getKind() == 1) {
            listener.select(this);
        }
    }

    protected void scheduleTimer(long delay) {
        if (timer == null) {
            timer = new ScheduledEvent(delay, this);
            BaseApp.getInstance().addTimer(timer);
        }
    }

    @Override
    public void fire(ScheduledEvent timer, long now) {
        // Clears selection back to 0 before activating, matching the immediate path in
        // onEventState.
        if (timer == this.timer) {
            setBackgroundFlag(false);
            setSelected(0);
            activate();
        } else {
            super.fire(timer, now);
        }
    }

    @Override
    protected void onEventState(InputEvent e, Point p, boolean held) {
        // Only mode 1 delays. Other modes activate on every held event.
        if (mode == 1) {
            if (held == true) {
                // Example: a held event 40 ms after the press schedules the timer for 95 ms.
                long delta = System.currentTimeMillis() - pressTime;
                if (delta >= REFRESH_RATE) {
                    setBackgroundFlag(false);
                    setSelected(0);
                    activate();
                } else {
                    scheduleTimer(REFRESH_RATE - delta);
                }
            }
        } else {
            if (held == true) {
                activate();
            }
        }
    }

    @Override
    protected void onEventFlags(InputEvent e, Point p, boolean wasHeld, boolean released) {
        // cancelTimer clears the background flag only when a timer was pending, so it is cleared
        // again here unconditionally, together with the selection.
        if (released && mode == 1) {
            cancelTimer();
            setBackgroundFlag(false);
            setSelected(0);
        }
    }

    public final void setPrimaryIcons(Paint2 ar) {
        primaryIcons.copyFrom(ar);
        // Refreshed with the current flags, low four bits masked, so the change shows without
        // waiting for a state change.
        primaryIcon.setDrawable(
                primaryIcons.getImage(getFlags() & ~0x0f, true));
    }

    public void setPrimaryFont(Font font) {
        primaryLabel.setFont(font);
    }

    public void setIconAt(ImageRequest icon, int index) {
        primaryIcons.put((Object) icon, index);
        primaryIcon.setDrawable(primaryIcons.getImage(getFlags() & ~0x0f, true));
    }

    @Override
    protected void onBoundsChanged(Rect2 oldBounds) {
        // A child counts as present when its measured width (icons) or height (labels) is
        // positive.
        boolean hasTitle = primaryLabel.getLayoutTop() > 0;
        boolean hasSubtitle = secondaryLabel.getLayoutTop() > 0;
        boolean hasIcon1 = primaryIcon.getLayoutLeft() > 0;
        Container icon0, icon1;
        // The primary icon goes first unless it has no width and start alignment is set, in which
        // case the two icons swap roles.
        if (((hasIcon1) || !isStartAligned())) {
            icon0 = primaryIcon;
            icon1 = secondaryIcon;
        } else {
            icon0 = secondaryIcon;
            icon1 = primaryIcon;
        }
        // rect is the same object as oldBounds, so inset changes the caller's rectangle.
        Rect2 rect = oldBounds;
        int pad1 = icon1.getLayoutLeft();
        int pad2 = icon0.getLayoutLeft();
        // With no second icon and no labels, the first icon is given the whole bounds rather than
        // a left-edge slot.
        if (pad1 != 0 || hasTitle || hasSubtitle) {
            placeVertical(icon0, rect, rect.left);
        } else {
            alignToBounds(icon0, rect);
        }
        placeVertical(icon1, rect, rect.getRight() - pad1);
        // Each side shrinks by that icon's width plus ICON_SPACING, and only for icons that have
        // width.
        rect.inset(0, pad1 > 0 ? (pad1 + ICON_SPACING) : 0,
                0, pad2 > 0 ? (pad2 + ICON_SPACING) : 0);
        if (hasTitle && hasSubtitle) {
            distributeCross(rect, 64, 0, 2);
        } else {
            alignToBounds(primaryLabel, rect);
            alignToBounds(secondaryLabel, rect);
        }
    }

    @Override
    public final void setGroup(SelectionGroup group) {
        this.listener = group;
    }

    @Override
    protected void onChildAdded(Container child) {
        super.onChildAdded(child);
        cancelTimer();
    }

    @Override
    public boolean matchKey(String key, int doH) {
        // Matches when the key occurs in either label's text, ignoring case, with doH passed
        // through.
        return ((MiscUtil.indexOfIgnoreCase(key, primaryLabel.getLabel(), doH) >= 0)
                || (MiscUtil.indexOfIgnoreCase(key, secondaryLabel.getLabel(), doH) != -1));
    }

    @Override
    public Object getProperty(String key) {
        // "title" maps to the caption stored for state 0.
        return "title".equals(key) ? getTitle3() : super.getProperty(key);
    }

    public final String getTitleAt(int index) {
        return (String) titleStore.get(index, false);
    }

    @Override
    protected void onLayout(int awmin, int ahmin, int awmax, int ahmax) {
        // Icons and labels are measured one by one. minW sums the icon widths plus spacing, and
        // the labels are measured in the width left after shrinkBy.
        primaryIcon.setBounds(0, ahmin, 0, ahmax);
        int iconMinAreaWidth = primaryIcon.getLayoutLeft(),
                iconMinAreaHeight = primaryIcon.getLayoutTop();
        int minW = iconMinAreaWidth > 0 ? (iconMinAreaWidth + ICON_SPACING) : 0;
        secondaryIcon.setBounds(0, ahmin, 0, ahmax);
        iconMinAreaWidth = secondaryIcon.getLayoutLeft();
        int secondaryIconHeight = secondaryIcon.getLayoutTop();
        if (iconMinAreaWidth > 0) {
            minW += (iconMinAreaWidth + ICON_SPACING);
        }
        ahmin = shrinkBy(ahmin, minW);
        primaryLabel.setBounds(0, ahmin, 0, ahmax);
        int subCaptionW = primaryLabel.getLayoutLeft(), subCaptionH = primaryLabel.getLayoutTop();
        boolean hasCaption = (subCaptionW > 0);
        secondaryLabel.setBounds(0, ahmin, 0, ahmax);
        int u2 = secondaryLabel.getLayoutLeft(), v2 = secondaryLabel.getLayoutTop();
        // Example: icons 16 and 0 wide with labels 50 and 30 wide give 22 + 50 = 72. With no
        // labels, the trailing spacing is dropped, giving 16.
        if (hasCaption || u2 > 0) {
            minW += Math.max(subCaptionW, u2);
        } else if (minW > 0) {
            minW -= ICON_SPACING;
        }
        // The height is the taller of the two icons or the two labels stacked.
        setLayoutOrigin(minW,
                Math.max(Math.max(iconMinAreaHeight, secondaryIconHeight), subCaptionH + v2));
    }

    public void setTitleAt(String s, int index) {
        titleStore.put((Object) s, index);
        primaryLabel.matchesPrefix(
                titleStore.get2(getFlags(), true));
    }

    @Override
    protected void onPressState(InputEvent e, Point p, boolean press) {
        // Selecting on press keeps the pressed look visible until release or activation resets it
        // to 0.
        if (mode == 1) {
            pressTime = System.currentTimeMillis();
            setSelected(1);
        }
    }

    public final void setSecondaryIcons(Paint2 list) {
        secondaryIcons.copyFrom(list);
        secondaryIcon.setDrawable(secondaryIcons.getImage(getFlags(), true));
    }

    public void setSecondaryFont(Font font) {
        secondaryLabel.setFont(font);
    }

    @Override
    protected void onLevelChanged(int newLevel) {
        // The labels are assigned only after the superclass constructor returns, so they may still
        // be null here.
        if (primaryLabel != null) {
            primaryLabel.setMode(newLevel);
        }
        if (secondaryLabel != null) {
            secondaryLabel.setMode(newLevel);
        }
        // At level 9 the root selects the primary label, falling back to the secondary label when
        // that fails.
        if (newLevel == 9) {
            if (root != null) {
                if (!root.selectItem(primaryLabel)) {
                    root.selectItem(secondaryLabel);
                }
            }
        }
    }

    public final void setTitle(String text) {
        setTitleAt(text, 0);
    }

    @Override
    public void onStyleIdChanged(int prevStyle) {
        super.onStyleIdChanged(prevStyle);
        primaryStyle = createStyle(style, prevStyle, 55);
        secondaryStyle = createStyle(style, prevStyle, 56);
        layoutStyle = createStyle(style, prevStyle, 112);
    }

    public int getNextState() {
        // Mode 2 always returns 1. Otherwise states cycle, e.g. with 3 levels kind 2 wraps to 0.
        return (mode == 2) ? 1
                : ((getKind() + 1) % levelCount);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setPrimaryFont(primaryStyle.getFontSpec());
        primaryStyle.applyTo(primaryColor);
        primaryLabel.setWidth(primaryColor.get(getFlags(), true));
        primaryLabel.setPadding(primaryStyle.getZIndex());
        primaryLabel.setVerticalAlign(
                primaryStyle.getIntOrGiven(primaryLabel.getVerticalAlign()));

        setSecondaryFont(secondaryStyle.getFontSpec());
        secondaryStyle.applyTo(secondaryColor);
        secondaryLabel.setWidth(secondaryColor.get(getFlags(), true));
        secondaryLabel.setPadding(secondaryStyle.getZIndex());
        secondaryLabel.setVerticalAlign(
                secondaryStyle.getIntOrGiven(secondaryLabel.getVerticalAlign()));

        // Both icons share alignments from layoutStyle, with vertical defaulting to 48 and
        // horizontal taken with 3.
        int align = layoutStyle.getIntOrGiven(48);
        primaryIcon.setVerticalAlign(align);
        secondaryIcon.setVerticalAlign(align);

        align = layoutStyle.getIntOrValue(3);
        primaryIcon.setHorizontalAlign(align);
        secondaryIcon.setHorizontalAlign(align);

        // Modes 2 and 3 take the secondary icons from the style's two state images
        if (mode == 2 || mode == 3) {
            setSecondaryIcons(
                    style.getColorArray(18, 2));
        }
    }

    @Override
    public void activate() {

        if (isShown()) {
            // Mode 1 is not advanced here because press and release manage its selection. The
            // command is dispatched only while shown.
            if (mode == 0 || mode == 2 || mode == 3) {
                resetState();
            }
            dispatchCommand(getTitle(), getTarget(), this);
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        cancelTimer();
    }

    public void resetState() {
        setSelected(getNextState());
    }

    public final String getTitle3() {
        return getTitleAt(0);
    }

    public final boolean isStartAligned() {
        return (flags & FLAG_AFTER) != 0;
    }

    public final void setArrangement(int flags) {
        // Stored as a byte, and only bit FLAG_AFTER is read.
        this.flags = (byte) flags;
    }

    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setBackgroundFlag(false);
        }
    }

    @Override
    public final String getLabel() {
        // Kind 0 gives "0", and every other kind gives "1".
        return (getKind() == 0) ? "0" : "1";
    }

}
