/*
 * Shows a purchase banner with four children: a control from the resource manager at the left, a
 * title label and a price label stacked in the middle, and a button at the right. onLayout
 * measures the control and the button first and gives the labels the remaining width.
 * onBoundsChanged places the edges and then distributes the labels vertically. onStyleIdChanged
 * must run before applyStyle, because applyStyle reads the StyleMaps it creates. Clicks under the
 * banner's default name activate the control.
 */
package unnamed;

public final class PurchaseBanner extends BaseWidget {
    protected PlayPauseControl purchaseControl;
    /**
     * Per-state tables filled from the StyleMaps in applyStyle and queried with the current flags
     * for the label widths.
     */
    private PairTable titleStyle = createLevelSet();
    private PairTable priceStyle = createLevelSet();
    private LabelView titleLabel;
    private LabelView priceLabel;
    /**
     * Set in onStyleIdChanged. applyStyle dereferences both, so a style id is needed first.
     */
    private StyleMap titleMargins;
    private StyleMap priceMargins;
    private String primaryUrl;
    private String secondaryUrl;
    private String subtitle;
    protected ItemView buyButton;

    /**
     * Children are added as control, title, price, button. onBoundsChanged relies on the price
     * label following the title. The name set here is the string that onItemClick and
     * onItemLongClick compare against.
     */
    public PurchaseBanner() {
        purchaseControl = getPlayPauseControl();
        addChild(purchaseControl);

        titleLabel = new LabelView();
        titleLabel.setMode(1);
        addChild(titleLabel);

        priceLabel = new LabelView();
        priceLabel.setMode(1);
        addChild(priceLabel);

        buyButton = new ItemView(1);
        addChild(buyButton);

        setUrl("com.altarel.browser.prepurchase.default");
        setTarget(this);
    }

    public final void setTitleStyle(Font spec) {
        titleLabel.setFont(spec);
    }

    public final void setButtonStyle(ImageRequest ref, int position) {
        buyButton.setIconAt(ref, position);
    }

    public final void setPriceStyle(Font spec) {
        priceLabel.setFont(spec);
    }

    // Properties.

    public final void setPrice(String text) {
        priceLabel.matchesPrefix(text);
    }

    public void setButtonLayout(ImageRequest ref) {
        purchaseControl.setIcon(ref);
    }

    public final void setPurchaseData(StyleSource data) {
        purchaseControl.setUserData(data);
        setUserData(data);
    }

    public final void setTitle(String text) {
        titleLabel.matchesPrefix(text);
    }

    public final void setButtonText(String text) {
        buyButton.setTitle(text);
    }

    public final String getButtonText() {
        return buyButton.getPrimaryText();
    }

    // Assigns a pair of links to this widget.

    public final void setLinks(String primaryUrl, String secondaryUrl) {
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
    }

    // Defines action for the button.

    public final void setButtonAction(String title, ItemListener action, Object userData) {
        buyButton.setName(title);
        buyButton.setListener(action);
        buyButton.setTag(userData);
    }

    // Assigns the subtitle.

    public final void setSubtitle(String text) {
        subtitle = text;
    }

    @Override
    protected final void onLevelChanged(int level) {
        if (titleLabel != null) {
            titleLabel.setMode(level);
        }

        if (priceLabel != null) {
            priceLabel.setMode(level);
        }

        if (level == 9 && root != null) {
            if (!root.selectItem(this.titleLabel)) {
                root.selectItem(priceLabel);
            }
        }
    }

    // Overrides.

    @Override
    protected void onSizeChanged(int oldState, int mask) {
        // Label widths are re-read for the new state. When bit 0 of mask is set, the control's
        // background flag follows hasBackground.
        super.onSizeChanged(oldState, mask);

        titleLabel.setWidth(titleStyle.get(oldState, true));
        priceLabel.setWidth(priceStyle.get(oldState, true));

        if ((mask & 1) != 0) {
            boolean hasBackground = hasBackground();
            purchaseControl.setBackgroundFlag(hasBackground);
        }
    }

    @Override
    protected void applyStyle() {
        // For each label the font is applied first, then the StyleMap fills its table, and only
        // then is the width read for the current flags.
        super.applyStyle();

        // Title.
        setTitleStyle(titleMargins.getFontSpec());
        titleMargins.applyTo(titleStyle);

        titleLabel.setWidth(titleStyle.get(getFlags(), true));
        titleLabel.setFrame(titleMargins.getBoxOrNull());

        // Price.
        setPriceStyle(priceMargins.getFontSpec());
        priceMargins.applyTo(priceStyle);

        priceLabel.setWidth(priceStyle.get(getFlags(), true));
        priceLabel.setFrame(priceMargins.getBoxOrNull());
        priceLabel.setPadding(priceMargins.getZIndex());
    }

    @Override
    protected final void onEventState(InputEvent event, Point target, boolean gain) {
        if (gain) {
            activate();
        }
    }

    // Layout.

    @Override
    protected final void onLayout(int level, int available, int margin, int padding) {
        int left = 0;
        int top = 0;

        // Layout purchase and button controls.
        boolean hasButton = hasButtonContent();

        if (!purchaseControl.isHidden()) {
            purchaseControl.setBounds(0, Integer.MAX_VALUE, margin, padding);

            left = purchaseControl.getLayoutLeft();
            top = purchaseControl.getLayoutTop();
        }

        if (hasButton) {
            buyButton.setBounds(0, available - left, margin, padding);
        } else {
            // A button with no text and no icon is measured as zero, so it takes no width.
            buyButton.setBounds(0, 0, 0, 0);
        }

        int buttonLeft = buyButton.getLayoutLeft();
        int buttonTop = buyButton.getLayoutTop();

        // Measure title label.
        int rest = available - buttonLeft - left;

        titleLabel.setBounds(level, rest, 0, padding);

        int width = titleLabel.getLayoutLeft();
        int height = titleLabel.getLayoutTop();

        // Measure price label.
        priceLabel.setBounds(level, rest, 0, padding);

        width = Math.max(width, priceLabel.getLayoutLeft());
        height += priceLabel.getLayoutTop();

        // Assemble layout origin.
        setLayoutOrigin(buttonLeft + (left + width), Math.max(Math.max(top, buttonTop), height));
    }

    /**
     * The button counts when it has non-empty text or a primary icon.
     */
    private boolean hasButtonContent() {
        return MiscUtil.isNotEmpty(getButtonText()) || buyButton.getPrimaryIcon() != null;
    }

    /**
     * Uses the button width from the last onLayout. The control goes at the left and the button at
     * the right edge. Bounds are then inset by the button width and the value placeVertical
     * returned for the control, and the two labels, starting at the title's index, are spread
     * vertically.
     */
    @Override
    protected final void onBoundsChanged(Rect2 bounds) {
        // Layout children.
        int buyButtonWidth = buyButton.getLayoutLeft();
        int purchaseControlHeight = !purchaseControl.isHidden() ? placeVertical(purchaseControl, bounds, bounds.left) : 0;

        placeVertical(buyButton, bounds, bounds.getRight() - buyButtonWidth);

        // Adjust bounds based on children.
        bounds.inset(0, buyButtonWidth, 0, purchaseControlHeight);

        // Distribute vertically.
        distributeCross(bounds, 48, indexOfChild(titleLabel), 2);
    }

    // Focus.

    @Override
    public final boolean matchKey(String key, int mask) {
        return super.matchKey(key, mask) ? true : MiscUtil.indexOfIgnoreCase(key, getPriceText(), mask) != -1;
    }

    // Actions and notifications.

    @Override
    protected void onAttached() {
        dispatchTarget(purchaseControl.getTarget(), purchaseControl);
    }

    @Override
    public boolean onItemClick(String namespace, ListItem actionable) {
        if ("com.altarel.browser.prepurchase.default" == namespace) {
            purchaseControl.activate();
            return true;
        }

        return super.onItemClick(namespace, actionable);
    }

    @Override
    public boolean onItemLongClick(String namespace, ListItem actionable) {
        if ("com.altarel.browser.prepurchase.default" == namespace) {
            BaseApp app = BaseApp.getInstance();
            app.routeDefault(purchaseControl.getTarget(), purchaseControl, null);
            app.routeDefault(buyButton.getListener(), buyButton, null);
            actionable.setSelected(purchaseControl.isShown() || buyButton.isShown() || getContent() != null);
            return true;
        }

        return super.onItemLongClick(namespace, actionable);
    }

    protected final PlayPauseControl getPlayPauseControl() {
        return getResourceManager().createChoiceGroup();
    }

    // Queries.

    public final String getPriceText() {
        return priceLabel.getLabel();
    }

    public final String getTitleText() {
        return titleLabel.getLabel();
    }

    @Override
    public Object getProperty(String name) {
        return "title".equals(name) ? getTitleText() : super.getProperty(name);
    }

    // Events.

    @Override
    public final void onStyleIdChanged(int id) {
        // Child styles are resolved from the banner id. The StyleMaps created here are what
        // applyStyle later reads.
        super.onStyleIdChanged(id);

        // Adjust purchase control.
        purchaseControl.setStyleId(ClassIds.resolveId(id, 61));
        titleMargins = createStyle(style, id, 55);
        priceMargins = createStyle(style, id, 56);

        // Adjust button.
        buyButton.setStyleId(ClassIds.resolveId(id, 95));
    }
}
