/*
 * Draws a wrap-around row of card images that scrolls horizontally. The card under the row center
 * is the selection, and a title, a selection counter and two labels for the selected item's title
 * and subtitle sit around the row. ensureCards lazily turns the item list into per-card metric
 * arrays (widths, half-widths, starts, centers, draw offsets), and releaseCards drops them
 * whenever items, spacing or the card frame change. Drags, flings, arrow keys, arrow buttons, taps
 * and snapping all end in setScrollPosition, which rebinds the labels when the selected index
 * changes and repaints the row. paintOverlay draws cards outward from the selection, then edge
 * reflections and the selection background, while subclasses lay out content below the row through
 * layoutContent and add height through getExtraWidth.
 */
package unnamed;

public abstract class CoverFlow
    extends BaseWidget
{
    /**
     * Inset between the border of the left arrow button and its icon.
     */
    private static final Insets leftArrowInsets = new Insets(2, 4, 2, 2);

    /**
     * Inset between the border of the right arrow button and its icon.
     */
    private static final Insets rightArrowInsets = new Insets(2, 2, 2, 4);

    /**
     * Bits of flags8. kFlagCounter requests the selection counter, which isCounterVisible reports
     * as shown only when kFlagGlass is also set; kFlagAnimating is held while a scroll or snap
     * animation of this widget runs.
     */
    private static final int kFlagCounter   = 0x0002;
    private static final int kFlagAnimating = 0x0004;

    /**
     * kFlagHideSides limits drawBorder to the selected card and is cleared by touch input;
     * kFlagDrag records that the pointer has left the start region horizontally; kFlagBottom
     * allows the subtitle label to show.
     */
    private static final int kFlagHideSides = 0x0010;
    private static final int kFlagDrag      = 0x0020;
    private static final int kFlagBottom    = 0x0040;

    /**
     * kFlagSubtitles is set once any added item has a subtitle; kFlagLocked ignores user input;
     * kFlagScale makes drawCard shrink cards smoothly with distance instead of insetting them by
     * overlapPercent.
     */
    private static final int kFlagSubtitles = 0x0100;
    private static final int kFlagGlass     = 0x0200;
    private static final int kFlagLocked    = 0x0400;
    private static final int kFlagScale     = 0x0800;

    /**
     * Animation type used for scrolling and flinging.
     */
    private static final int kAnimScroll = -2;

    /**
     * Animation type used for snapping back to the selected card.
     */
    private static final int kAnimSnap = -3;

    /* === INSTANCE FIELDS ================================================== */

    /**
     * Frame drawn around each card; its metrics add to the card size.
     */
    private Drawable2 itemPadding;

    /**
     * Background around items when not focused.
     */
    private Drawable2 normalBackground;

    /**
     * Background around items when focused.
     */
    private Drawable2 focusedBackground;

    /**
     * Extra padding added around the card row.
     */
    private Insets contentPadding;

    /**
     * Inset between the border of the widget and the items it displays.
     */
    private final Insets contentInsets = new Insets();

    /**
     * Factor by which to scale the image for card neighbors.
     */
    private float sideScale = 0.73f;

    /**
     * Items added through addItem; the card and metric arrays are derived from it and rebuilt
     * after each addition.
     */
    private ObjectList itemList = new ObjectList();

    /**
     * Leading half-width of the first item, added by toScrollOffset so that scroll position 0 puts
     * item 0's center under the row center.
     */
    private int scrollOffset;
    /**
     * Tallest card including the item frame; it sets the row height and the vertical centering of
     * each card.
     */
    private short maxItemHeight;
    /**
     * Sum of all item widths, which is the length of one full turn of the wrap-around row; 0 when
     * there are no items or the metrics were released.
     */
    private short totalWidth;

    /**
     * Offset of each item from the left edge of the widget when
     * un-scrolled. The absolute position is computed by subtracting of the
     * scroll offset, or by relative position to the current selection.
     */
    private short[] itemStarts;

    /**
     * Offset of the center of each item from the left edge of the widget when
     * un-scrolled.
     */
    private short[] itemCenters;

    /**
     * Percentage of the card height by which unselected cards are shrunk on
     * each side when side scaling is off.
     */
    private int overlapPercent;

    /**
     * Cache of item widths including the spacing.
     */
    private short[] itemWidths;

    /**
     * Distance from the center of the item to the midpoint between it and the
     * previous item in the list.
     */
    private short[] leadingHalves;

    /**
     * Distance from the center of the item to the midpoint between it and the
     * next item in the list.
     */
    private short[] trailingHalves;

    /**
     * Widest item including spacing; it bounds the width of the edge reflections.
     */
    private int maxItemWidth;

    /**
     * Cache of item vertical offsets within the card row.
     */
    private short[] itemOffsetsY;

    /**
     * Cache of distances from each card's center to its left edge.
     */
    private short[] itemOffsetsX;

    /**
     * Horizontal spacing between cards, in pixels.
     */
    private short spacing;

    /**
     * The scroll or snap animation last reported as started, or null; scrollByCards continues from
     * its current and end values so repeated steps add up.
     */
    private Animation2 pendingScroll;
    /**
     * Unbounded scroll position in pixels; it can grow past the row length in either direction and
     * is folded into range only by toScrollOffset.
     */
    private int scrollPosition;

    /**
     * Touch gesture state: 0 after a press, 1 once it counts as a tap, 2 once the pointer has left
     * the start region and it is a drag.
     */
    private byte touchState;
    /**
     * Region around the press point that movement must leave before the gesture becomes a drag;
     * replaced on every press and cleared on release.
     */
    private Rect2 touchStartRect;

    /**
     * Per-flag value tables filled from the styles in applyStyle; the first four give label widths
     * and mainEasing gives the reflection color.
     */
    private PairTable titleEasing = createLevelSet();
    private PairTable topEasing = createLevelSet();
    private PairTable bottomEasing = createLevelSet();
    private PairTable mainEasing = createLevelSet();
    private PairTable subtitleEasing = createLevelSet();

    /**
     * Array of card images. Set by ensureCards() and purged by
     * releaseCards() when no longer required.
     */
    private ImageRequest[] cards = new ImageRequest[0];

    /**
     * Card row area inside the background padding.
     */
    private final Rect2 cardArea = new Rect2();

    /**
     * Area covered by the card row, set by onBoundsChanged().
     */
    private final Rect2 targetArea = new Rect2();

    /**
     * Bounds of the selected card from the last paint.
     */
    private Rect2 clipArea = new Rect2();

    /**
     * Gradient overlays at the left and right edges of the card row; both are null when the
     * reflection color is transparent.
     */
    private Drawable2 leftReflection;
    private Drawable2 rightReflection;

    // Styling

    private StyleMap titleTextStyle;
    /**
     * Sub-styles created in onStyleIdChanged; they are null until then, so applyStyle and
     * onStyleChanged depend on that call coming first.
     */
    private StyleMap subtitleTextStyle;
    private StyleMap leftArrowStyle;
    private StyleMap rightArrowStyle;
    private StyleMap dividerStyle;
    private StyleMap backgroundStyle;

    /**
     * Bit set of the kFlag constants, open to subclasses.
     */
    protected short flags8;

    // Widgets

    private ItemView leftArrow;
    private ItemView rightArrow;

    /**
     * titleView shows the widget title, leftLabel the selected item's title, rightLabel its
     * subtitle and counterView the position, such as 3/12.
     */
    private LabelView titleView;
    protected LabelView leftLabel;
    protected LabelView rightLabel;
    private LabelView counterView;

    /* === CONSTRUCTION ===================================================== */

    /**
     * Creates a new horizontally-scrolling component.
     */
    public CoverFlow()
    {
        // Defaults: counter enabled, subtitle label allowed, counter visibility bit set and side
        // cards scaled by distance.
        flags8 |= kFlagCounter;
        flags8 |= 0x0008;
        flags8 |= kFlagBottom;
        flags8 |= kFlagGlass;
        flags8 |= kFlagScale;

        // Arrow buttons report clicks to this widget; the names set here are the keys onItemClick
        // and onItemLongClick compare against.
        leftArrow = new ItemView(1);
        leftArrow.setInteractive(true);
        leftArrow.setSizeHints(250L, -1L);
        leftArrow.setName("com.altarel.browser.coverflow.left");
        leftArrow.setListener(this);
        leftArrow.setFrame(leftArrowInsets);
        leftArrow.setVerticalAlign(48);
        leftArrow.setStyleBits(2, 2);
        addChild(leftArrow);

        rightArrow = new ItemView(1);
        rightArrow.setInteractive(true);
        rightArrow.setSizeHints(250L, -1L);
        rightArrow.setName("com.altarel.browser.coverflow.right");
        rightArrow.setListener(this);
        rightArrow.setFrame(rightArrowInsets);
        rightArrow.setVerticalAlign(48);
        rightArrow.setStyleBits(2, 2);
        addChild(rightArrow);

        titleView = new LabelView();
        titleView.setMode(1);
        titleView.setHorizontalAlign(1);
        addChild(titleView);

        counterView = new LabelView();
        counterView.setPadding(1);
        counterView.setMode(2);
        counterView.setHorizontalAlign(2);
        addChild(counterView);

        // leftLabel and rightLabel share the same padding, mode and alignment; bindItem fills them
        // from the selected item.
        LabelView label = new LabelView();
        leftLabel = label;
        label.setPadding(2);
        label.setMode(1);
        label.setHorizontalAlign(4);
        addChild(label);

        LabelView otherLabel = new LabelView();
        rightLabel = otherLabel;
        otherLabel.setPadding(2);
        otherLabel.setMode(1);
        otherLabel.setHorizontalAlign(4);
        addChild(otherLabel);
    }

    /* === LAYOUT =========================================================== */

    /**
     * Releases all cached card items and purges metrics.
     */
    private void releaseCards()
    {
        // Nothing happens when the cards were already released. Pending image loads are cancelled
        // and every metric array is dropped, so the next ensureCards rebuilds all of them from the
        // current items, spacing and frame.
        if (cards != null) {
            for (int iter = 0; iter < cards.length; iter++) {
                cards[iter].cancelLoad();
            }
            cards = null;
            itemStarts = null;
            itemCenters = null;
            leadingHalves = null;
            trailingHalves = null;
            itemWidths = null;
            itemOffsetsX = null;
            itemOffsetsY = null;
            // totalWidth and maxItemHeight are reset because ensureCards accumulates into them.
            totalWidth = 0;
            maxItemHeight = 0;
        }
    }

    /**
     * Formats the one-based selection and the count, e.g. 3/12 for the third of twelve items; an
     * empty list gives empty text.
     */
    private void updateCounter()
    {
        int count = itemList.size();
        StringBuffer buf = new StringBuffer();
        if (count > 0) {
            buf.append(getSelectedIndex() + 1);
            buf.append("/");
            buf.append(count);
        }
        counterView.setText(buf.toString());
    }

    /* === ANIMATION ======================================================== */

    private IntAnimation createQuickScroll(int type, int a, int b)
    {
        // Quick 250 ms step used for arrow and tap scrolling.
        IntAnimation anim = new IntAnimation(this, type, a, b);
        anim.setEasing(1);
        anim.setDuration(250L);
        return anim;
    }

    private IntAnimation createSlowScroll(int type, int a, int b)
    {
        // Longer 400 ms scroll used for flings.
        IntAnimation anim = new IntAnimation(this, type, a, b);
        anim.setEasing(1);
        anim.setDuration(400L);
        return anim;
    }

    private IntAnimation createMediumScroll(int type, int a, int b)
    {
        // 350 ms animation with another easing, used for snapping to the selected card.
        IntAnimation anim = new IntAnimation(this, type, a, b);
        anim.setEasing(3);
        anim.setDuration(350L);
        return anim;
    }

    /**
     * Draws the focused or normal background around the selected card's bounds, which drawCard
     * stored in clipArea earlier in the same paint, reduced by contentPadding. It is skipped while
     * a scroll or snap animation runs.
     */
    private void drawBackground(Canvas2 canvas)
    {
        if (isShown() && (flags8 & kFlagAnimating) == 0) {
            Drawable2 drawable;
            if (hasBackground()) {
                drawable = getBackground(256);
            }
            else {
                drawable = getBackground(0);
            }
            if (drawable != null) {
                Rect2 area = clipArea;
                if (contentPadding != null) {
                    area.removeInsets(contentPadding);
                }
                Drawable2.drawBordered(drawable, canvas,
                                       area.left, area.top,
                                       area.getWidth(), area.getHeight());
            }
        }
    }

    /**
     * Draws one card whose center lies dx pixels from the row center at left. With kFlagScale the
     * size eases from full at the center to sideScale one card-distance away; otherwise unselected
     * cards are inset by overlapPercent of the row height. The item frame is drawn around the
     * image, and the active card's framed bounds are kept in clipArea.
     */
    private void drawCard(Canvas2 canvas, int index, int dx,
                             int left, int top,
                             boolean active)
    {
        ImageRequest[] items = ensureCards();
        int dw = 0;
        int dh = 0;
        float scale = 0;
        boolean doScale;
        if ((this.flags8 & kFlagScale) != 0) {
            doScale = true;
            if (dx >= 0) {
                // For a card right of center, delta is the distance from its center to the
                // previous card's center, the distance over which it shrinks.
                int delta = leadingHalves[index] + trailingHalves[wrapIndex(index - 1)];
                if (dx < delta) {
                    // Linear shrink: dx 50 and delta 100 with sideScale 0.73 give 1 + 50 * -0.27 /
                    // 100 = 0.865.
                    scale = 1 + dx * (sideScale - 1) / delta;
                }
                else {
                    scale = sideScale;
                }
            }
            else {
                // Left of center the mirror case uses the next card; dx -50 and delta 100 give 1 -
                // (-50 * -0.27 / 100) = 0.865 as well.
                int delta = trailingHalves[index] + leadingHalves[wrapIndex(index + 1)];
                if (dx > -delta) {
                    scale = 1 - dx * (sideScale - 1) / delta;
                }
                else {
                    scale = sideScale;
                }
            }
        }
        else if (!active && overlapPercent != 0) {
            doScale = false;
            // Inset per side from overlapPercent of the row height: 10 percent of 120 is 12, so an
            // 80 by 120 card is drawn 56 by 96.
            dw = maxItemHeight * overlapPercent / 100;
            dh = dw;
        }
        else {
            doScale = false;
        }

        // itemOffsetsX moves from the card center to the image's left edge, and itemOffsetsY
        // centers the card vertically in the row.
        int x = left + dx - itemOffsetsX[index];
        int y = top + itemOffsetsY[index];
        int w, h;
        ImageRequest card = items[index];
        if (doScale) {
            int cw = card.getWidth();
            int ch = card.getHeight();
            w = (int)(cw * scale);
            h = (int)(scale * ch);
            // Scaled images stay centered on the unscaled position: 80 by 120 at scale 0.865
            // becomes 69 by 103, moving x right by 5 and y down by 8, since Java division rounds
            // -11/2 and -17/2 toward zero.
            x -= (w - cw) / 2;
            y -= (h - ch) / 2;
            card.drawInRect(canvas, x, y, w, h, 17, 2, 0, 0xFF);
        }
        else if (dw > 0) {
            x += dw;
            y += dh;
            w = card.getWidth() - dw * 2;
            h = card.getHeight() - dh * 2;
            card.drawAt(canvas, x, y, dw, dh, w, h);
        }
        else {
            w = card.getWidth();
            h = card.getHeight();
            card.draw(canvas, x, y);
        }
        // Metric ids: 1 top, 2 right, 4 bottom, 8 left; sums combine sides.
        Drawable2 drawable;
        // The frame starts left of and above the image by its left and top metrics and grows by
        // both horizontal and both vertical metrics.
        if ((drawable = itemPadding) != null) {
            x -= drawable.getMetric(8);
            y -= drawable.getMetric(1);
            w += drawable.getMetric(10);
            h = drawable.getMetric(5) + h;
            drawable.draw(canvas, x, y, w, h);
        }
        // Only the selected card records its bounds, which drawBackground reads right after.
        if (active) {
            clipArea.set(x, y, w, h);
        }
    }

    /**
     * Reflections take an eighth of the row or the space beside the widest item, whichever is
     * smaller: a row 800 wide with a widest item of 200 gives min(100, 300) = 100.
     */
    private void drawReflections(Canvas2 canvas)
    {
        if (leftReflection != null) {
            Rect2 area = cardArea;
            int reflectWidth = Math.min(area.width / 8,
                                        (area.width - maxItemWidth) / 2);
            leftReflection.draw(canvas, area.left, area.top,
                                reflectWidth, area.height);
            rightReflection.draw(canvas, area.getRight() - reflectWidth,
                                 area.top, reflectWidth, area.height);
        }
    }

    private void refreshVisibleArea()
    {
        invalidateArea(cardArea);
    }

    /**
     * Maps a scroll position to the item whose span contains it after folding into 0..totalWidth.
     * Returns 0 when totalWidth is 0, which includes an empty list, and -1 when no span matches.
     */
    private int indexAtOffset(int pos)
    {
        ImageRequest[] items = ensureCards();

        int scroll = toScrollOffset(pos);
        if (totalWidth != 0) {
            for (int iter = 0; iter < items.length; iter++) {
                short s = itemStarts[iter];
                // itemStarts carries one extra end entry, so iter + 1 is always in range.
                short e = itemStarts[iter + 1];
                if (scroll >= s && scroll < e) {
                    return iter;
                }
            }
            return -1;
        }
        return 0;
    }

    /**
     * Tap x is measured from the widget's horizontal center and added to the scroll position, so
     * with width 480 a tap at x 340 tests the item 100 pixels past the current position. Points
     * outside the card row give -1.
     */
    private int indexAt(Point point)
    {
        if (cardArea.containsPoint(point)) {
            int pos = scrollPosition;
            int dx = point.x - getWidth() / 2;
            return indexAtOffset(pos + dx);
        }
        return -1;
    }

    /**
     * Central scroll setter used by drags, animations and unanimated steps. The labels are rebound
     * only when the item under the row center changes, and the row area is repainted.
     */
    private void setScrollPosition(int pos)
    {
        if (scrollPosition != pos) {
            int posIndex = indexAtOffset(scrollPosition);

            scrollPosition = pos;

            int index = indexAtOffset(pos);
            // With an empty list both indices are 0, so nothing is bound.
            if (posIndex != index) {
                Item item = (Item)itemList.get(index);
                bindItem(item);
            }
            invalidateArea(targetArea);
        }
    }

    /**
     * Reads the reflection color for the current flags. A transparent color removes both
     * reflections; otherwise two gradients are built between the color and its alpha-0 variant,
     * with the end colors swapped for the right side.
     */
    private void updateReflections()
    {
        int color = mainEasing.get(getFlags(), true);
        if (Alignment.isTransparent(color)) {
            leftReflection = null;
            rightReflection = null;
        }
        else {
            int off = Alignment.withAlpha(color, 0);
            leftReflection = LinearPaint.create(color, off, true);
            rightReflection = LinearPaint.create(off, color, true);
        }
        refreshVisibleArea();
    }

    /**
     * Cancels pending image loads but keeps the arrays and metrics; used on detach.
     */
    private void recycleCards()
    {
        ImageRequest[] items = ensureCards();
        for (int iter = 0; iter < items.length; iter++) {
            items[iter].cancelLoad();
        }
    }

    /**
     * Returns the card array, building it and every metric array from itemList after releaseCards
     * has nulled it. cards starts as an empty array, so until the first addItem releases it no
     * metrics exist and every lookup sees totalWidth 0.
     */
    private ImageRequest[] ensureCards()
    {
        ImageRequest[] images;

        if (cards != null) {
            images = cards;
        }
        else {
            int itemCount = itemList.size();

            cards = new ImageRequest[itemCount];
            itemStarts = new short[itemCount + 1];
            itemCenters = new short[itemCount];
            leadingHalves = new short[itemCount];
            trailingHalves = new short[itemCount];
            itemWidths = new short[itemCount];
            itemOffsetsX = new short[itemCount];
            itemOffsetsY = new short[itemCount];
            maxItemHeight = 0;
            scrollOffset = 0;
            maxItemWidth = 0;

            // Resolve card and item metrics.

            int paddingLeft = 0;
            int paddingRight = 0;
            int paddingTop = 0;
            int paddingBottom = 0;
            if (itemPadding != null) {
                paddingTop = itemPadding.getMetric(1);
                paddingRight = itemPadding.getMetric(2);
                paddingBottom = itemPadding.getMetric(4);
                paddingLeft = itemPadding.getMetric(8);
            }

            for (int iter = 0; iter < itemCount; iter++) {
                ImageRequest card = ((Item)itemList.get(iter)).icon;
                cards[iter] = card;

                // Widths and heights include the item frame; spacing is added to the width only,
                // so the gap between cards is part of each item's span.
                int cardWidth = card.getWidth() + paddingLeft + paddingRight;
                int cardHeight = card.getHeight() + paddingTop + paddingBottom;
                int itemWidth = spacing + cardWidth;
                itemWidths[iter] = (short)itemWidth;

                // The leading half rounds down and the trailing half takes the rest, e.g. width
                // 101 splits into 50 and 51, so the halves always sum to the width.
                leadingHalves[iter] = (short)(itemWidth / 2);
                trailingHalves[iter] = (short)(itemWidth - leadingHalves[iter]);
                totalWidth += itemWidth;
                maxItemHeight = (short)Math.max(maxItemHeight, cardHeight);

                // Distance from the card center to the image's left edge inside the frame.
                itemOffsetsX[iter] = (short)(cardWidth / 2 - paddingLeft);

                // Find the widest item for reflections.
                if (itemWidth > maxItemWidth) {
                    maxItemWidth = itemWidth;
                }
            }

            // Measure items again using maxItemHeight.

            scrollOffset = itemCount > 0 ? leadingHalves[0] : 0;
            for (int iter = 0; iter < itemCount; iter++) {
                Item item = (Item)itemList.get(iter);
                ImageRequest card = item.icon;
                int cardHeight = card.getHeight() + paddingTop + paddingBottom;
                // Centers each card within the tallest height and shifts it by the top frame: row
                // 140, card 120 and top frame 5 give (140 - 120) / 2 + 5 = 15.
                itemOffsetsY[iter] = (short)((maxItemHeight - cardHeight) / 2 + paddingTop);
            }

            // Cache start locations of each card for fast lookup.

            short center = itemCount > 0 ? leadingHalves[0] : 0;
            short cardOffset = 0;
            for (int iter = 0; iter < itemCount; iter++) {
                itemStarts[iter] = cardOffset;
                itemCenters[iter] = center;

                cardOffset += itemWidths[iter];
                if (iter < itemCount - 1) {
                    center += trailingHalves[iter] + leadingHalves[iter + 1];
                }
            }

            // Add one last end location to simplify calculation.
            itemStarts[itemCount] = cardOffset;

            images = cards;
        }

        return images;
    }

    /**
     * Folds an unbounded position into 0..totalWidth - 1 after adding scrollOffset: with
     * totalWidth 300 and scrollOffset 50, position -80 gives -30, then -30 % 300 = -30, plus 300 =
     * 270.
     */
    private int toScrollOffset(int pos)
    {
        int scroll;
        if (totalWidth == 0) {
            scroll = 0;
        }
        else {
            scroll = scrollOffset + pos;
            if (scroll < 0 || scroll >= totalWidth) {
                scroll %= totalWidth;
                if (scroll < 0) {
                    scroll += totalWidth;
                }
            }
        }
        return scroll;
    }

    /**
     * Scrolls count cards forward or back by summing center-to-center distances around the ring,
     * so uneven widths are stepped exactly. Lists of zero or one item and a zero count are
     * ignored.
     */
    private void scrollByCards(int count, boolean animate)
    {
        ImageRequest[] items = ensureCards();
        if (items.length <= 1 || count == 0) {
            return;
        }

        int index = getSelectedIndex();

        int i;
        int dy;
        // Backward from index 3, one step subtracts leading[3] plus trailing[2]; indices wrap, so
        // stepping back from 0 uses the last item.
        if (count < 0) {
            dy = 0;
            for (i = 0; i > count; i--) {
                int i0 = wrapIndex(index + i);
                int i1 = wrapIndex(index + i - 1);
                dy -= leadingHalves[i0];
                dy -= trailingHalves[i1];
            }
        }
        else {
            dy = 0;
            for (i = 0; i < count; i++) {
                int i0 = wrapIndex(index + i);
                int i1 = wrapIndex(index + i + 1);
                dy += trailingHalves[i0];
                dy += leadingHalves[i1];
            }
        }

        int start;
        int end;
        // While an animation runs, the new one starts from its current value and extends its
        // target, so two quick presses move two cards instead of restarting from the moving
        // position.
        if (pendingScroll != null) {
            start = ((int[])pendingScroll.getCurrentValues())[0];
            end = ((int[])pendingScroll.getEndValues())[0] + dy;
        }
        else {
            start = scrollPosition;
            end = dy + start;
        }

        AnimationScheduler sched = AnimationScheduler.getInstance();
        // Any running animation of this widget is cancelled before the replacement is added.
        sched.cancelAll(this);

        if (animate) {
            IntAnimation anim = createQuickScroll(kAnimScroll, start, end);
            if (anim != null) {
                sched.add(anim);
            }
        }
        else {
            setScrollPosition(end);
        }
    }

    /**
     * Folds an index into 0..cards.length - 1 as toScrollOffset folds positions: -1 with five
     * cards becomes 4, and an empty array gives 0.
     */
    private int wrapIndex(int index)
    {
        if (cards.length == 0) {
            index = 0;
        }
        else if (index < 0 || index >= cards.length) {
            index %= cards.length;
            if (index < 0) {
                index += cards.length;
            }
        }
        return index;
    }

    /**
     * Flings by the drag velocity, or snaps to the selected card when the
     * velocity is too small.
     * 
     * @param event InputEvent containing drag speed information.
     */
    private void snapToNearest(InputEvent event)
    {
        // The fling target moves against the scaled horizontal velocity; under 3 pixels of travel
        // counts as no fling. When a fling finishes, onAnimationEnd snaps to the card center.
        int pos = scrollPosition;
        int end = pos - InputEvent.scaleVelocity(event.getVelocityX());
        // Too little velocity to fling.
        if (Math.abs(pos - end) < 3) {
            snapIfOffset();
        }
        else {
            IntAnimation anim = createSlowScroll(kAnimScroll, pos, end);
            if (anim != null) {
                AnimationScheduler.getInstance().add(anim);
            }
        }
    }

    /**
     * Starts a snap that brings the selected card's center under the row center and returns true,
     * or returns false when it is already aligned or there are no items.
     */
    private boolean snapIfOffset()
    {
        int scroll = toScrollOffset(scrollPosition);
        int index = getSelectedIndex();
        if (itemList.isEmpty()) {
            return false;
        }
        // Target position: scrollPosition 30 with scrollOffset 50 folds to 80; item 0 is centered
        // at 50, so the target is 50 - 80 + 30 = 0.
        int pos = itemCenters[index] - scroll + scrollPosition;
        boolean result;
        if (scrollPosition != pos) {
            IntAnimation anim = createMediumScroll(kAnimSnap,
                                                   scrollPosition, pos);
            AnimationScheduler.getInstance().add(anim);
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Tapping a side card scrolls to it; tapping the selected card dispatches this widget's
     * command with its title and target. Taps outside the row do nothing.
     */
    private void onTap(Point point)
    {
        int selection = indexAt(point);

        if (selection != -1) {
            if (selection != getSelectedIndex()) {
                scrollToIndex(selection, true);
            }
            else {
                dispatchCommand(getTitle(), getTarget(), this);
            }
        }
    }

    /**
     * Paints the cards that overlap the dirty area: neighbors to the left and right of the
     * selection first, then the selected card last so it lies on top. Positions are card centers
     * relative to the card row's center.
     */
    private void drawBorder(Canvas2 canvas, Rect2 dirty)
    {
        int index = getSelectedIndex();
        if (itemList.isEmpty()) {
            return;
        }
        // Offset of the selected card's center from the row center; in the snapIfOffset example it
        // is 50 - 80 = -30, thirty pixels to the left.
        int center = itemCenters[index] - toScrollOffset(scrollPosition);

        Rect2 area = cardArea;
        int left = area.getCenterX();
        int top = area.top;

        // Dirty edges relative to the row center bound how far each walk goes.
        int min = dirty.getLeft() - left;
        int max = dirty.getRight() - left;

        // Start with center item, scroll to left, then right.

        if ((flags8 & kFlagHideSides) == 0 && !isLocked()) {
            // Steps left while the current card's left edge is still right of the dirty left edge;
            // each step moves by this card's leading half and the previous card's trailing half,
            // wrapping below index 0.
            int crd = index;
            int dlx = center;
            while ((dlx - leadingHalves[crd]) > min) {
                dlx -= leadingHalves[crd];
                crd = wrapIndex(crd - 1);
                dlx -= trailingHalves[crd];
                drawCard(canvas, crd, dlx, left, top, false);
            }
            crd = index;
            dlx = center;
            // Same walk to the right using trailing then next leading halves; both walks wrap
            // around the list, so a short list repeats across a wide row.
            while ((dlx + trailingHalves[crd]) < max) {
                dlx += trailingHalves[crd];
                crd++;
                crd = wrapIndex(crd);
                dlx += leadingHalves[crd];
                drawCard(canvas, crd, dlx, left, top, false);
            }
        }
        drawCard(canvas, index, center, left, top, true);
    }

    /* === INHERITED METHODS ================================================ */

    /**
     * Implements InteractiveWidget.paintOverlay();
     */
    @Override
    protected final void paintOverlay(Canvas2 canvas, Rect2 dirty)
    {
        // Only paints when the dirty area touches the card row, clipped to it; drawBorder must run
        // before drawBackground because it sets clipArea.
        if (targetArea.overlaps(dirty)) {
            canvas.getPixel(2);
            canvas.clipRect(targetArea);
            drawBorder(canvas, dirty);
            drawReflections(canvas);
            drawBackground(canvas);
            canvas.flush();
        }
    }

    /**
     * Press: clears the drag flag, starts at touchState 0 and records the start region from the
     * point and the current input sequence; clipping is turned off for the gesture.
     */
    @Override
    protected final void onEventAt(InputEvent event, Point point)
    {
        if (!isLocked()) {
            int sequence = InputEvent.getSequence();
            flags8 &= ~kFlagDrag;
            touchState = 0;
            touchStartRect = new Rect2(point, sequence);
            setClipped(false);
        }
    }

    /**
     * Promotes a fresh press to a tap candidate; a drag stays a drag.
     */
    @Override
    protected final void onEventState(InputEvent event, Point point,
                                      boolean inside)
    {
        if (touchState == 0) {
            touchState = 1;
        }
    }

    /**
     * Release: cancels this widget's animations and restores clipping, then a tap selects or
     * activates a card and a drag flings or snaps; state 0 does nothing further.
     */
    @Override
    protected final void onEventFlags(InputEvent event, Point point,
                                      boolean inside, boolean press)
    {
        if (!isLocked()) {
            touchStartRect = null;
            flags8 &= ~kFlagHideSides;
            setWindowFlag(true);
            setClipped(true);
            AnimationScheduler.getInstance().cancelAll(this);
            switch (touchState) {
            case 1:
                onTap(point);
                break;
            case 2:
                snapToNearest(event);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected final void onPointerState(InputEvent event, Point point,
                                        boolean inside)
    {
        if (!isLocked()) {
            int dx = event.getX();

            // The first move outside the start region turns the gesture into a drag and shows side
            // cards again.
            if (touchState != 2 && !touchStartRect.containsPoint(point)) {
                touchState = 2;
                flags8 &= ~kFlagHideSides;
                refreshVisibleArea();
                if (!touchStartRect.containsX(point.x)) {
                    setWindowFlag(false);
                }
            }
            // kFlagDrag is set once per gesture, the first time the pointer leaves the start
            // region horizontally.
            if ((flags8 & kFlagDrag) == 0 && !touchStartRect.containsX(point.x)) {
                flags8 |= kFlagDrag;
                setWindowFlag(false);
            }
            // The event's x value is subtracted from the position, so a value of 10 moves it 10
            // pixels toward lower positions.
            setScrollPosition(scrollPosition - dx);
        }
    }

    /**
     * Scroll and snap animations are tracked here and all others go to the superclass; while one
     * runs, kFlagAnimating suppresses the background and clipping is off.
     */
    @Override
    public void onAnimationStart(Animation2 animation)
    {
        int type = animation.getType();
        if (type != kAnimScroll && type != kAnimSnap) {
            super.onAnimationStart(animation);
        }
        else {
            pendingScroll = animation;
            flags8 |= kFlagAnimating;
            setClipped(false);
        }
    }

    /**
     * Each value of a scroll or snap animation becomes the new scroll position.
     */
    @Override
    public final void onAnimationValue(Animation2 animation,
                                       Object     value)
    {
        int type = animation.getType();
        if (type != kAnimScroll && type != kAnimSnap) {
            super.onAnimationValue(animation, value);
        }
        else {
            setScrollPosition(((int[])value)[0]);
        }
    }

    /**
     * A scroll that finishes calls snapIfOffset; if that starts a snap, the animating state
     * carries over to it. Otherwise, or when cancelled, the state is cleared and the widget
     * repainted; clipping returns only on a normal finish.
     */
    @Override
    public void onAnimationEnd(Animation2 animation, boolean finish)
    {
        int type = animation.getType();
        if (type != kAnimScroll && type != kAnimSnap) {
            super.onAnimationEnd(animation, finish);
        }
        else if (!finish || !snapIfOffset()) {
            flags8 &= ~kFlagAnimating;
            pendingScroll = null;
            if (finish) {
                setClipped(true);
            }
            invalidate();
        }
    }

    /**
     * Event count -4 presses the right arrow and steps forward one card, -3 presses the left arrow
     * and steps back; auto-repeat keeps stepping without switching clipping off again. When locked
     * or disabled, every press goes to the superclass.
     */
    @Override
    public void onPress(InputEvent event)
    {
        if (isEnabledFlag() && !isLocked()) {
            switch (event.getCount()) {
            case -4:
                rightArrow.setSelected(1);
                rightArrow.setFocused(true);
                if (!event.isRepeat()) {
                    setClipped(false);
                }
                scrollByCards(1, true);
                break;
            case -3:
                leftArrow.setSelected(1);
                leftArrow.setFocused(true);
                if (!event.isRepeat()) {
                    setClipped(false);
                }
                scrollByCards(-1, true);
                break;
            default:
                super.onPress(event);
                break;
            }
        }
        else {
            super.onPress(event);
        }
    }

    /**
     * Releases the arrow pressed in onPress and restores clipping.
     */
    @Override
    public void onRelease(InputEvent event)
    {
        if (isEnabledFlag() && !isLocked()) {
            switch (event.getCount()) {
            case -4:
                rightArrow.setSelected(0);
                rightArrow.setFocused(false);
                setClipped(true);
                break;
            case -3:
                leftArrow.setSelected(0);
                leftArrow.setFocused(false);
                setClipped(true);
                break;
            default:
                super.onRelease(event);
                break;
            }
        }
        else {
            super.onRelease(event);
        }
    }

    /**
     * Label widths follow the new flag bits. When the bit with value 2 changes, the arrows are
     * disabled if 0x0200 is set in the new bits and enabled otherwise; a change of the bit with
     * value 1 recomputes the reflections.
     */
    @Override
    protected void onSizeChanged(int newBits, int difBits)
    {
        super.onSizeChanged(newBits, difBits);
        titleView.setWidth(titleEasing.get(newBits, true));
        counterView.setWidth(subtitleEasing.get(newBits, true));
        leftLabel.setWidth(topEasing.get(newBits, true));
        rightLabel.setWidth(bottomEasing.get(newBits, true));
        if ((difBits & 2) != 0) {
            if ((newBits & 0x0200) != 0) {
                leftArrow.setEnabled(false);
                rightArrow.setEnabled(false);
            }
            else {
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            }
        }
        if ((difBits & 1) != 0) {
            updateReflections();
        }
    }

    /**
     * Repaints the card row when a card image reports an update.
     */
    @Override
    protected final void onInputUpdate(ImageRequest image)
    {
        refreshVisibleArea();
    }

    /**
     * Turns automatic loading of the card images on or off.
     */
    @Override
    protected void onClippedChanged(boolean clipped)
    {
        // A repaint follows re-enabling clipping only if some card is in state 0.
        boolean hits = false;
        ImageRequest[] items = ensureCards();

        if (items.length != 0) {
            for (int iter = 0; iter < items.length; iter++) {
                items[iter].setAutoLoad(clipped);

                if (items[iter].getState() == 0) {
                    hits = true;
                }
            }

            if (clipped && hits) {
                refreshVisibleArea();
            }
        }
    }

    /**
     * Positions title and counter, then the card row below the taller of the two, sized to the
     * tallest card plus vertical background padding, then the arrows inside the row, and hands the
     * area below the row to layoutContent.
     */
    @Override
    protected final void onBoundsChanged(Rect2 changes)
    {
        alignToBounds(titleView, changes);

        if (isCounterVisible()) {
            alignToBounds(counterView, changes);
        }
        else {
            counterView.applyBounds(0, 0, 0, 0);
        }

        // Metrics must be current so maxItemHeight is right.
        ensureCards();

        // Uses the larger of the normal and focused background paddings, so the row keeps its
        // place when focus swaps the background.
        int paddingTop = 0;
        int paddingBottom = 0;
        if (normalBackground != null) {
            paddingTop = normalBackground.getMetric(1);
            paddingBottom = normalBackground.getMetric(4);
        }
        if (focusedBackground != null) {
            paddingTop = Math.max(paddingTop, focusedBackground.getMetric(1));
            paddingBottom = Math.max(paddingBottom, focusedBackground.getMetric(4));
        }
        if (contentPadding != null) {
            paddingTop += contentPadding.top;
            paddingBottom += contentPadding.bottom;
        }

        int contentY = Math.max(titleView.getLayoutTop(), counterView.getLayoutTop());
        int contentTop = changes.top + contentY;

        int contentHeight = maxItemHeight + paddingTop + paddingBottom;
        targetArea.set(changes.left, contentTop, changes.width, contentHeight);
        targetArea.inset(contentInsets.left, contentInsets.top,
                         -contentInsets.left, contentInsets.bottom);
        // cardArea is the row without the background padding; cards, reflections and taps use it.
        cardArea.setRect(targetArea);
        cardArea.inset(paddingTop, 0, paddingBottom, 0);

        // Place arrows.
        placeVertical(leftArrow, cardArea, 0);
        int right = cardArea.getRight();
        int leftSpace = rightArrow.getLayoutLeft();
        placeVertical(rightArrow, cardArea, right - leftSpace);

        int bottom = changes.getBottom();
        changes.top = targetArea.getBottom() + contentInsets.right;
        // Height is clamped at 0 when the row reaches past the bottom.
        changes.height = Math.max(0, bottom - changes.top);
        layoutContent(changes);
    }

    /**
     * Lays out subclass content in the area below the card row.
     */
    protected abstract void layoutContent(Rect2 changes);

    /**
     * Reports the preferred size: width is the larger of the full row length plus insets and title
     * plus counter; height stacks the taller label, the tallest card, background padding, insets,
     * content padding and the subclass's extra amount.
     */
    @Override
    protected final void onLayout(int flags, int width, int height, int available)
    {
        ensureCards();

        int infoWidth;
        int infoHeight;
        if (isCounterVisible()) {
            // Resolve info string size.
            counterView.setBounds(0, width, 0, available);
            infoWidth = counterView.getLayoutLeft();
            infoHeight = counterView.getLayoutTop();
        }
        else {
            infoHeight = infoWidth = 0;
        }

        // The title gets the width left after the counter.
        titleView.setBounds(0, shrinkBy(available, infoWidth), 0, available);
        int cellWidth = infoWidth + titleView.getLayoutLeft();
        int cellHeight = Math.max(infoHeight, titleView.getLayoutTop());

        cellWidth = Math.max(totalWidth + contentInsets.getHorizontal(), cellWidth);

        int topPadding = 0;
        int bottomPadding = 0;
        if (normalBackground != null) {
            topPadding = normalBackground.getMetric(1);
            bottomPadding = normalBackground.getMetric(4);
        }
        if (focusedBackground != null) {
            topPadding = Math.max(topPadding, focusedBackground.getMetric(1));
            bottomPadding = Math.max(bottomPadding, focusedBackground.getMetric(4));
        }
        cellHeight += maxItemHeight + topPadding + bottomPadding;
        cellHeight += contentInsets.getVertical();
        if (contentPadding != null) {
            cellHeight += contentPadding.getVertical();
        }
        cellHeight += getExtraWidth(width);

        int paddingX = (width / 2);
        // Arrows are offered half the width and the row height.
        leftArrow.setBounds(0, paddingX, 0, maxItemHeight);
        rightArrow.setBounds(0, paddingX, 0, maxItemHeight);

        setLayoutOrigin(cellWidth, cellHeight);
    }

    /**
     * Extra height reserved for subclass content, added to the preferred height in onLayout.
     */
    protected abstract int getExtraWidth(int availableWidth);

    /**
     * At level 9, selection tries the title, then the item title label, then the subtitle label if
     * it is visible, stopping at the first selectItem that succeeds.
     */
    @Override
    protected final void onLevelChanged(int level)
    {
        titleView.setMode(level);
        leftLabel.setMode(level);
        rightLabel.setMode(level);
        if (level == 9
            && root != null
            && !root.selectItem(titleView)
            && !root.selectItem(leftLabel)
            && !rightLabel.isHidden()) {
            root.selectItem(rightLabel);
        }
    }

    /**
     * Cancels pending card loads before detaching; metrics stay, so reattaching needs no rebuild.
     */
    @Override
    protected void onDetached()
    {
        recycleCards();
        super.onDetached();
    }

    /**
     * Creates the six sub-styles for the title, counter, both item labels, card frame and
     * background.
     */
    @Override
    public void onStyleIdChanged(int styleId)
    {
        titleTextStyle = createStyle(style, styleId, 55);
        subtitleTextStyle = createStyle(style, styleId, 58);
        leftArrowStyle = createStyle(style, styleId, 57);
        rightArrowStyle = createStyle(style, styleId, 56);
        dividerStyle = createStyle(style, styleId, 112);
        backgroundStyle = createStyle(style, styleId, 85);
    }

    /**
     * Refreshes each sub-style's inline rules from the matching stylesheet block; a null source
     * clears them all.
     */
    @Override
    protected final void onStyleChanged(Stylesheet source)
    {
        PropertyBlock titleTextBlock = null;
        PropertyBlock subtitleTextBlock = null;
        PropertyBlock leftArrowBlock = null;
        PropertyBlock rightArrowBlock = null;
        PropertyBlock dividerBlock = null;
        PropertyBlock backgroundBlock = null;

        int styleId = getStyleId();
        if (source != null) {
            titleTextBlock = source.getBlock(ClassIds.resolveId(styleId, 55));
            subtitleTextBlock = source.getBlock(ClassIds.resolveId(styleId, 58));
            leftArrowBlock = source.getBlock(ClassIds.resolveId(styleId, 57));
            rightArrowBlock = source.getBlock(ClassIds.resolveId(styleId, 56));
            dividerBlock = source.getBlock(ClassIds.resolveId(styleId, 112));
            backgroundBlock = source.getBlock(ClassIds.resolveId(styleId, 85));
        }

        titleTextStyle.setInlineRules(titleTextBlock);
        subtitleTextStyle.setInlineRules(subtitleTextBlock);
        leftArrowStyle.setInlineRules(leftArrowBlock);
        rightArrowStyle.setInlineRules(rightArrowBlock);
        dividerStyle.setInlineRules(dividerBlock);
        backgroundStyle.setInlineRules(backgroundBlock);
    }

    /**
     * Hook called by bindItem after the labels and counter show the newly selected item.
     */
    protected void onItemBound(Item item)
    {
    }

    /**
     * Copies style values into the child views and this widget, looking each width up in its table
     * for the current flags. Card frame, spacing and insets release metrics or mark layout dirty
     * only when they change.
     */
    @Override
    protected final void applyStyle()
    {
        super.applyStyle();

        setTitleStyle(titleTextStyle.getFontSpec());
        titleTextStyle.applyTo(titleEasing);
        int flags = getFlags();
        titleView.setWidth(titleEasing.get(flags, true));
        titleView.setFrame(titleTextStyle.getBoxOrNull());

        // The subtitle style drives the counter view and decides whether it is shown.
        counterView.setFont(subtitleTextStyle.getFontSpec());
        counterView.setFrame(subtitleTextStyle.getBoxOrNull());
        subtitleTextStyle.applyTo(subtitleEasing);
        flags = getFlags();
        counterView.setWidth(subtitleEasing.get(flags, true));
        setCounterShown(subtitleTextStyle.getFlag(52, true));

        // leftArrowStyle styles leftLabel, and rightArrowStyle styles rightLabel and decides
        // whether the subtitle label may show.
        setLeftStyle(leftArrowStyle.getFontSpec());
        leftArrowStyle.applyTo(topEasing);
        flags = getFlags();
        leftLabel.setWidth(topEasing.get(flags, true));
        leftLabel.setFrame(leftArrowStyle.getBoxOrNull());

        setRightStyle(rightArrowStyle.getFontSpec());
        rightArrowStyle.applyTo(bottomEasing);
        flags = getFlags();
        rightLabel.setWidth(bottomEasing.get(flags, true));
        setBottomVisible(rightArrowStyle.getFlag(52, true));
        rightLabel.setFrame(rightArrowStyle.getBoxOrNull());

        // The divider style supplies the content insets and the frame drawn around each card.
        Insets insets = dividerStyle.getBoxOrDefault();
        if (!contentInsets.isSameAs(insets)) {
            contentInsets.copyFrom(insets);
            markDirty();
        }
        setItemPadding(dividerStyle.buildDefaultBorder());

        Drawable2 background = backgroundStyle.buildBorderFor(0);
        setBackgroundForState(background, 0);
        background = backgroundStyle.buildBorderFor(256);
        setBackgroundForState(background, 256);
        setContentPadding(backgroundStyle.getBoxValues());

        // Reflection color table; updateReflections reads it for the current flags.
        style.applyIndexed(mainEasing, 58, false);
        updateReflections();

        Paint2 set = style.getColorArray(20, 2);
        leftArrow.setImages(set);
        set = style.getColorArray(19, 2);
        rightArrow.setImages(set);

        int pixels = style.getIntFor(22, true, 0);
        setSpacing(pixels);
        // overlapPercent uses 10 unless the style gives another value.
        overlapPercent = style.getIntOr(121, 10);
    }

    /**
     * Clicks on the arrow buttons, matched by the names set in the constructor, step one card;
     * anything else goes to the superclass.
     */
    @Override
    public boolean onItemClick(String urn, ListItem item)
    {
        boolean result;
        if (urn == "com.altarel.browser.coverflow.left") {
            scrollByCards(-1, true);
            result = true;
        }
        else if (urn == "com.altarel.browser.coverflow.right") {
            scrollByCards(1, true);
            result = true;
        }
        else {
            result = super.onItemClick(urn, item);
        }
        return result;
    }

    /**
     * Long clicks on the arrows are consumed and only set their selected state from isShown.
     */
    @Override
    public boolean onItemLongClick(String urn, ListItem item)
    {
        boolean result;
        if (urn != "com.altarel.browser.coverflow.left"
            && urn != "com.altarel.browser.coverflow.right") {
            result = super.onItemLongClick(urn, item);
        }
        else {
            item.setSelected(isShown());
            result = true;
        }
        return result;
    }

    /**
     * Only the key title is answered here, with the title label's text.
     */
    @Override
    public Object getProperty(String key)
    {
        return "title".equals(key) ? getTitleText() : super.getProperty(key);
    }

    /**
     * Data of the selected item, or null when there are no items.
     */
    @Override
    public final Object getData()
    {
        int index = getSelectedIndex();
        return index != -1 && !itemList.isEmpty()
            ? ((Item)itemList.get(index)).data : null;
    }

    /**
     * Stores the value on the selected item, or on the widget itself when there are no items.
     */
    @Override
    public final void setUserData(Object value)
    {
        int index = this.getSelectedIndex();
        if (index != -1 && !itemList.isEmpty()) {
            ((Item)itemList.get(index)).data = value;
        }
        else {
            super.setUserData(value);
        }
    }

    public final void setTitle(String title)
    {
        titleView.matchesPrefix(title);
    }

    public final String getTitleText()
    {
        return titleView.getLabel();
    }

    /**
     * Case-insensitive match against the widget title, then the selected item's title and
     * subtitle.
     */
    @Override
    public final boolean matchKey(String prefix, int wrap)
    {
        boolean result;
        if (MiscUtil.indexOfIgnoreCase(prefix, titleView.getLabel(), wrap) != -1) {
            result = true;
        }
        else {
            int index = getSelectedIndex();
            if (index == -1 || itemList.isEmpty()) {
                result = false;
            }
            else {
                Item item = (Item)itemList.get(index);
                result = MiscUtil.indexOfIgnoreCase(prefix, item.title, wrap) != -1;
                if (!result) {
                    result = MiscUtil.indexOfIgnoreCase(prefix, item.subtitle, wrap) != -1;
                }
            }
        }
        return result;
    }

    /**
     * Appends an item and updates labels, counter hint and counter, then releases metrics so the
     * next ensureCards includes it.
     */
    public final void addItem(Item item)
    {
        itemList.add(item);

        item.icon.setListener(this);

        if (MiscUtil.isNotEmpty(item.title)) {
            leftLabel.setHiddenState(false);
        }
        if (MiscUtil.isNotEmpty(item.subtitle)) {
            flags8 |= kFlagSubtitles;
            if (isBottomVisible()) {
                rightLabel.setHiddenState(false);
            }
        }

        int size = itemList.size();
        // The first item is bound directly because setScrollPosition binds only when the index
        // changes, and the index is already 0.
        if (size == 1) {
            bindItem(item);
        }

        // Do not adjust counter width unless digit count has changed.
        int digits = MiscUtil.digitCount(size);
        // The hint sizes the counter for the widest text of this digit count, e.g. 10 items give
        // W88/88; it is rebuilt only for the first item and when the count gains a digit, as from
        // 9 to 10.
        if (size == 1
            || digits != MiscUtil.digitCount(size - 1)) {
            StringBuffer buf = new StringBuffer();
            buf.append('W');
            for (int iter = 0; iter < digits; iter++) {
                buf.append('8');
            }
            buf.append('/');
            for (int iter = 0; iter < digits; iter++) {
                buf.append('8');
            }
            counterView.setHint(buf.toString());
        }

        if (isCounterVisible()) {
            updateCounter();
        }

        releaseCards();
        markDirty();
    }

    /**
     * Index of the item under the row center; 0 for an empty list.
     */
    public final int getSelectedIndex()
    {
        return indexAtOffset(scrollPosition);
    }

    /**
     * Returns the live list; items added to it directly bypass addItem, so metrics and labels are
     * not updated.
     */
    public final ObjectList2 getItems()
    {
        return itemList;
    }

    /**
     * Takes the shorter way around the ring: with 10 items, moving from 1 to 8 gives dx 7, above
     * 5, so it becomes 7 - 10 = -3.
     */
    public final void scrollToIndex(int pos, boolean animate)
    {
        ImageRequest[] items = ensureCards();
        int dx = pos - this.getSelectedIndex();
        if (Math.abs(dx) > items.length / 2) {
            dx = dx < 0 ? items.length + dx : dx - items.length;
        }
        scrollByCards(dx, animate);
    }

    /**
     * Each label is reset only when its text differs.
     */
    protected final void bindItem(Item item)
    {
        String selected = item.title;
        if (!MiscUtil.equalsNullSafe(leftLabel.getLabel(), selected)) {
            leftLabel.matchesPrefix(selected);
        }
        selected = item.subtitle;
        if (!MiscUtil.equalsNullSafe(rightLabel.getLabel(), selected)) {
            rightLabel.matchesPrefix(selected);
        }
        if (isCounterVisible()) {
            updateCounter();
        }
        onItemBound(item);
    }

    /* === ACCESSOR METHODS ================================================= */

    /**
     * Returns true if the item counter is displayed.
     * 
     * @return True if the counter is enabled and shown.
     */
    public final boolean isCounterVisible()
    {
        return ((flags8 & (kFlagCounter|kFlagGlass))
                == (kFlagCounter|kFlagGlass));
    }

    public final boolean isBottomVisible()
    {
        return (flags8 & kFlagBottom) != 0;
    }

    public final boolean isLocked()
    {
        return (flags8 & kFlagLocked) != 0;
    }

    /**
     * Locks or unlocks scrolling and selection by the user. Not Container.setLocked, which
     * holds back styling until the widget is shown.
     * 
     * @param locked True to ignore user input.
     */
    public final void setInputLocked(boolean locked)
    {
        // Locking stops touch and arrow input and makes drawBorder draw only the selected card, so
        // the row is repainted.
        if (locked != isLocked()) {
            if (locked) {
                flags8 |= kFlagLocked;
            }
            else {
                flags8 &= ~kFlagLocked;
            }
            refreshVisibleArea();
        }
    }

    /**
     * Sets the frame drawn around each card.
     * 
     * @param padding Frame whose metrics also pad the card size.
     */
    public final void setItemPadding(Drawable2 padding)
    {
        // A new frame changes every card size, so metrics are released.
        if (itemPadding != padding) {
            itemPadding = padding;
            releaseCards();
            markDirty();
        }
    }

    /**
     * Sets the horizontal distance between the items.
     * 
     * @param spacing Horizontal spacing in pixels, clamped to 0..32767.
     */
    public final void setSpacing(int spacing)
    {
        if (this.spacing != spacing) {
            // Clamped so it fits the short metric arrays: 40000 becomes 32767 and -5 becomes 0.
            this.spacing = (short)Math.max(Math.min(spacing, 0x7FFF), 0);
            releaseCards();
            invalidate();
        }
    }

    /**
     * Installs or removes the background for a given focus state.
     * 
     * @param card  Background to display for the given state.
     * @param state Focus state, 0 or 256.
     * @see #getBackground(int)
     */
    public final void setBackgroundForState(Drawable2 card, int state)
    {
        // States other than 0 and 256 are ignored.
        boolean changed;
        if (state == 256) {
            changed = focusedBackground != card;
            focusedBackground = card;
        }
        else if (state == 0) {
            changed = normalBackground != card;
            normalBackground = card;
        }
        else {
            changed = false;
        }
        if (changed) {
            markDirty();
        }
    }

    /**
     * Returns the background for the given focus state.
     * 
     * @param state Focus state, 0 or 256.
     * @return The background that was passed previously, or null.
     * @see #setBackgroundForState(Drawable2, int)
     */
    public final Drawable2 getBackground(int state)
    {
        return state == 256 ? focusedBackground
             : state == 0 ? normalBackground : null;
    }

    /**
     * Shows or hides the item counter.
     * 
     * @param state True to show the counter.
     */
    public final void setCounterShown(boolean state)
    {
        // Works on a copy so markDirty runs only when the bit changes; turning it on refreshes the
        // text because updateCounter runs only while the counter is visible.
        short changes = flags8;
        if (state) {
            changes |= kFlagCounter;
        }
        else {
            changes &= ~kFlagCounter;
        }
        if (flags8 != changes) {
            flags8 = changes;
            if (state) {
                updateCounter();
            }
            markDirty();
        }
    }

    /**
     * The subtitle label's hidden state changes here only after an item with a subtitle was added;
     * before that, addItem decides when an item brings one.
     */
    public final void setBottomVisible(boolean state)
    {
        short changes = flags8;
        if (state) {
            changes |= kFlagBottom;
        }
        else {
            changes &= ~kFlagBottom;
        }
        if (flags8 != changes) {
            flags8 = changes;
            if ((flags8 & kFlagSubtitles) != 0) {
                rightLabel.setHiddenState(!state);
            }
        }
    }

    /**
     * Sets the font of the title label.
     * 
     * @param style Font for the title.
     */
    public final void setTitleStyle(Font style)
    {
        titleView.setFont(style);
    }

    /**
     * Sets the font of the label showing the item title.
     * 
     * @param style Font for the label.
     */
    public final void setLeftStyle(Font style)
    {
        leftLabel.setFont(style);
    }

    /**
     * Sets the font of the label showing the item subtitle.
     * 
     * @param style Font for the label.
     */
    public final void setRightStyle(Font style)
    {
        rightLabel.setFont(style);
    }

    /**
     * Specifies extra padding around the card row.
     * 
     * @param padding Padding to copy, or null for none.
     */
    public final void setContentPadding(Insets padding)
    {
        // Compared by reference, so a new Insets with equal values still marks layout dirty.
        if (contentPadding != padding) {
            if (padding != null) {
                contentPadding = new Insets(padding);
            }
            else {
                contentPadding = null;
            }
            markDirty();
        }
    }
}
