/*
 * A horizontal pager that holds a list of items and shows one at a time inside a content area. The
 * user moves between items with the arrow buttons, key presses or dragging. Arrow and key moves go
 * through slideBy and startSlideAnimation, which run a 400 ms animation of type -5. A drag moves
 * the current item and one neighbour directly in dragBy, and snapToNeighbour then animates the
 * chosen item back to x 0 with type -6. onAnimationValue places both moving items from one
 * animated x, and onAnimationEnd hides the outgoing item and clears the shared animation fields.
 * onLayout measures the preferred size, and onBoundsChanged places the title, the "i/n" counter,
 * the arrows and the content area.
 */
package unnamed;

public final class SlidePager extends BaseWidget {
    private static final Insets leftInsets = new Insets(2, 4, 2, 2);
    private static final Insets rightInsets = new Insets(2, 2, 2, 4);
    /**
     * Selected index captured when a touch begins; dragBy picks the neighbour relative to it for
     * the whole drag.
     */
    private int dragStartIndex;
    /**
     * Running drag distance: onPointerState adds each event's x to it, and dragBy stores the sum
     * back. onEventAt resets it to 0.
     */
    private int dragOffset;
    private ObjectList items = new ObjectList();
    private Rect2 titleBounds = new Rect2();
    private Rect2 contentBounds = new Rect2();
    /**
     * Filled from titleFont in applyStyle; onSizeChanged and applyStyle read the title label width
     * from it for the current flags.
     */
    private PairTable normalPaint = createLevelSet();
    /**
     * Filled from counterFont in applyStyle; paintOverlay takes the counter colour from it and
     * skips drawing when that colour is not opaque.
     */
    private PairTable focusPaint = createLevelSet();
    private ScrollLayout itemGroup = new ScrollLayout();
    private LabelView titleLabel;
    private Font font;
    private StyleMap titleFont;
    private StyleMap counterFont;
    private ItemView leftArrow;
    private ItemView rightArrow;
    // 2: counter shown, 4: counter text stale, 8: arrows shown, 16 and 32: drag state
    private byte flags11;
    /**
     * Stays -1 until the first item is added; the counter shows this value plus one.
     */
    private int selectedIndex;
    /**
     * Target of a running arrow or key slide. It is copied into selectedIndex when the type -5
     * animation ends, then set back to -1.
     */
    private int pendingIndex;
    /**
     * Non-null only while a slideBy animation runs, and slideBy and startSlideAnimation refuse to
     * start another meanwhile.
     */
    private IntAnimation activeAnimation;
    private GotoWidget incomingItem;
    private GotoWidget outgoingItem;
    /**
     * +1 or -1. onAnimationValue places the outgoing item one item width from the incoming one on
     * the side given by this sign.
     */
    private int slideDirection;
    /**
     * Built from the press point and event sequence at touch start. Leaving it turns pointer
     * movement into a drag, and it is set to null on release.
     */
    private Rect2 touchArea;
    private int halfItemWidth;
    private int itemWidth;
    /**
     * A value of 0 or less means the width must be measured again; setFont sets it to -1.
     */
    private int digitWidthCache;
    private String counterText;
    private String title;

    /**
     * The arrows get this pager as their listener but are not added as children here;
     * setArrowsVisible adds them once a second item arrives. The counter bit starts on, and both
     * indexes start at -1 until addItem runs.
     */
    public SlidePager() {
        this.itemGroup.setFocusable(true);
        this.addChild(this.itemGroup);
        this.titleLabel = new LabelView();
        this.titleLabel.setMode(1);
        this.addChild(this.titleLabel);
        this.font = Font.getDefaultFont();
        this.leftArrow = new ItemView(1);
        this.leftArrow.setName("com.altarel.browser.slide.left");
        this.leftArrow.setListener(this);
        this.leftArrow.setEnabled(true);
        this.leftArrow.setSizeHints(250L, -1L);
        this.leftArrow.setInsets(leftInsets);
        this.leftArrow.setStyleBits(2, 6);
        this.rightArrow = new ItemView(1);
        this.rightArrow.setName("com.altarel.browser.slide.right");
        this.rightArrow.setListener(this);
        this.rightArrow.setEnabled(true);
        this.rightArrow.setSizeHints(250L, -1L);
        this.rightArrow.setInsets(rightInsets);
        this.rightArrow.setStyleBits(2, 6);
        this.flags11 |= 2;
        this.selectedIndex = -1;
        this.pendingIndex = -1;
    }

    /**
     * Hides every item so that dragBy can show again only the two items it positions.
     */
    private void clearItemFocus() {
        int i = this.items.size() - 1;

        while (i >= 0) {
            ((GotoWidget)this.items.get(i)).setHiddenState(true);
            --i;
        }

    }

    private void cancelSlideAnimation() {
        AnimationScheduler.getInstance().cancelById(this, -5);
    }

    /**
     * Runs only with two or more items, a nonzero delta and no slide already running. The target
     * wraps at both ends: with 3 items, selected 2 and delta +1, pendingIndex becomes 3 and then
     * 0.
     */
    private void slideBy(int delta, boolean animate) {
        if (this.items.size() > 1 && delta != 0 && this.activeAnimation == null) {
            this.pendingIndex = this.selectedIndex + delta;
            if (this.pendingIndex < 0) {
                this.pendingIndex = this.items.size() - 1;
            }

            if (this.pendingIndex >= this.items.size()) {
                this.pendingIndex = 0;
            }

            GotoWidget current = (GotoWidget)this.items.get(this.selectedIndex);
            GotoWidget item = (GotoWidget)this.items.get(this.pendingIndex);
            // The incoming item starts one current-item width off screen. With width 200 going
            // back, it is placed at -200 and the animation runs from -200 to 0.
            int startX = current.getWidth();
            int dir;
            if (delta > 0) {
                item.setPosition(startX, 0);
                dir = 1;
            } else {
                item.setPosition(-startX, 0);
                startX = -startX;
                dir = -1;
            }

            item.setHiddenState(false);
            this.startSlideAnimation(current, item, startX, 0, dir);
        }

    }

    /**
     * Stores both items and the direction in fields that onAnimationValue and onAnimationEnd read;
     * id -5 routes those callbacks. x is the start value and y the end value.
     */
    private void startSlideAnimation(GotoWidget out, GotoWidget in, int x, int y, int dir) {
        if (this.activeAnimation == null) {
            this.incomingItem = in;
            this.outgoingItem = out;
            this.slideDirection = dir;
            this.activeAnimation = new IntAnimation(this, -5, x, y);
            this.activeAnimation.setDuration(400L);
            this.activeAnimation.setEasing(3);
            AnimationScheduler.getInstance().add(this.activeAnimation);
        }

    }

    /**
     * Room for "n/n" at the widest digit width: twice the digit count plus one for the slash. With
     * 12 items and a digit width of 7, that is 5 × 7 = 35.
     */
    private int computeIndexWidth(int count) {
        int len = MiscUtil.digitCount(count);
        int w = this.getDigitWidth();
        w *= len * 2 + 1;
        return w;
    }

    /**
     * Java's % keeps the sign of the index, so negative results are shifted up by count. With
     * count 5, -1 gives 4 and 7 gives 2; an empty list gives 0.
     */
    private int wrapIndex(int index) {
        int count = this.items.size();
        if (count == 0) {
            index = 0;
        } else if (index < 0 || index >= count) {
            index %= count;
            if (index < 0) {
                index = count + index;
            }
        }

        return index;
    }

    /**
     * A negative offset means a drag to the left, so the next item sits one itemWidth to the right
     * of the dragged one; a positive offset puts the previous item on the left. This relies on
     * itemWidth and halfItemWidth having been set in onEventAt.
     */
    private void dragBy(int offset) {
        if (this.items.size() > 1) {
            this.clearItemFocus();
            int ofs;
            GotoWidget item;
            GotoWidget item1;
            if (offset < 0) {
                ofs = this.wrapIndex(this.dragStartIndex + 1);
                item = (GotoWidget)this.items.get(this.dragStartIndex);
                item1 = (GotoWidget)this.items.get(ofs);
                item.setPosition(offset, 0);
                item1.setPosition(offset + this.itemWidth, 0);
                item.setHiddenState(false);
                item1.setHiddenState(false);
            } else {
                ofs = this.wrapIndex(this.dragStartIndex - 1);
                item = (GotoWidget)this.items.get(this.dragStartIndex);
                item1 = (GotoWidget)this.items.get(ofs);
                item.setPosition(offset, 0);
                item1.setPosition(offset - this.itemWidth, 0);
                item.setHiddenState(false);
                item1.setHiddenState(false);
            }

            // width1 is how much of the dragged item still overlaps the content span 0..itemWidth.
            // With itemWidth 200 and offset -120, the item spans -120..80, the overlap is 80 and
            // is below 100, so the neighbour becomes selected. At offset -60 the overlap is 140,
            // and the start item stays selected.
            int r0l = item.getLeft();
            int r0r = r0l + this.itemWidth;
            int visW0 = Math.max(0, Math.min(r0l, this.itemWidth));
            int visW1 = Math.max(0, Math.min(r0r, this.itemWidth));
            int width1 = visW1 - visW0;
            if (width1 < this.halfItemWidth) {
                this.selectedIndex = ofs;
            } else {
                this.selectedIndex = this.dragStartIndex;
            }

            this.dragOffset = offset;
            // Bit 4 marks the counter text as stale so the next paint shows the index chosen
            // during the drag.
            this.flags11 |= 4;
            this.invalidate();
        }

    }

    private void onTouchReleased(InputEvent e) {
        this.snapToNeighbour();
    }

    /**
     * Uses the widest of '/' and '0' to '9', so every counter string fits the same per-character
     * width. The result is cached until setFont clears it.
     */
    private int getDigitWidth() {
        if (this.digitWidthCache <= 0) {
            int w = this.font.measure('/');

            for(int i = 0; i < 10; ++i) {
                char ch = (char)(48 + i);
                w = Math.max(w, this.font.measure(ch));
            }

            this.digitWidthCache = w;
        }

        return this.digitWidthCache;
    }

    private GotoWidget getSelectedItem() {
        return this.selectedIndex != -1 ? (GotoWidget)this.items.get(this.selectedIndex) : null;
    }

    /**
     * After a drag, slides the selected item back to x 0 and moves the neighbour on the side it
     * came from along with it. Returns true if an animation was started. Returns false when no item
     * is selected.
     */
    private boolean snapToNeighbour() {
        GotoWidget selected = this.getSelectedItem();
        if (selected == null) {
            return false;
        }
        int startLeft = selected.getLeft();
        boolean fade = false;
        if (startLeft != 0) {
            this.incomingItem = this.getSelectedItem();
            int ofs;
            // An item left of 0 leaves its right neighbour partly shown, so that neighbour moves
            // along. Direction -1 makes onAnimationValue place it at x + width.
            if (startLeft < 0) {
                ofs = this.wrapIndex(this.selectedIndex + 1);
                this.outgoingItem = (GotoWidget)this.items.get(ofs);
                this.slideDirection = -1;
            } else {
                ofs = this.wrapIndex(this.selectedIndex - 1);
                this.outgoingItem = (GotoWidget)this.items.get(ofs);
                this.slideDirection = 1;
            }

            // Type -6 uses the 350 ms factory and does not set activeAnimation, so slideBy's guard
            // does not block it.
            IntAnimation anim = this.createSlideAnimation(-6, startLeft, 0);
            AnimationScheduler.getInstance().add(anim);
            fade = true;
        }

        return fade;
    }

    /**
     * Forwards to the selected item when there is one, otherwise falls back to the base widget;
     * the other overridden getters and setters below work the same way.
     */
    @Override
    public ItemListener getTarget() {
        GotoWidget item = this.getSelectedItem();
        return item != null ? item.getTarget() : super.getTarget();
    }

    @Override
    public String getTitle() {
        GotoWidget item = this.getSelectedItem();
        return item != null ? item.getTitle() : super.getTitle();
    }

    @Override
    public Object getData() {
        GotoWidget item = this.getSelectedItem();
        return item != null ? item.getData() : super.getData();
    }

    /**
     * With no selected item this returns null rather than the base widget's value.
     */
    @Override
    public ObjectList2 getAttributes() {
        GotoWidget item = this.getSelectedItem();
        return item != null ? item.getAttributes() : null;
    }

    /**
     * Shared by snap animations; arrow and key slides build their own 400 ms animation in
     * startSlideAnimation.
     */
    protected IntAnimation createSlideAnimation(int id, int start, int end) {
        IntAnimation anim = new IntAnimation(this, id, start, end);
        anim.setEasing(3);
        anim.setDuration(350L);
        return anim;
    }

    @Override
    protected void onSizeChanged(int from, int changed) {
        super.onSizeChanged(from, changed);
        this.titleLabel.setWidth(this.normalPaint.get(from, true));
        boolean visible;
        int i;
        if ((changed & 2) != 0) {
            visible = (from & 512) == 0;
            this.leftArrow.setSelected(visible);
            this.rightArrow.setSelected(visible);

            for(i = this.items.size() - 1; i >= 0; --i) {
                ((GotoWidget)this.items.get(i)).setSelected(visible);
            }
        }

        if ((changed & 1) != 0) {
            visible = (from & 256) != 0;

            for(i = this.items.size() - 1; i >= 0; --i) {
                ((GotoWidget)this.items.get(i)).setBackgroundFlag(visible);
            }
        }

    }

    @Override
    public void setUserData(Object userData) {
        GotoWidget item = this.getSelectedItem();
        if (item != null) {
            item.setUserData(userData);
        } else {
            super.setUserData(userData);
        }

    }

    @Override
    public void onPress(InputEvent e) {
        switch(e.getCount()) {
        case -4:
            this.rightArrow.setSelected(1);
            this.rightArrow.setFocused(true);
            this.slideBy(1, true);
            break;
        case -3:
            this.leftArrow.setSelected(1);
            this.leftArrow.setFocused(true);
            this.slideBy(-1, true);
            break;
        default:
            super.onPress(e);
        }

    }

    @Override
    protected void onEventAt(InputEvent e, Point at) {
        int seq = InputEvent.getSequence();
        this.flags11 = (byte)(this.flags11 & -49);
        this.touchArea = new Rect2(at, seq);
        this.itemWidth = this.contentBounds.width;
        this.halfItemWidth = this.contentBounds.width / 2;
        this.dragOffset = 0;
        this.dragStartIndex = this.selectedIndex;
    }

    @Override
    protected void onEventState(InputEvent e, Point in, boolean held) {
        if ((this.flags11 & 16) == 0 && this.contentBounds.containsPoint(in)) {
            this.activate();
        }

    }

    @Override
    protected void onEventFlags(InputEvent point_in, Point in, boolean out, boolean in_rect) {
        boolean holding = (this.flags11 & 16) != 0;
        this.touchArea = null;
        this.flags11 = (byte)(this.flags11 & -49);
        this.setWindowFlag(true);
        if (holding) {
            this.onTouchReleased(point_in);
        }

    }

    @Override
    public void setTarget(ItemListener target) {
        GotoWidget item = this.getSelectedItem();
        if (item != null) {
            item.setTarget(target);
        } else {
            super.setTarget(target);
        }

    }

    @Override
    public void onAnimationValue(Animation2 anim, Object value) {
        int ox;
        switch(anim.getType()) {
        case -6:
        case -5:
            ox = ((int[])value)[0];
            this.incomingItem.setPosition(ox, 0);
            this.outgoingItem.setPosition(ox - this.slideDirection * this.outgoingItem.getWidth(), 0);
            break;
        default:
            super.onAnimationValue(anim, value);
        }

    }

    @Override
    public void onAnimationEnd(Animation2 anim, boolean ok) {
        boolean active;
        switch(anim.getType()) {
        case -6:
            this.outgoingItem.setHiddenState(true);
            this.activeAnimation = null;
            this.incomingItem = null;
            this.outgoingItem = null;
            this.slideDirection = 0;
            this.flags11 |= 4;
            break;
        case -5:
            this.outgoingItem.setHiddenState(true);
            if (ok) {
                active = this.hasTimer();
                this.incomingItem.setLevelFor(this.getLevelFor(active), active);
            }

            this.activeAnimation = null;
            this.incomingItem = null;
            this.outgoingItem = null;
            this.slideDirection = 0;
            this.selectedIndex = this.pendingIndex;
            this.pendingIndex = -1;
            this.flags11 |= 4;
            this.invalidate();
            break;
        default:
            super.onAnimationEnd(anim, ok);
        }

    }

    /**
     * Each item starts hidden and takes the pager's background, levels and shown state. The first
     * item becomes selected and visible; any later item turns the arrows on.
     */
    public void addItem(GotoWidget item) {
        this.items.add(item);
        this.itemGroup.addChild(item);
        item.setFocusable(true);
        item.setHiddenState(true);
        item.setBackgroundFlag(this.hasBackground());
        item.setLevelFor(this.getLevelFor(false), false);
        item.setLevelFor(this.getLevelFor(true), true);
        item.setSelected(this.isShown());
        item.setFocusableFlag(false);
        this.flags11 |= 4;
        if (this.items.size() == 1) {
            this.selectedIndex = 0;
            this.setUserData(item.getData());
            item.setHiddenState(false);
            this.markDirty();
        } else {
            this.setArrowsVisible(true);
            // When layout is not pending, the new item is sized to the current content area at
            // once, because onBoundsChanged has already placed the others.
            if (!this.isLayoutDirty()) {
                item.setLayoutBounds(0, 0, this.contentBounds.width, this.contentBounds.height);
            }
        }

    }

    public void setTitleFont(Font font) {
        this.titleLabel.setFont(font);
    }

    @Override
    protected void onBoundsChanged(Rect2 newBounds) {
        int dtw = this.titleLabel.getLayoutLeft();
        int dth = this.titleLabel.getLayoutTop();
        int dss = this.leftArrow.getLayoutLeft();
        int dse = this.rightArrow.getLayoutLeft();
        boolean usingTitle = dth > 0;
        int x0 = newBounds.left;
        int count = this.items.size();
        int ic_y1;
        int ic_x1;
        if (this.isSlideEnabled()) {
            ic_x1 = this.computeIndexWidth(count);
            ic_y1 = this.font.getHeight();
        } else {
            ic_x1 = ic_y1 = 0;
        }

        this.titleBounds.width = ic_x1;
        this.titleBounds.height = ic_y1;
        this.titleBounds.left = newBounds.left + newBounds.width - this.titleBounds.width;
        this.titleBounds.top = newBounds.top;
        int tl_x0;
        int tl_y0;
        int tl_x1;
        int tl_y1;
        if (usingTitle) {
            tl_x0 = newBounds.left;
            tl_y0 = newBounds.top;
            if (this.titleBounds.width > 0) {
                tl_x1 = newBounds.width - this.titleBounds.width - 6;
            } else {
                tl_x1 = newBounds.width;
            }

            if (tl_x1 < 0) {
                tl_x1 = 0;
                tl_y1 = dth;
            } else {
                tl_y1 = dth;
            }
        } else {
            tl_y1 = tl_x1 = tl_y0 = tl_x0 = 0;
        }

        this.titleLabel.applyBounds(tl_x0, tl_y0, tl_x1, tl_y1);
        int ssx = newBounds.left;
        // Arrows and content start 4 px below the taller of the title and the counter. For
        // example, a title 16 high and a font 12 high give top + 20.
        int ssy = newBounds.top + Math.max(dth, ic_y1) + 4;
        int ssw = dss;
        int ssh = Math.max(newBounds.top + newBounds.height - ssy, 0);
        int see = newBounds.left + newBounds.width - dse;
        int sey = newBounds.top + Math.max(dth, ic_y1) + 4;
        int sew = dse;
        int seh = Math.max(newBounds.top + newBounds.height - sey, 0);
        this.leftArrow.applyBounds(ssx, ssy, ssw, ssh);
        this.rightArrow.applyBounds(see, sey, sew, seh);
        // Between the arrows the content leaves a 4 px gap before the right arrow; with the arrows
        // hidden it takes the full width.
        if (this.isArrowsVisible()) {
            this.contentBounds.left = ssx + ssw;
            this.contentBounds.width = Math.max(see - this.contentBounds.left - 4, 0);
        } else {
            this.contentBounds.left = newBounds.left;
            this.contentBounds.width = newBounds.width;
        }

        this.contentBounds.top = newBounds.top + Math.max(dth, ic_y1) + 4;
        this.contentBounds.height = Math.max(newBounds.top + newBounds.height - this.contentBounds.top, 0);
        this.itemGroup.setLayoutRect(this.contentBounds);

        // Items are placed at 0,0 because their coordinates are relative to itemGroup, which holds
        // the content rectangle.
        for(int i = this.items.size() - 1; i >= 0; --i) {
            GotoWidget item = (GotoWidget)this.items.get(i);
            item.applyBounds(0, 0, this.contentBounds.width, this.contentBounds.height);
        }

    }

    @Override
    public boolean matchKey(String key, int length) {
        boolean found = MiscUtil.indexOfIgnoreCase(key, this.title, length) != -1;
        if (!found) {
            GotoWidget item = this.getSelectedItem();
            found = item != null && item.matchKey(key, length);
        }

        return found;
    }

    @Override
    public boolean onItemClick(String id, ListItem item) {
        boolean handled;
        if ("com.altarel.browser.slide.left" == id) {
            this.slideBy(-1, true);
            handled = true;
        } else if ("com.altarel.browser.slide.right" == id) {
            this.slideBy(1, true);
            handled = true;
        } else if ("com.altarel.browser.select" == id) {
            GotoWidget current = this.getSelectedItem();
            if (current != null) {
                current.activate();
            }

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public Object getProperty(String which) {
        Object value;
        if ("title".equals(which)) {
            value = this.getTitleText();
        } else {
            value = super.getProperty(which);
        }

        return value;
    }

    @Override
    protected void onLayout(int wHint, int hHint, int w, int h) {
        this.leftArrow.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int aws = this.leftArrow.getLayoutLeft();
        int ahs = this.leftArrow.getLayoutTop();
        this.rightArrow.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int awe = this.rightArrow.getLayoutLeft();
        int ahe = this.rightArrow.getLayoutTop();
        this.titleLabel.setBounds(0, hHint, 0, Integer.MAX_VALUE);
        int itw = this.titleLabel.getLayoutLeft();
        int ith = this.titleLabel.getLayoutTop();
        if (this.isSlideEnabled()) {
            int count = this.items.size();
            // The counter is measured as count/count; with a title 100 wide and "3/3" measuring
            // 30, the row is 100 + 6 + 30 = 136.
            itw += itw > 0 ? 6 : 0;
            itw += this.font.measureWidth(count + "/" + count);
            ith = Math.max(ith, this.font.getHeight());
        }

        ith += ith > 0 ? 4 : 0;
        // Items are measured against the width hint less both arrows, because they sit between
        // them.
        hHint = this.shrinkBy(hHint, aws + awe);
        this.itemGroup.setBounds(0, hHint, 0, Integer.MAX_VALUE);
        int mw = 0;
        int mh = 0;

        int ah;
        for(int j = this.items.size() - 1; j >= 0; --j) {
            GotoWidget item = (GotoWidget)this.items.get(j);
            item.setBounds(0, hHint, 0, Integer.MAX_VALUE);
            w = item.getLayoutLeft();
            h = item.getLayoutTop();
            mw = Math.max(mw, w);
            mh = Math.max(mh, h);
        }

        mw = Math.max(itw, mw) + aws + awe;
        ah = mh + ith + 0;
        mh = Math.max(ah, ahs);
        mh = Math.max(mh, ahe);
        this.setLayoutOrigin(mw, mh);
    }

    @Override
    public void onRelease(InputEvent e) {
        switch(e.getCount()) {
        case -4:
            this.rightArrow.setSelected(0);
            this.rightArrow.setFocused(false);
            break;
        case -3:
            this.leftArrow.setSelected(0);
            this.leftArrow.setFocused(false);
            break;
        default:
            super.onRelease(e);
        }

    }

    @Override
    protected void onRendererChanged(Drawable2 renderer) {
        this.leftArrow.setRenderer(renderer);
        this.rightArrow.setRenderer(renderer);
    }

    /**
     * Skips work when the same font object is set again; otherwise the digit width is measured
     * again and layout is redone.
     */
    public void setFont(Font font) {
        if (font != this.font) {
            this.font = font;
            this.digitWidthCache = -1;
            this.markDirty();
        }

    }

    @Override
    protected void paintOverlay(Canvas2 g, Rect2 clip) {
        if ((this.flags11 & 2) != 0) {
            int rgb = this.focusPaint.get(this.getFlags(), true);
            if (Alignment.isOpaque(rgb)) {
                this.updateCounterText();
                g.setColor(rgb);
                TextDrawing.drawWholeText(this.counterText, this.titleBounds.left, this.titleBounds.top, this.titleBounds.width, g, this.font, 2, 1);
            }
        }

    }

    @Override
    protected void onLevelChanged(int level) {
        GotoWidget item = this.getSelectedItem();
        this.titleLabel.setMode(level);
        if (item != null) {
            item.setLevelFor(level, true);
            item.setLevelFor(level, false);
        }

        if (level == 9 && this.root != null) {
            this.root.selectItem(this.titleLabel);
        }

    }

    public void setTitle(String text) {
        if (this.title != text) {
            this.title = text;
            this.titleLabel.matchesPrefix(text);
        }

    }

    /**
     * Toggling the counter changes the top row height, so layout is marked dirty.
     */
    public void setSlideEnabled(boolean enable) {
        if (enable != this.isSlideEnabled()) {
            if (enable) {
                this.flags11 |= 2;
            } else {
                this.flags11 = (byte)(this.flags11 & -3);
            }

            this.markDirty();
        }

    }

    @Override
    protected void onPointerState(InputEvent point, Point at, boolean out) {
        int rx = point.getX();
        if ((this.flags11 & 16) == 0 && !this.touchArea.containsPoint(at)) {
            this.flags11 |= 16;
            if (!this.touchArea.containsX(at.x)) {
                this.setWindowFlag(false);
            }
        }

        if ((this.flags11 & 32) == 0 && !this.touchArea.containsX(at.x)) {
            this.flags11 |= 32;
            this.setWindowFlag(false);
        }

        this.dragBy(rx + this.dragOffset);
    }

    @Override
    public void onStyleIdChanged(int style) {
        this.titleFont = this.createStyle(this.style, style, 55);
        this.counterFont = this.createStyle(this.style, style, 58);
    }

    /**
     * Bit 8 and the arrows' membership as children are kept in step; a call with the current state
     * does nothing.
     */
    public void setArrowsVisible(boolean visible) {
        if (visible != this.isArrowsVisible()) {
            if (visible) {
                this.flags11 |= 8;
                this.addChild(this.leftArrow);
                this.addChild(this.rightArrow);
            } else {
                this.flags11 &= -9;
                this.removeChild(this.leftArrow);
                this.removeChild(this.rightArrow);
            }
        }

    }

    @Override
    public void setUrl(String url) {
        GotoWidget item = this.getSelectedItem();
        if (item != null) {
            item.setUrl(url);
        } else {
            super.setUrl(url);
        }

    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        this.setTitleFont(this.titleFont.getFontSpec());
        this.titleFont.applyTo(this.normalPaint);
        this.titleLabel.setWidth(this.normalPaint.get(this.getFlags(), true));
        this.titleLabel.setPadding(this.titleFont.getZIndex());
        this.setFont(this.counterFont.getFontSpec());
        this.counterFont.applyTo(this.focusPaint);
        this.invalidate();
        this.leftArrow.setImages(this.style.getColorArray(20, 2));
        this.rightArrow.setImages(this.style.getColorArray(19, 2));
    }

    @Override
    protected void onDetached() {
        this.cancelSlideAnimation();
        super.onDetached();
    }

    /**
     * Returns the live list; changes made through it skip the work addItem does.
     */
    public ObjectList2 getItems() {
        return this.items;
    }

    public boolean isSlideEnabled() {
        return (this.flags11 & 2) != 0;
    }

    public boolean isArrowsVisible() {
        return (this.flags11 & 8) != 0;
    }

    public String getTitleText() {
        return this.title;
    }

    /**
     * Rebuilt only when bit 4 is set. Index 1 of 5 gives "2/5", and an empty pager gives "0/0".
     */
    protected void updateCounterText() {
        if ((this.flags11 & 4) != 0) {
            this.flags11 &= -5;
            int ii = this.selectedIndex + 1;
            int ic = this.items.size();
            StringBuffer sb = new StringBuffer();
            sb.append(ii);
            sb.append('/');
            sb.append(ic);
            this.counterText = sb.toString();
        }

    }
}
