/*
 * Shows a list of panels as column groups and loads more of them on demand. Visible items are
 * filtered and optionally sorted into cachedRows, then split into RowGroups at each SelectionPanel
 * or TitledPage in cachedGroups. onLayout sizes those groups and onBoundsChanged places them top
 * to bottom. beginLoad starts a PageFetcher for the URL held by primaryView, and the fetcher's
 * callbacks are moved to the main thread, where they feed loadRows in chunks. Both caches are
 * dropped when items, filtering, sorting or spacing change and are rebuilt lazily, so any setter
 * that affects grouping has to call clearCaches.
 */
package unnamed;

/**
 * Lays visible items out in RowGroups, and fetches further rows through PageFetcher while
 * primaryView and secondaryView reflect the load state.
 */
public final class ExpandableTableView extends GroupItem implements ResultListener2, GroupingStrategy {
	/**
	 * These are bits of flags14; FLAG_AUTO_SIZE is set by setHighlighted and read by isAutoSize.
	 */
	private static final int FLAG_AUTO_SIZE	= 8;
	private static final int FLAG_SELECTABLE = 4;
	private static final int FLAG_MULTICOLUMN = 2;
	private static final int FLAG_ENABLED = 1;

	/**
	 * Relative width of each column, reset to all ones whenever its length stops matching
	 * columnCount.
	 */
	private int[] columnWeights;
	/**
	 * Pixel size of each column, recomputed by distributeWeights and handed to every RowGroup
	 * built afterwards.
	 */
	private int[] columnSizes;
	private ObjectList footerRows;
	private ObjectList headerRows;
	private PathKey sorter;
	/**
	 * -1 means no further page can be loaded. setFilter moves it to 0 for the first load, and each
	 * completed load adds one unless the result carries no title.
	 */
	private short expandDepth;
	private ExpandListener listener;
	/**
	 * Lazy caches: cachedRows holds the unhidden, sorted items and cachedGroups the RowGroups
	 * built from them; null means rebuild on next access.
	 */
	private ObjectList cachedRows;
	private Drawable2 decorator;
	private short indentWidth;
	private Container footer;
	/**
	 * A value of 0 or more overrides the min/max column settings; -1 leaves those settings in
	 * charge.
	 */
	private short fixedColumns;
	private short gap;
	private short spacing;
	private short columnCount;
	private ObjectList cachedGroups;
	private String filter2;
	private short minColumns;
	private SpriteAnimation secondaryView;
	/**
	 * Holds FLAG_ENABLED, FLAG_MULTICOLUMN, FLAG_SELECTABLE and FLAG_AUTO_SIZE.
	 */
	private short flags14;
	/**
	 * The fetch in progress, or null; only one load runs at a time, and errors from any other
	 * fetcher are ignored.
	 */
	private PageFetcher pendingLoad;

	private short maxColumns;

	/**
	 * Its data is the URL that the next beginLoad fetches; it starts hidden.
	 */
	private SwitchButton primaryView;

	/**
	 * The -1 values make updateColumnCount read the settings on the first layout. Because flags14
	 * starts at zero, the final setEnabledState(true) is not skipped, and it keeps primaryView
	 * hidden.
	 */
	public ExpandableTableView() {
		minColumns = -1;
		maxColumns = -1;
		columnSizes = MiscUtil.EMPTY_INTS;
		expandDepth = -1;
		fixedColumns = -1;
		primaryView = createPrimaryView();
		primaryView.setUrl("com.altarel.browser.elf.expand");
		primaryView.setTarget(this);
		primaryView.setHiddenState(true);
		addChild(primaryView);
		secondaryView = createSecondaryView();
		secondaryView.setHiddenState(true);
		addChild(secondaryView);
		setEnabledState(true);
	}

	/**
	 * Fixed columns take priority. Otherwise the settings are read once, since maxColumns is
	 * negative only before the first read, and maxColumns is used when the platform is ready,
	 * minColumns otherwise. Returns true when the count changed, so that onLayout drops the
	 * caches.
	 */
	private boolean updateColumnCount() {
		short oldValue = columnCount;
		if (fixedColumns < 0) {
			if (maxColumns < 0) {
				loadColumnSettings();
			}
			columnCount = (minColumns == maxColumns) || isPlatformReady() ? maxColumns : minColumns;
		} else {
			columnCount = fixedColumns;
		}
		return oldValue != columnCount;
	}

	/**
	 * A setting with one number gives equal min and max; a second number sets max. Without a
	 * usable setting, the defaults are 2 to 3 columns when the cached manager is available and 1
	 * to 2 otherwise.
	 */
	private void loadColumnSettings() {
		String property = AppConfig.getInstance().getString("mobile.ui.table.columns");
		if (property != null) {
			try {
				int[] data = MiscUtil.parseIntArray(property);
				minColumns = (short) data[0];
				maxColumns = (data.length < 2) ? minColumns : (short) data[1];
				return;
			} catch (NumberFormatException e) {
				// fall through to the platform defaults
			}
		}
		AppStoreManager manager = (AppStoreManager) MemoryCache.getCached(10);
		if (manager.isAvailable()) {
			minColumns = 2;
			maxColumns = 3;
		} else {
			minColumns = 1;
			maxColumns = 2;
		}
	}

	private void refreshPrimaryView() {
		primaryView.dispatchTarget(primaryView.getTarget(), primaryView);
	}

	/**
	 * Clears primaryView's hidden state, so it becomes visible; showPrimaryView does the reverse.
	 */
	private void hidePrimaryView() {
		primaryView.setHiddenState(false);
		markDirty();
	}

	private void showPrimaryView() {
		primaryView.setHiddenState(true);
		markDirty();
	}

	private void clearCaches() {
		cachedRows = null;
		cachedGroups = null;
	}

	private ObjectList2 getCachedGroups() {
		if (cachedGroups == null) {
			buildGroupCache();
		}
		return cachedGroups;
	}

	/**
	 * Adds at most 70 entries on the first call and 20 on each later one, then posts a RowLoadTask
	 * for the rest. Example: 100 entries run at offsets 0, 70 and 90 with 70, 20 and 10 rows, and
	 * only the last call is complete. An empty result is complete at once with a limit of 0.
	 */
	void loadRows(MediaResult result, int offset, boolean autoselect) {
		ObjectList2 list = result.getEntries();
		int size = list.size();
		// the first batch is larger; the rest is added in chunks on the main thread
		int limit = offset == 0 ? 70 : 20;
		limit = Math.min(limit, size - offset);
		// The header rows, the footer rows and the secondary view reset are handled once, on the
		// first chunk.
		boolean firstSet = offset == 0;
		boolean complete = offset + limit == size;
		for (int j = 0; j < limit; ++j) {
			addItem((Panel) list.get(offset + j));
		}
		if (firstSet) {
			resetSecondaryView();
			ObjectList objectList = result.getExtras();
			if (objectList != null) {
				setFooterRows(objectList);
			}
			ObjectList objectList2 = result.getItems();
			if (objectList2 != null) {
				setHeaderRows(objectList2);
			}
		}
		// The result's title becomes primaryView's user data. An empty title ends paging by
		// setting expandDepth to -1, and pendingLoad is cleared so that beginLoad can run again.
		if (complete) {
			++expandDepth;
			String title = result.getTitle();
			boolean hasTitle = MiscUtil.isNotEmpty(title);
			primaryView.setUserData(title);
			if (hasTitle&& !isEnabled5()) {
				hidePrimaryView();
			}
			if (!hasTitle) {
				expandDepth = -1;
			}
			pendingLoad = null;
		}
		if (limit > 0) {
			int j = getItemCount();
			refreshRange(j - limit, j);
			// Focuses the first active panel among the rows just added. Once focus is set,
			// autoselect is passed on as false, so later chunks do not move it.
			if (autoselect && (!isEnabled5())) {
				Panel widget = null;
				for (int k = 0; k < limit; ++k) {
					widget = (Panel) list.get(offset + k);
					if (widget.isActiveState()) {
						break;
					}
					widget = null;
				}
				if ((widget != null)) {
					BrowserView2 bv = getContainer();
					if (bv != null) {
						bv.selectNodeWithFocus(widget,false);
						autoselect = false;
					}
				}
			}
		}
		// The listener hears about success only after the final chunk.
		if (complete) {
			if ((listener != null)) {
				listener.onExpandChanged(this, true);
			}
		} else {
			BaseApp.getInstance().postToMain(new RowLoadTask(this,result, offset, limit, autoselect));
		}
	}

	private void paintRows(Rect2 r, int top) {
		if (!isEnabled5()) {
			if (!hasPendingLoad()) {
				placeHorizontal(primaryView, r, top);
			} else {
				placeHorizontal(secondaryView, getScrollRect(), top);
			}
		} else {
			if (!isSecondaryEmpty()) {
				if (!isSecondaryEmpty()) {
					placeHorizontal(secondaryView, getScrollRect(), top - r.top);
				} else {
					placeHorizontal(secondaryView, getScrollRect(), top - r.top);
				}
			}
		}
	}

	/**
	 * Starts a new group at the first item and at every expandable item, which becomes that
	 * group's header; other items join the current group. Example: A, H1, B, C, H2 gives {A}, {H1:
	 * B, C} and {H2}.
	 */
	private void buildGroupCache() {
		ObjectList2 visOutput = getVisibleItems();
		int len = visOutput.size();
		ObjectList tmpList = new ObjectList();
		RowGroup parent = null;
		for (int i = 0; i < len; ++i) {
			Panel item = (Panel) visOutput.get(i);
			if ((parent == null) || isExpandableItem(item)) {
				parent = new RowGroup(columnCount);
				// indentWidth applies only when a decorator exists and the auto-size flag is set.
				if ((decorator != null) && isAutoSize()) {
					parent.setIndent(indentWidth);
				} else {
					parent.setIndent(0);
				}
				if (isExpandableItem(item)) {
					parent.setHeader(item);
				} else {
					parent.addItem(item);
				}
				parent.setSpacing(spacing);
				parent.setGap(gap);
				parent.setColumnSizes(columnSizes);
				tmpList.add(parent);
			} else {
				parent.addItem(item);
			}
		}
		cachedGroups = tmpList;
	}

	/**
	 * Keeps the unhidden items in order, then sorts them by the sorter's path when there are two
	 * or more.
	 */
	private void buildRowCache() {
		ObjectList2 out = getItems();
		int len = out.size();
		ObjectList tmpItems = new ObjectList(len);
		for (int i = 0; i < len; ++i) {
			Panel item = (Panel) out.get(i);
			if (!item.isHidden()) {
				tmpItems.add(item);
			}
		}
		int size = tmpItems.size();
		if (sorter != null && size > 1) {
			Sorts.sort(tmpItems,new PropertyComparator(sorter.getPath(),sorter.isEnabled()));
		}
		cachedRows = tmpItems;
	}

	void handleLoadError(PageFetcher ff, Exception exc) {
		// A result from a fetcher other than the current one is stale and is dropped.
		if (pendingLoad != null && ff != pendingLoad) {
			return;
		}
		resetSecondaryView();
		// When no load is pending, as after cancelLoad, the views are still reset but no error is
		// reported to the app.
		boolean skipError = pendingLoad == null;
		pendingLoad = null;
		if (!isEnabled5()) {
			hidePrimaryView();
		}
		if ((listener != null)) {
			listener.onExpandChanged(this, false);
		}
		if (!skipError) {
			BaseApp.getInstance().onError(exc);
		}
	}

	protected SwitchButton createPrimaryView() {
		return new SwitchButton(1);
	}
	
	protected SpriteAnimation createSecondaryView() {
		SpriteAnimation anim = new SpriteAnimation();
		anim.setMode(1);

		return anim;
	}

	/**
	 * Stops and hides the secondary view only if it is showing, so repeated calls do nothing.
	 */
	protected void resetSecondaryView() {
		if (!isSecondaryEmpty()) {
			secondaryView.stopTimer();
			secondaryView.setHiddenState(true);
			markDirty();
		}
	}
	/**
	 * Lays out whichever status view is showing above the groups and returns its height, which
	 * onLayout adds to the total. Integer.MAX_VALUE leaves the height unbounded. While expandDepth
	 * is 0 the secondary view gets the full inset bounds, and in the enabled branch the result is
	 * clamped at zero.
	 */
	private int clampAndStore(int xb, int yb, int wb, int hb) {
		int yi;
		if (!isEnabled5()) {
			if (!hasPendingLoad()) {
				primaryView.setBounds(xb, yb, 0, 2147483647);
				yi = 0 + primaryView.getLayoutTop();
			} else {
				int dim = getInsetBounds().getVertical();
				secondaryView.setBounds(shrinkBy(xb, dim),
						shrinkBy(yb, dim), 0, 2147483647);

				yi = 0 + secondaryView.getLayoutTop();
			}
		} else {
			if (!isSecondaryEmpty()) {
				Insets insets = getInsetBounds();
				int dimV = insets.getVertical();
				int diH = insets.getHorizontal();
				if (expandDepth == 0) {
					secondaryView.setBounds(shrinkBy(xb, dimV),
							shrinkBy(yb, dimV),
							shrinkBy(wb, diH), shrinkBy(hb, diH));
				} else {
					secondaryView.setBounds(shrinkBy(xb, dimV),
							shrinkBy(yb, dimV), 0, 2147483647);
				}
				yi = 0 + Math.max(secondaryView.getLayoutTop() - diH, 0);
			} else {
				yi = 0;
			}
		}
		return yi;
	}

	protected boolean isSecondaryEmpty() {
		return secondaryView.isHidden();
	}

	/**
	 * Returns false when a load is already running or primaryView holds no URL. Otherwise it tells
	 * the listener and submits a PageFetcher with this view as its listener. It then hides
	 * primaryView and shows the secondary view, which loops only for the first page (expandDepth
	 * 0).
	 */
	public boolean beginLoad() {
		boolean r;
		if (pendingLoad != null) {
			r = false;
		} else {
			String url = (String) primaryView.getData();
			if (!MiscUtil.isNotEmpty(url)) {
				r = false;
			} else {
				if ((listener != null)) {
					listener.onSelectionChanged(this);
				}
				pendingLoad = new PageFetcher(url,getRenderStyle());
				pendingLoad.setListener(this);
				pendingLoad.submit();
				showPrimaryView();
				refreshSecondaryView(expandDepth == 0);
				r = true;
			}
		}
		return r;
	}

	/**
	 * Clears pendingLoad before cancelling, so a late error from that fetcher goes through
	 * handleLoadError without being reported.
	 */
	public void cancelLoad() {
		if (pendingLoad != null) {
			PageFetcher f = pendingLoad;
			pendingLoad = null;
			f.cancel();
			refreshPrimaryView();
		}
	}

	private boolean isExpandableItem(Panel item) {
		 if(item instanceof SelectionPanel || item instanceof TitledPage ){
			 return true;
		 }
		return false;
	}

	/**
	 * Splits len across the columns by cumulative weight, so the sizes always add up to len.
	 * Example: len 100 with weights 1, 1, 1 gives boundaries 33, 66 and 100, so the sizes are 33,
	 * 33 and 34. onLayout calls this only when columnCount is nonzero.
	 */
	private void distributeWeights(int len) {
		if ((columnWeights == null) || (columnWeights.length != columnCount)) {
			columnWeights = new int[columnCount];
			for (int i = 0; i < columnCount; ++i) {
				columnWeights[i] = 1;
			}
		}
		if (columnSizes.length != columnCount) {
			columnSizes = new int[columnCount];
		}
		int sum = 0;
		for (int i = 0; i < columnCount; ++i) {
			sum += columnWeights[i];
		}
		int acc = 0;
		for (int i = 0, off = 0; i < columnCount; ++i) {
			acc += columnWeights[i];
			int next = len * acc / sum;
			columnSizes[i] = Math.max(next - off, 0);
			off = next;
		}
	}
	
	public final String getFilter2() {
		return filter2;
	}

	public final boolean isEnabled5() {
		return (flags14 & FLAG_ENABLED) != 0;
	}

	public final boolean hasPendingLoad() {
		return pendingLoad != null;
	}

	public final boolean isSelectable() {
		return (flags14 & FLAG_SELECTABLE) != 0;
	}

	public final ObjectList getHeaderRows() {
		return headerRows;
	}

	public final ObjectList getFooterRows() {
		return footerRows;
	}

	public final PathKey getSorter() {
		return sorter;
	}
	
	public final int getSpacing() {
		return spacing;
	}
	/**
	 * Counts the items the filter matches, or all of them when it matches everything; -1 means
	 * there is no item list.
	 */
	@Override
	public int pickGroup(FilterPanel p, Filter et) {
		int out = -1;
		int r = 0;
		ObjectList2 list = getItems();
		if(list == null){
			return out;
		}
		if ((et.matchesAll())) {
			out = list.size();
		} else {
			for (int i = 0; i < list.size(); ++i) {
				r = et.matches((Panel) list.get(i)) ? r + 1 : r;
			}
			out =r;
			
		}
		return out;
	}

	/**
	 * Null or empty input stores null, so headerRows is either null or non-empty.
	 */
	public final void setHeaderRows(ObjectList rows) {
		if ((rows != null) && (rows.size() > 0)) {
			headerRows = rows.copy();
		} else {
			headerRows = null;
		}
	}

	/**
	 * Clears the caches so that the next getVisibleItems sorts by the new key.
	 */
	public final void setSorter(PathKey sorter) {
		if (this.sorter != sorter) {
			this.sorter = sorter;
			clearCaches();
			markDirty();
		}
	}

	/**
	 * Fetch callbacks are handed to the main thread, where handleLoadError and loadRows run.
	 */
	@Override
	public final void onFetchError(PageFetcher ff, Exception exc) {
		BaseApp.getInstance().runOnMain(new LoadErrorTask(this,ff, exc));
	}

	@Override
	public final void onFetchResult(PageFetcher ff, MediaResult result) {
		BaseApp.getInstance().runOnMain(new ReloadTask(this,result));
	}

	public final void setListener(ExpandListener listener) {
		this.listener = listener;
	}

	public final void setDecorator(Drawable2 decorator) {
		if (decorator != this.decorator) {
			this.decorator = decorator;
			invalidate();
		}
	}

	/**
	 * Draws the decorator as a strip of height indentWidth at each group offset inside the clip.
	 * Offsets are expected in ascending order, since the first one at or past the clip bottom ends
	 * that group. Starting indentWidth above clip.top keeps strips that overlap the top edge.
	 */
	@Override
	protected void onDrawContent(Canvas2 g, Rect2 clip) {
		if (decorator == null) {
			return;
		}
		int rowTop = clip.top - indentWidth;
		int rowBottom = clip.getBottom();
		Rect2 bounds = getContentRect();
		int x = bounds.left;
		int w = bounds.width;
		int groups = cachedGroups.size();
		for (int gi = 0; gi < groups; ++gi) {
			RowGroup group = (RowGroup) cachedGroups.get(gi);
			IntList indices = group.getOffsets();
			int count = indices.size();
			for (int ii = 0; ii < count; ++ii) {
				int y = indices.get(ii);
				if (y >= rowBottom){
					break;
				}
				if (y > rowTop){
					decorator.draw(g, x, y, w, indentWidth);
				}
			}
		}
	}

	/**
	 * Places the groups from r.top downward with spacing between them, then the status views below
	 * the last group while paging is possible. The footer is placed only when no paging is set up
	 * and there are no items.
	 */
	@Override
	protected void onBoundsChanged(Rect2 r) {
		if ((columnCount == 0)) {
			return;
		}
		int top = r.top;
		for (int gi = 0, groups = cachedGroups.size(); gi < groups; ++gi) {
			RowGroup grp = (RowGroup) cachedGroups.get(gi);
			top = grp.place(r, top);
			if (gi < groups - 1) {
				top += spacing;
			}
		}
		if (expandDepth != -1) {
			paintRows(r, top);
		}
		if ((footer != null) && (expandDepth == -1) 
				&& (getItemCount() == 0)) {
			alignToBounds(footer, r);
		}
	}
	
	/**
	 * Column sizes are computed before getCachedGroups, so newly built groups receive the current
	 * array. The accumulated yo is the status view height plus each group's height and the spacing
	 * between groups, and it is passed to setLayoutOrigin.
	 */
	@Override
	protected void onLayout(int xi, int yi, int wi, int hi) {
		if (updateColumnCount()) {
			clearCaches();
		}

		if (columnCount == 0) {
			setLayoutOrigin(0, 0);
		} else {
			// Subtracts one gap between each pair of columns before sharing yi out, and a negative
			// remainder becomes 0. Example: yi 320 with 3 columns and gap 10 leaves 300.
			distributeWeights(Math.max(0, yi - ((columnCount - 1) * gap)));
			ObjectList2 groups = getCachedGroups();

			int count = groups.size();
			int yo = 0;
			if (expandDepth != -1) {
				yo += clampAndStore(xi, yi, wi, hi);
			}
			if (count == 0) {
				if ((footer != null) && (getItemCount()== 0)) {
					footer.setBounds(xi, yi, 0, 2147483647);
					yo += footer.getLayoutTop();
				}
				setLayoutOrigin(yi, yo);
			} else {
				int	layoutMode = isMultiColumn() ? 1 : 0;
				for (int i = 0; i < count; ++i) {
					RowGroup grp = (RowGroup) groups.get(i);
					grp.setLayoutMode(layoutMode);
					grp.layout(xi, yi, wi, hi);
					yo += grp.getHeight();
					if (i < count - 1) {
						yo += spacing;
					}
				}
				setLayoutOrigin(yi, yo);
			}
		}
	}
	
	public final void setFooterRows(ObjectList rows) {
		if ((rows != null) && (rows.size() > 0)) {
			footerRows = rows.copy();
		} else {
			footerRows = null;
		}
	}

	/**
	 * Filtering changes which items are hidden, so both caches are rebuilt.
	 */
	@Override
	protected void refilter(Filter filter) {
		super.refilter(filter);
		clearCaches();
		markDirty();
	}

	/**
	 * Finds the group that holds item and asks it, then each later group, for the next panel in
	 * direction; later groups get null as the starting item. Returns null when no group yields
	 * one.
	 */
	@Override
	public Panel wrapItem(Panel item, int direction) {
		int groupCount = getCachedGroups().size();
		int groupIndex = 0;
		if ((item != null)) {
			for (groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
				if (((RowGroup) cachedGroups.get(groupIndex)).contains(item)) {
					break;
				}
			}
			// an item outside every group starts the search at the first group
			if (groupIndex == groupCount) {
				groupIndex = 0;
			}
		}
		Panel target =  item;
		for (int i = groupIndex; i < groupCount; ++i) {
			Panel result = ((RowGroup) cachedGroups.get(i)).wrap(target, direction);
			if ((result != null)) {
				return result;
			}
			target = null;
		}
		return null;
	}

	/**
	 * A click with the expand command starts a load; the result of beginLoad is ignored and the
	 * click counts as handled.
	 */
	@Override
	public boolean onItemClick(String cmd, ListItem item) {
		if (cmd == "com.altarel.browser.elf.expand") {
			beginLoad();
			return true;
		}
		return super.onItemClick(cmd, item);
	}
	/**
	 * Marks the item selected only when it has data and nothing is loading.
	 */
	@Override
	public boolean onItemLongClick(String cmd, ListItem item) {
		 if(cmd == "com.altarel.browser.elf.expand"){
			boolean selected = (item.getData() != null) && (pendingLoad == null);
			item.setSelected(selected);
			return true;
		 }
		return super.onItemLongClick(cmd, item);
	}
	
	
	/**
	 * Any added or removed item invalidates both caches.
	 */
	@Override
	protected void attachItem(Panel item) {
		super.attachItem(item);
		clearCaches();
	}

	@Override
	protected void detachItem(Panel item) {
		super.detachItem(item);
		clearCaches();
	}

	public final void setMultiColumn(boolean multiColumn) {
		if (multiColumn) {
			flags14 |= FLAG_MULTICOLUMN;
		} else {
			flags14 &= ~FLAG_MULTICOLUMN;
		}
	}

	@Override
	public boolean isItemEnabled(int commandId) {
		return (commandId == 2) 
				|| (commandId == 1) 
				|| (commandId == 3) 
				|| (commandId == 4);

	}

	/**
	 * Spacing, gap and indentWidth are copied into each RowGroup when the groups are built, so
	 * changing any of them clears the caches.
	 */
	public final void setSpacing(int s) {
		if (spacing != s) {
			spacing = (short) s;
			clearCaches();
			markDirty();
		}
	}
	/**
	 * Returns early when the bit is unchanged. Enabling hides primaryView; disabling while idle
	 * shows it only when it holds a URL.
	 */
	public final void setEnabledState(boolean flag) {
		short flags = flags14;
		flags = flag ? (short) (flags | FLAG_ENABLED) 
				: (short) (flags & ~FLAG_ENABLED);
		if ((flags14 ^ flags) == 0) {
			return;
		}
		flags14 = flags;
		if (flag) {
			primaryView.setHiddenState(true);
		} else {
			if (!hasPendingLoad()) {
				if (MiscUtil.isNotEmpty((String) primaryView.getData())) {
					hidePrimaryView();
				} else {
					showPrimaryView();
				}
			}
		}
	}
	
	public final void setFooter(Container w) {
		if (footer != w) {
			if (footer != null) {
				removeChild(footer);
			}
			footer = w;
			if (footer != null) {
				addChild(footer);
			}
		}
	}
	public final int getGap() {
		return gap;
	}

	public final void setGap(int gap1) {
		if (gap != gap1) {
			gap = (short) gap1;
			clearCaches();
			markDirty();
		}
	}
	
	public final void setSelectable(boolean selectable) {
		short flags = flags14;
		flags = selectable ? (short) (flags | FLAG_SELECTABLE) : (short) (flags & ~FLAG_SELECTABLE);
		if ((flags14 ^ flags) == 0) {
			return;
		}
		flags14 = flags;
	}


	public final void setIndentWidth(int indentWidth1) {
		if (indentWidth1 != indentWidth) {
			indentWidth = (short) indentWidth1;
			clearCaches();
			markDirty();
		}
	}


	public final boolean isMultiColumn() {
		return (flags14 & FLAG_MULTICOLUMN) != 0;
	}
	
	/**
	 * Acts only when the view is hidden: it moves the view to the end of the children, starts its
	 * timer and shows it, looping when incremental is true.
	 */
	protected void refreshSecondaryView(boolean incremental) {
		if (isSecondaryEmpty()) {
			moveChildToEnd(secondaryView);
			secondaryView.startTimer();
			secondaryView.setLooping(incremental);
			secondaryView.setHiddenState(false);
			markDirty();
		}
	}
	/**
	 * Does not clear the caches; updateColumnCount picks up the new count at the next layout and
	 * clears them if it changed.
	 */
	public final void setFixedColumns(int fixedColumns) {
		short columns = (short) fixedColumns;
		if (columns != this.fixedColumns) {
			this.fixedColumns = columns;
			markDirty();
		}
	}
	/**
	 * Returns the cached visible rows, building them on first use after any clearCaches.
	 */
	@Override
	public ObjectList2 getVisibleItems() {
		if (cachedRows == null) {
			buildRowCache();
		}
		return cachedRows;
	}
	
	/**
	 * Cancels any load before detaching.
	 */
	@Override
	protected void onDetached() {
		cancelLoad();
		super.onDetached();
	}

	/**
	 * Restarts the first-page load when the view is reattached while enabled, with a filter set
	 * and no page loaded yet.
	 */
	@Override
	protected void onAttached() {
		super.onAttached();
		if (isEnabled5() && 
				MiscUtil.isNotEmpty(filter2) && 
				pendingLoad == null && expandDepth == 0) {
			beginLoad();
		}
	}


	public final int getIndentWidth() {
		return indentWidth;
	}




	public final boolean isAutoSize() {
		return (flags14 & FLAG_AUTO_SIZE) != 0;
	}


	/**
	 * Sets FLAG_AUTO_SIZE, which decides whether the groups are indented.
	 */
	@Override
	public final void setHighlighted(boolean flag) {
		if (flag) {
			flags14 |= FLAG_AUTO_SIZE;
		} else {
			flags14 &= ~FLAG_AUTO_SIZE;
		}
		markDirty();
	}


	/**
	 * The number of weights also becomes the fixed column count.
	 */
	public final void setColumnWeights(int[] weights) {

		setFixedColumns(weights.length);
		if ((columnWeights == null) || (columnWeights.length != weights.length)) {
			columnWeights = new int[weights.length];
		}
		System.arraycopy(weights, 0, columnWeights, 0, weights.length);
		
		markDirty();
		
	
	}

	/**
	 * Each style value falls back to the current one, and the decorator is replaced only when the
	 * style yields one.
	 */
	@Override
	protected final void applyStyle() {
		super.applyStyle();
		int d = getSpacing();
		d = style.getIntFor(119, false, d);
		setSpacing(d);
		int g = getGap();
		g = style.getIntFor(120, true, g);
		setGap(g);
		boolean highLight = isAutoSize();
		highLight = style.getFlag(69, highLight);
		setHighlighted(highLight);
		Drawable2 back = style.buildPaintRange(68, 81);
		if (back != null) {
			setDecorator(back);
		}
		int width = getIndentWidth();
		width = style.getIntFor(80, false, width);
		setIndentWidth(width);

	}

	
	public final void setPrimaryText(String text) {
		primaryView.setTitle(text);
	}

	
	/**
	 * A non-empty filter with paging off starts paging at depth 0. At depth 0 the filter becomes
	 * primaryView's user data, and when the view is disabled and idle, primaryView is shown only
	 * if the filter is not empty.
	 */
	public final void setFilter(String filter2) {
		this.filter2 = filter2;

		if ((expandDepth == -1) && MiscUtil.isNotEmpty(filter2)) {
			expandDepth = 0;
		}
		if (expandDepth == 0) {
			primaryView.setUserData(filter2);
			if (!isEnabled5() && !hasPendingLoad()) {
				if (MiscUtil.isNotEmpty(filter2)) {
					hidePrimaryView();
				} else {
					showPrimaryView();
				}
			}
		}

	}

	/**
	 * Derives the style ids of the two child views from this view's id.
	 */
	@Override
	public void onStyleIdChanged(int id) {
		super.onStyleIdChanged(id);

		if (primaryView != null) {
			primaryView.setStyleId(ClassIds.resolveId(id, 95));
		}

		secondaryView.setStyleId(ClassIds.resolveId(id, 64));
	}
}
