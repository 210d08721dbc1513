/*
 * Shows one page at a time from a list of image pages, with left and right slide buttons, a strip
 * marking the current page, and a sprite animation that plays while the current page's image is
 * still loading. show starts the load and the animation. onPageAction stops the animation and
 * preloads the pages on either side of the current one. Once an image has loaded or a transition
 * has ended, it recounts the loaded pages to decide whether the slide buttons and the strip
 * appear. findNextPage skips pages whose image has not loaded. Pages read back are cast to
 * ImageBox.
 */
package unnamed;

public final class PageSlider extends SlidingPager {

    private static final Insets LEFT_BUTTON_MARGIN = new Insets(2, 4, 2, 2);
    private static final Insets RIGHT_BUTTON_MARGIN = new Insets(2, 2, 2, 4);
    private StyleMap textStyle;
    /**
     * Tracks whether the slide buttons are currently children; the constructor does not add them,
     * so they start detached.
     */
    private boolean slideButtonsShown = false;
    /**
     * The strip is driven by the shared pages list and stays hidden until more than one page
     * exists.
     */
    private ImageStrip pageContent = new ImageStrip(pages);
    private ItemView leftSlideButton;
    private ItemView rightSlideButton;
    private SpriteAnimation slideAnimator;

    public PageSlider() {
        pageContent.setHiddenState(true);
        addChild(pageContent);

        leftSlideButton = new ItemView(1);
        leftSlideButton.setName("com.altarel.browser.slide.left");
        leftSlideButton.setAction((ItemListener) this);
        leftSlideButton.setClipped(true);
        leftSlideButton.setSizeHints(250L, -1L);
        leftSlideButton.setInsets(LEFT_BUTTON_MARGIN);
        leftSlideButton.setStyleBits(2, 6);

        rightSlideButton = new ItemView(1);
        rightSlideButton.setName("com.altarel.browser.slide.right");
        rightSlideButton.setAction((ItemListener) this);
        rightSlideButton.setClipped(true);
        rightSlideButton.setSizeHints(250L, -1L);
        rightSlideButton.setInsets(RIGHT_BUTTON_MARGIN);
        rightSlideButton.setStyleBits(2, 6);

        slideAnimator = new SpriteAnimation();
        slideAnimator.setMode(1);
        slideAnimator.setHiddenState(true);
        addChild(slideAnimator);
    }

    private void startSlideAnimation() {
        if (slideAnimator.isHidden()) {
            slideAnimator.setHiddenState(false);
            slideAnimator.startTimer();
            markDirty();
        }
    }

    private void stopSlideAnimation() {
        if (!slideAnimator.isHidden()) {
            slideAnimator.stopTimer();
            slideAnimator.setHiddenState(true);
        }
    }

    // loads the pages next to the current one
    private void updateNeighbours(Panel page) {
        int index = indexOf(page);
        // This runs only for the current page, and the neighbours wrap around. With 3 pages at
        // index 0, previous is 2 and next is 1; with 2 pages both are 1 and that page loads once;
        // with 1 page nothing loads.
        if (index != -1 && index == currentIndex) {
            int previous;
            if (index > 0) {
                previous = index - 1;
            } else {
                previous = pages.size() - 1;
            }
            int next;
            if (index < pages.size() - 1) {
                next = index + 1;
            } else {
                next = 0;
            }
            if (index != next) {
                ((ImageBox) pages.get(next)).loadImage();
            }
            if (index != previous && next != previous) {
                ((ImageBox) pages.get(previous)).loadImage();
            }
        }
    }

    @Override
    protected final void syncContent() {
        pageContent.setSelectedIndex(currentIndex);
    }

    @Override
    public final void onPress(InputEvent inputEvent) {
        switch (inputEvent.getCount()) {
            case -4:
                rightSlideButton.setLevel(1);
                rightSlideButton.setActive(true);
                // Count -4 presses the right button and slides forward from the event's x; -3 does
                // the same to the left. onReleased resets the button state for the same counts.
                slideTo(inputEvent.getX(), true);
                break;
            case -3:
                leftSlideButton.setLevel(1);
                leftSlideButton.setActive(true);
                slideTo(inputEvent.getX(), false);
                break;
            default:
                super.onPress(inputEvent);
                break;
        }
    }

    @Override
    public final void addPage(Panel page) {
        // Each added page starts hidden and sized to the container, and the slider jumps back to
        // index 0, so the current page is read again after every add.
        page.setHiddenState(true);
        pages.add(page);
        container.addChild(page);
        page.setFocusable(true);
        page.setFrame(0, 0, container.getWidth(), container.getHeight());
        currentIndex = 0;
        currentPage = getPage();
        if (page instanceof ImageHolder) {
            ((ImageHolder) page).setListener(this);
        }
    }

    @Override
    public final void onPageAction(Panel page, String eventType) {
        stopSlideAnimation();
        updateNeighbours(((BaseWidget) getPage()).getContent());
        // Event types are compared by reference with ==, so only the identical String instances
        // match.
        if (eventType == "com.altarel.browser.image.loaded" || eventType == "com.altarel.browser.image.alreadyLoaded"
                || eventType == "com.altarel.browser.transition.done") {
            // The slide buttons appear only when at least two pages have loaded images; the strip
            // appears whenever more than one page exists, loaded or not.
            visibleCount = countVisiblePages();
            if (eventType == "com.altarel.browser.image.loaded") {
                // syncContent runs only on a fresh load, not for alreadyLoaded or a finished
                // transition.
                syncContent();
            }
            updateNeighbours(page);
            setSlideButtonsVisible(visibleCount > 1);
            pageContent.setHiddenState(pages.size() <= 1);
        }
    }

    @Override
    protected final void onBoundsChanged(Rect2 b) {
        super.onBoundsChanged(b);
        ImageBox box = (ImageBox) getPage();
        boolean platformReady = isPlatformReady();
        if (!slideAnimator.isHidden()) {
            int width = b.width;
            // The animation covers just the image width when a page exists, isPlatformReady holds
            // and the view is not compact; otherwise it spans the full width.
            int animWidth = box != null && platformReady && !isCompact() ? box.getImageWidth() : width;
            slideAnimator.setBounds(b.left, b.top, animWidth, b.height);
        }
        int stripWidth = pageContent.getLayoutLeft();
        int stripHeight = pageContent.getLayoutTop();
        int leftWidth = leftSlideButton.getLayoutLeft();
        int leftHeight = leftSlideButton.getLayoutTop();
        int rightWidth = rightSlideButton.getLayoutLeft();
        int rightHeight = rightSlideButton.getLayoutTop();
        if (isCompact()) {
            // In compact mode the buttons are centred vertically at each edge, and the strip is
            // centred horizontally along the bottom.
            leftSlideButton.setBounds(b.left, b.top + (b.height - leftHeight) / 2, leftWidth, leftHeight);
            rightSlideButton.setBounds(b.left + b.width - rightWidth, b.top + (b.height - rightHeight) / 2, rightWidth, rightHeight);
            pageContent.setBounds(b.left + Math.max(0, b.width / 2 - stripWidth / 2), b.top + b.height - stripHeight, stripWidth, stripHeight);
        } else {
            int labelY = b.top;
            int labelX = b.left + Math.max(0, (b.width - stripWidth) / 2);
            if (box != null) {
                // Otherwise the buttons are centred on the image height rather than the full
                // height. The strip sits at the bottom of the bounds, centred on the image width,
                // when isPlatformReady holds, and at the bottom of the image otherwise.
                leftSlideButton.setBounds(b.left, b.top + (box.getImageHeight() - leftHeight) / 2, leftWidth, leftHeight);
                rightSlideButton.setBounds(b.left + b.width - rightWidth, b.top + (box.getImageHeight() - rightHeight) / 2, rightWidth, rightHeight);
                if (platformReady) {
                    labelY = b.height - stripHeight + labelY;
                    labelX = b.left + Math.max(0, (box.getImageWidth() - stripWidth) / 2);
                } else {
                    labelY = box.getImageHeight() - stripHeight + labelY;
                }
            }
            ItemView caption = box != null ? box.getCaptionButton() : null;
            // keep the strip clear of the caption button
            if (!platformReady && caption != null && !isScrolling() && !isDragging()) {
                // When the strip would run into the caption's area, the overlap goes to shrinkBy:
                // labelX 50 and stripWidth 100 end at 150, so with area.left 130 the width shrinks
                // by 20. This is skipped while scrolling or dragging.
                Rect2 area = placeInRect(caption.getScrollRect(), caption);
                int right = labelX + stripWidth;
                if (right > area.left) {
                    stripWidth = shrinkBy(stripWidth, right - area.left);
                }
            }
            pageContent.setBounds(labelX, labelY, stripWidth, stripHeight);
        }
    }

    @Override
    protected final void paintContent(PopupMenu graphics) {
        paintContentAt(graphics, 35);
    }

    @Override
    public final boolean onItemClick(String command, ListItem item) {
        // The select command, compared by reference, activates the current page and is consumed;
        // anything else goes to the superclass.
        if ("com.altarel.browser.select" == command) {
            Panel panel = getPage();
            if (panel instanceof BaseWidget) {
                ((BaseWidget) panel).activate();
                return true;
            }
        }
        return super.onItemClick(command, item);
    }

    @Override
    protected final int findNextPage(int pageIndex, int direction) {
        // Moves |direction| loaded pages in the sign's direction, wrapping around and skipping
        // unloaded ones. Example: 5 pages, start at 1, direction -2, page 0 loaded, 4 not, 3
        // loaded; it visits 0 (count 1), then 4 (skipped), then 3 (count 0) and returns 3. Going
        // full circle without enough loaded pages returns the start index, and direction 0 returns
        // it too.
        if (direction != 0) {
            int total = pages.size();
            int increment = direction > 0 ? 1 : -1;
            int count = Math.abs(direction);
            int nextIndex = pageIndex;
            while (count > 0) {
                nextIndex = (nextIndex + total + increment) % total;
                if (nextIndex == pageIndex) {
                    return nextIndex;
                }
                if (((ImageBox) pages.get(nextIndex)).isLoaded()) {
                    count--;
                }
            }
            return nextIndex;
        }
        return pageIndex;
    }

    @Override
    protected final PopupMenu transformContent(PopupMenu content) {
        PopupMenu menu;
        if (isCompact()) {
            menu = content;
        } else {
            // Non-compact mode builds a fresh menu: a header item with the current page's text, a
            // separator only if the page has items, and then a copy of each item's label, title
            // and data.
            resetState();
            ImageBox box = (ImageBox) getPage();
            menu = getFactory().createMenu();
            MenuItem2 item = getFactory().createItem();
            item.setMenuItemFlag(false);
            item.setLabel(box.getText(), 0);
            item.setSelectionFlag(false);
            menu.addItem(item);
            PopupMenu items = box.getContent();
            if (items.getItemCount() > 0) {
                menu.addItem(getFactory().createSeparator());
            }
            for (int i = 0; i < items.getItemCount(); i++) {
                MenuItem2 source = items.getItem(i);
                MenuItem2 copy = getFactory().createItem();
                copy.setLabel(source.getLabel(0), 0);
                copy.setName(source.getTitle());
                copy.setData(source.getData());
                menu.addItem(copy);
            }
        }
        return menu;
    }

    @Override
    protected final void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        super.onLayout(minWidth, maxWidth, minHeight, maxHeight);
        int lw = getRawLayoutX();
        int lh = getRawLayoutY();
        leftSlideButton.setLayoutBounds(0, maxWidth, 0, maxHeight);
        int bw = leftSlideButton.getLayoutLeft();
        int bh = leftSlideButton.getLayoutTop();
        rightSlideButton.setLayoutBounds(0, maxWidth, 0, maxHeight);
        int bw2 = rightSlideButton.getLayoutLeft();
        int bh2 = rightSlideButton.getLayoutTop();
        pageContent.setLayoutBounds(0, maxWidth, 0, maxHeight);
        int pw = pageContent.getLayoutLeft();
        int nw = pageContent.getLayoutTop();
        // The width is the largest of the pager's own width, both buttons side by side, and the
        // strip; the height likewise takes the tallest.
        setLayoutOrigin(Math.max(Math.max(lw, bw + bw2), pw), Math.max(Math.max(lh, Math.max(bh, bh2)), nw));
    }

    @Override
    public final void onReleased(InputEvent inputEvent) {
        switch (inputEvent.getCount()) {
            case -4:
                rightSlideButton.setLevel(0);
                rightSlideButton.setActive(false);
                break;
            case -3:
                leftSlideButton.setLevel(0);
                leftSlideButton.setActive(false);
                break;
            default:
                super.onReleased(inputEvent);
                break;
        }
    }

    public final void setSlideButtonsVisible(boolean visible) {
        // Children are added or removed only on a real change, so repeated calls never add a
        // button twice.
        if (visible != slideButtonsShown) {
            slideButtonsShown = visible;
            if (visible) {
                addChild(leftSlideButton);
                addChild(rightSlideButton);
            } else {
                removeChild(leftSlideButton);
                removeChild(rightSlideButton);
            }
        }
    }

    @Override
    public final void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        slideAnimator.setStyleId(ClassIds.resolveId(styleId, 64));
        // textStyle is built here and read by applyStyle, so a style id must be set before styling
        // is applied.
        textStyle = createStyle(style, styleId, 58);
    }

    @Override
    protected final int countVisiblePages() {
        int count = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (((ImageBox) pages.get(i)).isLoaded()) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected final void applyStyle() {
        super.applyStyle();
        leftSlideButton.setTitle(style.getResource(20, 2));
        rightSlideButton.setTitle(style.getResource(19, 2));
        pageContent.setStyle(textStyle.getResource(108, 1));
        pageContent.setSpacing((short) textStyle.getNumber(109, true, 0));
        pageContent.setDrawable(textStyle.getDrawable());
    }

    @Override
    public final void activate() {
        Panel page = getPage();
        if (page instanceof BaseWidget) {
            ((BaseWidget) page).activate();
        }
    }

    @Override
    public final void show() {
        // This assumes a current page exists. The animation starts only if the page is shown and
        // its image is not yet loaded; onPageAction stops it.
        ImageBox box = (ImageBox) getPage();
        box.setHidden(false);
        if (box.isShown() && !box.isLoaded()) {
            startSlideAnimation();
        }
        box.loadImage();
    }
}
