/*
 * Tab strip for a TabPanel: a toolbar of tab buttons plus a filter button. The filter button stays
 * hidden until some tab's table is selectable or has header or footer rows. Selecting a tab moves
 * this bar's expand listener onto the newly shown table and refreshes the filter button's checked
 * frame. The filter button opens a FilterPanel prefilled from the current table, and
 * onFilterApplied writes the chosen filter and sorter back to that table. The paths that use tabs
 * directly need setTabs to have been called first.
 */
package unnamed;

public final class TabBar extends BaseWidget implements FilterPanelListener, ExpandListener
{
  /**
   * Single-select group with one SwitchButton per tab; its selected index is the bar's selected
   * tab.
   */
  private SingleSelectGroup toolbar;

  private ItemView filterBar;

  private TabPanel tabs;

  /**
   * True while the shown table has a load or selection change pending; while set, a long click on
   * the filter item does not select it.
   */
  private boolean filterPending;

  public TabBar()
  {
    toolbar = super.getResourceManager().createPopupMenu();
    addChild(toolbar);

    filterBar = new ItemView(4);
    // Style id derived from the toolbar's id with 132; onStyleIdChanged repeats this so the two
    // ids stay in step.
    filterBar.setStyleId(ClassIds.resolveId(toolbar.getStyleId(), 132));
    filterBar.setChecked(true);
    filterBar.setListener((ItemListener)this);
    filterBar.setName("mobile.browser.tabbar.filter");
    filterBar.setTitle("Filter");
    filterBar.setHiddenState(true);
    addChild(filterBar);
  }

  /**
   * Moves the expand listener from the table of the old tab to the table of the new tab.
   */
  private void switchTab(int oldIndex, int newIndex)
  {
    // Reselecting the current index leaves the listeners and filterPending alone; -1 on either
    // side means no tab.
    if (oldIndex != newIndex)
    {
      if (oldIndex != -1)
      {
        TabItem2 oldTab = tabs.getTab(oldIndex);

        if (oldTab.content instanceof ExpandableTableView)
        {
          ExpandableTableView oldTable = (ExpandableTableView)oldTab.content;
          oldTable.setListener(null);

          if (filterPending)
          {
            filterPending = false;
          }
        }
      }

      if (newIndex != -1)
      {
        TabItem2 newTab = tabs.getTab(newIndex);

        if (newTab.content instanceof ExpandableTableView)
        {
          ExpandableTableView table = (ExpandableTableView)newTab.content;
          table.setListener(this);

          // Takes over the new table's pending-load state, so long clicks on the filter wait for
          // that load.
          filterPending = table.hasPendingLoad();
        }
      }
    }
  }

  private void hideFilterIfEmpty(ExpandableTableView view)
  {
    if (view != null)
    {
      // Shows the filter for a selectable table, or for one with header or footer rows; otherwise
      // it returns with visibility unchanged. It never hides the button; only reset does.
      if (!view.isSelectable())
      {
        if (!hasFilters(view))
        {
          return;
        }
      }

      filterBar.setHiddenState(false);
      markDirty();
    }
  }

  private boolean hasFilters(ExpandableTableView view)
  {
    ObjectList footer = view.getFooterRows();
    ObjectList header = view.getHeaderRows();
    // A null list counts as empty, so a table with neither list gives false.
    boolean hasFooterRows = (footer != null && footer.size() > 0);
    boolean hasHeaderRows = (header != null && header.size() > 0);

    return (hasFooterRows || hasHeaderRows);
  }

  private void updateFilterState()
  {
    ExpandableTableView view = getCurrentTab();
    boolean state;

    // No current table means the button shows as unchecked (frame 0; setSelected(boolean) would
    // disable it).
    state = (view != null && view.getFilter() != null);
    filterBar.setSelected(state ? 1 : 0);
  }

  private void relayout()
  {
    filterBar.registerListener(filterBar.getListener(), filterBar);
  }

  private ExpandableTableView getCurrentTab()
  {
    ExpandableTableView view;

    if (tabs == null)
    {
      view = null;
    }
    else
    {
      // Only the tabs' current content counts; any other container type gives null, the same as
      // having no tabs.
      Container displayed = tabs.getContent();

      if (displayed instanceof ExpandableTableView)
      {
        view = (ExpandableTableView)displayed;
      }
      else
      {
        view = null;
      }
    }

    return view;
  }

  /**
   * Does nothing when no ExpandableTableView is shown; a shown table must also implement
   * GroupingStrategy. The panel answers through onFilterApplied.
   */
  private void applyFilter()
  {
    ExpandableTableView table = getCurrentTab();

    if (table == null)
    {
      return;
    }

    FilterPanel filterPanel = new FilterPanel();

    ObjectList footerRows = table.getFooterRows();
    ObjectList headerRows = table.getHeaderRows();

    Filter filter = table.getFilter();
    PathKey contentFilter = table.getSorter();

    filterPanel.setSortOptions(footerRows);
    filterPanel.setFilterGroups(headerRows);

    filterPanel.setFilter(filter);
    filterPanel.setContentFilter(contentFilter);

    // The cast throws ClassCastException before the panel opens if the table does not implement
    // GroupingStrategy.
    filterPanel.setGroupingStrategy((GroupingStrategy)table);

    filterPanel.open(this);
  }

  public SwitchButton createTabView(TabItem2 tab)
  {
    SwitchButton button = toolbar.addItem(tab.id, tab.icon);

    if (tab.content instanceof ExpandableTableView)
    {
      ExpandableTableView table = (ExpandableTableView)tab.content;
      hideFilterIfEmpty(table);

      if (table.isMultiColumn())
      {
        table.getVisibleItems().size();
        toolbar.refreshAll();
      }
    }

    return button;
  }

  public void setTabs(TabPanel tabs)
  {
    this.tabs = tabs;
  }

  @Override
  public void onSelectionChanged(ExpandableTableView source)
  {
    // Cleared again by onExpandChanged, or replaced when switchTab runs.
    filterPending = true;
    relayout();
  }

  @Override
  public void onExpandChanged(ExpandableTableView source, boolean state)
  {
    filterPending = false;

    if (state)
    {
      // Only an expand to true can reveal the filter; a collapse leaves it as it is.
      hideFilterIfEmpty(source);

      if (source.isMultiColumn())
      {
        tabs.indexOfContent(source);
      }
    }

    relayout();
  }

  @Override
  protected void onBoundsChanged(Rect2 bounds)
  {
    int width = 0;
    int height = 0;

    // Measured size from the last layout pass. The toolbar is centred vertically: bounds top 10,
    // height 40 and toolbar height 20 give top 20.
    int toolbarWidth = toolbar.getLayoutLeft();
    int toolbarHeight = toolbar.getLayoutTop();

    if (!filterBar.isHidden())
    {
      width = filterBar.getLayoutLeft();
      height = filterBar.getLayoutTop();
    }

    int left = bounds.left;
    int top = (bounds.top + ((bounds.height - toolbarHeight) / 2));
    toolbar.applyBounds(left, top, toolbarWidth, toolbarHeight);

    if (!filterBar.isHidden())
    {
      top = (bounds.top + ((bounds.height - height) / 2));
      // The filter sits directly right of the toolbar, centred on its own height.
      filterBar.applyBounds(left + toolbarWidth, top, width, height);
    }
  }

  @Override
  public final void onFilterApplied(AppFrame screen, int result)
  {
    if (result != 0)
    {
      FilterPanel filterPanel = (FilterPanel)screen;
      filterPanel.setGroupingStrategy(null);

      Filter filter = filterPanel.buildFilter();
      PathKey path = filterPanel.getContentFilter();
      ExpandableTableView table;

      table = getCurrentTab();
      table.setFilter(filter);
      table.setSorter(path);

      updateFilterState();

      if (table.isMultiColumn())
      {
        tabs.indexOfContent(table);
      }
    }
  }

  @Override
  public boolean onItemClick(String target, ListItem item)
  {
    boolean handled = true;

    // Compared by reference, so only the same interned constant that the constructor sets matches.
    if (target == "mobile.browser.tabbar.filter")
    {
      applyFilter();
    }
    else
    {
      handled = super.onItemClick(target, item);
    }

    return handled;
  }

  public void selectTab(int index)
  {
    // Read before the toolbar changes, so switchTab can detach the old table's listener.
    int oldIndex = toolbar.getSelectedIndex();

    toolbar.setSelectedIndex(index);
    switchTab(oldIndex, index);

    updateFilterState();
    relayout();
  }

  @Override
  protected void onLayout(int x, int y, int width, int height)
  {
    // The filter is measured first, and its width comes off the toolbar's max width, floored at 0.
    // For example, a max of 200 and a filter width of 30 give the toolbar a max of 170. The layout
    // width is then 30 plus the toolbar width, and the height is the taller of the two.
    int widthOffset = 0;
    int heightOffset = 0;

    if (!filterBar.isHidden())
    {
      filterBar.setBounds(0, Integer.MAX_VALUE, width, height);
      widthOffset = filterBar.getLayoutLeft();
      heightOffset = filterBar.getLayoutTop();
    }

    // the filter button takes its space from the toolbar
    toolbar.setBounds(x, Math.max(0, (y - widthOffset)), width, height);
    widthOffset += toolbar.getLayoutLeft();
    heightOffset = Math.max(heightOffset, toolbar.getLayoutTop());
    setLayoutOrigin(widthOffset, heightOffset);
  }

  @Override
  public boolean onItemLongClick(String target, ListItem item)
  {
    boolean handled;

    if (target == "mobile.browser.tabbar.filter")
    {
      handled = true;
      ExpandableTableView table = getCurrentTab();
      // Selected only with a shown table, no pending change, header or footer rows, and at least
      // one item.
      item.setSelected(table != null && !filterPending && hasFilters(table) && table.getItemCount() > 0);
    }
    else
    {
      handled = super.onItemLongClick(target, item);
    }

    return handled;
  }

  @Override
  public void onStyleIdChanged(int value)
  {
    super.onStyleIdChanged(value);
    // The toolbar gets a fixed style id whatever value arrives; the filter id follows it, as in
    // the constructor.
    toolbar.setStyleId(131);
    filterBar.setStyleId(ClassIds.resolveId(toolbar.getStyleId(), 132));
  }

  public void reset()
  {
    toolbar.computeDimensions();
    // Hidden until a later createTabView or expand reveals it again.
    filterBar.setHiddenState(true);
  }

  public int getSelectedIndex()
  {
    return toolbar.getSelectedIndex();
  }

  public SingleSelectGroup getToolbar()
  {
    return toolbar;
  }
}
