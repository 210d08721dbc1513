/*
 * A transient screen with an optional header (title bar plus icon item), an optional command bar
 * at the bottom and a content area between them. show attaches the frame through BaseApp and keeps
 * the returned state; closeScreen gives that state back and resumes rendering if show paused it.
 * Calls made off the main thread are reposted as ShowTask or CloseTask. Measuring in
 * onLayout(int,int,int,int) stores the header and command heights in leftPadding and rightPadding,
 * and onBoundsChanged then uses them to split the rectangle. A back key press first tries
 * dispatchCommand.
 */
package unnamed;

public class Frame extends AppFrame {
    /**
     * Index into items2 of the item last navigated or focused by setParent.
     */
    protected int selectedIndex;
    /**
     * leftPadding holds the header height and rightPadding the command bar height; both are
     * written while measuring and read by onBoundsChanged.
     */
    protected int leftPadding;
    protected int rightPadding;
    protected Container[] items2;
    private IconItem scrollBar;
    protected Selector commandBar;
    protected LabelView titleBar;
    /**
     * Non-null only between show and closeScreen; it holds what attachView returned.
     * dispatchCommand acts only while it is set.
     */
    private ThemeHolder savedState;
    /**
     * Read once from AppConfig, with true as the default.
     */
    protected final boolean wrapFocus;
    /**
     * Exists only while flag bit 1 is set; onShow and onHide keep its hidden state matched to this
     * frame.
     */
    private AppFrame helpPanel;
    // bit 1: help panel shown, bit 2: commands as buttons, bit 4: rendering paused
    private byte flags4;
    
    public Frame(int flags) {
        // Uses 2000 as the popup timeout.
        this(flags, 2000);
    }
    
    public Frame(int flags, int popupTimeout){
        super(flags, popupTimeout);
        setState(3);
        // Flag 0x200 creates the title bar and icon item. Without it they stay null, and the
        // header layout methods that dereference them expect isWrapped to be false.
        if ((flags & 0x200) != 0) {
            createChildren();
        }
        
        AppConfig settings = AppConfig.getInstance();
        wrapFocus = settings.getBoolean("mobile.ui.panel.user.focus.wrap", true);
        // Flag 0x100 blocks the commands-as-buttons setting; otherwise bit 2 follows the config
        // key, which defaults to false.
        if (((flags & 0x100) == 0) && 
            settings.getBoolean("com.mobile.ui.panel.commands.as.buttons", false)) {
            flags4 |= 2;
        }
    }
    
    @Override
    protected void onShow() {
        super.onShow();
        if (helpPanel != null) {
            helpPanel.setHiddenState(false);
        }
    }
    
    @Override
    protected void onHide() {
        super.onHide();
        if (helpPanel != null) {
            helpPanel.setHiddenState(true);
        }
    }
    
    protected void createChildren() {
        titleBar = new LabelView();
        titleBar.setLayoutVerticalAlign(48);
        addChild(titleBar);
        scrollBar = new IconItem(0);
        addChild(scrollBar);
    }
    
    @Override
    public final boolean isTransient() {
        return true;
    }
    
    public final void show() {
        show(null);
    }
    
    public final void closeScreen() {
        // Off the main thread the close is posted as a CloseTask and this call returns at once.
        if (!BaseApp.isOnMainThread()) {
            BaseApp app = BaseApp.getInstance();
            app.postToMain(new CloseTask(this));
        } else {
            if (savedState != null) {
                BaseApp.getInstance().addView(savedState);
                // Cleared after being handed back, so a second close does not add it again.
                savedState = null;
            }
            // Bit 4 is set only when show paused rendering, so each pause is resumed once.
            if ((flags4 & 4) != 0 ) {
                BaseApp.getInstance().resumeRendering();
                flags4 &= ~4;
            }
            resizeToMax();
        }
    }
    
    protected void resizeToMax() {
        
    }
    
    protected void createCommandBar() {
        if (commandBar != null) {
            // The old bar is removed first, so only one Selector built from the current menu is a
            // child.
            removeChild(commandBar);
        }
        
        commandBar = Selector.create(getMenu());
        commandBar.setStyleId(ClassIds.resolveId(getStyleId(), 96));
        addChild(commandBar);
    }
    
    protected void relayoutCommandBar() {
        commandBar.refreshPanels();
    }
    
    protected final boolean isWrapped() {
        // When bit 0x200 of getWidth2 is set, the header is measured and laid out, and that needs
        // titleBar and scrollBar.
        return (getWidth2() & 0x200) != 0;
    }
    
    public final boolean isHidden2() {
        // Tests bit 2, the commands-as-buttons flag.
        return (flags4 & 0x02) != 0;
    }
    
    protected final Selector getCommandBar() {
        return commandBar;
    }
    
    /**
     * Works only while the frame is shown and not hidden. An empty menu closes the frame. A single
     * item is used directly; otherwise the first item found for kind 5, then 0, then 1 is used.
     * The chosen item always goes to routeDefault, and it also goes to routeAction only when
     * isChecked is true. Returns true only for that case or the empty-menu close.
     */
    public boolean dispatchCommand() {
        boolean isDispatched = false;
        ObjectList2 menu = getMenu();
        int size = menu.size();
        if ((!isHidden()) && savedState != null) {
            if (size == 0) {
                closeScreen();
                isDispatched = true;
            } else {
                MenuItemModel defAction = null;
                if (size == 1) {
                    defAction = (MenuItemModel)menu.peek();
                } else {
                    defAction = findMenuItem(5);
                    if (defAction == null) {
                        defAction = findMenuItem(0);
                    }
                    if (defAction == null) {
                        defAction = findMenuItem(1);
                    }
                }
                if (defAction != null) {
                    final ItemListener action = defAction.getAction();
                    final String name = defAction.getTitle();
                    BaseApp app = BaseApp.getInstance();
                    app.routeDefault(action, defAction, null);
                    if (defAction.isChecked()) {
                        app.routeAction(name, action, defAction, null);
                        isDispatched = true;
                    }
                }
            }
        }
        return isDispatched;
    }
    
    @Override
    public void refreshDisplay() {
        if (commandBar != null) {
            // With a command bar, only the bar is marked dirty; the superclass refresh runs only
            // when there is no bar.
            commandBar.markDirty();
        } else {
            super.refreshDisplay();
        }
    }
    
    /**
     * Sizes the frame within both the primary screen rect and maxWidth/maxHeight, clamps the point
     * into the screen, offsets by the direction nibbles, then pushes the frame back inside the
     * screen. Example: screen left 0, right 480, width 200, x 460, default dX: _x = 460 - 100 =
     * 360, and since 360 + 200 > 480, _x becomes 280.
     */
    public void positionAt(int x, int y, int direction) {
        ScreenLayout app = ScreenLayout.getInstance();
        Rect2 bounds = app.getPrimaryRect();
        setBounds(0, Math.min(bounds.width, maxWidth), 0, Math.min(bounds.height, maxHeight));
        int w = getLayoutLeft();
        int h = getLayoutTop();
        // The measured size can exceed the bounds it was given, so it is capped again.
        if (w > bounds.width) {
            w = bounds.width;
        }
        if (h > bounds.height) {
            h = bounds.height;
        }
        int _x = Math.max(Math.min(x, bounds.getRight()), bounds.left);
        int _y = Math.max(Math.min(y, bounds.getBottom()), bounds.top);
        int dX = GravityUtil.lowNibble(direction);
        int dY = GravityUtil.highNibble(direction);
        // Low nibble 2 places the point at the frame's right edge, 1 at its left edge, and any
        // other value centers it.
        switch(dX) {
        case 2:
            _x = _x - w;
            break;
        case 1:
            break;
        default:
            _x = _x - w/2;
            break;
        }
        // High nibble 32 places the point at the bottom edge, 16 at the top edge, and any other
        // value centers it.
        switch(dY) {
        case 32:
            _y = _y - h;
            break;
        case 16:
            break;
        default:
            _y = _y - h/2;
            break;
        }
        if (_x < bounds.left) {
            _x = bounds.left;
        } else if (_x + w > bounds.getRight()) {
            _x = bounds.getRight() - w;
        }
        if (_y < bounds.top) {
            _y = bounds.top;
        } else if (_y + h > bounds.getBottom()) {
            _y = bounds.getBottom() - h;
        }
        applyBounds(_x, _y, w, h);
        tryClose();
    }
    
    protected void onShow(Object data) {
        
    }
    
    @Override
    public void onPress(InputEvent event) {
        // A back press that dispatches a command is consumed; other keys, or a back press that
        // dispatches nothing, go to the superclass.
        if(!InputEvent.isBackKey(event.getCount()) || !dispatchCommand()){
            super.onPress(event);
        }
    }
    
    @Override
    protected void onBoundsChanged(Rect2 rect) {
        // Splits rect into a header strip of height leftPadding at the top, a command strip of
        // height rightPadding at the bottom, and content in between. A zero-height strip, or
        // content that would be negative, gets an all-zero rectangle. Example: top 0, height 300,
        // header 40, commands 60 gives header 0..40, commands at 240 with height 60, and content
        // at 40 with height 200.
        boolean isWrapped = isWrapped();
        boolean hasCommandBar = commandBar != null;
        int t = 0, b = 0, x = 0, y = 0, w = 0, h = 0;
        final int _topPad = leftPadding;
        final int _bottomPad = rightPadding;
        final int nMain = Math.max(rect.height - _topPad - _bottomPad, 0);
        // One Rect2 is reused for all three calls and is overwritten after each.
        Rect2 area = new Rect2();
        if(isWrapped){
            if(_topPad > 0){
                t = _topPad;
                x = rect.left;
                y = rect.top;
                w = rect.width;
                h = t;
            } else {
                x = 0;
                y = 0;
                w = 0;
                h = 0;
            }
            area.left = x;
            area.top = y;
            area.width = w;
            area.height = h;
            layoutScrollBar(area);
        }
        if(hasCommandBar){
            if(_bottomPad > 0){
                b = _bottomPad;
                x = rect.left;
                y = (rect.getBottom() - b);
                w = rect.width;
                h = b;
            } else {
                x = 0;
                y = 0;
                w = 0;
                h = 0;
            }
            area.left = x;
            area.top = y;
            area.width = w;
            area.height = h;
            layoutCommands(area);
        }
        if(nMain > 0){
            x = rect.left;
            y = rect.top + _topPad;
            w = rect.width;
            h = nMain;
        } else {
            x = 0;
            y = 0;
            w = 0;
            h = 0;
        }
        area.left = x;
        area.top = y;
        area.width = w;
        area.height = h;
        onLayout(area);
    }
    
    protected void onLayout(Rect2 rect) {
        
    }
    
    @Override
    protected void onLayout(int x, int y, int width, int height) {
        // Measures the header when wrapped, then the command bar with the height reduced by the
        // header, then the content through clampAndStore in what remains. The result is the widest
        // of the three and the sum of their heights.
        boolean isWrapped = isWrapped();
        int wv = 0, hv = 0;
        boolean hasCommandBar = commandBar != null;
        int w = 0;
        int h = 0;
        int _topPad = 0;
        int _bottomPad = 0;
        if(isWrapped){
            // Each helper reports through setLayoutOrigin, so its result is read back with
            // getRawLayoutX/Y before the next helper overwrites it.
            layoutScroll(x, y, 0, height);
            w = getRawLayoutX();
            h = getRawLayoutY();
            _topPad = h;
        }
        leftPadding = _topPad;
        if(hasCommandBar){
            layoutTop(x, y, 0, shrinkBy(height, _topPad));
            wv = getRawLayoutX();
            hv = getRawLayoutY();
            _bottomPad = hv;
        }
        rightPadding = _bottomPad;

        clampAndStore(x, y, shrinkBy(width, _topPad + _bottomPad), shrinkBy(height, _topPad + _bottomPad));
        int wh = getRawLayoutX();
        int hh = getRawLayoutY();
        int wReal = Math.max(wh, Math.max(w, wv));
        int hReal = _topPad + hh + _bottomPad;
        setLayoutOrigin(wReal, hReal);
    }
    
    /**
     * Default content measures as 0 by 0; subclasses report their content size through
     * setLayoutOrigin.
     */
    protected void clampAndStore(int i, int i1, int i2, int i3) {
        setLayoutOrigin(0, 0);
    }
    
    /**
     * On the main thread, commands-as-buttons mode rebuilds the command bar before onShow and
     * relays it out afterwards. Otherwise a non-empty menu pauses rendering and sets bit 4 so
     * closeScreen can resume it. The frame is attached last, and its returned state is kept for
     * closeScreen.
     */
    public final void show(Object data) {
        if (!BaseApp.isOnMainThread()) {
            BaseApp.getInstance().postToMain(new ShowTask(this, data));
        } else {
            boolean asButtons = isHidden2();
            if (asButtons) {
                createCommandBar();
            } else if (!getMenu().isEmpty()) {
                BaseApp.getInstance().pauseRendering();
                flags4 |= 4;
            }
            onShow(data);
            if (asButtons) {
                relayoutCommandBar();
            }
            savedState = BaseApp.getInstance().attachView(this);
        }
    }
    
    protected void layoutTop(int x, int y, int width, int height) {
        int locX = y;
        int locY = y;
        commandBar.setBounds(locX, locY, 0, height);
        int hPad = commandBar.getLayoutTop();
        int wReal = y;
        int hReal = hPad;
        setLayoutOrigin(wReal, hReal);
    }
    
    protected void layoutCommands(Rect2 rect) {
        commandBar.setLayoutRect(rect);
    }
    
    /**
     * Measures the icon item, then the title bar. The reported width is the sum of their widths
     * and the height is the larger of the two.
     */
    protected void layoutScroll(int x, int y, int width, int height) {
        int locX = 0;
        int locY = y;
        scrollBar.setBounds(locX, locY, 0, height);
        int wPad = scrollBar.getLayoutLeft();
        int hPad = scrollBar.getLayoutTop();
        
        locX = 0;
        y = shrinkBy(y, wPad);
        locY = y;
        titleBar.setBounds(locX, locY, 0, height);
        int wPad2 = titleBar.getLayoutLeft();
        int hPad2 = titleBar.getLayoutTop();
        int wReal = wPad + wPad2;
        int hReal = Math.max(hPad, hPad2);
        setLayoutOrigin(wReal, hReal);
    }
    
    public final void setTitle(String title) {
        if (titleBar != null) {
            titleBar.matchesPrefix(title);
        }
    }
    
    public final void dispatchKey(final ImageRequest icon) {
        if (scrollBar != null) {
            scrollBar.setDrawable(icon);
        }
    }
    
    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        if (titleBar != null) {
            titleBar.setStyleId(ClassIds.resolveId(styleId, 55));
        }
        if (scrollBar != null) {
            scrollBar.setStyleId(ClassIds.resolveId(styleId, 89));
        }
        if (commandBar != null) {
            commandBar.setStyleId(ClassIds.resolveId(styleId, 96));
        }
        if (helpPanel != null) {
            helpPanel.setStyleId(ClassIds.resolveId(styleId, 87));
        }
    }
    
    /**
     * The icon item gets space only when it and the title both have positive width; it sits at the
     * left, vertically centered. The title starts after wh1 and takes the remaining width, clamped
     * at 0. Example: area height 40 and title height 20 give y = top + 10.
     */
    protected void layoutScrollBar(Rect2 area) {
        int wh1 = scrollBar.getLayoutLeft();
        int hh1 = scrollBar.getLayoutTop();
        int wh2 = titleBar.getLayoutLeft();
        int hh2 = titleBar.getLayoutTop();
        int x = 0, y = 0, w = 0, h = 0;
        if (wh1 > 0 && wh2 > 0) {
            x = area.left;
            y = area.top + (area.height-hh1)/2;
            w = wh1;
            h = hh1;
        }
        scrollBar.applyBounds(x, y, w, h);
        x = 0;
        y = 0;
        w = 0;
        h = 0;
        if (wh2 > 0) {
            x = area.left + wh1;
            y = area.top + (area.height-hh2)/2;
            w = Math.max(area.width-wh1, 0);
            h = hh2;
        }
        titleBar.applyBounds(x, y, w, h);
    }
    
    /**
     * Handles only items found in items2 by identity. A Selector is navigated with 1, or with 3
     * when the highlight key is false, and always becomes selected. Any other item is cast to
     * Focusable and is selected only if the root accepts focus.
     */
    protected void setParent(Container item) {
        int index = -1;
        for(int i = 0; i < items2.length; i++) {
            if (item == items2[i]) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            if (item instanceof Selector) {
                AppConfig s = AppConfig.getInstance();
                boolean sm = s.getBoolean("mobile.ui.panel.buttongroup.highlight", true);
                int fi = sm ? 1 : 3;
                ((Selector)item).navigate(fi);
                selectedIndex = index;
            } else if (getRoot().requestFocus((Focusable)item)) {
                selectedIndex = index;
            }
        }
    }
    
    public final void setScrollOffset(int v) {
        if (scrollBar != null) {
            scrollBar.selectIcon(v);
        }
    }
    
    public final void setHelpVisible(boolean f) {
        // Builds the flag byte with bit 1 changed. Nothing happens when it already matches, so
        // repeated calls neither recreate nor drop the help panel.
        final byte g = (byte)(f ? (flags4 | 0x01) : (flags4 & ~0x01));
        if (g != flags4) {
            flags4 = g;
            if (f) {
                // 257 is 0x100 | 1; 0x100 keeps the help frame from showing commands as buttons.
                helpPanel = new Frame(257);
                helpPanel.setState(2);
                helpPanel.setHeight(getHeight2());
                helpPanel.setStyleId(ClassIds.resolveId(getStyleId(), 87));
                helpPanel.setHiddenState(isHidden());
            } else {
                helpPanel.setHiddenState(true);
                helpPanel = null;
            }
        }
    }
    
    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Style flag 82 sets help panel visibility each time the style is applied.
        setHelpVisible(style.getFlag(82, false));
    }
    
    @Override
    public boolean isRootAllowed() {
        // Returns false when bit 0x100 of getWidth2 is set.
        boolean f = (getWidth2() & 0x100) != 0;
        return !f;
    }
}
