/*
 * Lays out a menu item as a title label and an optional subtitle label beside three image boxes:
 * titleBox on the left, subtitleBox at the right edge and iconBox on the side iconSide picks.
 * onLayout measures the boxes, adds each non-zero width plus a gap of 6, and sizes the labels in
 * the width left over; onBoundsChanged then carves the boxes off the bounds and gives the rest to
 * the labels. Images and widths live in per-state tables refreshed from the current state on each
 * frame change. setItemSelected swaps the title between a LabelView and a WrappedTextView.
 */
package unnamed;

public final class TitledCell extends MenuItem2 {
    /**
     * Per-state images for titleBox, filled by setImage and setIconAt.
     */
    private Paint2 slots;

    /**
     * Per-state images for iconBox, filled by setSubIcon.
     */
    private final Paint2 slotLayout;

    private Indicator titleBox;

    private Indicator subtitleBox;

    private final Indicator iconBox;

    /**
     * Per-state widths read from the style and applied to both labels.
     */
    private PairTable metrics;

    private Label titleText;

    private Label subtitleText;

    /**
     * Bit 1 is read by isEnabledItem and toggled by setItemSelected; bit 2 sets iconSide.
     */
    private byte kindFlags;

    public TitledCell() {
        super(0x2, 0x0);
        // Starting with bit 1 set matches the LabelView title created below, so
        // setItemSelected(true) changes nothing on a fresh cell.
        this.kindFlags |= 0x1;
        titleText = new LabelView();
        titleText.setMode(1);
        titleText.setVerticalAlign(48);
        titleText.setFocusable(true);
        addChild(titleText);
        subtitleText = new LabelView();
        subtitleText.setMode(1);
        subtitleText.setVerticalAlign(48);
        subtitleText.setFocusable(true);
        addChild(subtitleText);
        titleBox = new Indicator();
        titleBox.setVerticalAlign(48);
        titleBox.setFocusable(true);
        addChild(titleBox);
        subtitleBox = new Indicator();
        subtitleBox.setVerticalAlign(48);
        subtitleBox.setFocusable(true);
        addChild(subtitleBox);
        slots = new Paint2(1);
        metrics = newState();
        slotLayout = new Paint2(levelLimit);
        iconBox = new Indicator();
        iconBox.setVerticalAlign(48);
        addChild(iconBox);
    }

    @Override
    protected void onFrameChanged(int state, int changed) {
        // Each state change reapplies the title width and both per-state images for the new state.
        super.onFrameChanged(state, changed);
        titleText.setWidth(metrics.get(state, true));
        // The image is looked up with the low four state bits cleared, so states differing only
        // there share an image.
        ImageRequest icon = (ImageRequest) slots.getImage(state & 0xfffffff0, true);
        titleBox.setDrawable(icon);
        // When bit 1 of changed is set, the title mode follows state bit 256 (9 if set, 1 if not)
        // and the root reselects the title.
        if ((changed & 0x1) != 0) {
            int mode = (state & 256) != 0 ? 9 : 1;
            titleText.setMode(mode);
            if (root != null) {
                root.selectItem(titleText);
            }
        }
        iconBox.setDrawable(slotLayout.getImage(state, true));
    }

    @Override
    public void setLabelAt(String s, int i) {
        // The index is ignored; the text goes to the title label.
        titleText.matchesPrefix(s);
    }

    @Override
    public void setImage(Paint2 images) {
        // The table is copied in, then titleBox shows the entry for the current flags.
        slots.copyFrom(images);
        titleBox.setDrawable(slots.getImage(getFlags(), true));
    }

    @Override
    public void setFont(Font font) {
        titleText.setFont(font);
        subtitleText.setFont(font);
    }

    @Override
    public void setIconAt(ImageRequest image, int i) {
        slots.setImage(image, i);
        titleBox.setDrawable(slots.getImage(getFlags(), true));
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        // Widths come from the preceding onLayout.
        int titleWidth = titleBox.getLayoutLeft();
        int iconWidth = iconBox.getLayoutLeft();
        int subtitleWidth = subtitleBox.getLayoutLeft();
        // Order matters: subtitleBox is placed at the right and trimmed off, then iconBox on its
        // side with a gap of 6, then titleBox on the left; e.g. 300 wide with boxes 20, 24 and 16
        // leaves 300 - 20 - 30 - 22 = 228 for text.
        placeVertical(subtitleBox, bounds, bounds.getRight() - subtitleWidth);
        if (subtitleWidth > 0) {
            bounds.inset(0, subtitleWidth, 0, 0);
        }
        if (iconSide() == 1) {
            placeVertical(iconBox, bounds, bounds.left);
            if (iconWidth > 0) {
                bounds.inset(0, 0, 0, iconWidth + 6);
            }
        } else {
            placeVertical(iconBox, bounds, bounds.getRight() - iconWidth);
            if (iconWidth > 0) {
                bounds.inset(0, iconWidth + 6, 0, 0);
            }
        }
        placeVertical(titleBox, bounds, bounds.left);
        if (titleWidth > 0) {
            bounds.inset(0, 0, 0, titleWidth + 6);
        }
        // With a subtitle, the two labels from titleText's child index are spread across the
        // remaining bounds; without one, the title fills them.
        if (MiscUtil.isNotEmpty(subtitleText.getLabel())) {
            distributeCross(bounds, getLayoutVerticalAlign(), indexOfChild(titleText), 2);
        } else {
            alignToBounds(titleText, bounds);
        }
    }

    @Override
    public String getItemLabel(int i) {
        return titleText.getLabel();
    }

    @Override
    protected void onLayout(int x, int y, int w, int h) {
        // Each box is measured against the full height and its non-zero width plus 6 is added to
        // used; boxes 16, 20 and 24 wide give 78.
        titleBox.setBounds(0, y, 0, h);
        int titleBoxWidth = titleBox.getLayoutLeft();
        int titleBoxHeight = titleBox.getLayoutTop();
        int used = 0;
        if (titleBoxWidth > 0) {
            used += titleBoxWidth + 6;
        }
        subtitleBox.setBounds(0, y, 0, h);
        int subtitleBoxWidth = subtitleBox.getLayoutLeft();
        int subtitleBoxHeight = subtitleBox.getLayoutTop();
        if (subtitleBoxWidth > 0) {
            used += subtitleBoxWidth + 6;
        }
        iconBox.setBounds(0, y, 0, h);
        int iconBoxWidth = iconBox.getLayoutLeft();
        int iconBoxHeight = iconBox.getLayoutTop();
        boolean hasIcon = iconBoxWidth > 0;
        if (hasIcon) {
            iconSide();
            used += iconBoxWidth + 6;
        }
        // The labels are measured in the width left after used is taken off.
        int titleMaxWidth = shrinkBy(y, used);
        titleText.setBounds(0, titleMaxWidth, 0, h);
        int titleTextWidth = titleText.getLayoutLeft();
        int titleTextHeight = titleText.getLayoutTop();
        subtitleText.setBounds(0, titleMaxWidth, 0, h);
        int subtitleTextHeight = subtitleText.getLayoutTop();
        // Width is used plus the title width; height is the tallest box or both labels stacked,
        // whichever is larger.
        setLayoutOrigin(used + titleTextWidth,
                Math.max(Math.max(Math.max(titleBoxHeight, subtitleBoxHeight), subtitleTextHeight + titleTextHeight), iconBoxHeight));
    }

    public void setSubtitleText(String s, int i) {
        subtitleText.matchesPrefix(s);
    }

    public void setSubIcon(ImageRequest image, int i) {
        // Stores the image for state key i and refreshes iconBox for the current flags.
        slotLayout.put((Object) image, i);
        iconBox.setDrawable(slotLayout.getImage(getFlags(), true));
    }

    @Override
    public void setItemSelected(boolean selected) {
        // Only a change in bit 1 rebuilds the title: a LabelView keeping the old mode when
        // selected, a WrappedTextView otherwise, each carrying over text, font and width.
        byte newFlags = kindFlags;
        if (selected) {
            newFlags = (byte) (newFlags | 0x1);
        } else {
            newFlags = (byte) (newFlags & -2);
        }
        if ((kindFlags ^ newFlags) != 0) {
            kindFlags = newFlags;
            Label replacement;
            if (selected) {
                replacement = new LabelView();
                replacement.setMode(titleText.getMode());
            } else {
                replacement = new WrappedTextView();
            }
            replacement.matchesPrefix(titleText.getLabel());
            replacement.setFont(titleText.getFont());
            replacement.setWidth(titleText.getWidth2());
            replacement.setFocusable(true);
            // The old label is detached and the replacement appended, then a new layout is
            // requested.
            titleText.removeFromParent();
            titleText = replacement;
            addChild(titleText);
            markDirty();
        }
    }

    @Override
    public void onStyleIdChanged(int i) {
        super.onStyleIdChanged(i);
        titleText.setStyleId(ClassIds.resolveId(i, 55));
        subtitleText.setStyleId(ClassIds.resolveId(i, 56));
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Font and per-state widths come from the style, and both labels get the width for the
        // current flags.
        setFont(style.getFontSpec());
        style.applyTo(metrics);
        int width = metrics.get(getFlags(), true);
        titleText.setWidth(width);
        subtitleText.setWidth(width);
        // With bit 1 clear the title is the WrappedTextView built by setItemSelected(false), so
        // the cast holds; style value 113 must then list at least two numbers for the ratio.
        if (!isEnabledItem()) {
            CssValue ratio = style.lookup(113);
            if (ratio != null) {
                WrappedTextView wrapped = (WrappedTextView) titleText;
                CssValue[] values = ratio.listValue();
                wrapped.setRatio(values[0].intValue(), values[1].intValue());
            }
        }
        // subtitleBox shows style image 107 only when the item has a menu, and is cleared
        // otherwise.
        if (hasMenu()) {
            subtitleBox.setDrawable(style.getImageRequest(107));
        } else {
            subtitleBox.setDrawable((ImageRequest) null);
        }
        // Four state keys, 0, 256, 1 and 257, get their iconBox image from style value 18.
        setSubIcon(style.getImageRequestAt(18, 0), 0);
        setSubIcon(style.getImageRequestAt(18, 256), 256);
        setSubIcon(style.getImageRequestAt(18, 1), 1);
        setSubIcon(style.getImageRequestAt(18, 257), 257);
    }

    @Override
    public boolean isEnabledItem() {
        // True while bit 1 of kindFlags is set, the same bit setItemSelected toggles.
        return (kindFlags & 1) != 0;
    }

    // 1 places the icon on the left, 2 on the right
    public int iconSide() {
        return (kindFlags & 2) != 0 ? 1 : 2;
    }
}
