package unnamed;

import java.util.Hashtable;

public final class 
        BrowserHomeFrame
        extends BrowserController
        implements MessageListener, ItemProvider
{
    private AppStoreManager settings;
    private MenuItemModel backItem;
    private MenuItemModel exitItem;
    /**
     * Created on the first createItemView call with that call's tab, and reused afterwards.
     */
    private VideoDockMenu menuSource;

    public BrowserHomeFrame()
    {
        this.setNavigator(this);
        this.isEmptyHistoryOnExit();
    }

    /**
     * Creates the exit entry (type 7, acting through BaseApp) and the back entry (type 0, acting
     * through this frame); each targets its own label. A config flag set to false sets that
     * entry's flags value to 0. A theme change runs this again, replacing both objects.
     */
    private void isEmptyHistoryOnExit()
    {
        AppConfig config = AppConfig.getInstance();
        BaseApp log2 = BaseApp.getInstance();
        this.exitItem = new MenuItemModel(LocaleSupport.getString(86), 7, 1, "mobile.ui.exit", log2);
        this.exitItem.setTarget(this.exitItem.getLabel());
        this.exitItem.setFlags(0, 2);

        this.backItem = new MenuItemModel(LocaleSupport.getString(90), 0, 0, "com.altarel.browser.back", this);
        this.backItem.setTarget(this.backItem.getLabel());
        if (!config.getBoolean("enable.back.menu", true))
            this.backItem.setFlagsValue(0);
        if (!config.getBoolean("enable.exit.menu", true))
            this.exitItem.setFlagsValue(0);
    }

    /**
     * Reports whether the store manager is empty; onItemLongClick uses it as the selected state.
     */
    private boolean scheduleIdleTimer()
    {
        return this.getStoreManager().isEmpty();
    }

    // Returns the first page header among the layer's items, or null.
    BrowserPageHeader findWebPage(GroupItem layer)
    {
        int count = layer.getItemCount();
        BrowserPageHeader header;
        for (int i = 0; i < count; i++)
        {
            Panel item = layer.getItemAt(i);
            if (item instanceof BrowserPageHeader)
            {
                header = (BrowserPageHeader)item;
                return header;
            }
        }
        header = null;
        return header;
    }

    /**
     * Caches the result on first use; while the cache yields null, each later call asks it again.
     */
    final AppStoreManager getStoreManager()
    {
        if (this.settings == null)
            this.settings = (AppStoreManager)MemoryCache.getCached(10);
        return this.settings;
    }

    /**
     * Gives VideoDockMenu the exit entry so it can set that entry's icon.
     */
    public final MenuItemModel startThread()
    {
        return this.exitItem;
    }

    @Override
    public final int getItemType(BrowserController tab, int kind)
    {
        int itemType;
        switch (kind)
        {
            case 1:
                itemType = 1;
                break;
            case 2:
                itemType = 5;
                break;
            default:
                itemType = 0;
        }
        return itemType;
    }

    @Override
    public final void onMessage(AppConfig pDefsFile)
    {
        this.clearPages();
    }

    @Override
    protected final void onThemeChanged(Theme pResTheme)
    {
        super.onThemeChanged(pResTheme);
        this.isEmptyHistoryOnExit();
    }

    @Override
    public final boolean onItemClick(String itemId, ListItem clickedItem)
    {
        boolean isBlockAdsOnAllFrames;
        // Reference comparison with the literal id; a match runs native search and counts as
        // handled.
        if ("com.altarel.browser.nativesearch" == itemId)
        {
            this.onNativeSearch(clickedItem);
            isBlockAdsOnAllFrames = true;
        }
        else
            isBlockAdsOnAllFrames = super.onItemClick(itemId, clickedItem);
        return isBlockAdsOnAllFrames;
    }

    @Override
    public final boolean accept(BrowserController tab, LinkTarget request)
    {
        boolean isBlockAdsOnAllFrames;
        if (super.accept(tab, request))
            isBlockAdsOnAllFrames = true;
        else
        {
            String url = request.getUrl();
            request.getKind();
            if (url.startsWith("rn1://vzw/spg?"))
            {
                this.dismissDialog(url);
            }
            else
            {
                if ("rn1://native/search".equals(url))
                {
                    this.onNativeSearch((ListItem)null);
                    isBlockAdsOnAllFrames = true;
                    return isBlockAdsOnAllFrames;
                }
                if (!"rn1://browser/pagemenu/open".equals(url))
                {
                    isBlockAdsOnAllFrames = false;
                    return isBlockAdsOnAllFrames;
                }
                this.onHandsetChange(url);
            }
            isBlockAdsOnAllFrames = true;
        }
        return isBlockAdsOnAllFrames;
    }

    /**
     * While first.time is true (its default), a non-empty server.1st.url is returned; otherwise
     * the configured homepage URL is returned.
     */
    @Override
    public final String getSubtitle(BrowserController tab)
    {
        AppConfig config = AppConfig.getInstance();
        String savedHomeUrl = MiscUtil.isNotEmpty(null) ? null : config.getString("homepage.url") ;
        String configuredFirstUrl;
        if (!config.getBoolean("first.time", true))
            configuredFirstUrl = savedHomeUrl;
        else if (MiscUtil.isNotEmpty(configuredFirstUrl = config.getString("server.1st.url")))
        {
            savedHomeUrl = configuredFirstUrl;
            configuredFirstUrl = savedHomeUrl;
        }
        else
            configuredFirstUrl = savedHomeUrl;
        return configuredFirstUrl;
    }

    @Override
    public final ObjectList2 createItemView(BrowserController tab, BrowserView2 page, int kind)
    {

        if (this.menuSource == null)
            this.menuSource = new VideoDockMenu(tab);
        ObjectList menuList = this.menuSource.buildMenu();
        menuList.add(this.backItem);
        menuList.add(this.exitItem);
        return menuList;
    }

    @Override
    public final boolean onItemLongClick(String itemId, ListItem clickedItem)
    {
        boolean isBlockAdsOnAllFrames;
        // For the native search id, the item's selected state shows whether the store manager is
        // empty.
        if ("com.altarel.browser.nativesearch" == itemId)
        {
            clickedItem.setSelected(this.scheduleIdleTimer());
            isBlockAdsOnAllFrames = true;
        }
        else
            isBlockAdsOnAllFrames = super.onItemLongClick(itemId, clickedItem);
        return isBlockAdsOnAllFrames;
    }

    /**
     * The results of both calls are dropped, and the item argument is never read.
     */
    public final void onNativeSearch(ListItem nativeVUI)
    {
        SearchConfig currentRecord = this.getCurrentPageRecord();
        if (currentRecord != null)
        {
            currentRecord.isSearchable();
        }
        ((AppStoreManager)MemoryCache.getCached(10)).isReady();
    }

    /**
     * Parses url, device_model, id, service, token, rewrite and error_url from the query that
     * follows the prefix; rewrite=no opens error_url right away. Otherwise it downloads the url
     * with model and service headers, plus a number header and an app token where allowed, and
     * UrlResponseHandler handles the reply.
     */
    private void dismissDialog(String httpsUrl)
    {
        String httpsImeiValue;
        String connType;
        Hashtable params = Url.parseQuery(httpsUrl.substring("rn1://vzw/spg?".length()), true);
        String tokenEthernetValue = (String)params.get("url");
        connType = (String)params.get("device_model");
        httpsImeiValue = (String)params.get("id");
        String serviceList = (String)params.get("service");
        String zapp_token = (String)params.get("token");
        String extUrlReq = (String)params.get("rewrite");
        String errUrl = (String)params.get("error_url");
        if (extUrlReq != null && extUrlReq.toLowerCase().equals("no"))
        {
            this.openUrl(errUrl);
            return;
        }
        AppStoreManager cachedData = (AppStoreManager)MemoryCache.getCached(10);
        String lowerEthernetValue;
        String key;
        String mdn;
        // id=mdn sends the stored number. id=min sets the header name but leaves the value null,
        // so no number header is sent; any other id sends none.
        if (httpsImeiValue != null)
        {
            lowerEthernetValue = httpsImeiValue.toLowerCase();
            if ("mdn".equals(lowerEthernetValue))
            {
                mdn = cachedData.getMdn();
                key = "VZW_MDN";
            }
            else if ("min".equals(lowerEthernetValue))
            {
                key = "VZW_MDN";
                mdn = null;
            }
            else
            {
                key = null;
                mdn = null;
            }
        }
        else
        {
            key = null;
            mdn = null;
        }
        String appToken;
        // token=yes asks TokenProvider for a token; if that throws, the header is simply left out.
        if (zapp_token != null && "yes".equals(zapp_token.toLowerCase()))
        {
            try
            {
                TokenProvider tp = TokenProvider.getInstance();
                appToken = tp.getToken(false);
            }
            catch (Exception e)
            {
                appToken = null;
            }
        }
        else
            appToken = null;
        // The fragment is stripped before the host is read and the request is built.
        LinkTarget request = new LinkTarget(tokenEthernetValue, null, -1, 1, null);
        tokenEthernetValue = request.getUrlWithoutFragment();
        String host = new Url(tokenEthernetValue).getHost();
        this.networkManager.setHeaderValue(host);
        // The phone number and app token go only to a trusted domain, not to any host a page names.
        if (!BaseRequest.isTrustedDomain(tokenEthernetValue))
        {
            key = null;
            appToken = null;
        }
        // The timeout comes from config and defaults to 30000 ms.
        long pageTimeout = AppConfig.getInstance().getLong("max.page.timeout", 30000L);
        UrlResponseHandler drh = new UrlResponseHandler(this, request, errUrl);
        DownloadRequest dr = new DownloadRequest(tokenEthernetValue, drh, true, 5);
        if (key != null && mdn != null)
            dr.setHeader(key, mdn);
        if (connType != null)
            dr.setHeader("DEVICE_MODEL", connType);
        dr.setHeader("VZW_SERVICE", serviceList);
        if (appToken != null)
            dr.setHeader("APP_TOKEN", appToken);
        // When the request reports priority 1, the download is stored as the pending load and busy
        // is shown; UrlResponseHandler checks the same value before it ends busy.
        if (request.getPriority() == 1)
        {
            this.pendingLoad = dr;
            this.startBusy();
        }
        dr.setTimeout(0, pageTimeout);
        dr.setBufferIfUnknown(false);
        dr.setPriority(0);
        this.networkManager.setDependency(dr);
        this.currentMode = -1;
        this.pendingUrl = null;
    }

    /**
     * Opens the page menu on the main thread through PageMenuOpener, and does nothing when there
     * is no current page; the URL argument is unused.
     */
    private void onHandsetChange(String httpsUrl)
    {
        BrowserView2 currentPage = this.getCurrentPage();
        if (null != currentPage)
            BaseApp.getInstance().runOnMain(new PageMenuOpener(this, currentPage));
    }

    @Override
    protected Container createContent()
    {
        BrowserView browserView = (BrowserView)super.createContent();
        AppStoreManager storeData = (AppStoreManager)MemoryCache.getCached(10);
        browserView.setTitle(storeData.getName());
        return browserView;
    }
}
