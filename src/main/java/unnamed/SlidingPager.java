/*
 * Horizontal pager that shows one page of a ScrollLayout at a time, moving by drag, fling, key or
 * slide action and wrapping at both ends. In flags, bit 1 marks a drag, bit 4 a running page
 * animation, and bit 8 a cancellation. dragOffset holds the shift; updateSelection turns it into
 * the current and neighbouring pages, and onBoundsChanged places those two by it. A released
 * gesture goes to fling, which settles back or slides one page; onAnimationEnd then resets the
 * offset.
 */
package unnamed;

public class SlidingPager extends BaseWidget {
    protected Panel currentPage;
    protected Panel nextPage;
    /**
     * Page count; a drag can start only when it exceeds 1.
     */
    protected int pageLimit;
    private byte flags;
    /**
     * Horizontal shift in pixels, negative when dragged toward the next page.
     */
    private int dragOffset;
    /**
     * Half the widest page; a partial drag past it moves the selection on to the neighbour.
     */
    private int swipeSlop;
    private int pageWidth;
    protected ObjectList pages = new ObjectList();
    protected ScrollLayout panel = new ScrollLayout();
    protected int selectedIndex = -1;
    /**
     * Page index a drag or animation started from, -1 when none; updateSelection counts shifts
     * from it.
     */
    protected int pendingIndex = -1;

    public SlidingPager() {
        this.panel.setFocusable(true);
        addChild(this.panel);
    }

    private void scheduleTick() {
        // Bit 8 tells onAnimationEnd to skip its reset and its done notice; bit 4 clears only
        // after cancelAll.
        this.flags = (byte) (this.flags | 8);
        AnimationScheduler s = AnimationScheduler.getInstance();
        s.cancelAll(this);
        this.flags = (byte) (this.flags & (-5));
    }

    private void commitPage(boolean direction) {
        // Makes nextPage current at once; selectedIndex becomes -1 if nextPage is not in the list.
        Panel nextPage = this.nextPage;
        Panel prevPage = this.currentPage;
        this.currentPage = nextPage;
        if (prevPage != null && !prevPage.isHidden()) {
            prevPage.setHiddenState(true);
        }
        if (nextPage != null && nextPage.isHidden()) {
            nextPage.setHiddenState(false);
        }
        int index = indexOfPage(nextPage);
        this.selectedIndex = index;
        this.pendingIndex = -1;
        this.dragOffset = 0;
        onSelectionChanged();
        markDirty();
    }

    protected void updateSelection() {
        if (this.pendingIndex == -1) {
            this.pendingIndex = this.selectedIndex;
        }
        // Example: width 300, swipeSlop 150, offset -480 give dir 1 and shift 1, so the current
        // page is pending + 1 and the next is pending + 2; the remainder of 180 exceeds 150, so
        // the selection moves on to pending + 2.
        int dir = this.dragOffset < 0 ? 1 : -1;
        int shift = dir * (this.pageWidth == 0 ? 0 : Math.abs(this.dragOffset) / this.pageWidth);
        int p = wrapIndex(this.pendingIndex, shift);
        this.currentPage = (Panel) this.pages.get(p);
        if (this.currentPage.isHidden()) {
            this.currentPage.setHiddenState(false);
        }
        this.selectedIndex = p;
        if (this.dragOffset != 0) {
            int next = wrapIndex(this.pendingIndex, shift + dir);
            this.nextPage = (Panel) this.pages.get(next);
            if (this.nextPage.isHidden()) {
                this.nextPage.setHiddenState(false);
            }
            if (this.pageWidth != 0) {
                int fractional = Math.abs(this.dragOffset % this.pageWidth);
                if (fractional > this.swipeSlop) {
                    this.selectedIndex = next;
                }
            }
        }
        onSelectionChanged();
        hideOthers();
    }

    protected void onSelectionChanged() {
    }

    protected void fling(long distance) {
        if (getPageCount() > 1) {
            boolean direction = distance < 0;
            // Releases slower than 300 settle back, as do drags that already moved the selection;
            // otherwise the pager slides one page, toward the next page for a negative velocity.
            if (Math.abs(distance) < 300 || this.pendingIndex != this.selectedIndex) {
                settle();
            } else {
                slide(false, direction);
            }
        }
    }

    @Override
    public void onPress(InputEvent key) {
        int code = key.getCount();
        switch (code) {
            case -4:
                // A repeat is passed as animated, so it is dropped while a slide runs.
                slide(key.isRepeat(), true);
                return;
            case -3:
                slide(key.isRepeat(), false);
                return;
            default:
                super.onPress(key);
                return;
        }
    }

    @Override
    protected final void onEventAt(InputEvent event, Point point) {
        if (isTransitioning()) {
            // A new press stops a running animation where it is, without committing a page.
            scheduleTick();
        }
        this.flags = (byte) (this.flags & (-2));
    }

    @Override
    protected void onEventState(InputEvent event, Point point, boolean item) {
        // Counts as a tap only when not dragging, inside the panel, with the page at rest and
        // horizontal velocity under 100.
        if ((this.flags & 1) == 0 && this.panel.getBounds().containsPoint(point)
                && getSelectedPage().getLeft() == 0 && event.getVelocityX() < 100L) {
            activate();
        }
    }

    @Override
    protected final void onEventFlags(InputEvent flag, Point point, boolean on, boolean anim) {
        boolean drag2 = (this.flags & 1) != 0;
        this.flags = (byte) (this.flags & (-2));
        setWindowFlag(true);
        if (drag2) {
            long width = 0;
            // Types 5 and 6 supply a horizontal velocity; any other type flings with 0, which
            // settles.
            int code = flag.getType();
            boolean locked = true;
            switch (code) {
                case 5:
                    break;
                case 6:
                    break;
                default:
                    locked = false;
                    break;
            }
            if (locked) {
                width = flag.getVelocityX();
            }
            fling(width);
            this.pendingIndex = -1;
        }
    }

    @Override
    public final void onAnimationValue(Animation2 animation, Object value) {
        int type = animation.getType();
        switch (type) {
            case -15:
            case -14:
            case -13:
                // value[0] is the page fraction: width 300 and -0.5 give an offset of -150, from
                // which updateSelection derives the pages again.
                float f = ((float[]) value)[0];
                this.dragOffset = (int) (this.pageWidth * f);
                updateSelection();
                markDirty();
                return;
            default:
                super.onAnimationValue(animation, value);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animation2 animation, boolean canceled) {
        int type = animation.getType();
        switch (type) {
            case -15:
            case -14:
            case -13:
                this.flags = (byte) (this.flags & (-5));
                // Bit 8 means scheduleTick cancelled this animation, so the offset and pending
                // index are not reset here and no done notice is sent.
                if ((this.flags & 8) == 0) {
                    this.pendingIndex = -1;
                    this.dragOffset = 0;
                    Panel sender = getSelectedPage();
                    onPageAction(sender, "com.altarel.browser.transition.done");
                }
                this.flags = (byte) (this.flags & (-9));
                return;
            default:
                super.onAnimationEnd(animation, canceled);
                return;
        }
    }

    public void addPage(Panel panel) {
        this.pages.add(panel);
        this.panel.addChild(panel);
        panel.setFocusable(true);
        panel.setHiddenState(true);
        int size = this.pages.size();
        // Every page of this pager can be shown, so they all count towards the drag limit.
        this.pageLimit = size;
        // The first page becomes visible and selected; later pages stay hidden and, if no layout
        // pass is pending, are sized to the panel at once.
        if (size == 1) {
            panel.setHiddenState(false);
            this.currentPage = panel;
            this.selectedIndex = 0;
            markDirty();
        } else if (!isLayoutDirty()) {
            int pageWidth = this.panel.getWidth();
            int pageHeight = this.panel.getHeight();
            panel.applyBounds(0, 0, pageWidth, pageHeight);
        }
        if (panel instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) panel;
            imageHolder.setListener(this);
        }
    }

    public void onPageAction(Panel page, String type) {
    }

    @Override
    protected void onBoundsChanged(Rect2 newBounds) {
        this.panel.setLayoutRect(newBounds);
        this.pageWidth = this.panel.getWidth();
        // The remainder keeps the offset's sign: width 300 and offset -480 give -180, so the
        // current page sits at -180 and the next at 120. A non-negative offset puts the next page
        // one width to the left.
        int d = this.pageWidth == 0 ? 0 : this.dragOffset % this.pageWidth;
        int nextOffset = -1;
        if (this.dragOffset < 0) {
            nextOffset = 1;
        }
        Panel currentPage = this.currentPage;
        if (currentPage != null && !currentPage.isHidden()) {
            currentPage.applyBounds(d, 0, this.panel.getWidth(), this.panel.getHeight());
        }
        Panel nextPage = this.nextPage;
        if (nextPage != null && !nextPage.isHidden()) {
            nextPage.applyBounds(d + (this.panel.getWidth() * nextOffset), 0, this.panel.getWidth(), this.panel.getHeight());
        }
    }

    @Override
    protected void paintContent(PopupMenu graphics) {
        // Nothing is painted while bit 2 is set.
        boolean mirror = isAnimatingShow();
        if (!mirror) {
            super.paintContent(graphics);
        }
    }

    protected final void slide(boolean animated, boolean axis) {
        if (getPageCount() > 1) {
            // While a slide runs, an animated request is dropped; any other request cancels it and
            // commits nextPage before starting from the new page.
            if (isTransitioning()) {
                if (animated) {
                    return;
                }
                scheduleTick();
                commitPage(axis);
            }
            Panel currentPage = getSelectedPage();
            // Animates for 300 ms from the page's present fraction to -1 or 1: a page at left -60
            // of 300 goes from -0.2 to -1.
            float curFrac = (float) currentPage.getLeft() / this.pageWidth;
            float nextFrac = axis ? -1.0f : 1.0f;
            this.flags = (byte) (this.flags | 4);
            FloatAnimation animation = new FloatAnimation(this, -13, curFrac, nextFrac);
            animation.setEasing(0);
            animation.setDuration(300L);
            AnimationScheduler s = AnimationScheduler.getInstance();
            s.add(animation);
        }
    }

    @Override
    public boolean onItemClick(String msg, ListItem action) {
        boolean sourceBouncing = false;
        // A pressed ItemView makes the slide count as animated, so it is dropped while one runs.
        if (action instanceof ItemView) {
            ItemView strip = (ItemView) action;
            sourceBouncing = strip.isPressed();
        }
        // Compared by reference with interned literals; other messages return false without
        // reaching the parent.
        if (msg == "com.altarel.browser.slide.left") {
            slide(sourceBouncing, false);
            return true;
        }
        if (msg == "com.altarel.browser.slide.right") {
            slide(sourceBouncing, true);
            return true;
        }
        if (msg == "com.altarel.browser.goto") {
            BrowserController viewFlags = getRenderStyle();
            String url = (String) action.getData();
            viewFlags.openUrl(url);
            return true;
        }
        return false;
    }

    protected int wrapIndex(int selected, int addend) {
        int total = getPageCount();
        if (total == 0) {
            return 0;
        }
        int i = selected + addend;
        // Wraps both ways: with 5 pages, 3 + 4 gives 2, and 0 - 1 gives 4 because -1 % 5 is -1. An
        // empty pager yields 0.
        if (i < 0 || i >= total) {
            int i2 = i % total;
            if (i2 < 0) {
                i = total + i2;
            } else {
                i = i2;
            }
        }
        return i;
    }

    protected final int indexOfPage(Panel panel) {
        // Matches by identity; a page not in the list, or null, gives -1.
        for (int i = 0; i < this.pages.size(); i++) {
            Panel page = (Panel) this.pages.get(i);
            if (panel == page) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onLayout(int style, int h, int isFixed, int sh) {
        this.panel.setBounds(0, h, 0, Integer.MAX_VALUE);
        int bgWidth = 0;
        int bgHeight = 0;
        for (int i = 0; i < this.pages.size(); i++) {
            Panel currentPage = (Panel) this.pages.get(i);
            currentPage.setBounds(0, h, 0, Integer.MAX_VALUE);
            int pageWidth = currentPage.getLayoutLeft();
            int pageHeight = currentPage.getLayoutTop();
            bgWidth = Math.max(bgWidth, pageWidth);
            bgHeight = Math.max(bgHeight, pageHeight);
        }
        this.pageWidth = this.panel.getWidth();
        // Both are kept for the next drag: the width comes from the panel as it stands, and the
        // slop is half the widest page.
        this.swipeSlop = bgWidth / 2;
        setLayoutOrigin(bgWidth, bgHeight);
    }

    @Override
    protected final void onPointerState(InputEvent value, Point point, boolean index) {
        // Pointer moves are ignored while a page animation runs.
        if (isTransitioning()) {
            return;
        }
        // A drag starts once the pointer leaves the touch slop area.
        if ((this.flags & 1) == 0 && this.lastRect != null && !this.lastRect.containsPoint(point) && this.pageLimit > 1) {
            this.flags = (byte) (this.flags | 1);
        }
        boolean fingerMoved = (this.flags & 1) != 0;
        if (!fingerMoved) {
            return;
        }
        // The event's x is added as a per-move delta.
        int delta = value.getX();
        this.dragOffset += delta;
        updateSelection();
        markDirty();
    }

    protected int getPageCount() {
        return this.pages.size();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Images load on attach and are cleared in onDetached.
        loadImages();
    }

    @Override
    protected final void onDetached() {
        clearImages();
        // A running transition is cancelled without committing a page.
        boolean pending = isTransitioning();
        if (pending) {
            scheduleTick();
        }
        super.onDetached();
    }

    protected boolean isPendingDrag() {
        return (this.flags & 1) != 0;
    }

    protected boolean isTransitioning() {
        return (this.flags & 4) != 0;
    }

    public final ObjectList2 getPages() {
        return this.pages;
    }

    protected final Panel getSelectedPage() {
        return this.selectedIndex != -1 ? (Panel) this.pages.get(this.selectedIndex) : null;
    }

    protected boolean isAnimatingShow() {
        return (this.flags & 2) != 0;
    }

    /**
     * Every page must be a BrowserImageView or the cast fails. The size is re-read on each pass.
     */
    public void loadImages() {
        int at = 0;
        while (true) {
            int size = this.pages.size();
            if (at < size) {
                BrowserImageView iv = (BrowserImageView) this.pages.get(at);
                iv.loadImage();
                at++;
            } else {
                return;
            }
        }
    }

    public final void clearImages() {
        int at = 0;
        while (true) {
            int size = this.pages.size();
            if (at < size) {
                BrowserImageView iv = (BrowserImageView) this.pages.get(at);
                iv.clearImage();
                at++;
            } else {
                return;
            }
        }
    }

    protected void settle() {
        if (isTransitioning()) {
            return;
        }
        Panel currentPage = getSelectedPage();
        float curFrac = (float) currentPage.getLeft() / this.pageWidth;
        // Allows 600 ms per full page of offset, at least 50: left -90 of 300 gives 180 ms, and
        // left -6 gives 12, raised to 50. A page at rest starts nothing, and bit 4 stays clear.
        int duration = (int) (Math.abs(0.0f - curFrac) * 300.0f * 2.0f);
        if (duration < 50) {
            duration = 50;
        }
        if (curFrac != 0.0f) {
            this.flags = (byte) (this.flags | 4);
            FloatAnimation animation = new FloatAnimation(this, -14, curFrac, 0.0f);
            animation.setEasing(0);
            animation.setDuration((long) duration);
            AnimationScheduler s = AnimationScheduler.getInstance();
            s.add(animation);
        }
    }

    protected void hideOthers() {
        for (int i = 0; i < this.pages.size(); i++) {
            Panel p = (Panel) this.pages.get(i);
            // The current and next pages stay shown; null entries and already hidden pages are
            // skipped.
            boolean skip = p == null || p == this.currentPage || p == this.nextPage || p.isHidden();
            if (!skip) {
                p.setHiddenState(true);
            }
        }
    }
}
