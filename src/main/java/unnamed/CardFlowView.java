/*
 * Card picker made of a title, a right-hand column one third wide, and a progress area on the left
 * that is fed the cards list. The column holds an up arrow, a scrollable CardFlowIndicator of
 * labels and a down arrow. Vertical drags anywhere move the column; onScroll turns the viewport
 * middle into the selected index and progress position, and onScrollAnimated snaps to the nearest
 * label. Tapping a label or the progress area sets the selected card's data as user data and
 * activates. While spinning, layout and the column position follow spinFraction.
 */
package unnamed;

public final class CardFlowView extends BaseWidget implements ScrollListener {
    private static final String CLICK_ACTION = "mobile.ui.cardflow.click";
    private static final String DOWN_ACTION = "mobile.ui.cardflow.down";
    private static final String UP_ACTION = "mobile.ui.cardflow.up";
    /**
     * Set once the pointer leaves touchArea; while set, a tap on the progress area does not
     * activate.
     */
    private boolean dragging;
    /**
     * Holds the last pointer y; handleDrag measures each move from it.
     */
    private int lastX;
    private StyleMap normalStyle;
    private StyleMap hoverStyle;
    private boolean spinning;
    private float spinFraction;
    /**
     * Stacked height from the last full layout pass; spinning layout interpolates down from it.
     */
    private int spinOffset;
    private ObjectList cards = new ObjectList();
    /**
     * -1 until a card is selected; the scroll helpers treat -1 as card 0.
     */
    private int selected = -1;
    private Rect2 contentRect = new Rect2();
    private Rect2 touchArea = new Rect2();
    private LabelView titleLabel = new LabelView();
    private ItemView upButton;
    private ItemView downButton;
    private CardFlowIndicator indicator;
    private ScrollPane scrollPane;
    private ProgressSource progress;
    private static final Insets upArrowInsets = new Insets(4, 2, 4, 2);
    private static final Insets downArrowInsets = new Insets(4, 2, 4, 2);

    public CardFlowView() {
        addChild(this.titleLabel);
        this.upButton = new ItemView(1);
        this.upButton.setPressed(true);
        this.upButton.setSizeHints(25L, -1L);
        this.upButton.setName(UP_ACTION);
        this.upButton.setListener((ItemListener) this);
        this.upButton.setInsets(upArrowInsets);
        this.upButton.setStyleBits(2, 2);
        addChild(this.upButton);
        this.downButton = new ItemView(1);
        this.downButton.setPressed(true);
        this.downButton.setSizeHints(25L, -1L);
        this.downButton.setName(DOWN_ACTION);
        this.downButton.setListener((ItemListener) this);
        this.downButton.setInsets(downArrowInsets);
        this.downButton.setStyleBits(2, 2);
        addChild(this.downButton);
        this.indicator = new CardFlowIndicator();
        this.indicator.setNormalFont(Font.getSystemFont(0, 8));
        this.indicator.setName(CLICK_ACTION);
        this.indicator.setListener((ItemListener) this);
        this.scrollPane = new ScrollPane();
        this.scrollPane.setContent(new CardFlowScroller());
        this.scrollPane.addScrollListener(this);
        this.scrollPane.setParent(this.indicator);
        addChild(this.scrollPane);
        setUrl("com.altarel.browser.goto");
        this.progress = new ProgressTracker();
        addChild((Container) this.progress);
    }

    // Fraction of the way from the previous label's position to the label at scrollPos.
    private float fractionAt(int index, int scrollPos) {
        // Example: previous centre 85, label centre 111, scrollPos 105 gives (105 - 111) / 26,
        // about -0.23, so the value is negative above the label's centre.
        int idx = this.indicator.indexAtPosition(scrollPos);
        int next = this.indicator.positionOf(idx);
        int prev = this.indicator.positionOf(idx - 1);
        return (float) (scrollPos - next) / (next - prev);
    }

    private boolean handleDrag(InputEvent scrollFlag, Point origin) {
        ScrollLayout window = this.scrollPane.getContent();
        Point p = window.getScrollOffset();
        int delta = origin.y - this.lastX;
        // Type 5 is an animated move whose distance comes from the scaled vertical velocity
        // instead of the pointer delta; a zero velocity, or a column that cannot scroll, ends it
        // with false.
        boolean anim = scrollFlag.getType() == 5;
        boolean moved = this.scrollPane.canScrollVertically();
        // Stored before any early return, so the next move measures from this point.
        this.lastX = origin.y;
        if (anim && (!moved || (delta = InputEvent.scaleVelocity(scrollFlag.getVelocityY())) == 0)) {
            return false;
        }
        if (!moved) {
            delta = 0;
            anim = false;
        }
        if (delta == 0) {
            anim = false;
        } else {
            // Subtracting makes the content follow the finger: a move 30 pixels down lowers the
            // scroll offset by 30.
            p.y -= delta;
            window.moveBy(p, anim);
        }
        return anim;
    }

    private void scrollByCards(int value, boolean selected) {
        int currentIndex;
        int count = this.cards.size();
        // -1 counts as card 0, and the target is clamped to [0, count - 1]: at card 4 of 6, a step
        // of 5 lands on 5. A zero step or an empty list does nothing.
        int item = Math.max(this.selected, 0);
        if (value != 0 && count != 0) {
            int nextIndex = item + value;
            if (nextIndex < 0) {
                currentIndex = 0;
            } else if (nextIndex >= count) {
                currentIndex = count - 1;
            } else {
                currentIndex = nextIndex;
            }
            this.selected = currentIndex;
            // The boolean parameter only chooses whether the column animates; progress is placed
            // exactly on the card, with fraction 0.
            this.indicator.setCurrentIndex(currentIndex, selected);
            this.progress.setPosition(currentIndex, 0.0f);
        }
    }

    private void releaseCards() {
        int cardCount = this.cards.size();
        for (int i = cardCount - 1; i >= 0; i--) {
            CardEntry entry = (CardEntry) this.cards.get(i);
            // Every entry needs a non-null image at this point.
            entry.image.cancelLoad();
        }
    }

    @Override
    protected void onSizeChanged(int flag, int flag2) {
        boolean on = false;
        // Reacts only when bit 2 of flag2 is set. Controls are enabled exactly when bit 512 of
        // flag is clear, and the same value is passed to setLocked.
        if ((flag2 & 2) != 0) {
            if ((flag & 512) == 0) {
                on = true;
            }
            this.upButton.setEnabled(on);
            this.downButton.setEnabled(on);
            this.scrollPane.setContentEnabled(on);
            this.indicator.setLocked(on);
        }
    }

    public void scrollToIndex(int index, boolean delta) {
        // Turns the absolute index into a step, with -1 counted as 0 as scrollByCards does, so the
        // clamped result is the requested index.
        int selected = Math.max(this.selected, 0);
        scrollByCards(index - selected, delta);
    }

    @Override
    protected void onEventAt(InputEvent hitInfo, Point point) {
        this.lastX = point.y;
        this.dragging = false;
        int tapThreshold = InputEvent.getSequence();
        // The band covers nearly the whole x range and tapThreshold above and below the press, so
        // only vertical movement starts a drag; a press at y 100 with threshold 8 gives top 92 and
        // height 16.
        this.touchArea.left = Short.MIN_VALUE;
        this.touchArea.top = point.y - tapThreshold;
        this.touchArea.width = 65534;
        this.touchArea.height = tapThreshold * 2;
    }

    @Override
    protected void onEventState(InputEvent hitInfo, Point origin, boolean item) {
        // A tap on the progress area activates the selected card unless the gesture became a drag
        // or nothing is selected.
        if (((Container) this.progress).getBounds().containsPoint(origin)) {
            int index = this.selected;
            if (index != -1 && !this.dragging) {
                CardEntry entry = (CardEntry) this.cards.get(index);
                setUserData(entry.data);
                activate();
            }
        }
    }

    @Override
    protected void onEventFlags(InputEvent hitInfo, Point point, boolean on, boolean anim) {
        if (this.dragging) {
            // Last move of a drag; the scroll content keeps its dragging state only if an animated
            // move was started.
            boolean bUpdated = handleDrag(hitInfo, point);
            this.scrollPane.getContent().setDragging(bUpdated);
        }
    }

    public void setTitleStyle(Font style) {
        this.titleLabel.setFont(style);
    }

    @Override
    protected void onBoundsChanged(Rect2 newBounds) {
        // During a spin only the column slides, with left = right - width * (1 - spinFraction):
        // right 320, width 112 and fraction 0.25 put it at 236.
        if (this.spinning) {
            int left = newBounds.getRight() - ((int) (this.scrollPane.getWidth() * (1.0d - this.spinFraction)));
            int top = this.scrollPane.getTop();
            this.scrollPane.setPosition(left, top);
            return;
        }
        // The title gets its measured size at the top-left only when its width is above zero;
        // otherwise it collapses and the column starts at the top.
        int titleW = this.titleLabel.getLayoutLeft();
        int titleH = this.titleLabel.getLayoutTop();
        int titleX = 0;
        int titleY = 0;
        if (titleW > 0) {
            titleX = newBounds.left;
            titleY = newBounds.top;
        } else {
            titleW = 0;
            titleH = 0;
        }
        this.titleLabel.applyBounds(titleX, titleY, titleW, titleH);
        int indicatorY = newBounds.top + 0 + titleH;
        if (titleH > 0) {
            indicatorY += 4;
        }
        // The arrows and the column share the right 35%: 320 pixels give 112.
        int indicatorW = (newBounds.width * 35) / 100;
        this.indicator.getLayoutTop();
        int upX = newBounds.getRight() - indicatorW;
        this.upButton.getLayoutLeft();
        int upH = this.upButton.getLayoutTop();
        this.upButton.applyBounds(upX, indicatorY, indicatorW, upH);
        int downX = newBounds.getRight() - indicatorW;
        int downY = newBounds.getBottom() - this.downButton.getLayoutTop();
        this.downButton.getLayoutLeft();
        int downH = this.downButton.getLayoutTop();
        this.downButton.applyBounds(downX, downY, indicatorW, downH);
        int scrollerX = newBounds.getRight() - indicatorW;
        // The column gets what remains after the title area and both arrows, never below zero.
        int scrollerH = Math.max(newBounds.height - (indicatorY - newBounds.top) - upH - downH, 0);
        this.scrollPane.applyBounds(scrollerX, indicatorY + upH, indicatorW, scrollerH);
        // The content area runs from the left edge to 10 pixels short of the column and is handed
        // to the progress view.
        int contentW = Math.max(this.scrollPane.getLeft() - newBounds.left - 10, 0);
        this.contentRect.left = newBounds.left;
        this.contentRect.top = indicatorY;
        this.contentRect.width = contentW;
        this.contentRect.height = newBounds.height - (indicatorY - newBounds.top);
        ((Container) this.progress).setLayoutRect(this.contentRect);
        int foundIndex = getSelectedIndex();
        // A layout pass with nothing selected picks card 2 without animation: 5 cards give 2, a
        // single card clamps to 0, and no cards leave the selection at -1.
        if (foundIndex == -1) {
            int count = this.cards.size();
            int target = Math.min(2, count);
            scrollToIndex(target, false);
        }
    }

    @Override
    public void onScrollBegin(ScrollPane source) {
    }

    @Override
    public void onScrollAnimated(ScrollPane source, boolean idleScroll) {
        // Unless the scroll is idle, moves the column by the distance between the viewport middle
        // and the nearest label's centre, so that it comes to rest on a label.
        if (!idleScroll) {
            ScrollLayout window = source.getContent();
            int scrollY = window.getScrollY();
            int midY = window.getHeight() / 2;
            int scrollMid = scrollY + midY;
            int index = this.indicator.indexAtPosition(scrollMid);
            int indicatorMid = this.indicator.positionOf(index);
            int snapDelta = indicatorMid - scrollMid;
            if (snapDelta != 0) {
                Point snapDiff = new Point(0, snapDelta);
                this.indicator.scrollByPoint(snapDiff, true);
            }
        }
        // The progress area repaints on every step, idle or not.
        ProgressSource s = this.progress;
        ((Container) s).invalidate();
    }

    @Override
    public void onScaleChanged(boolean idleScroll, float progress) {
        if (!idleScroll) {
            // onBoundsChanged and onLayout read spinFraction while spinning is true; onDetached
            // clears spinning.
            this.spinFraction = progress;
            this.spinning = true;
            this.progress.setBuffering(idleScroll, progress);
            invalidate();
        }
    }

    @Override
    public boolean onItemClick(String msg, ListItem data) {
        // Compared by reference, so msg must be the very String given to setName for that child.
        if (msg == UP_ACTION) {
            // Only the column moves here; onScroll then updates the selected card from the new
            // scroll position.
            this.indicator.scrollByCards(-1, true);
            return true;
        }
        if (msg == DOWN_ACTION) {
            this.indicator.scrollByCards(1, true);
            return true;
        }
        if (msg == CLICK_ACTION) {
            int clickedIndex = this.indicator.getTouchedIndex();
            CardEntry card = (CardEntry) this.cards.get(clickedIndex);
            Object cardData = card.data;
            scrollToIndex(clickedIndex, false);
            setUserData(cardData);
            activate();
            return false;
        }
        return super.onItemClick(msg, data);
    }

    @Override
    public Object getProperty(String name) {
        if ("title".equals(name)) {
            return getTitleText();
        }
        return super.getProperty(name);
    }

    public void setSpacing(int value) {
        this.titleLabel.setWidth(value);
    }

    @Override
    protected void onLayout(int width, int maxHeight, int align, int y) {
        // Full pass when not spinning or before a height is known: measures the title, the arrows
        // and the column, and stores their stacked height in spinOffset.
        if (!this.spinning || this.spinOffset <= 0) {
            if (!this.progress.isReady()) {
                this.progress.setSource(this.cards);
            }
            this.progress.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            this.titleLabel.setBounds(0, maxHeight, 0, Integer.MAX_VALUE);
            int l = this.titleLabel.getLayoutTop();
            // A 4-pixel gap follows a non-empty title, as in onBoundsChanged.
            int i = l + 0 + (l > 0 ? 4 : 0);
            this.upButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            int b = this.upButton.getLayoutTop();
            int i2 = i + b;
            CardFlowIndicator indicator = this.indicator;
            Font normal = indicator.getNormalFont();
            int j = Math.max(4, 0);
            // The column size is nine normal line heights, so 90 for 10-pixel lines.
            int scrollerW = normal.getHeight() * (j + 5);
            this.scrollPane.setBounds(0, maxHeight / 2, scrollerW, scrollerW);
            this.downButton.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            int cardsY = this.downButton.getLayoutTop();
            int scrollY = i2 + scrollerW;
            this.spinOffset = scrollY + cardsY;
            setLayoutOrigin(maxHeight, this.spinOffset);
            return;
        }
        // While spinning, the height moves linearly from spinOffset toward the progress buffer
        // length: 200 and 50 at fraction 0.4 give 200 - 150 * 0.4 = 140.
        int buffered = this.spinOffset - this.progress.getBufferLength();
        setLayoutOrigin(maxHeight, (int) (this.spinOffset - buffered * this.spinFraction));
    }

    @Override
    public void onScroll(ScrollPane source) {
        ScrollLayout window = source.getContent();
        int scroll = window.getScrollY();
        int baseOffset = window.getHeight() / 2;
        int scrollMid = scroll + baseOffset;
        // Selection follows the label under the viewport middle; on a miss the indicator keeps its
        // old selection, and this field copies it.
        this.indicator.setSelectedIndex(scrollMid);
        int index = this.indicator.getSelectedIndex();
        this.selected = index;
        float fract = fractionAt(index, scrollMid);
        this.progress.setPosition(this.selected, fract);
    }

    @Override
    public boolean onItemLongClick(String msg, ListItem data) {
        boolean dismissed = true;
        // The three actions of this widget are consumed here and never reach the parent.
        if (msg != UP_ACTION && msg != DOWN_ACTION && msg != CLICK_ACTION) {
            boolean parentResult = super.onItemLongClick(msg, data);
            dismissed = parentResult;
        } else {
            data.setSelected(isShown());
        }
        return dismissed;
    }

    @Override
    protected void onPointerState(InputEvent hitInfo, Point point, boolean item) {
        // A drag begins once the pointer leaves the press band; after that every move scrolls
        // through handleDrag.
        if (!this.dragging && !this.touchArea.containsPoint(point)) {
            this.scrollPane.getContent().beginDrag();
            this.dragging = true;
        }
        if (this.dragging) {
            handleDrag(hitInfo, point);
        }
    }

    @Override
    public void onScrollEnd(ScrollPane source) {
    }

    @Override
    public void onStyleIdChanged(int value) {
        // applyStyle reads normalStyle for the title and hoverStyle for the indicator and the
        // column.
        this.normalStyle = createStyle(style, value, 55);
        this.hoverStyle = createStyle(style, value, 56);
    }

    public String getTitleText() {
        return this.titleLabel.getLabel();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        StyleMap normal = this.normalStyle;
        setTitleStyle(normal.getFontSpec());
        StyleMap normal2 = this.normalStyle;
        int padding = normal2.getIntAt(6, true);
        setSpacing(padding);
        // These two lines use the inherited style field; the local named style below shadows it
        // only from its declaration on.
        this.upButton.setImages(style.getColorArray(20, 2));
        this.downButton.setImages(style.getColorArray(19, 2));
        StyleMap style = this.hoverStyle;
        Font font = style.getFontSpec();
        this.indicator.setNormalFont(font);
        StyleMap style2 = this.hoverStyle;
        int NormalTextColor = style2.getIntOrFlag(6, 0, true);
        this.indicator.setNormalColor(NormalTextColor);
        StyleMap style3 = this.hoverStyle;
        int SelectedTextColor = style3.getIntOrFlag(6, 256, true);
        this.indicator.setSelectedColor(SelectedTextColor);
        StyleMap style4 = this.hoverStyle;
        int Spacing = style4.getZIndex();
        this.indicator.setTextMode(Spacing);
        StyleMap style5 = this.hoverStyle;
        int Align = style5.getOrientation();
        this.scrollPane.setHorizontalAlign(Align);
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    protected void onDetached() {
        // Leaves spin mode and cancels card image loads before the parent detaches.
        this.spinning = false;
        releaseCards();
        super.onDetached();
    }

    public int getSelectedIndex() {
        return this.selected;
    }
}
