/*
 * Lays out a one-row bar: an optional back button at the left edge, a header indicator after it, a
 * text field taking the width that remains, and an optional forward button at the right edge. A
 * loading indicator sits under the text at the bottom right, but only when the text is cut short
 * or the widget's data is set. onLayout measures the children and records in overflowing whether
 * that indicator is needed; onBoundsChanged then reads the measured sizes back to place each
 * child. Both buttons start hidden and take no space until setBackLabel or setForwardLabel unhides
 * them.
 */
package unnamed;

public final class BrowserToolbar extends BaseWidget {

    private ItemView backButton;
    private ItemView forwardButton;

    private Indicator header;
    private Label urlField;
    private ItemView loadingIndicator;

    /**
     * Per-state widths for the text field, filled from the style by applyStyle and looked up by
     * state in onSizeChanged.
     */
    private PairTable colorScheme = createLevelSet();
    /**
     * Set by onLayout when the text exceeds the line limit or the data is non-empty; read by
     * onEventState and hasOverflow.
     */
    private boolean overflowing = false;
    /**
     * Maximum number of text lines shown; Integer.MAX_VALUE means no limit.
     */
    private int progress;

    public BrowserToolbar() {
        header = new Indicator();
        header.setInsets(new Insets(0, 2, 0, 0));
        addChild(header);

        urlField = new WrappedTextView();
        urlField.setMode(0);
        urlField.setFocusable(true);
        addChild(urlField);

        backButton = new ItemView(1);
        backButton.setName("com.altarel.browser.goto");
        backButton.setInsets(new Insets(0, 2, 0, 0));
        backButton.setHiddenState(true);
        addChild(backButton);

        forwardButton = new ItemView(1);
        forwardButton.setName("com.altarel.browser.goto");
        forwardButton.setInsets(new Insets(0, 1, 0, 2));
        forwardButton.setHiddenState(true);
        addChild(forwardButton);

        loadingIndicator = new ItemView(0);
        loadingIndicator.setInsets(new Insets(2, 0, 0, 0));
        loadingIndicator.setFocusable(true);
        addChild(loadingIndicator);

        // Start with no line limit, so onLayout uses the text field's full measured height.
        progress = Integer.MAX_VALUE;
    }

    @Override
    protected void onSizeChanged(int state, int changed) {
        super.onSizeChanged(state, changed);
        // The text field's width follows the per-state table on every change, while the buttons
        // and the loading indicator are only touched when bit 2 or bit 1 of changed is set.
        urlField.setWidth(colorScheme.get(state, true));
        if ((changed & 2) != 0) {
            // Both buttons are selected exactly when bit 512 of state is clear.
            boolean enabled = (state & 512) == 0;
            backButton.setSelected(enabled);
            forwardButton.setSelected(enabled);
        }
        if ((changed & 1) != 0) {
            loadingIndicator.setFocused((state & 256) != 0);
        }
    }

    @Override
    public void onPress(InputEvent inputEvent) {
        // Counts -4 and -3 trigger the forward and back button actions, but only while that button
        // is visible; a hidden button swallows the event without passing it to super.
        switch (inputEvent.getCount()) {
            case -4:
                if (!forwardButton.isHidden()) {
                    forwardButton.dispatchAction();
                }
                break;
            case -3:
                if (!backButton.isHidden()) {
                    backButton.dispatchAction();
                }
                break;
            default:
                super.onPress(inputEvent);
                break;
        }
    }

    @Override
    protected void onEventState(InputEvent event, Point target, boolean flag) {
        // Only a flagged event arriving while the text overflowed activates the toolbar; any other
        // event is ignored and not passed on.
        if (flag && overflowing) {
            activate();
        }
    }

    public void setUrlStyle(Font titleStyle) {
        urlField.setFont(titleStyle);
    }

    public void setLoadingIcon(ImageRequest icon, int flags) {
        loadingIndicator.setIconAt(icon, flags);
    }

    @Override
    protected void onBoundsChanged(Rect2 b) {
        // The sizes measured in onLayout are read back here; a zero width (or a hidden button)
        // collapses that child to an empty box at 0,0.
        int backWidth = backButton.getLayoutLeft();
        int forwardWidth = forwardButton.getLayoutLeft();
        int headerWidth = header.getLayoutLeft();
        int urlWidth = urlField.getLayoutLeft();
        int loadingWidth = loadingIndicator.getLayoutLeft();
        int loadingHeight = loadingIndicator.getLayoutTop();

        int backX;
        int backY;
        int backHeight;
        int leftOffset;
        // The back button sits at the left edge at full height, and leftOffset adds up the width
        // used on the left so the header and the text follow it.
        if (backWidth > 0 && !backButton.isHidden()) {
            backX = b.left;
            backY = b.top;
            backHeight = b.height;
            leftOffset = backWidth + 0;
        } else {
            backHeight = 0;
            backWidth = 0;
            backY = 0;
            backX = 0;
            leftOffset = 0;
        }
        backButton.applyBounds(backX, backY, backWidth, backHeight);

        int forwardX;
        int forwardY;
        int forwardHeight;
        int rightOffset;
        // The forward button is right-aligned, and rightOffset keeps the loading indicator to its
        // left; for example, left 10, width 200 and a forward width of 30 give x 180.
        if (forwardWidth > 0 && !forwardButton.isHidden()) {
            forwardX = b.left + b.width - forwardWidth;
            forwardY = b.top;
            forwardHeight = b.height;
            rightOffset = forwardWidth;
        } else {
            forwardHeight = 0;
            forwardWidth = 0;
            forwardY = 0;
            forwardX = 0;
            rightOffset = 0;
        }
        forwardButton.applyBounds(forwardX, forwardY, forwardWidth, forwardHeight);

        int headerX;
        int headerY;
        int headerHeight;
        if (headerWidth > 0) {
            headerX = b.left + leftOffset;
            headerY = b.top;
            headerHeight = b.height;
            leftOffset += headerWidth;
        } else {
            headerHeight = 0;
            headerWidth = 0;
            headerY = 0;
            headerX = 0;
        }
        header.applyBounds(headerX, headerY, headerWidth, headerHeight);

        int loadingX;
        int loadingY;
        int loadingBoxHeight;
        // The loading indicator goes to the bottom right, left of the forward button: with left
        // 10, width 200, an indicator 16 wide and a forward width of 30, x = 10 + 200 - 16 - 30 =
        // 164.
        if (loadingHeight > 0) {
            loadingX = b.left + b.width - loadingWidth - rightOffset;
            loadingY = b.top + b.height - loadingHeight;
            loadingBoxHeight = loadingHeight;
        } else {
            loadingBoxHeight = 0;
            loadingWidth = 0;
            loadingY = 0;
            loadingX = 0;
            loadingHeight = 0;
        }
        loadingIndicator.applyBounds(loadingX, loadingY, loadingWidth, loadingBoxHeight);

        int urlX;
        int urlY;
        int urlHeight;
        if (urlWidth > 0) {
            urlX = b.left + leftOffset;
            urlY = b.top;
            // The text field gives up the loading indicator's height at the bottom, and its height
            // never goes below 0.
            urlHeight = Math.max(b.height - loadingHeight, 0);
        } else {
            urlHeight = 0;
            urlWidth = 0;
            urlY = 0;
            urlX = 0;
        }
        urlField.applyBounds(urlX, urlY, urlWidth, urlHeight);
    }

    @Override
    public boolean matchKey(String query, int options) {
        // This matches when MiscUtil.indexOfIgnoreCase returns anything but -1 for the query
        // against the text field's label.
        return MiscUtil.indexOfIgnoreCase(query, urlField.getLabel(), options) != -1;
    }

    public void setProgress(int progress) {
        // A relayout is requested only when the limit actually changes.
        if (this.progress != progress) {
            this.progress = progress;
            markDirty();
        }
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        int backHeight = 0;
        int backWidth;
        if (!backButton.isHidden()) {
            // Hidden buttons are not measured and count as zero width; the back button's height is
            // kept so it can count toward the overall height.
            backButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            backWidth = backButton.getLayoutLeft();
            backHeight = backButton.getLayoutTop();
        } else {
            backWidth = 0;
        }

        int forwardHeight;
        int forwardWidth;
        if (!forwardButton.isHidden()) {
            forwardButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            forwardWidth = forwardButton.getLayoutLeft();
            forwardHeight = forwardButton.getLayoutTop();
        } else {
            forwardWidth = 0;
            forwardHeight = 0;
        }

        header.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int headerWidth = header.getLayoutLeft();
        int headerHeight = header.getLayoutTop();
        // The text field gets whatever shrinkBy leaves of maxWidth after the buttons and the
        // header.
        int remainingWidth = shrinkBy(maxWidth, backWidth + headerWidth + forwardWidth);

        urlField.setBounds(0, remainingWidth, 0, Integer.MAX_VALUE);
        int urlHeight = urlField.getLayoutTop();
        int urlWidth = urlField.getLayoutLeft();

        // the url field is limited to "progress" lines when a limit is set
        int progressWidth;
        // With a limit set, the text height is capped at progress lines plus the top and bottom
        // insets: progress 2, font height 10 and insets 3 and 4 give min(urlHeight, 4 + 2*10 + 3)
        // = 27.
        if (progress != Integer.MAX_VALUE) {
            Insets insets = urlField.getInsetBounds();
            int linesHeight = progress * getUrlStyle().getHeight() + insets.top;
            progressWidth = Math.min(urlHeight, insets.bottom + linesHeight);
        } else {
            progressWidth = urlHeight;
        }

        boolean hasTitle = MiscUtil.isNotEmpty((String) getData());
        overflowing = false;
        int loadingHeight;
        // The loading indicator is measured and counted only when the limit cut the text or the
        // data is a non-empty string; overflowing is reset first so it reflects only this pass.
        if (urlHeight <= progressWidth && !hasTitle) {
            loadingHeight = 0;
        } else {
            loadingIndicator.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            loadingHeight = loadingIndicator.getLayoutTop();
            overflowing = true;
        }

        backWidth += 0;
        int totalWidth = forwardWidth + (backWidth + headerWidth + urlWidth);
        // The width is the sum of all the row members; the height is the tallest of the capped
        // text plus indicator, the header and both buttons.
        setLayoutOrigin(totalWidth, Math.max(Math.max(Math.max(loadingHeight + progressWidth, headerHeight), backHeight), forwardHeight));
    }

    @Override
    protected void onLevelChanged(int level) {
        urlField.setMode(level);
    }

    public void setTitle(String s) {
        urlField.matchesPrefix(s);
    }

    public void setLeadingIcon(ImageRequest icon) {
        header.setDrawable(icon);
    }

    public void setForwardLabel(String text) {
        // Setting a label also unhides the button, so from the next layout pass it takes space and
        // responds to presses.
        forwardButton.setTag((Object) text);
        forwardButton.setHiddenState(false);
    }

    public boolean hasOverflow() {
        return overflowing;
    }

    public void setBackLabel(String text) {
        backButton.setTag((Object) text);
        backButton.setHiddenState(false);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setUrlStyle(style.getFontSpec());
        style.applyTo(colorScheme);
        // The width is looked up again for the current level because the table has just been
        // refilled from the style.
        urlField.setWidth(colorScheme.get(getLevelFor(hasTimer()), true));
        // Two loading icons are registered, one under flags 0 and one under flags 256.
        setLoadingIcon(style.getImageRequestAt(18, 0), 0);
        setLoadingIcon(style.getImageRequestAt(18, 256), 256);
        backButton.setImages(style.getColorArray(20, 2));
        forwardButton.setImages(style.getColorArray(19, 2));
    }

    public Font getUrlStyle() {
        return urlField.getFont();
    }

    public String getText() {
        return urlField.getLabel();
    }
}
