/*
 * Tabbed container that keeps a list of TabItem2 entries, a primary TabBar held as child 0, and
 * optionally a secondary TabBar that mirrors the same buttons. Selecting a tab either shows that
 * tab's content below the bar or, for a url tab, loads the url through the controller and leaves
 * the selection as it was. When interactive and scrolled, the bar is drawn and hit-tested at a
 * scroll-adjusted offset. Repeat, long-press, focus and soft-key events then go to the bar child
 * that was hit. Content and frame changes are reported to the TabListener.
 */
package unnamed;

public final class TabPanel extends GroupItem implements MessageListener, ItemListener
{
  private TabBar tabBar;

  private TabBar secondaryBar;

  private ObjectList tabItems;

  private Container content;

  /**
   * Bit 1: interactive, bit 2: tab bar scrolled with the screen, bit 4: tab bar shown.
   */
  private int flags;

  /**
   * Content rect top and the gap below the content, both saved once when the scroll flag is set;
   * computeScroll measures from them.
   */
  private int scrollStart;

  private int scrollLimit;

  /**
   * Event currently being forwarded to the bar; if the same event comes back through these
   * handlers, it takes the default path instead of being forwarded again.
   */
  private InputEvent pendingEvent;

  /**
   * Bar child hit by the last scrolled onRepeat; long press, soft keys and focus go to it, and
   * onFocusIn clears it.
   */
  private Container overlayView;

  private TabListener listener;

  public TabPanel()
  {
    // Only bit 4 is set: the bar is shown, not interactive and not scrolled.
    flags = 4;
    tabBar = super.getResourceManager().newCommandSet();

    tabBar.setTabs(this);
    // Added first, so tabBar is children[0]. drawChildren and hitChild start other children at
    // index 1 for that reason.
    addItem((Panel)tabBar);

    tabItems = new ObjectList();
    // onEvent acts only when the current content is the event source.
    ListenerRegistry.getInstance().register(this, "mobile.ui.view.frameChange");
  }

  private void clearScrollFlag()
  {
    if (hasScrollFlag())
    {
      flags &= ~2;
    }
  }

  private void syncTabScroll()
  {
    // Moves the bar to its scroll-adjusted top and keeps its left; callers save and restore the
    // old position around this call.
    Rect2 bounds = getScreenBounds();
    int scrollLimit = computeScroll(bounds);

    int left = tabBar.getLeft();
    tabBar.setPosition(left, scrollLimit);
  }

  private SingleSelectGroup barOf(BaseWidget item)
  {
    SingleSelectGroup group;

    if (item != null)
    {
      group = (SingleSelectGroup)item.getParentPage();
    }
    else
    {
      group = null;
    }

    return group;
  }

  private void onTabClick(ListItem item)
  {
    SwitchButton button = (SwitchButton)item;
    SingleSelectGroup view = barOf(button);
    int index = view.indexOf(button);

    // The listener hears of the click before the tab is selected, so a url tab still reports its
    // index.
    if (listener != null)
    {
      listener.onTabSelected(this, index);
    }

    selectTab(index);
  }

  private void drawChild(Canvas2 g, Container child, Rect2 bounds, int x, int y, int width, int height)
  {
    if (!isInteractive())
    {
      child.draw(g, x, y, width, height, bounds);
    }
    else
    {
      Rect2 empty = getContentRect();
      Rect2 screen = getScreenBounds();

      // The scroll flag is cleared when the screen top is at or above the content rect's top, or
      // nothing is visible.
      if (screen.top <= empty.top || screen.height <= 0)
      {
        clearScrollFlag();
      }
      else
      {
        saveScroll(screen, empty);
      }

      // setPixel is called with the scroll value before the bar is drawn over the full panel size,
      // and with its negation afterwards, so the two calls balance.
      if (child == tabBar && hasScrollFlag())
      {
        int scrollLimit = computeScroll(screen);
        g.setPixel(0, scrollLimit);
        tabBar.draw(g, 0, 0, getWidth(), getHeight(), bounds);
        g.setPixel(0, -scrollLimit);
      }
      else
      {
        child.draw(g, x, y, width, height, bounds);
      }
    }
  }

  private void saveScroll(Rect2 screen, Rect2 empty)
  {
    // Records only on the change into the scrolled state, so later frames measure from the same
    // start.
    if (!hasScrollFlag())
    {
      scrollStart = empty.top;
      scrollLimit = (getHeight() - empty.getBottom());
      flags |= 2;
    }
  }

  private int computeScroll(Rect2 screen)
  {
    int height = tabBar.getHeight();
    int top = screen.top;

    top -= scrollStart;

    // Normally the bar top is screen.top minus scrollStart, for example 50 - 10 = 40. When the
    // screen is shorter than scrollLimit plus the bar height, the bar is pinned instead: height
    // 300, bar 20, limit 30 and start 10 give 240.
    if (screen.height < (scrollLimit + height))
    {
      top = (getHeight() - height - scrollLimit - scrollStart);
    }

    return top;
  }

  private void setParent(Container child)
  {
    // Content starts hidden until its tab is selected; a url-only tab with null content adds no
    // child.
    if (child != null)
    {
      child.setHiddenState(true);

      if (child instanceof GroupItem)
      {
        addItem((GroupItem)child);
      }
      else
      {
        addChild(child);
      }
    }
  }

  private boolean hasScrollFlag()
  {
    return ((flags & 2) != 0);
  }

  public TabBar getTabBar()
  {
    return tabBar;
  }

  @Override
  protected Container hitChild(Point point, InputEvent event)
  {
    boolean isScrolled = hasScrollFlag();

    int left = tabBar.getLeft();
    int top = tabBar.getTop();

    if (isScrolled)
    {
      Rect2 rect = getScreenBounds();
      int localTop = computeScroll(rect);

      tabBar.setPosition(left, localTop);
    }

    // The bar is tested at its drawn position, then moved back so layout is not affected.
    Container hitComponent = tabBar.hitTest(point, event);
    tabBar.setPosition(left, top);

    if (hitComponent == null)
    {
      // Other children are tried topmost first, stopping above index 0 where the bar lives.
      for (int n = (this.childCount - 1); n > 0; --n)
      {
        hitComponent = this.children[n].hitTest(point, event);

        if (hitComponent != null)
        {
          return hitComponent;
        }
      }

      return null;
    }

    if (isScrolled)
    {
      // While scrolled, a hit on the bar answers with the panel itself rather than the bar's
      // child.
      hitComponent = this;
    }

    return hitComponent;
  }

  public void selectTabIndex(int index, boolean repeat)
  {
    // Selecting the index that is already selected does nothing. A url tab that was opened keeps
    // both bars on the old selection; otherwise both move to the new index.
    if (getSelectedIndex() != index)
    {
      if (!activateTab(index, repeat))
      {
        tabBar.selectTab(index);

        if (secondaryBar != null)
        {
          secondaryBar.selectTab(index);
        }
      }
    }
  }

  @Override
  public void onEvent(String change, Object value, Object source)
  {
    if (source == content && change == "mobile.ui.view.frameChange")
    {
      // The value must be a Boolean; only true notifies the listener.
      if (listener != null && ((Boolean)value).booleanValue())
      {
        listener.onTabsChanged(this);
      }
    }
  }

  public void setSecondaryBar(TabBar bar)
  {
    if (secondaryBar != bar)
    {
      if (secondaryBar != null)
      {
        // The old bar is reset, which hides its filter button, before it loses its link to this
        // panel.
        secondaryBar.reset();
        secondaryBar.setTabs(null);
      }

      secondaryBar = bar;

      if (secondaryBar != null)
      {
        secondaryBar.setTabs(this);
        secondaryBar.reset();

        // The new bar gets a button for every existing tab, wired to this panel like the primary
        // bar's, and is then matched to the primary bar's selection.
        for (int i = 0; i < tabItems.size(); ++i)
        {
          TabItem2 item = (TabItem2)tabItems.get(i);
          SwitchButton view = secondaryBar.createTabView(item);
          view.setUrl("mobile.browser.tab.click");
          view.setTarget((ItemListener)this);
        }

        secondaryBar.selectTab(tabBar.getSelectedIndex());
      }
    }
  }

  public void setListener(TabListener listener)
  {
    this.listener = listener;
  }

  public void addTab(TabItem2 tab)
  {
    // A tab needs content or a url; with both null, IllegalArgumentException is thrown.
    if (tab.content == null && tab.url == null)
    {
      throw new IllegalArgumentException();
    }

    tabItems.add(tab);
    setParent(tab.content);

    SwitchButton view = tabBar.createTabView(tab);
    view.setUrl("mobile.browser.tab.click");
    view.setTarget((ItemListener)this);

    if (secondaryBar != null)
    {
      SwitchButton secondaryView = secondaryBar.createTabView(tab);
      secondaryView.setUrl("mobile.browser.tab.click");
      secondaryView.setTarget((ItemListener)this);
    }

    // The first tab added is selected with loadUrl false, so a first url tab is marked as selected
    // but not opened.
    if (tabItems.size() == 1)
    {
      selectTabIndex(0, false);
    }
  }

  @Override
  protected void drawChildren(Canvas2 g, Rect2 bounds, int x, int y, int width, int height)
  {
    for (int childrenIndex = 1; childrenIndex < childCount; ++childrenIndex)
    {
      drawChild(g, children[childrenIndex], bounds, x, y, width, height);
    }

    // the tab bar is drawn last so that it stays on top of the content
    drawChild(g, tabBar, bounds, x, y, width, height);
  }

  @Override
  protected void onBoundsChanged(Rect2 bounds)
  {
    int top = 0;

    if (!tabBar.isHidden())
    {
      // The bar takes the top strip, and its returned value becomes the content offset: bounds top
      // 0, height 300 and a return of 40 put the content at 40 with height 260.
      top = Container.placeHorizontal(tabBar, bounds, bounds.top);
    }

    if (content != null)
    {
      content.applyBounds(bounds.left, (bounds.top + top), bounds.width, (bounds.height - top));
    }
  }

  @Override
  public boolean onItemClick(String target, ListItem item)
  {
    boolean handled;

    if ("mobile.browser.tab.click" == target)
    {
      onTabClick(item);
      handled = true;
    }
    else
    {
      handled = super.onItemClick(target, item);
    }

    return handled;
  }

  @Override
  public Panel wrapItem(Panel item, int model)
  {
    // Null unless content is a GroupItem. Model 2 goes from null to content, then to the tab bar's
    // buttons if shown. Model 1 goes from null to the tab bar's buttons if shown, otherwise to content.
    Panel result = null;

    if (!(content instanceof GroupItem))
    {
      result = null;
    }
    else
    {
      if (model == 2)
      {
        if (item == null)
        {
          result = (GroupItem)content;
        }
        else if (item == content && !tabBar.isHidden())
        {
          result = tabBar.getToolbar();
        }
        else
        {
          result = null;
        }
      }
      else if (model == 1)
      {
        if (item == null && !tabBar.isHidden())
        {
          result = tabBar.getToolbar();
        }
        else if (item != content)
        {
          result = (GroupItem)content;
        }
        else
        {
          result = null;
        }
      }
    }

    return result;
  }

  public TabItem2 getTab(int index)
  {
    return (TabItem2)tabItems.get(index);
  }

  @Override
  protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight)
  {
    int heightOffset = 0;
    int widthOffset = 0;
    int contentMinHeight = minHeight;
    int contentMaxHeight = maxHeight;

    // The bar is measured with an unbounded max height; the content limits then shrink by the
    // bar's height.
    if (!tabBar.isHidden())
    {
      tabBar.setBounds(minWidth, maxWidth, 0, Integer.MAX_VALUE);
      widthOffset = tabBar.getLayoutLeft();
      heightOffset = tabBar.getLayoutTop();
    }

    if (content != null)
    {
      contentMinHeight = shrinkBy(minHeight, heightOffset);
      contentMaxHeight = shrinkBy(maxHeight, heightOffset);

      // In interactive mode, the content min height follows the enclosing window's content height
      // less the bar, floored at 0 and capped at maxHeight. For example, 500 - 40 = 460, capped to
      // 400 when maxHeight is 400.
      if (isInteractive())
      {
        ScrollPane window = findWindow();

        if (window != null)
        {
          ScrollLayout contentPage = window.getContent();
          contentMinHeight = contentPage.getHeight();
          contentMinHeight = Math.max(contentMinHeight - heightOffset, 0);
          contentMinHeight = Math.min(contentMinHeight, maxHeight);
          contentMaxHeight = shrinkBy(maxHeight, heightOffset);
        }
      }

      content.setBounds(minWidth, maxWidth, contentMinHeight, contentMaxHeight);
      widthOffset = Math.max(widthOffset, content.getLayoutLeft());
      heightOffset += content.getLayoutTop();
    }

    // The width is the wider of bar and content; the height is their sum.
    setLayoutOrigin(widthOffset, heightOffset);
  }

  @Override
  public boolean onItemLongClick(String target, ListItem item)
  {
    boolean handled;

    if ("mobile.browser.tab.click" == target)
    {
      item.setSelected(true);
      handled = true;
    }
    else
    {
      handled = super.onItemLongClick(target, item);
    }

    return handled;
  }

  /**
   * Tabs with a url open it instead of showing content; returns true if the url was opened.
   */
  protected boolean activateTab(int index, boolean loadUrl)
  {
    boolean handled;

    // -1 clears the shown content.
    if (index == -1)
    {
      setContent(null);
      handled = false;
    }
    else
    {
      TabItem2 tab = (TabItem2)tabItems.get(index);

      // A non-empty url wins over content, so this path never shows that tab's content.
      if (MiscUtil.isNotEmpty(tab.url))
      {
        if (loadUrl)
        {
          showToast(tab.url);
          handled = true;
        }
        else
        {
          handled = false;
        }
      }
      else
      {
        setContent(tab.content);
        handled = false;
      }
    }

    return handled;
  }

  protected void showToast(String url)
  {
    BrowserController controller = getRenderStyle();

    // Without a controller, the url is not loaded and nothing is reported.
    if (controller != null)
    {
      controller.loadUrl(url, 0);
    }
  }

  @Override
  public void onRepeat(InputEvent event)
  {
    // The bar is moved to its scrolled top only for this hit test and forwarding, then restored.
    if (hasScrollFlag() && event != pendingEvent)
    {
      pendingEvent = event;

      int left = tabBar.getLeft();
      int top = tabBar.getTop();

      syncTabScroll();

      // The point is mapped to local coordinates before the bar is hit-tested.
      Point point = mapPointFrom(event.getPoint(), null);

      // Stored even when null, so a miss stops the later forwarding.
      overlayView = tabBar.hitTest(point, event);

      if (overlayView != null)
      {
        overlayView.onRepeat(event);
      }

      tabBar.setPosition(left, top);
      pendingEvent = null;
    }
    else
    {
      pendingEvent = null;
      super.onRepeat(event);
    }
  }

  protected void setContent(Container content)
  {
    if (this.content != null)
    {
      this.content.setFrameListening(false);
      this.content.setHiddenState(true);
    }

    this.content = content;
    // content that is no Panel does not mark its parent when shown, so the panel lays it out here
    markDirty();

    if (this.content != null)
    {
      this.content.setHiddenState(false);

      if (content instanceof GroupItem)
      {
        ((GroupItem)content).refreshAll();
      }

      // Frame listening is turned on only while the panel itself is visible.
      if (!isHidden())
      {
        this.content.setFrameListening(true);
      }
    }

    if (listener != null)
    {
      // Called even when the content becomes null.
      listener.onContentChanged(this, content);
    }
  }

  public int indexOfContent(Container child)
  {
    int result = -1;

    for (int i = 0; i < tabItems.size(); ++i)
    {
      TabItem2 item = (TabItem2)tabItems.get(i);

      // Identity match; the first matching tab wins, and the result is -1 when none matches.
      if (item.content == child)
      {
        result = i;
        break;
      }
    }

    return result;
  }

  @Override
  public void onLongPress(InputEvent event)
  {
    // Forwarded only to the view hit by an earlier scrolled onRepeat.
    if (hasScrollFlag() && event != pendingEvent && overlayView != null)
    {
      pendingEvent = event;

      int left = tabBar.getLeft();
      int top = tabBar.getTop();

      syncTabScroll();

      overlayView.onLongPress(event);

      tabBar.setPosition(left, top);
      pendingEvent = null;
    }
    else
    {
      pendingEvent = null;
      super.onLongPress(event);
    }
  }

  public void setInteractive2(boolean value)
  {
    int mask = flags;

    if (value)
    {
      mask |= 1;
    }
    else
    {
      mask &= ~1;
    }

    // Post-draw is switched only on a real change: flags 4 with true gives mask 5, which differs,
    // so it is stored.
    if ((flags ^ mask) != 0)
    {
      flags = mask;
      setPostDraw(value);
    }
  }

  @Override
  public boolean isItemEnabled(int option)
  {
    // Only models 1 and 2, the ones that wrapItem handles.
    return (option == 2 || option == 1);
  }

  public void selectTab(int index)
  {
    selectTabIndex(index, true);
  }

  @Override
  public void onFocusIn(InputEvent event)
  {
    if (hasScrollFlag() && event != pendingEvent && overlayView != null)
    {
      pendingEvent = event;

      int left = tabBar.getLeft();
      int top = tabBar.getTop();

      syncTabScroll();

      overlayView.onFocusIn(event);

      tabBar.setPosition(left, top);
      pendingEvent = null;
      // Clearing here ends the forwarding sequence that onRepeat started.
      overlayView = null;
    }
    else
    {
      pendingEvent = null;
      super.onFocusIn(event);
    }
  }

  public void setBarLocked(boolean locked)
  {
    int mask = flags;

    if (locked)
    {
      mask |= 4;
    }
    else
    {
      mask &= ~4;
    }

    if ((flags ^ mask) != 0)
    {
      // Without a tab bar, the flag is left unchanged as well.
      if (tabBar != null)
      {
        tabBar.setHiddenState(!locked);
        flags = mask;
        markDirty();
      }
    }
  }

  @Override
  public void onSoftLeft(InputEvent event)
  {
    if (hasScrollFlag() && event != pendingEvent && overlayView != null)
    {
      pendingEvent = event;

      int left = tabBar.getLeft();
      int top = tabBar.getTop();

      syncTabScroll();

      overlayView.onSoftLeft(event);

      tabBar.setPosition(left, top);
      pendingEvent = null;
    }
    else
    {
      pendingEvent = null;
      super.onSoftLeft(event);
    }
  }

  @Override
  public void onSoftRight(InputEvent event)
  {
    if (hasScrollFlag() && event != pendingEvent && overlayView != null)
    {
      pendingEvent = event;

      int left = tabBar.getLeft();
      int top = tabBar.getTop();

      syncTabScroll();

      overlayView.onSoftRight(event);

      tabBar.setPosition(left, top);
      pendingEvent = null;
    }
    else
    {
      pendingEvent = null;
      super.onSoftRight(event);
    }
  }

  public boolean isInteractive()
  {
    return ((flags & 1) != 0);
  }

  public int getSelectedIndex()
  {
    return tabBar.getSelectedIndex();
  }

  public Container getContent()
  {
    return content;
  }
}
