package unnamed;

import java.io.IOException;

/**
 * Control bar that shows the aggregate state of a set of indexed items and
 * tracks their progress through the content store.
 */
public final class ItemListView extends MediaControlBar implements DownloadProgressListener {
    /**
     * Number of items counted as loaded. refreshItems sets it, and each state 5 report raises it.
     */
    private short loadedCount;

    /**
     * Payload for each slot, bound by bindSlot.
     */
    private Object[] itemData = new Object[6];
    private boolean restrictMode;
    private long targetKey;

    protected Indicator footerView;
    protected SpriteAnimation progressView;

    /**
     * Currently assigned items.
     */
    private IndexState[] items = new IndexState[0];

    /**
     * Expected target index; -1 when no target is set.
     */
    private int targetIndex = -1;

    /**
     * Filter mode: 0 accepts all items, otherwise items whose live flag differs
     * from (mode == 1) are excluded.
     */
    private byte filterMode = 0;

    /**
     * Title for each slot.
     */
    private StringCache titles = new StringCache(6);

    /**
     * Description for each slot.
     */
    private StringCache descriptions = new StringCache(6);

    /**
     * Images shown in the footer view.
     */
    private Paint2 iconSet;

    /**
     * Content store tracked by this view.
     */
    protected ContentStore cache;

    /**
     * Bit mask of the slots flagged as selected.
     */
    private short readyMask;

    /**
     * Creates an empty list view.
     */
    public ItemListView() {
        super(6, 0);

        // Create sub-views
        iconView = new Indicator();
        addChild(iconView);

        footerView = new Indicator();
        addChild(footerView);

        iconSet = new Paint2(6);
        cache = (ContentStore) MemoryCache.getCached(0);

        setSelectable(false);
    }

    /**
     * Updates the visual state in response to a state change reported by the
     * content store.
     * 
     * @param item
     *            Tracked task.
     */
    void updateState(DownloadTask item, int state) {
        // Find an item to update
        IndexState entry;
        entry = findItem(item.getItemKey());

        if (entry == null) {
            // Not our task; ignore it
            return;
        }

        // Only kind 0 items are checked against the filter and the target. Other kinds take every
        // report.
        if (entry.getKind() == 0 &&
                (isFilterMismatch(item) || isTargetChanged(item))) {
            // Doesn't match, ignore
            return;
        }

        // Handle the item
        int type;

        // Maps the reported state to a display state. States 1 to 3 give 2, 4 gives 4, 5 counts
        // one more loaded item, and 6 and 7 give 5. Any other value throws
        // IllegalArgumentException.
        switch (state) {
        case 1:
        case 2:
        case 3:
            type = 2;

            // With more than one item, an aggregate already showing 5 is not pulled back to 2 by a
            // single item's report.
            if (getDisplayState() == 5 &&
                    items.length > 1) {
                // Stay in the loading state
                type = 5;
            }

            break;

        case 4:
            type = 4;

            break;

        // Update the state as we go
        case 5:
            // The count rises once per report, so a repeated state 5 for the same item counts
            // twice. refreshItems resets it.
            loadedCount++;

            if (getDisplayState() == 5) {
                // Keep indeterminate if already in loading state
                type = 5;

                break;
            }

            // Update the progress view as we go along the list
            float progress = ((float) loadedCount) / items.length;

            // items is non-empty here, since findItem found the entry. For example, 3 of 4 loaded
            // gives 0.75.
            if (progressView != null) {
                progressView.setProgress(progress);
            }

            if (loadedCount >= items.length) {
                // Everything loaded
                type = 3;
            } else if (!hasOtherLoaded(item.getItemKey())) {
                // Nothing else is in the content store
                type = 1;
            } else {
                type = 2;
            }

            break;

        case 6:
        case 7:
            type = 5;

            break;

        default:
            throw new IllegalArgumentException();
        }

        // Apply visuals
        setDisplayState(type);
    }

    /**
     * Indicates whether the target of this item has changed.
     * 
     * @param item
     *            Item.
     * @return Whether the target for the item has changed.
     */
    private boolean isTargetChanged(DownloadTask item) {
        // Applies only when restricted mode is on and a target index is set. Compares the
        // request's getProtocol to the target index and its getSize to the target key.
        if (restrictMode && targetIndex != -1) {
            // Retrieve info about it
            DownloadDescriptor file = item.getRequest();
            int contentType = file.getProtocol();
            long contentId = file.getSize();

            if (contentType != targetIndex || contentId != targetKey) {
                // No match
                return true;
            }
        }

        // No problem here
        return false;
    }

    /**
     * Indicates whether this descriptor is excluded by the selected filter.
     * 
     * @param f
     *            Descriptor.
     * @return <code>true</code> if the descriptor has to be excluded.
     */
    private boolean isFilterMismatch(DownloadDescriptor f) {
        // Mode 1 expects live descriptors and mode 2 non-live ones. Mode 0 excludes nothing.
        if (filterMode == 0) {
            // No problem here
            return false;
        }

        // Retrieve expected state
        boolean queuedFilter = (filterMode == 1);

        // No match only if filter doesn't match
        return f.isLive() != queuedFilter;
    }

    /**
     * Indicates the immediate type of state associated to an item.
     * 
     * @param item
     *            Item to check.
     * @return State.
     */
    private int classifyItem(IndexState item) {
        // Returns 1 when excluded or unavailable, 2 or 4 from a content store task, 2 or 5 from a
        // descriptor, and 3 from an item found through the registry object.
        NativeMenuSource offline = (NativeMenuSource) MemoryCache.getCached(2);

        // Retrieve basic playlist info
        int playlistIndex = item.getIndex();
        long itemId = item.getKey();

        // Suppress if the expected target is not available
        if (restrictMode && targetIndex != -1 &&
                offline.find(targetIndex, targetKey) == null) {
            return 1;
        }

        // Try to see if the current item is in the content store
        DownloadTask item2;
        item2 = cache.findItemById(itemId);

        if (item2 != null) {
            if (isFilterMismatch(item2)) {
                // Doesn't match, ignore
                return 1;
            }

            // A running task reads as 2 while the store is not busy. An idle task, or any task
            // while the store is busy, reads as 4.
            if (!item2.isIdle() && !cache.isPaused()) {
                return 2;
            }

            return 4;
        }

        // Otherwise look up the descriptor at the playlist index
        DownloadDescriptor file = null;
        Icon loadedItem = null;

        // Both the descriptor lookup and the fallback item lookup need the registry object.
        // Without it the result is 1.
        if (offline != null) {
            file = cache.getDescriptorAt(playlistIndex);
        }

        if (file != null) {
            if (isFilterMismatch(file)) {
                // Doesn't match, so stay out
                return 1;
            }

            // A descriptor with a non-negative sequence reads as 5, otherwise as 2.
            if (file.getSequence() >= 0) {
                return 5;
            }

            return 2;
        } else {
            if (offline != null) {
                loadedItem = offline.getItem(playlistIndex);
            }

            if (loadedItem != null) {
                if (isFilterMismatch(loadedItem)) {
                    // Doesn't match, ignore
                    return 1;
                }

                return 3;
            }
        }

        // Not available
        return 1;
    }

    /**
     * Retrieves an item given its key.
     * 
     * @param aggregateKey
     *            Key of the element to look for.
     */
    private IndexState findItem(long aggregateKey) {
        // Browse items
        for (int i = 0; i < items.length; i++) {
            // Linear scan; with duplicate keys the first match wins.
            if (items[i].getKey() == aggregateKey) {
                return items[i];
            }
        }

        // Not found
        return null;
    }

    /**
     * Indicates whether this task is excluded by the selected filter.
     * 
     * @param item
     *            Task.
     * @return <code>true</code> if the task has to be excluded.
     */
    private boolean isFilterMismatch(DownloadTask item) {
        if (filterMode != 0) {
            // Retrieve info about it
            DownloadDescriptor file = item.getRequest();

            // Retrieve expected state
            boolean queuedFilter = (filterMode == 1);

            if (file.isLive() != queuedFilter) {
                return true;
            }
        }

        // No problem here
        return false;
    }

    /**
     * Indicates whether this item is excluded by the selected filter.
     * 
     * @param item
     *            Item.
     * @return <code>true</code> if the item has to be excluded.
     */
    private boolean isFilterMismatch(Icon item) {
        if (filterMode == 0) {
            // No problem here
            return false;
        }

        // Retrieve expected state
        boolean queuedFilter = (filterMode == 1);

        // No match only if filter doesn't match
        return item.isSelected() != queuedFilter;
    }

    /**
     * Registers with the content store and recomputes the state of all items.
     */
    private void refreshItems() {
        // Work only if bound
        if (items.length == 0) {
            // No change to do
            return;
        }

        // First off, register with the content store
        cache.startRequest(this);

        // Each assigned key is registered with this view so progress for every item is reported.
        for (int i = 0; i < items.length; i++) {
            // Register each item to track progress
            long itemId = items[i].getKey();
            cache.startWithProgress(itemId, this);
        }

        // Adjust state
        loadedCount = 0;

        int type;

        // A single item shows its own state directly, and a state of 3 counts it as loaded.
        if (items.length == 1) {
            int state = classifyAny(items[0]);

            if (state == 3) {
                loadedCount++;
            }

            type = state;
        } else {
            // Aggregate items
            boolean ready = false;
            boolean queued = false;
            boolean loading = false;
            short inAlbumCount = 0;

            // Only state 3 is counted. States 2, 4 and 5 just set flags, and 1 is ignored.
            for (int i = 0; i < items.length; i++) {
                int state = classifyAny(items[i]);

                switch (state) {
                case 3:
                    inAlbumCount++;

                    break;

                case 2:
                    ready = true;

                    break;

                case 4:
                    queued = true;

                    break;

                case 5:
                    loading = true;

                    break;
                }
            }

            // Apply state
            loadedCount = inAlbumCount;

            // Priority is: every item loaded gives 3, then 5, 4 and 2, else 1. For example, states
            // 3, 3 and 4 give loadedCount 2 and display state 4.
            if (loadedCount > 0 && loadedCount == items.length) {
                type = 3;
            } else if (loading) {
                type = 5;
            } else if (queued) {
                type = 4;
            } else if (ready) {
                type = 2;
            } else {
                type = 1;
            }
        }

        // Update view state
        setDisplayState(type);

        // Show progress for the requested items
        if (type == 2 ||
            type == 4) {
            if (items.length == 1) {
                // Use initial state from the content store
                long itemId = items[0].getKey();
                DownloadTask item = cache.findItemById(itemId);

                if (item != null) {
                    DownloadDescriptor req = item.getRequest();

                    // Byte progress is shown only when the request's timestamp equals the item
                    // key. 250 of 1000 bytes gives 0.25. Float division by a total of 0 gives a
                    // non-finite value, not an exception.
                    if (req.getTimestamp() == itemId) {
                        long ready = item.getBytesDone();
                        long total = req.getTotalSize();
                        float progress = ((float) ready) / total;

                        progressView.setProgress(progress);
                    }
                }
            } else if (progressView != null) {
                // Able to show only aggregate progress
                float progress = ((float) loadedCount) / items.length;

                progressView.setProgress(progress);
            }
        }
    }

    /**
     * Reapplies the current style to this view.
     */
    private void syncHeight() {
        // Reapplying the style id also restyles the progress view when one exists.
        onStyleIdChanged(getStyleId());
    }

    /**
     * Indicates the immediate type of state associated to a file.
     * 
     * @param item
     *            File to check.
     * @return State.
     * @throws IOException
     *             If error reading the file system.
     */
    private int classifyByKind(IndexState item) throws IOException {
        // Retrieve expected file name
        String path = item.getName();

        int expectedVersion = item.getVersion();
        // The content store state wins. Metrics are consulted only when it reports 1.
        int type = classifyByCache(item);

        if (type == 1) {
            WICMetrics info = WICOutputUtil.getInstance().findMetrics(path);

            // Available only when installed at or above the expected version. Expected 4 against
            // installed 3 stays 1; against 4 it gives 3.
            if (info == null) {
                // Not installed
                type = 1;
            } else if (expectedVersion > info.getType2()) {
                // Needs update
                type = 1;
            } else {
                // Available
                type = 3;
            }
        }

        return type;
    }

    /**
     * Indicates whether items other than this one are in the content store.
     * 
     * @param ignored
     *            Key of the item to ignore on the check.
     * @return <code>true</code> if another item was found.
     */
    private boolean hasOtherLoaded(long ignored) {
        for (int i = 0; i < items.length; i++) {
            long itemId = items[i].getKey();

            // The ignored key is skipped, so a list holding only that item returns false.
            if (itemId != ignored) {
                DownloadTask item = cache.findItemById(itemId);

                if (item != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Indicates the immediate type of state associated to an entry.
     * 
     * @param item
     *            Entry to check.
     * @return State.
     */
    private int classifyByFormat(IndexState item) {
        int entryId = item.getEntryId();

        int type = classifyByCache(item);

        // Falls back to the entry list only when the content store reports 1. addEntry is called
        // during the check, and a false result keeps 1.
        if (type == 1) {
            EntryList deck = (EntryList) MemoryCache.getCached(14);
            PlaylistEntry info = deck.getEntry(entryId);

            if (info == null) {
                type = 1;
            } else if (!deck.addEntry(info)) {
                type = 1;
            } else {
                type = 3;
            }
        }

        return type;
    }

    /**
     * Indicates the immediate type of state associated to a code.
     * 
     * @param item
     *            Item to check.
     * @return State.
     */
    private int classifyByTag(IndexState item) {
        int code = item.getCode();

        int type = classifyByCache(item);

        // Falls back to the filter only when the content store reports 1. An accepted code gives
        // 3.
        if (type == 1) {
            ItemFilter categories;
            categories = (ItemFilter) MemoryCache.getCached(20);
            boolean active = categories.accepts(code);

            if (active) {
                type = 3;
            }
        }

        return type;
    }

    /**
     * Retrieves the immediate state of an item no matter what is the type of item
     * that it represents.
     * 
     * @param item
     *            Item.
     * @return State constant.
     */
    private int classifyAny(IndexState item) {
        // 5 is the fallback. Unknown kinds and any exception, including an IOException from
        // classifyByKind, leave it unchanged.
        int state = 5;

        try {
            switch (item.getKind()) {
            case 0:
                state = classifyItem(item);

                break;

            case 1:
                state = classifyByCache(item);

                break;

            case 2:
                state = classifyByFormat(item);

                break;

            case 3:
                state = classifyByKind(item);

                break;

            case 4:
                state = classifyByTag(item);

                break;

            default:
                state = 5;

                break;
            }
        } catch (Exception e) {
            // Keep the default state on failure
        }

        return state;
    }

    /**
     * Indicates the immediate type of state associated to a request by analyzing
     * the status of the content store.
     * 
     * @param item
     *            Item to check.
     * @return State.
     */
    private int classifyByCache(IndexState item) {
        long itemId = item.getKey();
        DownloadTask file = cache.findItemById(itemId);

        // A task found by id reads as 2 while running and the store is not busy, otherwise as 4.
        if (file != null) {
            if (!file.isIdle() && !cache.isPaused()) {
                return 2;
            }

            return 4;
        } else {
            // When there is no task, an item from getItemOrNull in state 6 reads as 5 and any
            // other as 2. Nothing found gives 1.
            file = cache.getItemOrNull(itemId);

            if (file != null) {
                if (file.getState() == 6) {
                    return 5;
                }

                return 2;
            }
        }

        // No cache condition matched
        return 1;
    }

    @Override
    protected void onStateChanged(int state, int changes) {
        super.onStateChanged(state, changes);
        footerView.setImage(iconSet.getImage(state, true));

        // When change bit 4 is set, the low four bits of the state select the slot to bind.
        if ((changes & 4) != 0) {
            bindSlot(state & 0xf);
        }

        if (hasTitles()) {
            titleLabel.setText(titles.get2(state, true));
        }

        if (hasDescriptions()) {
            subtitleLabel.setText(descriptions.get2(state, true));
        }
    }

    /**
     * Stores the slot's payload, title, description and icons, then refreshes labels and icon for
     * the currently selected slot. slot indexes the six-element itemData array, so it must be 0 to
     * 5.
     */
    public final void assignItem(int slot, ItemInfo item) {
        int currentSlot = getSelectedSlot();

        // Register data
        itemData[slot] = item.payload;
        titles.put((Object) item.title, slot);
        descriptions.put((Object) item.subtitle, slot);

        // Force update in case it's shown
        titleLabel.setText(titles.get2(currentSlot, true));
        subtitleLabel.setText(descriptions.get2(currentSlot, true));

        if (item.iconSet != null) {
            // Icons are keyed by slot without and with bit 0x100, giving one image for each value
            // of that bit.
            iconTable.put(item.iconSet.getImage(0, false), slot | 0);
            iconTable.put(item.iconSet.getImage(256, true), slot | 0x100);

            // Sync to view
            iconView.setImage(iconTable.lookup(currentSlot, true));
        }

        // readyMask bits are only ever set here, never cleared. bindSlot hides the view for slots
        // whose bit is set.
        if (item.selected) {
            readyMask |= 1 << slot;
        }
    }

    public final void setTargetKey(long targetKey) {
        this.targetKey = targetKey;
    }

    @Override
    protected final void handleEvent(Object source, int type, Object param) {
        super.handleEvent(source, type, param);

        // These event types must also be listed in acceptsEvent. 100 shows 2 unless 4 is showing,
        // using the same item checks as updateState. 106 and 107 switch between 2 and 4.
        switch (type) {
        case 100:

            if (getDisplayState() != 4) {
                // Restrict to specific sources
                IndexState item = findItem(((DownloadTask) param).getItemKey());

                if (item != null && (item.getKind() != 0 ||
                        !isFilterMismatch((DownloadTask) param) &&
                        !isTargetChanged((DownloadTask) param))) {
                    setDisplayState(2);
                }
            }

            break;

        case 106:

            if (getDisplayState() == 2) {
                setDisplayState(4);
            }

            break;

        case 107:

            if (getDisplayState() == 4) {
                setDisplayState(2);
            }

            break;
        }
    }

    /**
     * Callback. Forwards a state change of a task to the main thread.
     */
    @Override
    public final void onBlockProgress(DownloadTask item, int processedBlocks,
            int totalBlocks) {
        // Posts the work to the main thread instead of touching the view here. processedBlocks is
        // passed as the state for updateState.
        BaseApp.getInstance().runOnMain(new StateChangeTask(this, item, processedBlocks));
    }

    /**
     * Callback. Forwards byte progress of a task to the main thread.
     */
    @Override
    public final void onByteProgress(DownloadTask item, long doneBytes, long totalBytes) {
        // Posts the byte counts to the main thread, where applyProgress uses them.
        BaseApp.getInstance().runOnMain(new ProgressTask(this, item, doneBytes, totalBytes));
    }

    /**
     * Restricts the control to a single item, or to none if <code>null</code>.
     */
    public final void selectItem(IndexState selected) {
        // null selects no items.
        IndexState[] sel = null;

        if (selected != null) {
            sel = new IndexState[] { selected };
        }

        setItems(sel);
    }

    protected final boolean hasTitles() {
        return !titles.isEmpty();
    }

    @Override
    protected void onBoundsChanged(Rect2 targetBox) {
        // Measure children and resolve their relative location
        int vWidth = iconView.getLayoutLeft();
        int vHeight = iconView.getLayoutTop();
        int aWidth = footerView.getLayoutLeft();
        int aHeight = footerView.getLayoutTop();
        int titleWidth = titleLabel.getLayoutLeft();
        int titleHeight = titleLabel.getLayoutTop();
        int pWidth = (progressView != null) ? progressView.getLayoutLeft() : 0;
        int pHeight = (progressView != null) ? progressView.getLayoutTop() : 0;
        int sideWidth = getSideWidth();
        getSideHeight();
        boolean main = vWidth > 0;
        boolean side = aWidth > 0;
        boolean hasTitle = titleWidth > 0;
        boolean hasProgress = pWidth > 0;
        boolean hasSideControl = sideWidth > 0;
        int currentState = getDisplayState();

        int mLeft = targetBox.left;
        int mX = 0;
        int mTop;
        int mWidth;

        if (main) {
            mLeft = targetBox.left;

            if (hasSideControl) {
                mLeft += sideWidth + 5;
            }

            // Center vertically
            mTop = ((targetBox.height - vHeight) / 2) + targetBox.top;

            // Center horizontally if no title
            if (!hasTitle) {
                // Without a title the icon is centered in the width left after the side control. A
                // 100-wide box, 20-wide icon and no side control give x = 40 plus the box x.
                mX = ((targetBox.width - vWidth - sideWidth) / 2) + targetBox.left;
            } else {
                mX = mLeft;
            }

            mWidth = vWidth;
        } else {
            vHeight = 0;
            mWidth = 0;
            mTop = 0;
        }

        iconView.applyBounds(mX, mTop, mWidth, vHeight);

        // Anchor the footer view to the right hand side
        int rTop = 0;
        int rLeft;
        int rWidth;

        if (side) {
            // Centered vertically. A box height of 40 and view height of 24 put the top 8 below
            // the box y.
            rTop = ((targetBox.height - aHeight) / 2) + targetBox.top;
            rLeft = (targetBox.left + targetBox.width) - aWidth;
            rWidth = aWidth;
        } else {
            aHeight = 0;
            rLeft = 0;
            rWidth = 0;
        }

        footerView.applyBounds(rLeft, rTop, rWidth, aHeight);

        if (progressView != null) {
            // Put the progress view at the right hand side
            int pTop;
            int pLeft;
            int pBoxWidth;

            if (hasProgress) {
                // When the box is shorter than the view, the view is pinned to the box top rather
                // than given a negative offset.
                pTop = (targetBox.height > pHeight) ?
                        (((targetBox.height - pHeight) / 2) + targetBox.top) : targetBox.top;
                pLeft = (targetBox.left + targetBox.width) - pWidth;
                pBoxWidth = pWidth;
            } else {
                pBoxWidth = 0;
                pLeft = 0;
                pHeight = 0;
                pTop = 0;
            }

            progressView.applyBounds(pLeft, pTop, pBoxWidth, pHeight);
        }

        // For the title, take the available space
        int sRight;
        int sTop;
        int sWidth;
        int sHeight;

        if (hasTitle) {
            sTop = (targetBox.height > titleHeight) ?
                    (((targetBox.height - titleHeight) / 2) + targetBox.top) : targetBox.top;

            if (main) {
                // The title starts 5 units after the icon.
                sRight = (vWidth + mLeft + 5);
            } else {
                sRight = Math.max(targetBox.left, mLeft);
            }

            sWidth = targetBox.left + targetBox.width - sRight;
            sHeight = titleHeight;

            // Exclude the footer view
            if (side) {
                sWidth -= aWidth;
                sWidth -= 5;
            }

            // Exclude the progress view when it is shown
            if (((currentState == 2) ||
                (currentState == 4)) &&
                hasProgress) {
                // The progress view width is reserved only in display states 2 and 4.
                sWidth -= pWidth;
            }

            // Clamped so that a narrow box never gives a negative width.
            if (sWidth < 0) {
                sWidth = 0;
            }
        } else {
            sWidth = sHeight = sTop = sRight = 0;
        }

        titleLabel.applyBounds(sRight, sTop, sWidth, sHeight);
    }

    protected final boolean hasDescriptions() {
        return !descriptions.isEmpty();
    }

    /**
     * Gets the currently assigned items.
     */
    public final IndexState[] getItems() {
        // Returns the internal array, not a copy.
        return items;
    }

    @Override
    public final boolean matchKey(String key, int options) {
        int currentSlot = getSelectedSlot();
        int match = MiscUtil.indexOfIgnoreCase(key, titles.get2(currentSlot, true),
                        options);

        return (match != -1);
    }

    @Override
    public final String getPrimaryTitle() {
        return getTitle(0);
    }

    public final String getTitle(int slot) {
        return (String) titles.get(slot, false);
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        // Measure the icon and the footer view without constraints
        iconView.measure(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int vWidth = iconView.getLayoutLeft();
        int vHeight = iconView.getLayoutTop();
        boolean main = vWidth > 0;
        footerView.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

        int aWidth = footerView.getLayoutLeft();
        int aHeight = footerView.getLayoutTop();
        boolean side = aWidth > 0;

        // The title takes the remaining width
        int titleWidth;
        int titleHeight;
        // The title gets the width left after the icon and the footer.
        titleWidth = remainingWidth(maxWidth, vWidth + aWidth);

        titleLabel.setBounds(titleWidth, titleWidth, 0, Integer.MAX_VALUE);

        titleWidth = titleLabel.getLayoutLeft();
        titleHeight = titleLabel.getLayoutTop();

        boolean hasTitle = titleWidth > 0;

        int pWidth;
        int pHeight;

        if (progressView != null) {
            progressView.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

            pWidth = progressView.getLayoutLeft();
            pHeight = progressView.getLayoutTop();
        } else {
            pWidth = pHeight = 0;
        }

        int sideWidth = getSideWidth();
        int sideHeight = getSideHeight();
        int totalWidth = 0;
        // The side control counts only when both its width and height are positive.
        boolean hasSideControl = (sideWidth > 0) && (sideHeight > 0);

        if (hasSideControl) {
            totalWidth += sideWidth;
        }

        totalWidth += vWidth;
        totalWidth += titleWidth;
        totalWidth += aWidth;
        totalWidth += pWidth;

        // Example: icon 24, title 100 and footer 16, with both gaps, give 150 plus any side
        // control and progress widths.
        if (main && hasTitle) {
            // Gap between icon and title
            totalWidth += 5;
        }

        if (hasTitle && side) {
            // Gap between title and footer view
            totalWidth += 5;
        }

        int totalHeight = Math.max(vHeight, aHeight);

        totalHeight = Math.max(totalHeight, titleHeight);
        totalHeight = Math.max(totalHeight, sideHeight);
        totalHeight = Math.max(totalHeight, pHeight);

        setLayoutOrigin(totalWidth, totalHeight);
    }

    /**
     * Enables the target checks in isTargetChanged and classifyItem.
     */
    public final void setSuppressed(boolean value) {
        restrictMode = value;
    }

    @Override
    public final void setText(String title) {
        setTitle(title, 0);
    }

    public final void setTitle(String value, int slot) {
        // Save to state
        titles.put((Object) value, slot);
        titleLabel.setText((String) titles.get(getSelectedSlot(), true));
    }

    public final void applyProgress(DownloadTask item, long done, long total) {
        IndexState entry = findItem(item.getItemKey());

        // Only a single-item list shows byte progress, and the item checks match updateState. 300
        // of 1200 bytes gives 0.25.
        if (progressView != null && entry != null && (entry.getKind() != 0 ||
                !isFilterMismatch(item) && !isTargetChanged(item)) &&
                items.length == 1) {
            progressView.setProgress((float) done / total);
        }
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);

        if (progressView != null) {
            int id;
            id = ClassIds.resolveId(styleId, 64);

            progressView.setStyleId(id);
        }
    }

    /**
     * Selects how items are filtered by their live flag.
     * 
     * @param y
     *            0 accepts all items; 1 and 2 select the expected flag.
     */
    public final void setFilterMode(int y) {
        // Only 0, 1 and 2 are accepted. Anything else throws IllegalArgumentException and leaves
        // the mode unchanged.
        switch (y) {
        case 0:
        case 1:
        case 2:
            filterMode = (byte) y;

            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected boolean acceptsEvent(int type) {
        if (super.acceptsEvent(type)) {
            return true;
        }

        switch (type) {
        case 100:
        case 106:
        case 107:
            return true;

        default:
            return false;
        }
    }

    protected void bindSlot(int slot) {
        // Link to the newly selected item
        setData(itemData[slot]);

        // Slots flagged in readyMask hide the view.
        setHiddenState((readyMask & (1 << slot)) != 0);

        // Create or drop the progress view
        switch (slot) {
        // A progress view exists only while slot 2 or 4 is bound. Other slots remove it, so
        // progressView may be null everywhere else.
        case 2:
        case 4:

            if (progressView == null) {
                // Assigned before syncHeight, because onStyleIdChanged styles the progress view
                // only when it is non-null.
                progressView = new SpriteAnimation();
                progressView.setPostDraw(true);
                progressView.setMode(0);

                // Sync style
                syncHeight();
                progressView.setMinimumRect(Rect2.EMPTY);
                addChild(progressView);
            }

            break;

        default:

            if (progressView != null) {
                removeChild(progressView);
                progressView = null;
            }

            break;
        }

        notifyCommand(getCommandId(), this);
        markDirty();
    }

    public final void setTargetIndex(int nodeIndex) {
        targetIndex = nodeIndex;
    }

    public final void setItems(IndexState[] items) {
        if (items != null) {
            // Copies the array, so later changes to the caller's array do not affect this view.
            // The items themselves are shared.
            this.items = new IndexState[items.length];
            System.arraycopy(items, 0, this.items, 0, this.items.length);
        } else {
            this.items = new IndexState[0];
        }

        // A single kind 0 item binds its index. Any other set unbinds.
        if (this.items.length == 1 &&
                this.items[0].getKind() == 0) {
            bindIndex(this.items[0].getIndex());
        } else {
            unbindIndex();
        }
    }

    @Override
    protected final void onAttached() {
        super.onAttached();

        // Registers every item with the content store again and recomputes the display state.
        refreshItems();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        // The footer icons come from style property 18, one set for each of the 6 levels.
        Paint2 capacity = style.getColorArray(18, 6);

        iconSet.copyFrom(capacity);

        // Adjust control style
        if (progressView != null) {
            syncHeight();
        }
    }

    /**
     * Removes all listeners from the content store.
     */
    public final void unregisterItems() {
        // No content store calls are made when no items are assigned.
        if (items.length != 0) {
            for (int i = 0; i < items.length; i++) {
                long itemId = items[i].getKey();
                cache.startWithListener(itemId, this);
            }

            cache.submitRequest(this);
        }
    }

    @Override
    protected final void onDetached() {
        super.onDetached();

        unregisterItems();
    }

    @Override
    protected boolean hasBackground() {
        return false;
    }
}
