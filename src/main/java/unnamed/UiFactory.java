/*
 * Builds user-interface widgets, returning a new instance on each call. Most methods only assign a
 * fixed style id, while a few choose the style or widget type from AppConfig settings, the current
 * viewport or an argument. addField fills a group item with an icon, an optional button and a
 * label, and createNavBar picks the navigation bar for MenuPresenter's navigation style.
 */
package unnamed;

/*
 * Creates the styled widgets used by the user interface.
 */
public class UiFactory
{
    /**
     * Picks one of the styles by the "menu.text" setting.
     *
     * @param style0 Used when the setting is 1
     * @param style1 Used when the setting is 2
     * @param style2 The default style
     * @return The chosen style.
     */
    protected static final int selectByPreference(int style0,
                                                  int style1,
                                                  int style2)
    {
        // style2 also serves as the default for the setting, so a missing "menu.text" returns
        // style2; e.g. setting 2 returns style1 and setting 7 returns style2.
        AppConfig cfg = AppConfig.getInstance();
        int pref = cfg.getInt("menu.text", style2);

        switch(pref)
        {
            case 1:
            {
                style2 = style0;
                break;
            }

            case 2:
            {
                style2 = style1;
                break;
            }
        }

        return style2;
    }

    public HeaderBar createLabel()
    {
        HeaderBar ret;
        ret = new HeaderBar();
        ret.setStyleId(17);
        return ret;
    }

    public BrowserPanel createCheckBox()
    {
        BrowserPanel label = new BrowserPanel();
        label.setStyleId(6);
        return label;
    }

    public TimedRefreshPanel createSeparator()
    {
        TimedRefreshPanel ret = new TimedRefreshPanel();
        ret.setStyleId(27);
        return ret;
    }

    /**
     * Creates a check box with wrapping turned on.
     */
    public BrowserPanel createSelectedCheckBox()
    {
        // Same style as createCheckBox; only wrapping differs.
        BrowserPanel check = createCheckBox();
        check.setWrapping(true);
        return check;
    }


    public SelectionPanel createSpinner()
    {
        SelectionPanel spinner = new SelectionPanel();
        spinner.setStyleId(20);
        return spinner;
    }

    /**
     * Shares style 10 with createSlider.
     */
    public HeaderRow createProgressBar()
    {
        HeaderRow progress;
        progress = new HeaderRow();
        progress.setStyleId(10);
        return progress;
    }

    public JukeboxWidget createSlider()
    {
        JukeboxWidget sliderItem;
        sliderItem = new JukeboxWidget();
        sliderItem.setStyleId(10);
        return sliderItem;
    }

    public BaseWidget createTextArea()
    {
        BaseWidget popup = new BaseWidget();
        popup.setStyleId(15);
        return popup;
    }

    public RotatingContainer createGauge()
    {
        RotatingContainer gauge = new RotatingContainer();
        gauge.setStyleId(9);
        return gauge;
    }

    public Command createList()
    {
        Command ret = new Command();
        ret.setStyleId(13);
        return ret;
    }


    public SegmentBar createTabBar()
    {
        SegmentBar ret = new SegmentBar();
        ret.setStyleId(22);
        return ret;
    }

    public VolumeControl2 createTicker()
    {
        VolumeControl2 ticker;
        ticker = new VolumeControl2();
        ticker.setStyleId(18);
        return ticker;
    }

    public TrackpadController createTable()
    {
        TrackpadController table;
        table = new TrackpadController();
        table.setStyleId(29);
        return table;
    }

    public ProgressLabel createTree()
    {
        ProgressLabel tree = new ProgressLabel();
        tree.setStyleId(21);
        return tree;
    }

    /**
     * Shares style 21 with createTree.
     */
    public PlayPauseControl createChoiceGroup()
    {
        PlayPauseControl choiceGroup = new PlayPauseControl();
        choiceGroup.setStyleId(21);
        return choiceGroup;
    }

    public FixedToggleButton createDateField()
    {
        FixedToggleButton dateField;
        dateField = new FixedToggleButton();
        dateField.setStyleId(36);
        return dateField;
    }

    public PlayerControlPanel createButton()
    {
        PlayerControlPanel b = new PlayerControlPanel();
        b.setStyleId(33);
        return b;
    }

    public CarouselView createSoftKeyBar()
    {
        CarouselView e = new CarouselView();
        e.setStyleId(11);
        return e;
    }

    public TabPanel createIndicator()
    {
        TabPanel el;
        el = new TabPanel();
        el.setStyleId(130);
        return el;
    }

    public SingleSelectGroup createPopupMenu()
    {
        SingleSelectGroup menu = new SingleSelectGroup();
        menu.setStyleId(131);
        return menu;
    }

    public TabBar newCommandSet()
    {
        TabBar ret = new TabBar();
        ret.setStyleId(133);
        return ret;
    }

    /**
     * Returned without a style id, unlike createScrollBar, which styles each of its three layers.
     */
    public BrowserView2 newMenuSet()
    {
        return new BrowserView2();
    }

    /**
     * Creates a scroll bar with styled top, main and bottom layers.
     */
    public BrowserView2 createScrollBar()
    {
        BrowserView2 scrollbar = new BrowserView2();
        scrollbar.getTopLayer().setStyleId(93186);
        scrollbar.getMainLayer().setStyleId(92162);
        scrollbar.getBottomLayer().setStyleId(94210);
        return scrollbar;
    }

    public TableLayout createFrame()
    {
        TableLayout frame = new TableLayout();
        frame.setStyleId(19);
        return frame;
    }

    /**
     * Returns 2 with the soft-key menu or when either argument is 1,
     * otherwise 3.
     */
    public int pickOrientation(int leftTop, int rightTop)
    {
    	int res;
        // The viewport check comes first, so with a SoftKeyMenu viewport (the bar createNavBar
        // builds for style 2) the arguments are ignored; otherwise (0, 1) gives 2 and (0, 0) gives
        // 3.
        if(BaseApp.getInstance().getViewport() instanceof SoftKeyMenu)
        {
            res = 2;
        }
        else if(leftTop == 1 ||
                rightTop == 1)
        {
            res = 2;
        }
        else
        {
            res = 3;
        }
        
        return res;
    }

    /**
     * Gets the default label for a soft key code, or null.
     */
    public String getSoftKeyLabel(int softkeyId)
    {
    	String ret;
        // Only the codes -1 to -5, -8 and -25 have fixed English labels; every other code,
        // including -6 and -7, gives null.
        switch(softkeyId)
        {
            case -2:
            {
                ret = "Select";
                break;
            }

            case -3:
            {
                ret = "Cancel";
                break;
            }

            case -1:
            {
                ret = "Options";
                break;
            }

            case -4:
            {
                ret = "Search";
                break;
            }

            case -8:
            {
                ret = "OK";
                break;
            }

            case -25:
            {
                ret = "Close";
                break;
            }

            case -5:
            {
                ret = "Enter";
                break;
            }

            default:
            {
                ret = null;
            }
        }

        return ret;
    }

    public AnimatedPanel createMenuBar()
    {
        AnimatedPanel ret;
        ret = new AnimatedPanel();
        ret.setStyleId(48);
        return ret;
    }

    /**
     * This method and attachCommand do nothing in this class; both are public and non-final, so
     * subclasses can override them.
     */
    public void attachCommands(BrowserView2 ms)
    {
    }

    public void attachCommand(BrowserView2 ms, String label, String handler, int id)
    {
    }

    /**
     * Passes name to addField, with highlighted as the button flag and icon as the style.
     */
    public void addLabeledField(GroupItem sb, String name, String value,
                                ImageRequest i, boolean enabled, boolean highlighted,
                                int icon)
    {
        addField(sb, name, highlighted, icon);
    }

    /**
     * Replaces sb's items with, in order, an icon, an optional toggle button and a label. A
     * non-zero style is applied to all three; with 0 the icon and label get their own default
     * styles and the button keeps createDateField's style 36.
     */
    public void addField(GroupItem sb, String name, boolean button,
                         int style)
    {
        sb.clearItems();

        ImageView2 icon = new ImageView2();
        if(style != 0)
        {
            icon.setStyleId(style);
        }
        else
        {
            icon.setStyleId(58371);
        }
        sb.addItem(icon);

        if(button)
        {
            FixedToggleButton a = createDateField();
            if(style != 0)
            {
                a.setStyleId(style);
            }
            sb.addItem(a);
        }

        HeaderBar lbl = new HeaderBar();
        lbl.setHeaderText(name);

        if(style != 0)
        {
            lbl.setStyleId(style);
        }
        else
        {
            lbl.setStyleId(56323);
        }

        // The label is added even when name is empty, only hidden, so the item count depends only
        // on button.
        lbl.setHiddenState(!MiscUtil.isNotEmpty(name));
        sb.addItem(lbl);
    }

    public void attachListener(PopupMenu menu)
    {
    }

    public LinearLayout2 newMenuController()
    {
        LinearLayout2 container = new LinearLayout2();
        container.setStyleId(108);
        return container;
    }

    public ContactPickerGroup createMarquee()
    {
        ContactPickerGroup ret = new ContactPickerGroup();
        ret.setStyleId(43);
        return ret;
    }

    public BrowserImageView createSpacer()
    {
        BrowserImageView ret = new BrowserImageView();
        ret.setStyleId(102);
        return ret;
    }

    public SlidingPager createDivider()
    {
        SlidingPager ret = new SlidingPager();
        ret.setStyleId(105);
        return ret;
    }

    public PurchaseBanner createHeader()
    {
        PurchaseBanner ret = new PurchaseBanner();
        ret.setStyleId(118);
        return ret;
    }

    public final BrowserView3 newLayoutBuilder()
    {
        return new BrowserView3();
    }

    /**
     * createToolbar and createFooter also build PopupMenu instances; only the style id tells them
     * apart.
     */
    public PopupMenu createPanel()
    {
        PopupMenu window = new PopupMenu();
        window.setStyleId(64561);
        return window;
    }

    /**
     * cnt is passed unchanged to the AlertDialog2 constructor.
     */
    public AlertDialog2 createGroup(int cnt)
    {
        AlertDialog2 ret = new AlertDialog2(cnt);
        ret.setStyleId(47);
        return ret;
    }

    /**
     * Built as a TitledCell and returned as MenuItem2; createNavigator and createCaption do the
     * same with other styles, while createBanner and createSidebar use TrackingBalloon.
     */
    public MenuItem2 createIcon()
    {
        MenuItem2 label;
        label = new TitledCell();
        label.setStyleId(50);
        return label;
    }

    /**
     * Creates the navigation bar's menu toggle. Type 1 (text mode) gets the options label in both states.
     *
     * @param full Toggle type: 1 text mode, otherwise image mode
     * @return The new toggle button.
     */
    public ToggleButton createDialog(int full)
    {
        ToggleButton dialog = new ToggleButton();

        // The label comes from getSoftKeyLabel(-1), so changing that mapping changes this button's
        // text.
        if(full == 1)
        {
            String softKey = getSoftKeyLabel(-1);
            dialog.setText(softKey, 0);
            dialog.setText(softKey, 1);
            dialog.setStyleId(79917);
        }
        else
        {
            dialog.setStyleId(82989);
        }

        return dialog;
    }

    public Event createForm(int title)
    {
        Event form;
        form = new Event(title);
        form.setStyleId(2);
        return form;
    }

    public PopupMenu createToolbar()
    {
        PopupMenu t = new PopupMenu();
        t.setStyleId(64618);
        return t;
    }

    public MenuItem2 createNavigator()
    {
        MenuItem2 label;
        label = new TitledCell();
        label.setStyleId(107);
        return label;
    }

    public MenuItem2 createBanner()
    {
        MenuItem2 sb;
        sb = new TrackingBalloon();
        sb.setStyleId(120);
        return sb;
    }

    public PopupMenu createFooter()
    {
        PopupMenu sb = new PopupMenu();
        sb.setStyleId(123);
        return sb;
    }

    public MenuItem2 createCaption()
    {
        MenuItem2 label;
        label = new TitledCell();
        label.setStyleId(124);
        return label;
    }

    public MenuItem2 createSidebar()
    {
        MenuItem2 label;
        label = new TrackingBalloon();
        label.setStyleId(125);
        return label;
    }

    /**
     * Creates the navigation bar for the current navigation style, or null
     * when the style has none.
     */
    public BaseFrame createNavBar()
    {
        AppConfig cfg;
        int style;
        BaseFrame ret;

        cfg = AppConfig.getInstance();
        // Navigation style 1 builds a ToolbarLayout and 2 a SoftKeyMenu; any other value returns
        // null and no style is set.
        style = MenuPresenter.getNavigationStyle();

        switch(style)
        {
            case 1:
            {
                int featured;
                int all;
                // Limits come from the ".max.items.image" and ".max.items.text" settings, with 6
                // and 2 as defaults.
                featured = cfg.getInt("com.mobile.ui.navbar.max.items.image",
                                      6);
                all = cfg.getInt("com.mobile.ui.navbar.max.items.text",
                                 2);
                ret = new ToolbarLayout(featured, all);
                break;
            }

            case 2:
            {
                // Defaults to false when the setting is absent and is passed to SoftKeyMenu
                // unchanged.
                boolean noToggle = cfg.getBoolean("mobile.ui.menu.closesOnToggling",
                                                  false);
                ret = new SoftKeyMenu(noToggle);
                break;
            }

            default:
            {
                ret = null;
            }
        }

        if(ret != null)
        {
            // Both bar types share style 45.
            ret.setStyleId(45);
        }

        return ret;
    }

    /**
     * newMenuModel and newMenuController2 build identical ItemView(1) instances.
     */
    public ItemView newMenuModel()
    {
        return new ItemView(1);
    }

    public Painter createCursor()
    {
        Painter cursor;

        cursor = new Painter();
        cursor.setStyleId(51);
        return cursor;
    }

    public ShareCommentPanel createHighlight()
    {
        ShareCommentPanel sel = new ShareCommentPanel();
        sel.setStyleId(110);
        return sel;
    }

    public ItemView newMenuController2()
    {
        return new ItemView(1);
    }

    public ScrollBar newMenuRenderer()
    {
        return new ScrollBar();
    }

    public BrowserView createSelectionBar()
    {
        BrowserView selectionBar = new BrowserView();
        // The vertical bar gets a style id separate from the selection bar's own.
        selectionBar.setStyleId(64513);
        selectionBar.getVerticalBar().setStyleId(67585);
        return selectionBar;
    }

    public SwitchButton createSmallButton()
    {
        // Small, medium and large buttons differ only in the SwitchButton argument (1, 2, 3) and
        // the style id (25, 26, 7).
        SwitchButton b = new SwitchButton(1);
        b.setStyleId(25);
        return b;
    }

    public SwitchButton createLargeButton()
    {
        SwitchButton b = new SwitchButton(3);
        b.setStyleId(7);
        return b;
    }

    public SwitchButton createMediumButton()
    {
        SwitchButton b = new SwitchButton(2);
        b.setStyleId(26);
        return b;
    }

    public DelayedButton createIcon2()
    {
        DelayedButton b = new DelayedButton();
        b.setStyleId(37);
        return b;
    }

    public GotoWidget createSwitch()
    {
        GotoWidget s = new GotoWidget();
        s.setStyleId(4);
        return s;
    }

    public TitleBar createKnob()
    {
        TitleBar knob = new TitleBar();
        knob.setStyleId(5);
        return knob;
    }

    public RatingLayout createMeter()
    {
        RatingLayout meterItem;
        meterItem = new RatingLayout();
        meterItem.setStyleId(42);
        return meterItem;
    }

    public ImageView2 createTag()
    {
        ImageView2 tag;
        tag = new ImageView2();
        tag.setStyleId(28);
        return tag;
    }

    public BrowserToolbar createBadge()
    {
        BrowserToolbar b;
        b = new BrowserToolbar();
        b.setStyleId(16);
        return b;
    }

    public TitledPage createChip()
    {
        TitledPage chip;
        chip = new TitledPage();
        chip.setStyleId(8);
        return chip;
    }
}
