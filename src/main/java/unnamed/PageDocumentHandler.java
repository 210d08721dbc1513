package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads an RMML document (WBXML, see WbxmlTokenTable) and hands what it holds to the listener:
 * each page (tag "page") and each player view (a VideoLauncher, which starts the video when it
 * is shown) as a BrowserView2, each message box as an Event, each fragment as a
 * MediaResult and each action as an event URL; download elements become the downloads links that
 * CacheLoader handles, carrying their DownloadDescriptors (or a LinkEntry for downloadCheck).
 * Links and commands become goto commands for the form handler, with the target URL as their
 * data; a menu under an item is kept as its element and built by build when it is opened.
 * A form becomes a FormRequest holding its fields (entries, check and radio items, contact
 * pickers), which its buttons submit; a search field sends its text to the controller's search.
 * Page elements become the factory's widgets for their item kind: list, grid, coverflow (image
 * carousel), imageSlider (a SlidePager of its items), specialEx (rated link), banner, hero,
 * heroCarousel, tabbar with its tabs, rating, special
 * (featured link), a text with lines (expandable text), and the page title's header with the page
 * menu. A table and a fragment give rows with the filters and sortings that they offer.
 */
public final class PageDocumentHandler
{
   private static final WbxmlTokenTable TOKENS = new WbxmlTokenTable();

   private UiFactory factory;
   private RequestListener listener;
   private String submitUrl;
   private String gotoUrl;
   private ItemListener formHandler;
   private long startOffset;
   private long endOffset;
   private String location;
   private String baseUrl;
   private FormRequest form;
   private final Hashtable radioGroups = new Hashtable();

   public void setElementFactory(UiFactory factory) {
      this.factory = factory;
   }

   public void setListener(RequestListener listener) {
      this.listener = listener;
   }

   /**
    * The command id a form's submit button sends to the form handler.
    */
   public void setSubmitUrl(String id) {
      this.submitUrl = id;
   }

   /**
    * The command id links send to the form handler.
    */
   public void setGotoUrl(String id) {
      this.gotoUrl = id;
   }

   public void setFormHandler(ItemListener handler) {
      this.formHandler = handler;
   }

   /**
    * The time the document was made; pages take it as their start time.
    */
   public void setStartOffset(long time) {
      this.startOffset = time;
   }

   /**
    * The time the document expires; 0 or less keeps the pages from expiring.
    */
   public void setEndOffset(long time) {
      this.endOffset = time;
   }

   /**
    * Parses the document from url and reports it. base resolves relative links and defaults to
    * url. Every failure goes to onError, and onEnd always comes last.
    */
   public void parseStream(InputStream stream, String url, String base) {
      listener.onStart(this);
      try {
         location = url != null ? url : "";
         baseUrl = base != null && base.indexOf(':') != -1 ? base : location;
         WbxmlElement root = parseTree(stream);
         if (root.getTagId() == 0x11) { // rmml
            for (int i = 0, n = root.getChildCount(); i < n; ++i) {
               Object child = root.getChild(i);
               if (child instanceof WbxmlElement) {
                  loadTopLevel((WbxmlElement) child);
               }
            }
         } else {
            loadTopLevel(root);
         }
      } catch (Exception e) {
         listener.onError(this, e);
      } finally {
         listener.onEnd(this);
      }
   }

   /**
    * Builds the menu a widget keeps as its pending source, with the controller handling its
    * items.
    */
   public static PopupMenu build(WbxmlElement element, BrowserController controller) {
      PageDocumentHandler loader = new PageDocumentHandler();
      loader.factory = BaseApp.getInstance().getResources();
      loader.formHandler = controller;
      loader.gotoUrl = "com.altarel.browser.goto";
      loader.baseUrl = controller != null ? controller.getCurrentUrl() : null;
      return loader.buildMenu(element, loader.factory.createToolbar(), false);
   }

   public static PopupMenu build(byte[] data, BrowserController controller) {
      try {
         return build(parseTree(new ByteArrayInputStream(data)), controller);
      } catch (Exception e) {
         throw new ErrorCodeException(45556, e.toString());
      }
   }

   private static WbxmlElement parseTree(InputStream stream) throws java.io.IOException {
      WbxmlTreeBuilder builder = new WbxmlTreeBuilder();
      new WbxmlParser(TOKENS).parse(stream, builder);
      WbxmlElement root = builder.getRoot();
      if (root == null) {
         throw new ErrorCodeException(45556);
      }
      return root;
   }

   private void loadTopLevel(WbxmlElement e) {
      switch (e.getTagId()) {
      case 0x12: { // page
         BrowserView2 page = factory.newMenuSet();
         // The controller sets the page's menu items first (the mode attribute picks them; 1 adds
         // them), so the page's own commands are added after them.
         listener.onItemAt(this, page, parseInt(attr(e, 0x2A), 1));
         loadPage(page, e);
         listener.onItem(this, page);
         break;
      }
      case 0x0A: { // messagebox
         BrowserView2 page = factory.createScrollBar();
         loadPage(page, e);
         Event box = factory.createForm(0);
         box.setPage(page);
         box.setTitle(page.getTitle());
         listener.onHeader(this, box);
         break;
      }
      case 0x47: // fragment: title is the URL of the next rows
         listener.onResponse(this, newResult(e, attr(e, 0x0E)));
         break;
      case 0x0C: { // playerView: url and alturl are what VideoActivity plays
         VideoLauncher player = new VideoLauncher(true);
         player.setLocation(location);
         player.setTitle(attr(e, 0x0E));
         player.putExtra("videoUrl", resolve(attr(e, 0x18)));
         player.putExtra("playlist", resolve(attr(e, 0x55)));
         listener.onItem(this, player);
         break;
      }
      case 0x0D: { // action
         String href = resolve(attr(e, 0x11));
         if (MiscUtil.isNotEmpty(href)) {
            listener.onEvent(this, href, null);
         }
         break;
      }
      case 0x06: // tracklist: its track children
      case 0x34: // multidownload: its download children
         listener.onEvent(this, "rn1://downloads/startTrackListDownload", newDescriptors(e));
         break;
      case 0x21: { // download: the element itself
         ObjectList files = new ObjectList(1);
         files.add(newDescriptor(e));
         listener.onEvent(this, "rn1://downloads/startTrackListDownload", files);
         break;
      }
      case 0x09: { // album: the playlist (title, count, containerid, timeStamp) of its tracks
         ObjectList data = new ObjectList(5);
         data.add(attr(e, 0x0E));
         data.add(newDescriptors(e));
         data.add(Integer.valueOf(parseInt(attr(e, 0x35), 0)));
         data.add(Integer.valueOf(parseInt(attr(e, 0x3D), -1)));
         data.add(Long.valueOf(parseLong(attr(e, 0x3B), 0L)));
         listener.onEvent(this, "rn1://downloads/startPlaylistDownload", data);
         break;
      }
      case 0x05: { // downloadCheck: type (root 0..4), requiredSpace, title, url, itemId, context
         LinkEntry link = new LinkEntry(parseInt(attr(e, 0x16), 0), parseLong(attr(e, 0x4E), 0L),
               attr(e, 0x0E), resolve(attr(e, 0x18)));
         if (attr(e, 0x3F) != null) {
            link.setRequiredItems(attr(e, 0x3F));
         }
         link.setAyceContext("ayce".equals(attr(e, 0x36)));
         listener.onEvent(this, "rn1://downloads/downloadCheck", link);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Attributes: id names the page's fragment, title, and url with delay (seconds) opens a URL
    * after a quiet time.
    */
   private void loadPage(BrowserView2 page, WbxmlElement e) {
      radioGroups.clear();
      String id = attr(e, 0x05);
      page.setLocation(MiscUtil.isNotEmpty(id) ? location + "#" + id : location);
      page.setTitle(attr(e, 0x0E));
      page.setStartTime(startOffset > 0L ? startOffset : System.currentTimeMillis());
      if (endOffset > 0L) {
         page.setExpiry(endOffset);
      }
      String url = resolve(attr(e, 0x18));
      if (MiscUtil.isNotEmpty(url)) {
         page.setPendingUrl(url);
         page.setDelay(parseInt(attr(e, 0x66), 0) * 1000L);
      }
      PopupMenu menu = null;
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (!(o instanceof WbxmlElement)) {
            continue;
         }
         WbxmlElement child = (WbxmlElement) o;
         switch (child.getTagId()) {
         case 0x13: // pageTitle: the header the factory makes, with subTitle and image
            page.setTitle(textOf(child));
            factory.addLabeledField(page.getTopLayer(), textOf(child), attr(child, 0x2E),
                  imageOf(child), false, false, 0);
            break;
         case 0x58: // pageMenu: opened from the page header
            menu = buildMenu(child, factory.createFooter(), true);
            break;
         case 0x1B: // pageHeader
            addItems(page.getTopLayer(), child);
            break;
         case 0x16: // pageFooter
            addItems(page.getBottomLayer(), child);
            break;
         case 0x0E: // command
            page.addFilter(newCommand(child));
            break;
         case 0x59: // ad
            page.setPanels(newAd(child), page.getRightPanel());
            break;
         default: {
            ObjectList items = new ObjectList();
            addWidget(items, child);
            addAll(page.getMainLayer(), items);
            break;
         }
         }
      }
      factory.attachListener(menu);
      factory.attachCommands(page);
   }

   private GroupItem addItems(GroupItem layer, WbxmlElement e) {
      ObjectList items = new ObjectList();
      addContent(items, e);
      addAll(layer, items);
      return layer;
   }

   private static void addAll(GroupItem layer, ObjectList items) {
      for (int i = 0; i < items.size(); ++i) {
         layer.addItem((Panel) items.get(i));
      }
   }

   private void addContent(ObjectList items, WbxmlElement e) {
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (o instanceof WbxmlElement) {
            addWidget(items, (WbxmlElement) o);
         }
      }
   }

   /**
    * Makes the widget for one element. An element this loader has no widget for passes its
    * children on, so items inside a list or table still show.
    */
   private void addWidget(ObjectList items, WbxmlElement e) {
      switch (e.getTagId()) {
      case 0x17: // item
      case 0x1F: // buttonItem: in a form it submits the form, to href when given
      case 0x1A: // special: a featured link, its specialTitle over the title and subTitle
      case 0x4F: { // specialEx: a special with a rating row, rate items lit
         GotoWidget link = e.getTagId() == 0x1F ? factory.createIcon2() : e.getTagId() == 0x1A ? factory.createKnob()
               : e.getTagId() == 0x4F ? factory.createMeter() : factory.createSwitch();
         String title = attr(e, 0x0E);
         link.setTitle(title != null ? title : textOf(e));
         if (form != null && e.getTagId() == 0x1F) {
            link.setUrl(submitUrl); // no target: the command goes up to the form
         } else {
            link.setUrl(gotoUrl);
            link.setTarget(formHandler);
         }
         link.setUserData(resolve(attr(e, 0x11)));
         ImageRequest icon = imageOf(e);
         if (icon != null) {
            link.setItem(icon);
         }
         WbxmlElement menu = findChild(e, 0x4C, 0x4E);
         if (menu != null) {
            link.setPendingSource(menu);
         }
         link.setProperties(dataOf(e));
         if (link instanceof TitleBar) {
            ((TitleBar) link).setTitleText(attr(e, 0x2F));
            ((TitleBar) link).setSubtitleText(attr(e, 0x2E));
         }
         if (link instanceof RatingLayout) {
            ((RatingLayout) link).setRating(parseInt(attr(e, 0x0B), 0));
         }
         items.add(link);
         break;
      }
      case 0x19: // textItem
      case 0x28: { // text
         String title = attr(e, 0x0E);
         if (attr(e, 0x1D) != null) { // lines: shows that many, the rest on the expand command
            BrowserToolbar text = factory.createBadge();
            text.setTitle(title != null ? title : textOf(e));
            text.setProgress(parseInt(attr(e, 0x1D), 1));
            text.setUrl("com.altarel.browser.expand");
            text.setTarget(formHandler);
            items.add(text);
            break;
         }
         HeaderBar text = factory.createLabel();
         text.setHeaderText(title != null ? title : textOf(e));
         items.add(text);
         break;
      }
      case 0x52: // list
         items.add(addItems(factory.newMenuController(), e));
         break;
      case 0x3D: { // grid: rows and columns, the other one following from the item count
         TableLayout grid = factory.createFrame();
         grid.setPreferredRows(parseInt(attr(e, 0x47), -1));
         grid.setPreferredCols(parseInt(attr(e, 0x48), attr(e, 0x47) != null ? -1 : 1));
         items.add(addItems(grid, e));
         break;
      }
      case 0x27: { // imageSlider: its items one at a time, with arrows and an n/m counter
         SlidePager slider = new SlidePager();
         slider.setStyleId(10);
         slider.setTitle(attr(e, 0x0E));
         ObjectList slides = new ObjectList();
         addContent(slides, e);
         for (int i = 0; i < slides.size(); ++i) {
            if (slides.get(i) instanceof GotoWidget) {
               slider.addItem((GotoWidget) slides.get(i));
            }
         }
         items.add(slider);
         break;
      }
      case 0x0F: { // coverflow: cards from the children's images, opening the selected href
         HeaderRow flow = factory.createProgressBar();
         flow.setTitle(attr(e, 0x0E));
         flow.setUrl(gotoUrl);
         flow.setTarget(formHandler);
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            ImageRequest icon = o instanceof WbxmlElement ? imageOf((WbxmlElement) o) : null;
            if (icon != null) {
               Item card = new Item();
               card.title = attr((WbxmlElement) o, 0x0E);
               card.subtitle = attr((WbxmlElement) o, 0x2E);
               card.icon = icon;
               card.data = resolve(attr((WbxmlElement) o, 0x11));
               flow.addItem(card);
            }
         }
         items.add(flow);
         break;
      }
      case 0x30: { // banner: one of the children's images at a time, key sharing the rotation
         RotatingContainer banner = factory.createGauge();
         banner.setKey(attr(e, 0x46));
         banner.setMode(parseInt(attr(e, 0x2A), 0));
         banner.setUrl(gotoUrl);
         banner.setTarget(formHandler);
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            ImageRequest image = o instanceof WbxmlElement ? imageOf((WbxmlElement) o) : null;
            if (image != null) {
               RotationEntry entry = new RotationEntry();
               entry.view = image;
               entry.content = resolve(attr((WbxmlElement) o, 0x11));
               banner.addChild(entry);
            }
         }
         items.add(banner);
         break;
      }
      case 0x4B: { // hero: its image shows once loaded (a hero carousel loads its pages')
         BrowserImageView hero = newHero(e);
         hero.loadImage();
         items.add(hero);
         break;
      }
      case 0x4A: { // heroCarousel: a page per hero child
         SlidingPager carousel = factory.createDivider();
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x4B) {
               carousel.addPage(newHero((WbxmlElement) o));
            }
         }
         items.add(carousel);
         break;
      }
      case 0x15: { // tabbar: a tab per tab child, showing its content or opening its href
         TabPanel tabs = factory.createIndicator();
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x49) {
               WbxmlElement t = (WbxmlElement) o;
               TabItem2 tab = new TabItem2();
               tab.id = attr(t, 0x0E);
               tab.url = resolve(attr(t, 0x11));
               ObjectList content = new ObjectList();
               addContent(content, t);
               // a table alone is the tab's content, so the tab bar offers its filters
               if (content.size() == 1 && content.get(0) instanceof ExpandableTableView) {
                  tab.content = (ExpandableTableView) content.get(0);
               } else {
                  LinearLayout2 box = new LinearLayout2();
                  addAll(box, content);
                  tab.content = box;
               }
               tabs.addTab(tab);
            }
         }
         items.add(tabs);
         break;
      }
      case 0x51: { // rating: count segments, value lit, the children's texts under them
         SegmentBar rating = factory.createTabBar();
         rating.setSegmentCount(parseInt(attr(e, 0x35), 6));
         rating.selectSegment(parseInt(attr(e, 0x2B), 0));
         ObjectList labels = new ObjectList();
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement) {
               String label = attr((WbxmlElement) o, 0x0E);
               labels.add(label != null ? label : textOf((WbxmlElement) o));
            }
         }
         if (labels.size() > 0) {
            String[] texts = new String[labels.size()];
            for (int i = 0; i < texts.length; ++i) {
               texts[i] = (String) labels.get(i);
            }
            rating.setLabels(texts);
         }
         String href = resolve(attr(e, 0x11));
         if (MiscUtil.isNotEmpty(href)) {
            rating.setUrl(gotoUrl);
            rating.setTarget(formHandler);
            rating.setUserData(href);
         }
         items.add(rating);
         break;
      }
      case 0x53: { // table: rows, filters and sortings; href loads more rows (buttonText: on a button)
         ExpandableTableView table = new ExpandableTableView();
         table.setStyleId(ClassIds.toId("table-item"));
         table.setEnabledState(attr(e, 0x62) == null);
         table.setPrimaryText(attr(e, 0x62));
         table.setFixedColumns(parseInt(attr(e, 0x48), -1));
         WbxmlElement none = findChild(e, 0x63, 0x63);
         if (none != null) {
            table.setFooter(addItems(new LinearLayout2(), none));
         }
         table.loadRows(newResult(e, null), 0, false);
         table.setFilter(resolve(attr(e, 0x11)));
         items.add(table);
         break;
      }
      case 0x1E: { // header
         TitledPage header = factory.createChip();
         String title = attr(e, 0x0E);
         header.setTitle(title != null ? title : textOf(e));
         header.setSubtitle(attr(e, 0x2E));
         items.add(header);
         break;
      }
      case 0x07: // image
      case 0x5B: { // imageItem
         ImageRequest image = imageOf(e);
         if (image != null) {
            ImageView2 view = factory.createTag();
            view.setImage(image);
            items.add(view);
         }
         break;
      }
      case 0x0B: // divider
         items.add(factory.createTextArea());
         break;
      case 0x5F: { // share
         ShareButton share = new ShareButton(attr(e, 0x64), resolve(attr(e, 0x11)));
         share.setStyleId(ClassIds.toId("share-item"));
         share.setCaption(attr(e, 0x0E));
         share.setImageUrl(resolve(attr(e, 0x2C)));
         share.setLinkUrl(resolve(attr(e, 0x18)));
         if (attr(e, 0x2A) != null) {
            share.setMode(attr(e, 0x2A));
         }
         items.add(share);
         break;
      }
      case 0x2F: { // form
         FormRequest outer = form;
         Hashtable outerGroups = (Hashtable) radioGroups.clone();
         radioGroups.clear();
         form = newForm(e);
         addItems(form, e);
         items.add(form);
         form = outer;
         radioGroups.clear();
         radioGroups.putAll(outerGroups);
         break;
      }
      case 0x54: // hiddenData: a name and value the form sends after its fields
         if (form != null) {
            form.addParam(attr(e, 0x06), attr(e, 0x2B));
         }
         break;
      case 0x1C: { // entry: name, value, and title shown while it is empty
         BrowserPanel entry = factory.createCheckBox();
         setField(entry, e);
         items.add(entry);
         break;
      }
      case 0x46: { // search
         items.add(newSearch(e));
         break;
      }
      case 0x1D: // checkItem
      case 0x2B: { // radioItem: one of the radio items of its group is ticked
         SwitchButton choice = e.getTagId() == 0x1D ? factory.createLargeButton() : factory.createMediumButton();
         String title = attr(e, 0x0E);
         choice.setTitle(title != null ? title : textOf(e));
         choice.setText(attr(e, 0x06));
         if ("true".equals(attr(e, 0x2B)) || "1".equals(attr(e, 0x2B))) {
            choice.setSelected(1);
         }
         if (e.getTagId() == 0x2B) {
            String name = attr(e, 0x65) != null ? attr(e, 0x65) : "";
            SelectionGroup group = (SelectionGroup) radioGroups.get(name);
            if (group == null) {
               group = new SelectionGroup();
               radioGroups.put(name, group);
            }
            group.add(choice);
         }
         items.add(choice);
         break;
      }
      case 0x2C: // commandGroup: its commands as push buttons
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x0E) {
               items.add(newPushButton((WbxmlElement) o));
            }
         }
         break;
      case 0x2D: { // contactPicker: its contactItem fields, filled from a picked contact
         ContactPickerGroup picker = factory.createMarquee();
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x45) {
               WbxmlElement item = (WbxmlElement) o;
               String type = attr(item, 0x16);
               picker.addItem(attr(item, 0x06), "nameComposite".equals(type) ? 1 : "phoneAny".equals(type) ? 2 : 0,
                     attr(item, 0x0E));
            }
         }
         items.add(picker);
         break;
      }
      case 0x18: // miniplayer: the full-layout player panel (it starts the controls manager)
         items.add(factory.createDateField());
         break;
      case 0x26: // playerinfo: the playing item's progress and times
         items.add(factory.createButton());
         break;
      case 0x3E: { // inlinePlay: plays url in the page, title the label it shows while idle
         ProgressLabel play = factory.createTree();
         play.setUserData(newMediaItem(e));
         if (attr(e, 0x0E) != null) {
            play.setLabel(attr(e, 0x0E), 0);
         }
         items.add(play);
         break;
      }
      case 0x55: { // jukebox: a card a jukeboxElement (title, subTitle, image; url plays; name opens href)
         JukeboxWidget jukebox = factory.createSlider();
         jukebox.setTitle(attr(e, 0x0E));
         jukebox.loadPlaylist(gotoUrl, formHandler);
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x56) {
               WbxmlElement c = (WbxmlElement) o;
               PlaylistEntry2 entry = new PlaylistEntry2();
               entry.title = attr(c, 0x0E);
               entry.subtitle = attr(c, 0x2E);
               entry.icon = imageOf(c);
               entry.name = attr(c, 0x06);
               entry.url = resolve(attr(c, 0x11));
               entry.data = newMediaItem(c);
               jukebox.addItem(entry);
            }
         }
         items.add(jukebox);
         break;
      }
      case 0x57: { // prelistenPurchase: title, subTitle, its text the price, url the preview it plays
         // (alturl the other), buttonText the button that opens href, image the control's icon
         PurchaseBanner banner = factory.createHeader();
         banner.setTitle(attr(e, 0x0E));
         banner.setSubtitle(attr(e, 0x2E));
         banner.setPrice(textOf(e));
         banner.setButtonText(attr(e, 0x62));
         banner.setButtonAction(gotoUrl, formHandler, resolve(attr(e, 0x11)));
         banner.setLinks(resolve(attr(e, 0x18)), resolve(attr(e, 0x55)));
         ImageRequest icon = imageOf(e);
         if (icon != null) {
            banner.setButtonLayout(icon);
         }
         banner.setPurchaseData(newMediaItem(e));
         items.add(banner);
         break;
      }
      case 0x29: { // volumectrl: the player's volume, value (0..100) when given
         VolumeControl2 volume = factory.createTicker();
         InPagePlayer player = (InPagePlayer) MemoryCache.getCached(6);
         volume.setVolume(parseInt(attr(e, 0x2B), player.getVolume()));
         volume.setUrl("com.altarel.browser.volume");
         volume.setTarget(player);
         items.add(volume);
         break;
      }
      case 0x0E: // command
      case 0x4C: // contextMenu
      case 0x4E: // menu
      case 0x14: // style
      case 0x25: // config
         break;
      default:
         addContent(items, e);
         break;
      }
   }

   /**
    * Rows (with a filter group for each filter and a sort option for each sorting) of a table or
    * fragment.
    */
   private MediaResult newResult(WbxmlElement e, String next) {
      MediaResult result = new MediaResult();
      result.setTitle(next);
      ObjectList entries = new ObjectList();
      ObjectList groups = new ObjectList();
      ObjectList sorts = new ObjectList();
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         int tag = o instanceof WbxmlElement ? ((WbxmlElement) o).getTagId() : -1;
         if (tag == 0x5E) {
            groups.add(newFilterGroup((WbxmlElement) o));
         } else if (tag == 0x61) { // sorting: value is the property path ("title", "$name")
            WbxmlElement s = (WbxmlElement) o;
            sorts.add(attr(s, 0x2B) == null ? new TagFilterOption(attr(s, 0x0E))
                  : new TagFilterOption(attr(s, 0x0E), attr(s, 0x2B), !"false".equals(attr(s, 0x6A))));
         } else if (tag != -1 && tag != 0x63) {
            addWidget(entries, (WbxmlElement) o);
         }
      }
      for (int i = 0; i < entries.size(); ++i) {
         result.addEntry((Panel) entries.get(i));
      }
      result.setItems(groups);
      result.setExtras(sorts);
      return result;
   }

   /**
    * A filter: type alphabetic gives the A to Z options on titles, else a predicate child gives
    * each option (its value an LDAP filter on the rows' data, none for "All").
    */
   private static FilterGroup newFilterGroup(WbxmlElement e) {
      if ("alphabetic".equals(attr(e, 0x16))) {
         return new AlphabeticFilterGroup(attr(e, 0x0E));
      }
      ObjectList options = new ObjectList();
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x60) {
            String value = attr((WbxmlElement) o, 0x2B);
            String title = attr((WbxmlElement) o, 0x0E);
            options.add(value == null ? new FilterOption(title) : new FilterOption(title, LdapFilter.parse(value)));
         }
      }
      return new FilterGroup2(attr(e, 0x0E), options);
   }

   /**
    * What a play control plays: url (the item's name), with title and subTitle.
    */
   private AlbumItem newMediaItem(WbxmlElement e) {
      AlbumItem item = new AlbumItem();
      item.setImagePath(resolve(attr(e, 0x18)));
      item.setTitle(attr(e, 0x0E));
      item.setSubtitle(attr(e, 0x2E));
      return item;
   }

   /**
    * A form posts its fields to href: name is the root tag of an XML body (the default), method
    * get puts them on the URL, contentType application/x-www-form-urlencoded sends them encoded.
    */
   private FormRequest newForm(WbxmlElement e) {
      String name = attr(e, 0x06);
      FormRequest f = new FormRequest(name != null ? name : "form", resolve(attr(e, 0x11)));
      String type = attr(e, 0x56);
      f.setEncoding("get".equalsIgnoreCase(attr(e, 0x59)) ? FormRequest.OFF
            : "application/x-www-form-urlencoded".equals(type) ? FormRequest.URL_ENCODED : FormRequest.XML);
      return f;
   }

   private static void setField(BrowserPanel field, WbxmlElement e) {
      field.setText(attr(e, 0x06));
      field.setPlaceholder(attr(e, 0x0E));
      if (MiscUtil.isNotEmpty(attr(e, 0x2B))) {
         field.setEditorText(attr(e, 0x2B));
      }
   }

   /**
    * A search field sends its text to href (in place of ##SEARCH_TERM##, else appended), which
    * the controller opens. With url (##SEARCH_TERM## and ##RESPONSE_LIMIT## filled in) it offers
    * suggestions once minChars (3) are typed.
    */
   private TimedRefreshPanel newSearch(WbxmlElement e) {
      TimedRefreshPanel search = factory.createSeparator();
      setField(search, e);
      search.setUrl("com.altarel.browser.search");
      search.setTarget(formHandler);
      search.setUserData(resolve(attr(e, 0x11)));
      String suggest = resolve(attr(e, 0x18));
      if (MiscUtil.isNotEmpty(suggest) && formHandler instanceof BrowserController) {
         FilterRuleHandler handler = new FilterRuleHandler(suggest, (BrowserController) formHandler);
         handler.setMinLength(parseInt(attr(e, 0x5D), 3));
         search.setHandler(handler);
         search.setWrapping(true);
      }
      return search;
   }

   /**
    * A command of a command group: in a form it submits the form (to href when given), else it
    * opens href.
    */
   private SwitchButton newPushButton(WbxmlElement e) {
      SwitchButton push = factory.createSmallButton();
      String title = attr(e, 0x0E);
      push.setTitle(title != null ? title : textOf(e));
      if (form != null) {
         push.setUrl(submitUrl);
      } else {
         push.setUrl(gotoUrl);
         push.setTarget(formHandler);
      }
      push.setUserData(resolve(attr(e, 0x11)));
      return push;
   }

   /**
    * A hero: its image with title, subTitle and its text as caption; href opens on the select key
    * and from a button titled buttonText.
    */
   private BrowserImageView newHero(WbxmlElement e) {
      BrowserImageView hero = factory.createSpacer();
      hero.setImage(imageOf(e));
      hero.setTitle(attr(e, 0x0E));
      hero.setSubtitle(attr(e, 0x2E));
      hero.setCaption(textOf(e));
      String href = resolve(attr(e, 0x11));
      if (MiscUtil.isNotEmpty(href)) {
         hero.setUrl(gotoUrl);
         hero.setTarget(formHandler);
         hero.setUserData(href);
         hero.setGotoAction(attr(e, 0x62), href, null, null);
         hero.getImageBox().setListener(formHandler);
      }
      return hero;
   }

   /**
    * A command: title, href, and type naming its soft key (back, ok, cancel; others are menu
    * entries).
    */
   private MenuItemModel newCommand(WbxmlElement e) {
      String type = attr(e, 0x16);
      int kind = "back".equals(type) ? 0 : "ok".equals(type) || "select".equals(type) ? 4
            : "cancel".equals(type) ? 5 : 7;
      String title = attr(e, 0x0E);
      MenuItemModel command = new MenuItemModel(title != null ? title : textOf(e), kind, 0,
            gotoUrl, formHandler);
      command.setData(resolve(attr(e, 0x11)));
      return command;
   }

   /**
    * The descriptors of e's track and download children, in order.
    */
   private ObjectList newDescriptors(WbxmlElement e) {
      ObjectList files = new ObjectList();
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         int tag = o instanceof WbxmlElement ? ((WbxmlElement) o).getTagId() : -1;
         if (tag == 0x08 || tag == 0x21) { // track, download
            files.add(newDescriptor((WbxmlElement) o));
         }
      }
      return files;
   }

   /**
    * A track or download: the file at url, of size bytes, whose outcome code the download
    * appends to eaUrl and sends there; drmType picks the file's extension. It is saved as title
    * under the music folder's artistName/albumName folders. trackId is its index in the store
    * and the library, downloadid names its task; albumImage is fetched into the cache as
    * "a" + albumId; artistId and genre go with it into the library.
    */
   private DownloadDescriptor newDescriptor(WbxmlElement e) {
      DownloadDescriptor file = new DownloadDescriptor(1);
      file.addUrl(resolve(attr(e, 0x18)));
      String report = resolve(attr(e, 0x34));
      file.addNextUrl(report != null ? report : "");
      file.addPartSize(parseLong(attr(e, 0x31), 0L));
      file.setUrl(attr(e, 0x0E));
      file.setServerUrl(attr(e, 0x07));
      file.setLicenseUrl(attr(e, 0x19));
      file.setIndex(parseInt(attr(e, 0x28), -1));
      file.setTimestamp(parseLong(attr(e, 0x37), -1L));
      file.setDisplayName(resolve(attr(e, 0x20)));
      file.setRangeStart(parseInt(attr(e, 0x23), -1));
      file.setRangeEnd(parseInt(attr(e, 0x10), -1));
      file.setExtraInfo(attr(e, 0x0A));
      file.setMimeHint(attr(e, 0x56));
      if (attr(e, 0x38) != null) {
         file.setDrmType(attr(e, 0x38));
      }
      return file;
   }

   /**
    * A page's ad, made by the ad manager: network (only "Rhythm" gives an ad), type (display or
    * video), key (the network's id for the app), style (the throttle policy), transition with
    * delay (how it enters), duration, and adTarget children (name and value) for its targeting.
    * Null when the network gives none.
    */
   private Transition newAd(WbxmlElement e) {
      AdManager2 ads = (AdManager2) MemoryCache.getCached(26);
      String network = attr(e, 0x64);
      String type = attr(e, 0x16);
      Transition ad = network != null && type != null ? ads.createItem(network, type) : null;
      if (ad != null) {
         ad.setKey(attr(e, 0x46));
         if (attr(e, 0x54) != null) {
            ad.setTarget(ads.getPolicy(attr(e, 0x54)));
         }
         if (attr(e, 0x69) != null) {
            ad.setCategoryAndDelay(Transition.parseDirection(attr(e, 0x69)), parseInt(attr(e, 0x66), ad.getDelay()));
         }
         ad.setDuration(parseInt(attr(e, 0x50), ad.getDuration()));
         for (int i = 0, n = e.getChildCount(); i < n; ++i) {
            Object o = e.getChild(i);
            if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x5A) { // adTarget
               ad.putAttribute(attr((WbxmlElement) o, 0x06), attr((WbxmlElement) o, 0x2B));
            }
         }
      }
      return ad;
   }

   /**
    * Fills a context menu (entries from createNavigator) or the page menu (createCaption, and
    * createSidebar for a divider).
    */
   private PopupMenu buildMenu(WbxmlElement e, PopupMenu menu, boolean pageMenu) {
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (!(o instanceof WbxmlElement)) {
            continue;
         }
         WbxmlElement child = (WbxmlElement) o;
         int tag = child.getTagId();
         if (pageMenu && tag == 0x0B) { // divider
            menu.addItem(factory.createSidebar());
         } else if (tag == 0x4D || tag == 0x17 || tag == 0x0E) { // menuItem, item, command
            MenuItem2 entry = pageMenu ? factory.createCaption() : factory.createNavigator();
            String title = attr(child, 0x0E);
            entry.setLabelAt(title != null ? title : textOf(child), 0);
            entry.setName(gotoUrl);
            entry.setListener(formHandler);
            entry.setTag(resolve(attr(child, 0x11)));
            menu.addItem(entry);
         }
      }
      return menu;
   }

   /**
    * The element's data children (name and value), which filters and sortings read; null when
    * there are none.
    */
   private static Hashtable dataOf(WbxmlElement e) {
      Hashtable data = null;
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (o instanceof WbxmlElement && ((WbxmlElement) o).getTagId() == 0x62
               && attr((WbxmlElement) o, 0x06) != null && attr((WbxmlElement) o, 0x2B) != null) {
            data = data != null ? data : new Hashtable();
            data.put(attr((WbxmlElement) o, 0x06), attr((WbxmlElement) o, 0x2B));
         }
      }
      return data;
   }

   private static WbxmlElement findChild(WbxmlElement e, int tag1, int tag2) {
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (o instanceof WbxmlElement) {
            int tag = ((WbxmlElement) o).getTagId();
            if (tag == tag1 || tag == tag2) {
               return (WbxmlElement) o;
            }
         }
      }
      return null;
   }

   private static String attr(WbxmlElement e, int attrId) {
      return (String) e.getAttributes().get(attrId);
   }

   /**
    * The element's own text, its text runs joined by spaces.
    */
   private static String textOf(WbxmlElement e) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0, n = e.getChildCount(); i < n; ++i) {
         Object o = e.getChild(i);
         if (o instanceof String) {
            if (sb.length() > 0) {
               sb.append(' ');
            }
            sb.append((String) o);
         }
      }
      return sb.toString();
   }

   private static int parseInt(String s, int def) {
      return MiscUtil.parseIntOrDefault(s, def);
   }

   private static long parseLong(String s, long def) {
      try {
         return s != null ? Long.parseLong(s.trim()) : def;
      } catch (NumberFormatException e) {
         return def;
      }
   }

   /**
    * The element's image: its image attribute, or url for an image element, at its width and
    * height when given (widgets that size themselves before it loads need them).
    */
   private ImageRequest imageOf(WbxmlElement e) {
      int tag = e.getTagId();
      String url = resolve(attr(e, tag == 0x07 || tag == 0x5B ? 0x18 : 0x2C));
      if (!MiscUtil.isNotEmpty(url)) {
         return null;
      }
      try {
         return ImageRequest.fromUrl(url, parseInt(attr(e, 0x1C), -1), parseInt(attr(e, 0x1B), -1), 0, 0);
      } catch (RuntimeException ex) {
         return null;
      }
   }

   /**
    * Resolves a link against the base URL. Links with a scheme and "#fragment" links (the
    * controller resolves those against the page) stay as they are.
    */
   private String resolve(String href) {
      if (href == null || baseUrl == null || href.indexOf(':') != -1 || href.startsWith("#")) {
         return href;
      }
      int query = baseUrl.indexOf('?');
      String base = query != -1 ? baseUrl.substring(0, query) : baseUrl;
      if (href.startsWith("/")) {
         int host = base.indexOf("://");
         int path = host != -1 ? base.indexOf('/', host + 3) : -1;
         return (path != -1 ? base.substring(0, path) : base) + href;
      }
      int scheme = base.indexOf("://");
      int last = base.lastIndexOf('/');
      return scheme != -1 && last < scheme + 3 ? base + "/" + href : base.substring(0, last + 1) + href;
   }
}
