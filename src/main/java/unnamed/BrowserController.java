/*
 * A browser-style controller that turns URLs into shown pages. URLs are wrapped as LinkTarget
 * objects and put on commandQueue; the worker thread started in the constructor takes them one by
 * one and offers each to the ResourceFilters registered for its scheme. The controller itself
 * handles res:, http:, https: and rn1:. rn1: URLs run internal commands, res: URLs are parsed from
 * bundled resources, and HTTP URLs become download requests whose bodies come back through the
 * loader callbacks. Pages reach the screen through openPageWithMode and showPage, which keep the
 * history stack and the bounded page cache. The busy counter under stateLock drives the progress
 * indicator through beginBusy, endBusy and clearPendingLoad.
 */
package unnamed;

import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class BrowserController extends BasePanel implements Runnable, MessageListener, LoadCallback, TimerListener, RequestListener, ResourceFilter, AlertListener, RequestJobListener {
	/**
	 * Monitor for pageCache in getCachedPage, cachePage and clearPages; the history stack is not
	 * accessed under it.
	 */
	private Object historyLock;
	/**
	 * Number of beginBusy calls not yet matched by endBusy, guarded by stateLock; onAlertChoice
	 * reopens the indicator while it is positive.
	 */
	private int pendingCount;
	/**
	 * Guards busy, pendingCount, timeoutTimer and pendingListener so indicator changes from the
	 * worker and main threads do not interleave.
	 */
	private final Object stateLock;
	/**
	 * Request manager taken from MemoryCache slot 1; onDataReady also casts it to RequestQueue to
	 * find the jobs for a URL.
	 */
	protected final RequestJob networkManager;
	/**
	 * Error stored by setError; onTransitionFinished reports it once after the back navigation
	 * completes, then clears it.
	 */
	private Exception pendingError;
	/**
	 * Finished transitions so far; the first one schedules expiry in onTransitionFinished when a
	 * navigator is set.
	 */
	private int transitionCount;
	private ItemProvider navigator;
	private String lastId;
	/**
	 * Listener handed to BaseApp.openPage when the indicator opens, kept so a delayed timer can
	 * reuse it; endBusy clears it.
	 */
	private AlertListener pendingListener;
	private AdManager adManager;
	/**
	 * Set to stop waitForPackageInstall early; while set, handleAppstore skips its success and
	 * failure URLs. It is reset to false at the start of each wait.
	 */
	boolean cancelled;
	/**
	 * Monitor for the timed waits between package checks, created on first use; a notify on it
	 * ends a wait early.
	 */
	Object waitLock;
	protected BrowserView2 currentPage;
	/**
	 * Pages delivered by the current parse; onStart and onEnd reset it, and onItem selects the
	 * first page when no fragment is pending.
	 */
	private int pageCount;
	/**
	 * Fragment of the request in flight, set by startRequest; onItem opens only the page whose
	 * fragment equals it.
	 */
	protected String pendingUrl;
	private boolean busy;
	/**
	 * Navigation mode of the current load; onItem passes it to the first selected page and then
	 * sets it to -1.
	 */
	protected int currentMode;
	protected DownloadRequest pendingLoad;
	/**
	 * Timer for a delayed indicator; fire shows the indicator when this exact instance goes off.
	 */
	ScheduledEvent timeoutTimer;
	/**
	 * Timer started when the app resigns active; if it fires before the app becomes active again,
	 * the page cache is cleared.
	 */
	private ScheduledEvent idleTimer;
	/**
	 * Snapshot goBack is returning to; showPage applies its metadata to the next page it shows and
	 * then clears it.
	 */
	SourceSnapshot restoredEntry;
	/**
	 * Set by requestShutdown and cleared by onShow after stopLoading rebuilds the menu, so
	 * repeated requests cause one refresh.
	 */
	private boolean pendingShutdown;
	/**
	 * Targets for the worker thread; a target built with 3 in its fourth argument ends run.
	 */
	private final BlockingRingBuffer commandQueue;
	private Thread workerThread;
	/**
	 * SourceSnapshot entries for pages left behind, most recent on top; goBack pops them, showPage
	 * pushes them.
	 */
	protected final Stack history;
	/**
	 * Pages by location, bounded through maxCacheSize by cachePage; expired entries are dropped on
	 * lookup.
	 */
	private final Hashtable pageCache;
	/**
	 * Read from config "cache.history.cache", default 4. cachePage evicts only when the size
	 * already exceeds it, so the cache can hold one more: with 4 it grows to 5 and then stays at
	 * 5.
	 */
	private int maxCacheSize;
	/**
	 * Scheme prefix including the colon, such as "http:", mapped to an ObjectList of filters in
	 * registration order; guarded by synchronizing on the table itself.
	 */
	private final Hashtable responseCache;
	private MediaKeyHandler urlFilter;
	private CacheLoader loader;
	private MenuItemHolder menuHolder;
	private PageFetcher categoryDownloader;
	
	/**
	 * Pausable page that was paused instead of shown; it is resumed when the next page is shown or
	 * an event is released.
	 */
	private Pausable pendingPage;
	
	public BrowserController() {
		historyLock = new Object();
		pendingCount = 0;
		stateLock = new Object();
		
		// onEvent(String, Object, Object) matches these three names by reference.
		ListenerRegistry registry = ListenerRegistry.getInstance();
		registry.register(this, "mobile.ui.willResignActive");
		registry.register(this, "mobile.ui.didBecomeActive");
		registry.register(this, "com.altarel.mobile.ui.themeChanged");
		
		// Registering as listener routes the request callbacks below, such as onDataReady,
		// onMessage and onComplete, to this controller.
		networkManager = (RequestJob)MemoryCache.getCached(1);
		networkManager.setListener(this);
		history = new Stack();
		pageCache = new Hashtable();
		maxCacheSize = AppConfig.getInstance().getInt("cache.history.cache", 4);
		responseCache = new Hashtable();
		commandQueue = new BlockingRingBuffer();
		menuHolder = new MenuItemHolder();
		// The worker starts here, before the filters are registered in the next call.
		startThread();
		registerSchemes();
		loader = new CacheLoader(this);
		urlFilter = new MediaKeyHandler();
	}
	
	/**
	 * Blocks the calling thread when monitor=true. Afterwards it opens successurl or failureurl,
	 * unless cancelled.
	 */
	private void handleAppstore(String url) {
		String id = Url.getParam(url, "id");
		
		// Ids rejected by the app store manager from MemoryCache slot 1 0 fail with error 89991
		// before any waiting.
		if (!((AppStoreManager)MemoryCache.getCached(10)).isValidAppId(id))
			throw new ErrorCodeException(89991);
		
		if ("true".equals(Url.getParam(url, "monitor"))) {
			boolean isSuccess = waitForPackageInstall(id, url);
			BaseApp app;
			
			/* make sure the main view is active again */
			if ((app = BaseApp.getInstance()) != null) {
				app.checkActive();
			}
			
			if (!cancelled) {
				if (isSuccess) {
					url = Url.getParam(url, "successurl");
					
					if (MiscUtil.isNotEmpty(url))
						openUrl(url);
				} else {
					url = Url.getParam(url, "failureurl");
					
					if (MiscUtil.isNotEmpty(url))
						openUrl(url);
				}
			}
		}
	}
	
	/**
	 * Splits on '|' and URL-decodes the second field: for "x|y|z" it returns the decoded "y", and
	 * with no '|' it returns null.
	 */
	private String extractSecondField(String url) {
		ObjectList items = MiscUtil.split(url, '|');
		
		return (items.size() > 1) ? Url.decodeUrlComponent((String)items.get(1)) : null;
	}
	
	private void showToastFromUrl(String url) {
		showToast(Url.getParam(url, "text"));
	}
	
	private void startThread() {
		workerThread = new Thread(this);
		workerThread.start();
	}
	
	/**
	 * Cancels any pending timeout and clears the internal busy flag.
	 */
	void clearPendingLoad() {
		synchronized (stateLock) {
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			
			// The flush runs only when the indicator was actually shown, so repeated calls do not
			// flush again.
			if (busy) {
				busy = false;
				BaseApp.getInstance().flushAsync();
			}
		}
	}
	
	private boolean isEmptyHistoryOnExit() {
		return AppConfig.getInstance().getBoolean("com.mobile.ui.browser.terminate.empty.history", true);
	}
	
	private void scheduleIdleTimer() {
		// 30000 ms, so the cache survives 30 seconds in the background before fire clears it.
		idleTimer = new ScheduledEvent(30000L, this);
		BaseApp.getInstance().addTimer(idleTimer);
	}
	
	private void cancelIdleTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}
		
	/**
	 * With no base URL, the configured "server.search.address" is used, and null is returned when
	 * that is empty too. Without the "##SEARCH_TERM##" marker, the encoded term is appended to the
	 * end. With the marker, the term is substituted through expandPlaceholders under the key
	 * "SEARCH_TERM".
	 */
	public final static String buildSearchUrl(String baseUrl, String searchText) {
		if (!MiscUtil.isNotEmpty(baseUrl)) {
			baseUrl = AppConfig.getInstance().getString("server.search.address");
			if (!MiscUtil.isNotEmpty(baseUrl))
				return null;
		}
		
		int i = baseUrl.indexOf("##SEARCH_TERM##");
		
		if (i == -1) {
			baseUrl += Url.encodeUrlComponent(searchText);
		} else {
			Hashtable table = new Hashtable(1);
			
			table.put("SEARCH_TERM", Url.encodeUrlComponent(searchText));
			
			baseUrl = Url.expandPlaceholders(baseUrl, table);
		}
		
		return baseUrl;
	}
	
	/**
	 * Shows the busy indicator, right away or after a delay.
	 * 
	 * @param delay The delay before the indicator is shown, or 0
	 * to show it now.
	 * @param listener The listener passed along with the indicator,
	 * or null for no listener.
	 */
	private void scheduleDialog(long delay, AlertListener listener) {
		// Does nothing while busy is set, so the first listener wins. With a delay, only the timer
		// is created and busy stays false; fire later calls back with delay 0.
		synchronized (stateLock) {
			if (!busy) {
				pendingListener = listener;
				
				if (delay > 0L) {
					/*
					 * Delayed display, use the timer.
					 */
					timeoutTimer = new ScheduledEvent(delay, this);

					BaseApp app = BaseApp.getInstance();
					app.runOnMain(
						new SyncTrackTask(this, app)
										);
				} else {
					// A pending delayed timer is dropped so the indicator is not opened a second
					// time when it fires.
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer = null;
					}
					
		            BaseApp.getInstance().openPage(lastId, pendingListener);

					busy = true;
				}
			}
		}
	}
	
	private void sendCommand(String uri, boolean flag) {
		BaseApp.getInstance().fireEvent(uri, flag);
	}
	
	/**
	 * Attaches the event's page to this window and ends any busy state before the event is shown.
	 */
	final void releaseEvent(Event event) {
		event.getPage().setWindow(this);
		clearPendingLoad();
		
		if (pendingPage != null) {
			pendingPage.resume();
			pendingPage = null;
		}
		
		if (navigator != null) {
			ItemProvider active = navigator;
		}
		
		event.show();
	}
	
	/**
	 * Dispatches a link target.
	 */
	private void dispatchTarget(LinkTarget target) {
		final String url = target.getUrl();
		int qPos = url.indexOf(':');
		String scheme = (qPos != -1) ? url.substring(0, qPos + 1) : "";
		boolean handled = false;
		Exception prevError = null;
		// A copy of the filter list, so registrations made during dispatch do not change this
		// loop.
		ObjectList handlers = getCachedResponses(scheme);
		
		for (int i = 0, count = handlers.size(); i < count; ++i) {
			ResourceFilter filter = (ResourceFilter)handlers.get(i);
			
			try {
				if ((handled = filter.accept(this, target)) == true)
					break;
			} catch (Exception e) {
				prevError = e;
			}
		}
		
		if (!handled) {
			/*
			 * No filter accepted the target.
			 */
			Exception error = (prevError != null) ? prevError : new ErrorCodeException(44444, url + " not found");
			
			clearPendingLoad();
			onError(null, error);
		}
	}
	
	/**
	 * Polls the package manager for id until it is found, the timeout passes or cancelled is set.
	 * The interval defaults to 5 seconds: with timeout=60 and interval=5 there are about 12
	 * checks. A missing or non-numeric timeout makes parseInt throw, and the catch turns that into
	 * false. The indicator opened at the start is always closed in the finally block.
	 */
	private boolean waitForPackageInstall(String id, String url) {
		long startTime = System.currentTimeMillis();
		String timeoutStr = Url.getParam(url, "timeout"), intervalStr = Url.getParam(url, "interval");
		int interval = MiscUtil.parseIntOrDefault(intervalStr, 5) * 1000;
		
		cancelled = false;
		
		if (waitLock == null)
			waitLock = new Object();
		
		try {
			scheduleDialog(0, new PlaybackStateListener(this));
			
			for (long timeout = startTime + (Integer.parseInt(timeoutStr) * 1000); timeout > System.currentTimeMillis() && !cancelled;) {
				try {
					// NameNotFoundException means the package is not installed yet, so the loop
					// waits one interval and checks again.
					MidletActivity.getCurrent().getPackageManager().getPackageInfo(id, 1);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					try {
						synchronized (waitLock) {
							waitLock.wait(interval);
						}
					} catch (InterruptedException iex) {
						MiscUtil.noop();
					}
				}
			}
		} catch (Throwable t) {
			/* don't let this kill us */
		} finally {
			clearPendingLoad();
		}
		
		return false;
	}
	
	/**
	 * Called with a page and mode and runs the whole display step. Showing the current location
	 * again only refreshes its start time, which cachePage uses as the page's age.
	 */
	final void showPage(BrowserView2 page, int mode) {
		clearPendingLoad();
		
		if (page.getLocation().equals(getCurrentUrl())) {
			page.setStartTime(System.currentTimeMillis());
			
			return;
		}
		
		// The ad manager is unlocked before the page switch.
		hideAdManager();
		
		BrowserView2 oldPage = currentPage;
		
		/* resume any paused embedded page */
		
		if (pendingPage != null) {
			pendingPage.resume();
			pendingPage = null;
		}
		
		/*
		 * Embedded pages are paused instead of being shown.
		 */
		
		if (page instanceof Pausable) {
            if (oldPage != null)
            	oldPage.selectNodeWithFocus(null, false);
            
			Pausable paused = (Pausable)page;
			
			paused.pause();
			pendingPage = paused;
		} else {
			boolean pushed = false;
			
			// The current page is recorded in history unless the mode is 1, the mode goBack uses,
			// or the page is excluded by isEnabled2.
			if (mode != 1 && currentPage != null && !currentPage.isEnabled2()) {
				history.push(new SourceSnapshot(currentPage));
				pushed = true;
			}
			
			if (!page.isEnabled2())
				cachePage(page);

			// When no snapshot was pushed and the top entry names the page being shown, that entry
			// is removed so the page is not both shown and waiting on the stack.
			if (!history.isEmpty()) {
				SourceSnapshot entry = (SourceSnapshot)history.peek();
				
				if (page.getLocation().equals(entry.name))
					history.pop();
			}
			
			page.setWindow(this);
			
			if (navigator != null) {
				try {
					ItemProvider active = navigator;
				} catch (Exception e) {
					if (pushed)
						history.pop();
					throw e;
				}
			}
			
			currentPage = page;
			
			// goBack's snapshot restores the saved path on the page it returns to.
			if (restoredEntry != null) {
				page.setCurrentPath(restoredEntry.metadata);
				page.setVisible(true);
				restoredEntry = null;
			}
			
			/* Compute the action mode */
			int action = resolveActionMode(mode);
			
			/*
			 * Check for transition exceptions
			 */

			action = computeTransitionMode(page, oldPage, action, mode);
			
			// If the view rejects the page, the pushed snapshot and currentPage are rolled back
			// before the exception propagates.
			try {
				((BrowserView)getContent()).setPage(page, mode, action);
			} catch (Exception e) {
				if (pushed)
					history.pop();
				currentPage = oldPage;
				throw e;
			}
		}
	}
	
	/**
	 * Toasts must be created on the UI thread, so the message is posted there; it is safe to call
	 * from the worker.
	 */
	public static void showToast(String message) {
		MidletActivity.getCurrent().runOnUiThread(
			new ShowToastTask(message)
		);
	}
	
	/**
	 * Exits the app only when no page is shown; otherwise the command has no effect.
	 */
	private void dismissDialog(String url) {
		if (currentPage == null)
			BaseApp.getInstance().exit();
	}
	
	/**
	 * Cancels the category download, clears both caches and removes two config keys. Each step
	 * swallows its own errors, so the config reset still runs if clearing the cache fails.
	 */
	private void onHandsetChange(String url) {
		MemoryCache.getCached(2);
		
		if (categoryDownloader != null)
			categoryDownloader.cancel();
		
		AppConfig config;
		
		try {
			clearCache();
		} catch (Exception e) { /* don't die */ }
			
		try {
			config = AppConfig.getInstance();

					   /* reset the media volume */
			config.remove("player.volume");
					   /* reset the cleanup manager state */
			config.remove("enable.cleanup.manager");
			config.save();
		} catch (Exception e) { /* don't die */ }
	}
	
	private void setCurrentTheme(String url) {
		String id;
		
		if (MiscUtil.isNotEmpty(id = Url.getParam(url, "id"))) {
			try {
				ThemeManager.getInstance().setTheme(id);
			} catch (Exception e) { /* don't worry */ }
		}
	}
	
	/**
	 * Creates and attaches the ad manager only once; stopThread releases it and sets the field
	 * back to null.
	 */
	public void initAdManager() {
		if (adManager == null) {
			adManager = new AdManager();
			adManager.attach(this);
		}
	}
	
	public AdManager getAdManager() {
		return adManager;
	}
	
	public void hideAdManager() {
		if (adManager != null)
			adManager.setLocked(false);
	}
	
	public MenuItemHolder getAdProvider() {
		return menuHolder;
	}
	
	void refreshCurrentPage() {
		BrowserView2 page = getCurrentPage();
		
		if (page != null)
			page.setEnabled(true);
	}
	
	/**
	 * Resolves an action mode for a navigation mode. Without a navigator
	 * a mode of -1 gives 5 and any other mode gives 0.
	 * 
	 * @param mode The current navigation mode.
	 * @return The action mode.
	 */
	public int resolveActionMode(int mode) {
		return (navigator != null) ? navigator.getItemType(this, mode) : (mode == -1) ? 5 : 0;
	}
	
	/**
	 * Chooses the transition effect from the priorities of both pages. If either page has priority
	 * 1, the result is 5. A current priority of 4 gives 6 unless mode is 1. A new URL containing
	 * "animation=custom" after its first character forces priority 4 when the current page has an
	 * active child. Otherwise the two remaps apply in turn: with current 2, new 3 and action 2,
	 * the first remap gives 0 and the second gives 2.
	 */
	protected int computeTransitionMode(BrowserView2 newPage, BrowserView2 currentPage, int action, int mode) {
		int newPageType = 0, currentPageType = 0;
		int effect;
		
		if (currentPage != null)
			currentPageType = currentPage.getPriority();
		
		if (newPage != null) {
			newPageType = newPage.getPriority();

			if (newPage.getLocation().indexOf("animation=custom") > 0) {
				if (currentPage != null && currentPage.hasActiveChild())
					currentPageType = 4;
			}
		}
		
		if (currentPageType != 1 && newPageType != 1) {
			if (currentPageType == 4 && mode != 1) {
				effect = 6;
			} else {
				effect = action;
				
				if (currentPageType == 2 || newPageType == 2) {
					switch (action) {
					case 2:
						effect = 0;
						break;
						
					case 3:
						effect = 1;
					}
				}
				
				if (currentPageType == 3 || newPageType == 3) {
					switch (action) {
					case 0:
					case 4:
						effect = 2;
						break;

					case 1:
						effect = 3;
					}
				}
			}
		} else {
			effect = 5;
		}
		
		return effect;
	}
	
	/**
	 * Items are built only when the low bit of mode is set: mode 3 builds them, mode 2 returns the
	 * shared EMPTY list. Menu holder buttons come before navigator items.
	 */
	public ObjectList2 buildPageItems(BrowserView2 page, int mode) {
		boolean next = (mode & 1) != 0;
		ObjectList2 items = ObjectList.EMPTY;
		
		if (navigator != null && next)
			items = navigator.createItemView(this, page, mode);
		
		if (menuHolder != null && next) {
			ObjectList2 buttons = menuHolder.getItems();
			ObjectList result = new ObjectList(items.size() + buttons.size());
			
			result.addAll(buttons);
			result.addAll(items);
			items = result;
		}
		
		return items;
	}

	/**
	 * The prefixes include the colon to match the scheme that dispatchTarget extracts.
	 */
	protected void registerSchemes() {
		addResourceFilter(this, "res:");
		addResourceFilter(this, "http:");
		addResourceFilter(this, "https:");
		addResourceFilter(this, "rn1:");
	}
	
	/**
	 * Each stream gets a fresh loader. The mode is stored so that onItem can pass it to the first
	 * selected page.
	 */
	public final void onStreamLoaded(InputStream stream, String url, Object data, int mode, String mime) {
		PageDocumentHandler loader = createPageLoader();
		
		/* strip any session ID */
		if (url != null) {
			url = Url.stripSessionId(url);
		}

		currentMode = mode;
		loader.setStartOffset(System.currentTimeMillis());
		loader.parseStream(stream, url, mime);
	}
	
	/**
	 * The error is held back until the back navigation's transition finishes, then
	 * onTransitionFinished reports it.
	 */
	protected final void setError(Exception e) {
		pendingError = e;
		goBackOne();
	}
	
	public final void loadUrl(String url, int mode) {
		loadUrlWithMarker(url, null, mode, null);
	}
	
	public final void loadUrlWithData(String url, Object data) {
		loadUrlWithMarker(url, data, -1, null);
	}
	
	/**
	 * Queues a URL for loading.
	 * 
	 * @param url The URL to load.
	 * @param data The data to attach to the load.
	 * @param mode The navigation mode.
	 * @param marker The marker attached to the target, or
	 * <code>null</code>.
	 */
	public final void loadUrlWithMarker(String url, Object data, int mode, Marker marker) {
		// Targets queued here use 1 in the fourth position, as do loadUrlWithFlag and onGotoUrl.
		// Parser events use 2 and the stop target uses 3.
		enqueueTarget(new LinkTarget(url, data, mode, 1, marker));
	}
	
	/**
	 * The names are compared by reference, as they were registered in the constructor.
	 */
	public void onEvent(final String path, Object source, Object data) {
		if (path == "mobile.ui.willResignActive")
			scheduleIdleTimer();
		else if (path == "mobile.ui.didBecomeActive")
			cancelIdleTimer();
		else if (path == "com.altarel.mobile.ui.themeChanged")
			onThemeChanged((Theme)source);
	}
	
	/**
	 * Builds an expiring menu page for url. The completion task is posted to the builder before
	 * loadContent starts.
	 */
	public final void openSearch(String url, String name, long expiration, ObjectList content) {
		BrowserView2 set = getManager().newMenuSet();
		
		set.setExpiry(expiration);
		
		GroupItem box = set.getMainLayer();
		
		set.setLocation(url);
		
		BrowserView3 loader = getManager().newLayoutBuilder();
		
		loader.postRunnable(
			new CompleteLoadTask(this, loader, this, box, set)
		);
		
		loader.loadContent(name, url, content);
	}
	
	/**
	 * Queues a URL for loading with the given handled flag.
	 * 
	 * @param url The URL to load.
	 */
	public final void loadUrlWithFlag(String url, boolean flag) {
		LinkTarget target = new LinkTarget(url, null, -1, 1, null);
		
		target.setHandled(flag);
		enqueueTarget(target);
	}
	
	protected void reportError(Throwable e) {
		BaseApp.getInstance().onError(e);
	}
	
	// timer
	public void fire(ScheduledEvent event, long time) {
		if (idleTimer == event)
			clearPages();
		else if (timeoutTimer == event)
			scheduleDialog(0, pendingListener);
	}
	
//  command
	void handleItemClick(ListItem item) {
		String value = (String)item.getData();
		AppFrame root;
		
		if (item instanceof MenuItemModel)
			root = BaseApp.getInstance().getSecondaryOverlay();
		else
			root = ((Container)item).getRoot();

		if (root instanceof Event)
			((Event)root).closeScreen();
		
		if (MiscUtil.isNotEmpty(value)) {
			if (value.charAt(0) == '#')
				value = ((BaseWidget)item).getContainer().getBaseLocation() + value;
			loadUrl(value, 0);
		}
	}
	
	/**
	 * The navigator feeds resolveActionMode, buildPageItems and resolveCurrentUrl, and with it
	 * goHome. Its presence also decides whether a denied connection with no page exits.
	 */
	public final void setNavigator(ItemProvider navigator) {
		this.navigator = navigator;
	}
	
	public void postPageEvent(Event event) {
		BaseApp.getInstance().runOnMain(
			new DispatchEventTask(this, event)
		);
	}
	
	/**
	 * Force the current page position.
	 * 
	 * @param page The new page.
	 */
	public void openPage(BrowserView2 page) {
		// Mode -1 is also the default that loadUrlWithData and openUrl use.
		openPageWithMode(page, -1);
	}
	
	/**
	 * Notifies the start of a page transition.
	 * 
	 * @param newPage The new page.
	 * @param currentPage The page sent with the notification.
	 */
	public void notifyTransitionStart(BrowserView2 newPage, BrowserView2 currentPage) {
		// Only currentPage is sent as the notification source.
		ListenerRegistry.getInstance().dispatch("com.altarel.browser.page.transition.start", currentPage, this);
	}
	
//  page loading listener
	public void onStart(PageDocumentHandler loader) {
		pageCount = 0;
	}
	
	public void onError(PageDocumentHandler loader, Exception e) {
		reportError(e);
	}

	/**
	 * Notifies listeners that a new event must be processed.
	 * 
	 * @param loader The PageDocumentHandler triggering the event.
	 * @param type The type of the evnent.
	 * @param data The data for the event.
	 */
	public void onEvent(PageDocumentHandler loader, String type, Object data) {
		LinkTarget target = new LinkTarget(type, data, 0, 2, null);
		
		dispatchTarget(target);
	}

	/**
	 * Receives a parser result; it is ignored.
	 * 
	 * @param loader The PageDocumentHandler sending the result.
	 * @param result The result.
	 */
	public void onResponse(PageDocumentHandler loader, MediaResult result) {
	}

	public void onHeader(PageDocumentHandler loader, Event event) {
		postPageEvent(event);
	}
	
	/**
	 * For a request whose pendingUrl is "b", if pages a, b and c arrive, only b is opened and a
	 * and c are cached. With no fragment, the first page is opened and the rest are cached. If no
	 * fragment matches, nothing is opened.
	 */
	public void onItem(PageDocumentHandler loader, BrowserView2 page) {
		boolean select = false;
		
		if (pendingUrl != null) {
			if (page.getFragment().equals(pendingUrl))
				select = true;
		} else if (pageCount == 0)
			select = true;
		
		if (select) {
			openPageWithMode(page, currentMode);
			currentMode = -1;
		} else
			cachePage(page);
		
		pageCount++;
	}
	
	public void onItemAt(PageDocumentHandler loader, BrowserView2 page, int mode) {
		page.setFilters(buildPageItems(page, mode));
	}

//  data
	/**
	 * Registers a resource filter for the specified scheme.
	 * 
	 * @param filter The filter to register.
	 * @param source The scheme prefix handled by the filter.
	 */
	public final void addResourceFilter(ResourceFilter filter, String source) {
		// Duplicates are detected by identity, so the same filter is kept once per scheme. The
		// order of additions is the order dispatchTarget tries them in.
		synchronized (responseCache) {
			ObjectList map = (ObjectList)responseCache.get(source);
			
			if (map == null)
				responseCache.put(source, map = new ObjectList());

			if (!map.containsIdentity(filter))
				map.add(filter);
		}
	}
	
	/**
	 * Targets with an empty URL are dropped without error, so they never reach the worker.
	 */
	public final void enqueueTarget(LinkTarget target) {
		if (MiscUtil.isNotEmpty(target.getUrl()))
			commandQueue.put(target);
	}
	
//  results
	protected void onThemeChanged(Theme theme) {
		/*
		 * Drop the cached pages after a theme change.
		 */
		clearPages();
	}

//  command listener
	public final void onAlertChoice(AlertDialog2 sender, int option, Object data) {
		sender.closeScreen();
		
		switch (option) {
		case 0:
			networkManager.setRetryable(true);
			break;
			
		case 1:
			AppConfig.getInstance().setBoolean("online.dialog", false);
			networkManager.setRetryable(true);
			break;
			
		case 2:
			ListenerRegistry.getInstance().dispatch("com.altarel.browser.online.denied", null, this);
			networkManager.setRetryable(false);
			
			if (navigator != null && currentPage == null)
				BaseApp.getInstance().exit();
		}
		
		// onMessage cleared the indicator before the dialog, so it is reopened if loads are still
		// counted as pending.
		synchronized (stateLock) {
			if (!busy && pendingCount > 0) {
				busy = true;
	            BaseApp.getInstance().openPage(null, new PlaybackEndListener(this));
			}
		}
	}

//  request listener
	public final void onDataReady(DownloadRequest job, InputStream source) {
		long offset = job.getTotalLength();
		String url = job.getUrl();
		RequestQueue queue = (RequestQueue)networkManager;
		ObjectList jobs = queue.getRequestByUrl(url);

		String data;
		try {
			data = job.getResultStream().toUtf8String();
		} catch (IOException e) {
			reportError(e);
			return;
		}
		
		BaseApp.getInstance().runOnMain(
			new OpenStreamTask(this, url, data, offset, jobs)
								);
	}
	
	/**
	 * Handles a status message returned by the request manager
	 * that requires user interaction.
	 * 
	 * @param job The request that needs user interaction.
	 * @param message The message to display to the user.
	 */
	public void onMessage(RequestJob job, String message) {
		if (!AppConfig.getInstance().getBoolean("online.dialog", true))
			networkManager.setRetryable(true);
		else {
			clearPendingLoad();
			BaseApp.getInstance().runOnMain(
				new ReportStatusTask(this, message)
											);
		}
	}
	
	public void onDone(boolean success) {
		if (success)
			clearPages();
	}
	
	
	// command handler
	public boolean onCommand(String id) {
		return urlFilter.dispatchAction(id);
	}
	
	// item listener
	public boolean onItemClick(String id, ListItem item) {
		if ("com.altarel.browser.goto" == id)
			handleItemClick(item);
		else if ("com.altarel.browser.back" == id)
			handleBackClick(item);
		else if ("com.altarel.browser.home" == id)
			handleHomeClick(item);
		else if ("com.altarel.browser.expand" == id)
			handleExpandClick(item);
		else if ("com.altarel.browser.search" == id)
			handleSearch(item);
		else
			return super.onItemClick(id, item);
		
		return true;
	}
	
	// resource filter
	
	public boolean accept(BrowserController controller, LinkTarget target) {
		boolean loaded = false;
		String url = target.getUrl();
		int mode = target.getKind();
		
		if (url.startsWith("rn1:")) {
			if ((loaded = loaded || dispatchUrlCommand(url, mode)) == true)
				return true;
		}

		BrowserView2 page = getCachedPage(url);
		
		loaded = true;
		
		if (page != null)
			openPage(page);
		else if (url.startsWith("res:"))
			loaded = loadResource(url, mode);
		else if (Url.isHttpUrl(url))
			loaded = startRequest(target, null, null);
		else
			loaded = false;
		
		return loaded;
	}
	
	/**
	 * Only targets whose getPriority() is 1 record pendingLoad and raise the busy count; others
	 * load without the indicator. The timeout comes from "max.page.timeout", default 30000 ms. The
	 * fragment is kept in pendingUrl so onItem opens the matching page.
	 */
	protected boolean startRequest(LinkTarget target, byte[] data, String dataType) {
		int mode = target.getKind();
		String url = target.getUrlWithoutFragment();
		String fragment = target.getFragment();
		long timeout = AppConfig.getInstance().getLong("max.page.timeout", 30000L);
		DownloadRequest job = new DownloadRequest(url, new ResponseHandler(this, target), true, 5);
		
		int priority = target.getPriority();
		
		if (priority == 1) {
			pendingLoad = job;
			beginBusy(target.isAllowCache());
		}
		
		job.setPostBody(data, dataType);
		job.setTimeout(0, timeout);
		job.setReferer(getCurrentUrl());
		job.setBufferIfUnknown(false);
		job.setPriority(2);
		networkManager.setDependency(job);
		
		currentMode = mode;
		pendingUrl = fragment;
		
		return true;
	}
	
	public boolean shouldRetry(RequestJob job) {
		return true;
	}

	/**
	 * Clears the menu of the content's root frame and lets the
	 * current page apply its filters to it.
	 */
	public final void stopLoading() {
		BrowserView view = (BrowserView)getContent();
		AppFrame bar = (view != null) ? view.getRoot() : null;
		
		if (bar != null) {
			bar.clearMenu();
			if (currentPage != null)
				currentPage.applyFilters(bar);
		}
	}
	
	/**
	 * Goes back by the requested number of entries.
	 * 
	 * @param count The number of entries to move back.
	 * @exception ErrorCodeException If there are not enough pages
	 * in the history and the browser may not exit.
	 */
	public void goBack(int count) {
		if(!BaseApp.isOnMainThread()){
			BaseApp.getInstance().postToMain(new SetPositionTask(this, count));
		}
		else{
			if (history.size() < count) {
				if (isEmptyHistoryOnExit())
					BaseApp.getInstance().exit();
				else 
					throw new ErrorCodeException(30062);
			}else {
				SourceSnapshot entry = null;
							
				for (int i = 0; i < count; ++i)
					entry = (SourceSnapshot)history.pop();
			
				restoredEntry = entry;
				BrowserView2 cache = getCachedPage(entry.name);
					
				// Mode 1 tells showPage not to push the page being left.
				if (cache != null)
					openPageWithMode(cache, 1);
				else
					loadUrl(entry.name, 1);
			}
		}
	}
	
	public final void openUrl(String url) {
		loadUrlWithMarker(url, null, -1, null);
	}
	
	
	// handlers
	void handleBackClick(ListItem item) {
		goBackOne();
	}
	
	/**
	 * Queues a page replacement from the current location.
	 * 
	 * @param page The target page.
	 */
	public void replacePage(BrowserView2 page) {
		// Goes straight to selectPageLater and skips the ad check that openPageWithMode makes.
		selectPageLater(page, -1);
	}
	
	/**
	 * Queues a page change using to the specified position.
	 * 
	 * @param page The new page.
	 * @param mode The new page position.
	 */
	public void openPageWithMode(BrowserView2 page, int mode) {
		AdManager2 adManager = (AdManager2)MemoryCache.getCached(26);
		Transition current = adManager.getCurrentItem();

		if (page.hasLeftPanel()) {
			/*
			 * We want to show an ad.
			 */
			Transition next = page.getLeftPanel();
			
			if (adManager.canPlay(next, true)) {
				adManager.init(this, page, mode);
				openUrl("rn1://browser/showAd?name=" + next.getName());
				return;
			}
			
			adManager.advanceIndex(next.getType(), false);
		} else if (current == null) {
			adManager.advanceIndex(1, false);
		}
		
		selectPageLater(page, mode);
	}
	
	/**
	 * The pending error from setError is reported only after the finished notification has been
	 * sent.
	 */
	public void onTransitionFinished(BrowserView2 page, BrowserView2 oldPage) {
		// Broadcast that we've changed
		
		++transitionCount;
		
		if (navigator != null) {
			if (transitionCount == 1) {
				/*
				 * First finished transition.
				 */
				BaseApp.getInstance().scheduleExpiry(true);
				ItemProvider first = navigator;
			}
			
			ItemProvider active = navigator;
		}
		
		ListenerRegistry.getInstance().dispatch("com.altarel.browser.page.transition.finished", oldPage, this);
		
		if (pendingError != null) {
			Exception error = pendingError;
			
			pendingError = null;
			reportError(error);
		}
	}

	public void onEnd(PageDocumentHandler loader) {
		pendingUrl = null;
		pageCount = 0;
	}
	
	public void onComplete(RequestJob job) {
		ListenerRegistry.getInstance().dispatch("com.altarel.browser.online", null, this);
	}

	/**
	 * Every call counts, but the indicator opens only when not already busy. A listener is
	 * attached only when a page is current and showDialog is true. Each call must be matched by
	 * one endBusy.
	 */
	protected void beginBusy(boolean showDialog) {
		synchronized (stateLock) {
			++pendingCount;
			
			if (!busy) {
				AlertListener listener = (getCurrentPage() != null && showDialog) ? new PlaybackEndListener(this) : null;
					
				scheduleDialog(0, listener);
			}
		}
	}
	
	boolean dispatchUrlCommand(String url, int kind) {
		if ("rn1://gotoHomepage".equals(url))
			onGotoHomepage(url);
		else if (url.startsWith("rn1://browser/back"))
			onBackCommand(url);
		else if (url.equals("rn1://browser/exit"))
			onExitCommand(url);
		else if (url.startsWith("rn1://browser/history/pop") || url.equals("rn1://browser/markCurrentPageNoHistory"))
			onHistoryPop(url);
		else if (url.equals("rn1://browser/history/clear"))
			onHistoryClear(url);
		else if (url.equals("rn1://browser/cache/clear"))
			onCacheClear(url);
		else if (url.startsWith("rn1://browser/goto?"))
			onGotoUrl(url);
		else if (url.startsWith("rn1://browser/notifyRoaming/"))
			onRoamingNotify(url);
		else if (url.startsWith("rn1://browser/authorizeRoaming/true"))
			onRoamingAuthorized(url);
		else if (url.startsWith("rn1://browser/authorizeRoaming/false"))
			onRoamingDenied(url);
		else if (url.startsWith("rn1://browser/handsetChange"))
			onHandsetChange(url);
		else if (url.startsWith("rn1://browser/downloadTextRsc"))
			onDownloadTextRsc(url);
		else if (url.startsWith("rn1://browser/openWap:"))
			sendCommand(url.substring("rn1://browser/openWap:".length()), false);
		else if (url.startsWith("rn1://browser/openWapAndClose:"))
			sendCommand(url.substring("rn1://browser/openWapAndClose:".length()), true);
		else if (url.startsWith("rn1://browser/setCurrentTheme?id="))
			setCurrentTheme(url);
		else if (url.startsWith("rn1://browser/appstore"))
			handleAppstore(url);
		else if (url.equals("rn1://browser/dismissMsgBox"))
			dismissDialog(url);
		else if (url.startsWith("rn1://browser/showToast"))
			showToastFromUrl(url);
		else if (url.startsWith("rn1://browser/launchApp?"))
			onLaunchApp(url);
		else if (url.startsWith("rn1://browser/openHtmlPage"))
			onOpenHtmlPage(url);
		else if (url.startsWith("rn1://browser/showAd?name="))
			onShowAd(url);
		else
			return false;
		
		return true;
	}

	/**
	 * Sets the selected state to whether the action is currently possible. Listed widget types are
	 * always selected. goto needs item data, back needs canGoBack, and home needs a navigator URL
	 * different from the current page. search needs a base URL or the configured search address.
	 */
	public boolean onItemLongClick(String id, ListItem item) {
		if ((item instanceof DelayedButton) ||
			(item instanceof SegmentBar) ||
			(item instanceof ProgressLabel) ||
			(item instanceof CoverFlow) ||
			(item instanceof CardFlowView) ||
		    (item instanceof BillboardPanel) ||
			(item instanceof SlidePager) ||
			(item instanceof BrowserPanel) ||
			(item instanceof SlidingPager)) {
			item.setSelected(true);
		} else if ("com.altarel.browser.goto" == id) {
			item.setSelected(MiscUtil.isNotEmpty((String)item.getData()));
		} else if ("com.altarel.browser.back" == id) {
			item.setSelected(canGoBack());
		} else if ("com.altarel.browser.home" == id) {
			item.setSelected(isCurrentPageChanged());
		} else if ("com.altarel.browser.expand" == id) {
			item.setSelected(((BrowserToolbar)item).hasOverflow());
		} else if (id == "com.altarel.browser.search") {
			String baseUrl = (String)item.getData();
			item.setSelected(MiscUtil.isNotEmpty(!MiscUtil.isNotEmpty(baseUrl) ? AppConfig.getInstance().getString("server.search.address") : baseUrl));
		} else if (item instanceof BaseWidget) {
			item.setSelected(((BaseWidget)item).getContent() != null);
		} else {
			return super.onItemLongClick(id, item);
		}
		
		return true;
	}

//  internal
	public final ObjectList getCachedResponses(String source) {
		synchronized (responseCache) {
			ObjectList map = (ObjectList)responseCache.get(source);
			
			return (map != null) ? new ObjectList(map) : new ObjectList(0);
		}
	}
	
	/**
	 * Flags a pending menu refresh; it is carried out by
	 * {@link #onShow()}.
	 */
	public final void requestShutdown() {
		// The flag keeps repeated calls from requesting another refresh until onShow has run.
		if (!pendingShutdown) {
			pendingShutdown = true;
			BaseApp.getInstance().setRefreshPending(true);
		}
	}
	
	/**
	 * Flushes the file store from MemoryCache slot 3 as well as the in-memory pages.
	 */
	public void clearCache() {
		((FileStore)MemoryCache.getCached(3)).flush();
		clearPages();
	} 
	
	/**
	 * Goes back at most until the specified id is reached.
	 * 
	 * @param id The page to locate and make current.
	 */
	public void gotoPageById(String id) {
		if(!BaseApp.isOnMainThread()){
			BaseApp.getInstance().postToMain(new LoadUrlTask(this, id));
		}
		else{
			refreshCurrentPage();
			removeHistoryUntil(id);
		
			if (!history.isEmpty())
				goBackOne();
			else
				openUrl("rn1://gotoHomepage");
		}
	}
	
	/**
	 * Removes history entries until the requested id is reached.
	 * 
	 * @param id The id of the page to find.
	 */
	protected final void removeHistoryUntil(String id) {
		int i = history.size() - 1;
		boolean found = false;
		
		for (; i >= 0 && !found; --i) {
			SourceSnapshot snapshot = (SourceSnapshot)history.elementAt(i);
			
			found = id.equals(snapshot.location);
		}
		
		if (found) {
			for (int j = 0, count = history.size() - 2 - i; j < count; ++j)
				history.pop();
		}
	}
	
	void handleExpandClick(ListItem item) {
		if (item instanceof BrowserToolbar) {
			BrowserToolbar bar = (BrowserToolbar)item;
			
			if (bar.hasOverflow()) {
				UiFactory factory = getManager();
				AlertDialog2 menu = factory.createGroup(0);
				
				menu.setText(bar.getText());
				menu.addCommand(factory.getSoftKeyLabel(-6), 0, 0);
				menu.show();
			}
		}
	}
	
	/**
	 * The stop target has a null URL, so it is put on the queue directly; enqueueTarget would drop
	 * it. When wait is true the call blocks until run returns. The ad manager and page cache are
	 * released either way.
	 */
	public void stopThread(boolean wait) {
		if (workerThread != null) {
			commandQueue.put(new LinkTarget(null, null, 0, 3, null));
			
			if (wait) {
				try {
					workerThread.join();
				} catch (InterruptedException e) {
					MiscUtil.noop();
				}
			}
			
			workerThread = null;
		}
		
		if (adManager != null) {
			adManager.register();
			adManager = null;
		}
		
		clearPages();
	}
	
	protected void startBusy() {
		beginBusy(true);
	}
	
	/**
	 * buildSearchUrl returns null when no search address is known; the queue then drops the empty
	 * URL.
	 */
	final void handleSearch(ListItem item) {
		String baseUrl = (String)item.getData();
		String termUrl = buildSearchUrl(baseUrl, ((TimedRefreshPanel)item).getLabel());
		
		openUrl(termUrl);
	}
	
	/**
	 * Expired pages are removed on lookup, so callers only ever get a valid page or null.
	 */
	public BrowserView2 getCachedPage(String url) {
		BrowserView2 page;
		
		synchronized (historyLock) {
			page = (BrowserView2)pageCache.get(url);		
			if(page != null && page.isExpired()) {
				pageCache.remove(url);
				page = null;
			}
		}
		
		return page;
	}
	
	protected void onGotoHomepage(String url) {
		goHome();
	}
	
	/**
	 * The count is limited to the history size: count=3 with 2 entries goes back 2, and an empty
	 * history does nothing.
	 */
	protected void onBackCommand(String url) {
		String id = Url.getParam(url, "id");
		
		if (id != null) {
			gotoPageById(id);
		} else {
			int count = Math.min(Url.getIntParam(url, "count", 1), history.size());
			
			if (count > 0)
				goBack(count);
		}
	}
	
	protected void onExitCommand(String url) {
		BaseApp.getInstance().exit();
	}
	
	/**
	 * Without an id, the task is posted for the main thread, and count - 1 further entries are
	 * popped here: count=3 pops 2.
	 */
	protected void onHistoryPop(String url) {
		String id = Url.getParam(url, "id");
		
		if (id != null) {
			onHistoryPopId(id);
		} else {
			int count = Url.getIntParam(url, "count", 1);
			
			BaseApp.getInstance().runOnMain(
				new StartPlaybackTask(this)
			);

			if (count > 1)
				trimHistory(count - 1);
		}
	}
	
	protected void onHistoryPopId(String id) {
		BaseApp.getInstance().runOnMain(
			new CleanupTask(this)
		);
		
		removeHistoryUntil(id);
	}
	
	/**
	 * Removes the specified number of entries from the top of the
	 * history stack.
	 * 
	 * @param count The number of entries to remove.
	 */
	protected final void trimHistory(int count) {
		for (int i = 0; i < count; ++i) {
			if (!history.isEmpty())
				history.pop();
		}
	}
	
	protected void onHistoryClear(String url) {
		clearHistory(true);
	}
	
	protected void onCacheClear(String url) {
		clearCache();
	}

	protected Container createContent() {
		BrowserView content = getManager().createSelectionBar();
		
		content.setDelegate(this);
		
		return content;
	}

	void handleHomeClick(ListItem item) {
		goHome();
	}
	
	/**
	 * Pages already expired are not cached, and an instance already stored under its location is
	 * left alone. When the cache is over maxCacheSize, the first expired page found is evicted.
	 * Failing that, the page with the earliest start time goes, and then the new page is added.
	 */
	public void cachePage(BrowserView2 page) {
		long now = System.currentTimeMillis();
		
		if (page.getExpiry() >= now) {
			synchronized (historyLock) {
				if (((BrowserView2)pageCache.get(page.getLocation())) != page) {
					if (pageCache.size() > maxCacheSize) {
						Enumeration pages = pageCache.elements();
						long oldestTime = Long.MAX_VALUE;
						BrowserView2 oldestPage = null;
							
						while (pages.hasMoreElements()) {
							BrowserView2 current = (BrowserView2)pages.nextElement();
							
							/* an expired page is removed first */
							if (current.getExpiry() < now) {
								oldestPage = current;
								break;
							}
							
							long currentTime = current.getStartTime();
							
							if (currentTime < oldestTime) {
								oldestTime = currentTime;
								oldestPage = current;
							}
						}
							
						if (oldestPage != null)
							pageCache.remove(oldestPage.getLocation());
						pageCache.put(page.getLocation(), page);
					} else
						pageCache.put(page.getLocation(), page);
				}
			}
		}
	}
	
	public void selectPageLater(BrowserView2 page, int mode) {
		BaseApp.getInstance().runOnMain(
			new SelectIndexTask(this, page, mode)
		);
	}
	
	public final void clearHistory(boolean flush) {
		history.removeAllElements();
		
		if (flush)
			clearPages();
	}
	
	/**
	 * A missing resource throws 44444. dispatchTarget catches it and reports it if no other filter
	 * accepts the URL.
	 */
	protected boolean loadResource(String url, int mode) {
		PageDocumentHandler loader = createPageLoader();
		InputStream stream = MiscUtil.openResource(Url.expandPlaceholders(Url.toResourcePath(url), (Hashtable)null));
		
		if (stream == null)
			throw new ErrorCodeException(44444, url + " not found");
		
		currentMode = mode;
		loader.parseStream(stream, url, url);
		
		return true;
	}

	protected void onDownloadTextRsc(String url) {
		LocaleSupport.requestLoad(url, this);
	}

	public void onShow() {
		if (pendingShutdown) {
			stopLoading();
			pendingShutdown = false;
		}
	}

	/**
	 * transfer=nocancel queues the target with the six-argument constructor and false; other
	 * values use openUrl.
	 */
	protected void onGotoUrl(String url) {
		String type = Url.getParam(url, "transfer");
		String newUrl = Url.getParam(url, "url");
		
		if (type != null && type.equalsIgnoreCase("nocancel")) {
			LinkTarget target = new LinkTarget(newUrl, null, -1, 1, null, false);
			
			enqueueTarget(target);
		} else {
			openUrl(newUrl);
		}
	}

	/**
	 * Clears all cached pages.
	 */
	public void clearPages() {
		synchronized (historyLock) {
			pageCache.clear();
		}
	}
	
	/**
	 * The indicator closes only when the count drops to zero: after two beginBusy calls, one
	 * endBusy leaves it open.
	 */
	protected final void endBusy() {
		synchronized (stateLock) {
			--pendingCount;
			
			if (busy && pendingCount <= 0) {
				/*
				 * And close the dialog.
				 */
				busy = false;
				pendingListener = null;
				BaseApp.getInstance().flushAsync();
			}
		}
	}

	/**
	 * The alternative URL opens only when the app is not installed; the launch itself is not
	 * handled here.
	 */
	protected void onLaunchApp(String url) {
		String id = Url.getParam(url, "id");
		
		if (!((AppStoreManager)MemoryCache.getCached(10)).isInstalled(id)) {
			/*
			 * The app was not found.
			 */
			url = Url.getParam(url, "alturl");
			
			if (MiscUtil.isNotEmpty(url))
				openUrl(url);
		}
	}

	/**
	 * A fresh loader for every parse. Its goto id is the one onItemClick routes to
	 * handleItemClick.
	 */
	protected PageDocumentHandler createPageLoader() {
		PageDocumentHandler loader = new PageDocumentHandler();
		
		loader.setElementFactory(getManager());
		loader.setListener(this);
		loader.setSubmitUrl("com.altarel.browser.submit");
		loader.setGotoUrl("com.altarel.browser.goto");
		loader.setFormHandler(this);
		
		return loader;
	}

	public final BrowserView2 getCurrentPage() {
		return currentPage;
	}

	public final String getCurrentUrl() {
		return (currentPage != null) ? currentPage.getLocation() : null;
	}

	public final String resolveCurrentUrl() {
		/*
		 * If a navigator was specified we report the
		 * URL of the navigator current position, if any.
		 */
		return (navigator != null) ? navigator.getSubtitle(this) : null;
	}

	/**
	 * The session id is stripped before comparing, as onStreamLoaded does when storing locations.
	 * With no navigator URL the result is false.
	 */
	public final boolean isCurrentPageChanged() {
		String previousUrl = getCurrentUrl();
		String nextUrl = resolveCurrentUrl();
		
		return (nextUrl != null) ? !Url.stripSessionId(nextUrl).equals(previousUrl) : false;
	}

	protected void onRoamingNotify(String url) {
		networkManager.reset();
	}

	/**
	 * Opens the decoded second '|' field of the command URL once redirects are allowed.
	 */
	protected void onRoamingAuthorized(String url) {
		networkManager.setFollowRedirects(true);
		openUrl(extractSecondField(url));
	}

	/**
	 * Runs until the stop target arrives or the thread is interrupted. RuntimeExceptions from a
	 * target are dropped so the next one is still processed, but an Error ends the thread.
	 */
	public final void run() {
		while (true) {
			LinkTarget target;
			
			try {
				target = (LinkTarget)commandQueue.take();
				
				/* priority 3 marks the shutdown target */
				if (target.getPriority() == 3)
					return;
			} catch (InterruptedException e) {
				return;
			}
			
			try {
				dispatchTarget(target);
			} catch (RuntimeException e) { /* keep the worker alive */ }
		}
	}

	/**
	 * True with an empty history when exit-on-empty is configured, because goBack then exits the
	 * app.
	 */
	public boolean canGoBack() {
		return !history.isEmpty() || isEmptyHistoryOnExit();
	}

	/**
	 * Opens the second field when present. Otherwise the app exits if it has a navigator but no
	 * page was ever shown.
	 */
	protected final void onRoamingDenied(String url) {
		ListenerRegistry.getInstance().dispatch("com.altarel.browser.online.denied", null, this);
		networkManager.setFollowRedirects(false);
		
		if (MiscUtil.isNotEmpty(extractSecondField(url)))
			openUrl(extractSecondField(url));
		else if (navigator != null && currentPage == null)
			BaseApp.getInstance().exit();
	}

	/**
	 * The navigator's subtitle serves as the home URL. Without a navigator, error 30062 is thrown.
	 * Off the main thread the call is reposted.
	 */
	public final void goHome() {
		if(!BaseApp.isOnMainThread()){
			BaseApp.getInstance().postToMain(new RefreshTask(this));
		}
		else{
			String home = resolveCurrentUrl();
			
			if (home == null)
				throw new ErrorCodeException(30062);
			
			BrowserView2 cache = getCachedPage(home);
			
			if (cache != null) {
				openPageWithMode(cache, -1);
			} else {
				loadUrl(home, -1);
			}
		}
	}
	
	/**
	 * Receives the showAd command queued by openPageWithMode and makes the named ad current.
	 */
	final void onShowAd(String url) {
		AdManager2 adManager = (AdManager2)MemoryCache.getCached(26);
		
		adManager.setCurrentItem(adManager.getItemByKey(Url.getParam(url, "name")));
	}

	public void goBackOne() {
		goBack(1);
	}

	/**
	 * Opens the indicator at once without a listener, then posts the page work to the main thread.
	 */
	public final void onOpenHtmlPage(String url) {
		scheduleDialog(0, null);
		BaseApp.getInstance().runOnMain(
			new PrepareSourceTask(this, url)
		);
	}

	/**
	 * Built with this controller as listener, so the choice arrives in onAlertChoice.
	 */
	protected void showGoOnlineDialog(String message) {
		AlertDialog2 dialog = getManager().createGroup(2);
		String text = MiscUtil.isNotEmpty(message) ? message : "!NON_LOC! Do you want to go online?";
		
		dialog.setTitle("Go Online?");
		dialog.setListener(this);
		dialog.setText(text);
		dialog.addCommand("OK", 4, 2);
		dialog.addCommand("Don't ask again", 7, 1);
		dialog.addCommand("Cancel", 0, 0);
		dialog.show();
	}
	
	/**
	 * Returns the load state of the current page.
	 * 
	 * @return The load state, or <code>null</code> without a current page.
	 */
	public SearchConfig getCurrentPageRecord() {
		BrowserView2 page = getCurrentPage();
		
		return (page != null) ? page.getLoadState() : null;
	}
}
