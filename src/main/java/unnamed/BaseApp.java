/*
 * Runs the app's lifecycle, event loop and command routing around one shared instance. The first
 * onActive runs setUp, which builds config, platform, image surface, panel manager and views.
 * setUp then blocks until StartupThread has set the overlay deadline and started InitThread, which
 * runs initialize off the main thread and hands launch back through runOnMain. Events pass from
 * postEvent through the dispatcher to dispatchEvent, processEvent by type and handleEvent, and a
 * tick is then rescheduled for pending timers. Exit asks an optional ExitPolicy, then terminate
 * posts CleanupRunnable so shutdown runs later.
 */
package unnamed;

import android.view.View;

import java.io.IOException;
import java.util.Hashtable;

public abstract class BaseApp extends MidletBase implements ItemListener, EventListener {
	/**
	 * Set by the constructor and cleared by shutdown and onDestroy, so getInstance returns null
	 * outside that span.
	 */
	private static BaseApp instance = null;
	private static Thread mainThread;

	public BaseApp() {
		BaseApp.mainThread = MidletActivity.getCurrent().getMainLooper()
				.getThread();
		BaseApp.setInstance(this);
	}

	public static final boolean isOnMainThread() {
		return checkMainThread(BaseApp.instance);
	}

	/**
	 * Only the calling thread is compared with the main looper thread; the argument is not
	 * consulted.
	 */
	public static final boolean checkMainThread(BaseApp ua) {
		return Thread.currentThread() == BaseApp.mainThread;
	}

	public static BaseApp getInstance() {
		return instance;
	}

	private void initRuntime() {
		if (!this.initialized) {
			LocaleSupport.init(LocaleSupport.resolveLocale(this));
			this.initialized = true;
		}
	}

	/**
	 * Errors from loading the theme manager are ignored. The theme named by getThemeName is
	 * installed when the current theme is the fallback one or the stored theme name differs from
	 * the user agent version, and it is applied only in the fallback case. The version is stored
	 * first, so a later start with no change skips this.
	 */
	private void loadTheme() throws IOException, ErrorCodeException2 {
		String cur = this.getThemeName();
		ThemeManager tm = ThemeManager.getInstance();

		try {
			tm.load();
		} catch (Exception ex) {
		}

		boolean f = tm.getCurrentTheme().getDisplayName()
				.equals(".fallback.theme");

		if (f || !UserAgentConfig.getVersion().equals(tm.getThemeName())) {
			tm.setThemeName(UserAgentConfig.getVersion());

			Theme t = Theme.load(cur);
			tm.installTheme(t);
			if (f) {
				tm.applyTheme(t);
			}
		}
	}

	/**
	 * Runs on InitThread before launch. The theme loads before locale setup, and the cache cap is
	 * set before configureImageCache. A missing or negative mobile.ui.imagecache.maxsize (default
	 * -1) falls back to computeCacheSize. Registering as a config listener routes later changes
	 * through onEvent to applySettings.
	 */
	void initialize() throws IOException, ErrorCodeException2 {
		this.loadTheme();
		this.initRuntime();
		AppConfig c = AppConfig.getInstance();
		int sz = c.getInt("mobile.ui.imagecache.maxsize", -1);

		if (sz < 0) {
			sz = ImageCache.computeCacheSize(0.125F, 0.25F, 1F);
		}
		ImageCache.setMaxSize(sz);
		this.configureImageCache();
		AppConfig.getInstance().addListener(this);
		this.onLaunch();
	}

	/**
	 * Run by StartupRunnable from the dispatcher queue. running is set last, so applySettings and
	 * terminate do nothing until the event bus and renderer are attached.
	 */
	void startRunning() {
		this.active = true;
		this.flushEvents();
		this.eventBus.attach(this.imageCache);
		this.renderer.onAttach();
		this.running = true;
	}

	/**
	 * Ends the start-up overlay now or at its deadline and reports the error. When no top panel
	 * shows, it clears the exit policy so exit terminates without asking.
	 */
	public void handleError(Exception e) {
		this.scheduleExpiry(true);
		this.onError(e);

		if (getTopOverlay() == null) {
			this.setExitPolicy(null);
			this.exit();
		}
	}

	protected static void setInstance(BaseApp s) {
		BaseApp.instance = s;
	}

	/**
	 * Walks from el up through getParent and stops at the first element whose onCommand accepts
	 * cmd; a null start gives false.
	 */
	private boolean hasHandler(Focusable el, String cmd) {
		for (Focusable p = el; p != null; p = p.getParent()) {
			if (p.onCommand(cmd)) {
				return true;
			}
		}
		return false;
	}

	private static boolean dispatchTo(Focusable el, String cmd,
			ListItem item) {
		for (Focusable p = el; p != null; p = p.getParent()) {
			if (p.onItemClick(cmd, item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reached through CleanupRunnable after terminate. A pending tick is removed so TickRunnable
	 * cannot dispatch afterwards. Each detach and trim step is wrapped on its own, so one failure
	 * does not skip the rest. Config is saved after this object stops listening.
	 */
	void shutdown() {
		if (this.tickScheduled) {
			MidletActivity.getCurrent().getRootLayout()
					.removeCallbacks(this.tickTask);
			this.tickScheduled = false;
		}
		try {
			this.eventBus.clearListener(this.idleTimer);
		} catch (Exception e) {
			MiscUtil.noop();
		}
		try {
			AnimationScheduler.getInstance().releaseTickListener(this.idleTimer);
		} catch (Exception e) {
			MiscUtil.noop();
		}
		try {
			MemoryCache.trimMemory(this.isTerminable());
		} catch (Throwable t) {
			MiscUtil.noop();
		}
		ListenerRegistry.getInstance().clear();
		AppConfig.getInstance().removeListener(this);
		AppConfig.getInstance().save();
		BaseApp.setInstance(null);
		this.onDestroy();
	}

	/**
	 * Acts only on an active-to-inactive change, so willResignActive is sent once, and listeners
	 * hear it before the flag drops.
	 */
	private void onResignActive() {
		if (this.isActive()) {
			if (this.exitPolicy != null) {
				try {
					ExitPolicy d = this.exitPolicy;
				} catch (Exception ignore) {
				}
			}
			ListenerRegistry.getInstance().dispatch(
					"mobile.ui.willResignActive", null, this);
			this.active = false;
		}
	}

	/**
	 * Acts only on an inactive-to-active change. The flag is raised before didBecomeActive is
	 * sent, and cached storage sizes are reset.
	 */
	private void onBecomeActive() {
		if (!this.isActive()) {
			this.active = true;
			this.eventBus.removeKeys(510);
			StorageRoots.resetSizeCache();
			if (this.exitPolicy != null) {
				try {
					ExitPolicy d = this.exitPolicy;
				} catch (Exception ignore) {
				}
			}
			ListenerRegistry.getInstance().dispatch(
					"mobile.ui.didBecomeActive", null, this);
		}
	}

	private boolean dispatchAction(Focusable el,
			String cmd, ListItem item) {
		for (Focusable p = el; p != null; p = p.getParent()) {
			if (p.onItemLongClick(cmd, item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows every dispatched event. Once the app is launched, any event other than type 4 runs
	 * onShow on each added panel, does a requested refresh and detaches the renderer. A failing
	 * panel or refresh is skipped, so the rest still run.
	 */
	private void handleEvent(InputEvent event) {
		this.sessionManager.validateLayouts();
		this.idleTimer.waitFor(0L);
		int c = event.getType();

		if (this.launched && c != 4) {
			for (int i = 0, k = this.listeners.size(); i < k; ++i) {
				BasePanel ch = (BasePanel) this.listeners.get(i);

				try {
					ch.onShow();
				} catch (Throwable e) {
				}
			}

			if (this.refreshPending) {
				try {
					this.refresh();
				} catch (Exception e) {
				}
			}

			if (this.renderer != null) {
				this.renderer.onDetach();
			}
		}
		this.sessionManager.validateLayouts();
		this.sessionManager.flushDirty();
	}

	public final BaseFrame getViewport() {
		return this.sessionManager.getOrCreateMenu();
	}

	public final void pauseRendering() {
		this.sessionManager.pauseInput();
	}

	public final void resumeRendering() {
		this.sessionManager.resumeInput();
	}

	public final void flushAsync() {
		this.postToMain(new FlushRunnable(this, this.sessionManager));
	}

	/**
	 * Called off the main thread, it re-posts itself through ExitRunnable and returns. On the main
	 * thread, a policy answer of 1 terminates, and 1 is also the answer when no policy is set; any
	 * other value keeps the app running.
	 */
	public final void exit() {
		if (!BaseApp.checkMainThread(this)) {
			this.postToMain(new ExitRunnable(this));
		} else {
			ExitPolicy d = this.exitPolicy;
			int c = 1;

			if (d != null) {
				c = d.onExitCheck(this);
			}
			switch (c) {
			case 1:
				this.terminate();
				break;
			}
		}
	}

	protected void onDestroy() {
		BaseApp.setInstance(null);
		this.destroy();
	}

	public ContentFrame createRootView() {
		return new ContentFrame();
	}

	protected long getTickInterval() {
		return 1000L;
	}

	/**
	 * The pending flag is cleared first, so handleEvent does not retry a refresh that bailed out.
	 * A transient, hidden hover view hides the viewport and leaves the renderer untouched.
	 */
	public final void refresh() {
		this.refreshPending = false;
		if (this.renderer != null) {
			BaseFrame v = this.getInstance().getViewport();
			AppFrame p = this.sessionManager.getHoverView();

			if (v != null) {
				if (p != null && p.isTransient()
						&& ((Frame) p).isHidden2()) {
					v.setVisible(false);
					return;
				}
				v.setVisible(true);
			}
			this.renderer.update(p);
			this.renderer.refresh();
		}
	}

	/**
	 * The running and terminating flags make this run once. Shutdown is posted instead of called,
	 * so it runs later from the dispatcher; onTerminate failures do not stop it.
	 */
	protected final void terminate() {
		if (this.running && !this.terminating) {
			this.terminating = true;
			this.eventBus.setLastKey(0);
			ListenerRegistry.getInstance().dispatch(
					"mobile.ui.willTerminate", null, this);

			if (this.exitPolicy != null) {
				try {
					ExitPolicy d = this.exitPolicy;
				} catch (Throwable e) {
				}
			}
			try {
				this.onTerminate();
			} catch (Throwable ignore) {
			}
			this.running = false;
			this.dispatcher.post2(new CleanupRunnable(this));
		}
	}

	protected boolean isTerminable() {
		return true;
	}

	/**
	 * An interrupt ends the wait early, and the interrupt flag is not set again.
	 */
	public final void waitForStartup() {
		if (this.startupThread != null) {
			try {
				this.startupThread.join();
			} catch (InterruptedException e) {
				MiscUtil.noop();
			}
		}
	}

	public final void postDefaultEvent() {
		this.dispatchEvent(InputEvent.EMPTY);
	}

	public final InputEvent getLastEvent() {
		return this.lastEvent;
	}

	public final KeyHandler getEventBus() {
		return this.eventBus;
	}

	public final PanelManager getSession() {
		return this.sessionManager;
	}

	public final Surface getImageCache() {
		return this.imageCache;
	}

	public final MenuPresenter getRenderer() {
		return this.renderer;
	}

	public final ThemeHolder attachView(AppFrame ov) {
		if (!(ov instanceof AnimatedPanel)) {
			this.scheduleExpiry(true);
		}
		return this.sessionManager.openPanel(ov);
	}

	protected UiFactory createResources() {
		return new UiFactory();
	}

	@Override
	public void onEvent(int e, Flag ev, Object src, Object value) {
		if (e == 901) {
			BaseApp.getInstance().runOnMain(
					new SettingsRunnable(this, value));
		}
	}

	/**
	 * On the main thread the task runs at once after layouts are validated, and anything it throws
	 * is dropped. From any other thread it is queued as a type 11 event.
	 */
	public final void runOnMain(Runnable r) {
		if (!BaseApp.checkMainThread(this)) {
			this.postToMain(r);
		} else {
			try {
				this.sessionManager.validateLayouts();
				r.run();
			} catch (Throwable e) {
			}
		}
	}

	public final void openPage(String s, AlertListener ol) {
		this.postToMain(new OpenPageRunnable(this, this.sessionManager, s, ol));
	}

	public final void fireEvent(String event, boolean always) {
		new ResumeThread(this, always, event).start();
	}

	public void onError(Throwable e) {
	}

	protected void configure(Hashtable cfg) {
	}

	/**
	 * Reads AC-1, AC-2 and so on until the first missing or empty property, so a gap ends the
	 * scan. Each entry has the form prefix#key=value and applies only when the platform string
	 * contains the prefix. With platform abcdef, abc#x=1 sets x to 1. An empty prefix matches
	 * every platform, and an entry lacking # or a later = is skipped.
	 */
	protected final void loadSettings(AppConfig ac) {
		String pid = AppConfig.getPlatform();
		int idx = 1;

		for (;;) {
			String s = this.getProperty("AC-" + idx);
			if (!MiscUtil.isNotEmpty(s)) {
				break;
			}

			int p = s.indexOf('#');
			int p2 = s.indexOf('=', p + 1);
			if (p >= 0 && p2 >= 0) {
				String pid2 = s.substring(0, p);
				if (pid.indexOf(pid2) != -1) {
					String k = s.substring(p + 1, p2);
					String v = s.substring(p2 + 1);
					ac.setValue(k, v);
				}
			}
			++idx;
		}
	}

	public final void addTimer(ScheduledEvent task) {
		this.idleTimer.addTask(task);
	}

	public final void setExitPolicy(ExitPolicy d) {
		this.exitPolicy = d;
	}

	public final void postEvent(InputEvent evt) {
		this.dispatcher.post2(new DispatchEventRunnable(this, evt));
	}

	public final void enqueue(InputEvent evt, boolean sem) {
		this.eventBus.deliver(evt, sem);
	}

	public final void addEventListener(Timeable l) {
		this.eventBus.addTimeable(l);
	}

	public final void removeEventListener(Timeable l) {
		this.eventBus.removeTimeable(l);
	}

	public final void addView(ThemeHolder v) {
		this.sessionManager.closePanel(v);
	}

	public final void addPlugin(BasePanel p) {
		this.listeners.add(p);
	}

	protected abstract String getAppName();

	/**
	 * Event bus, renderer and panel manager hear the change first, then the added panels in
	 * reverse order. A failing panel is skipped.
	 */
	protected void applySettings(AppConfig ac) {
		if (this.running && !this.terminating) {
			this.eventBus.onSettingsChanged(ac);
			this.renderer.onSettingsChanged(ac);
			this.sessionManager.dispatchMessage(ac);

			for (int i = this.listeners.size() - 1; i >= 0; --i) {
				BasePanel ch = (BasePanel) this.listeners.get(i);

				try {
					ch.onMessage(ac);
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * processEvent runs a type 11 event without recording it as the last event.
	 */
	public final void postToMain(Runnable r) {
		this.postEvent(new InputEvent(11, r));
	}

	/**
	 * Does nothing without a current activity. A processEvent failure goes to onError, so
	 * handleEvent and tick scheduling still run.
	 */
	public final void dispatchEvent(InputEvent event) {
		MidletActivity activity = MidletActivity.getCurrent();
		if (activity != null) {
			if (event.isUserInput()) {
				this.flushEvents();
			}
			this.sessionManager.validateLayouts();
			try {
				this.processEvent(event);
			} catch (Throwable e) {
				this.onError(e);
			}
			this.handleEvent(event);

			// schedule the next tick while a timer task is pending
			long next = this.idleTimer.nextDueTime();
			View view = activity.getRootLayout();
			if (this.tickScheduled) {
				view.removeCallbacks(this.tickTask);
			}
			// nextDueTime of Long.MAX_VALUE means no timer task is pending, so no tick is posted.
			this.tickScheduled = next < Long.MAX_VALUE;
			if (this.tickScheduled) {
				// A task due in 250 ms posts a 250 ms tick, and one overdue by 40 ms posts a 1 ms
				// tick.
				long delay = Math.max(1L, next - System.currentTimeMillis());
				view.postDelayed(this.tickTask, delay);
			}
		}
	}

	/**
	 * deadline is start time plus getTickInterval, 1000 ms unless overridden. A delayed call 300
	 * ms in schedules TimerExpiredCallback for the remaining 700 ms, which calls back with delayed
	 * false. A non-delayed or late call hides the overlay at once and marks the app launched.
	 */
	public final void scheduleExpiry(boolean delayed) {
		if (this.overlay != null) {
			// the start-up overlay stays until its deadline has passed
			long remaining = this.deadline - System.currentTimeMillis();
			if (delayed && remaining > 0L) {
				this.addTimer(new ScheduledEvent(remaining,
						new TimerExpiredCallback(this)));
			} else {
				this.overlay.setHiddenState(true);
				this.overlay = null;
				this.launched = true;
			}
		}
	}

	@Override
	protected void onVisibilityChanged(boolean v) {
		if (this.startupThread != null) {
			this.runOnMain(new TerminateRunnable(this));
			this.waitForStartup();
		} else {
			try {
				MemoryCache.trimMemory(true);
			} catch (Exception e) {
				MiscUtil.noop();
			}
		}
	}

	/**
	 * A null command counts as handled. Without a target, the focused view's chain is asked first,
	 * then the hover view's if it is a different view. There is no fallback to the app itself.
	 */
	public final boolean handleAction(String cmd, Focusable dest) {
		if (cmd == null) {
			return true;
		}
		if (dest != null) {
			if (this.hasHandler(dest, cmd)) {
				return true;
			}
		} else {
			AppFrame ov = this.getOverlay();

			if (ov != null && this.hasHandler(ov.getFocus(), cmd)) {
				return true;
			}

			AppFrame secondary = this.getSecondaryOverlay();
			if (secondary != null && secondary != ov
					&& this.hasHandler(secondary.getFocus(), cmd)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onItemClick(String cmd, ListItem item) {
		// Compares by reference, so only the identical interned string, such as a constant,
		// selects exit.
		if ("mobile.ui.exit" == cmd) {
			this.exit();
			return true;
		}
		return false;
	}

	/**
	 * A given listener decides alone. Otherwise the focus chains are tried as in handleAction, and
	 * the app's own onItemClick is the last resort.
	 */
	public final boolean routeAction(String cmd, ItemListener dl,
			ListItem item, Focusable dest) {
		if (cmd == null) {
			return true;
		}
		if (dl != null) {
			return dl.onItemClick(cmd, item);
		}

		if (dest != null) {
			if (BaseApp.dispatchTo(dest, cmd, item)) {
				return true;
			}
		} else {
			AppFrame ov = this.getOverlay();

			if (ov != null && BaseApp.dispatchTo(ov.getFocus(), cmd, item)) {
				return true;
			}

			AppFrame secondary = this.getSecondaryOverlay();
			if (secondary != null && secondary != ov
					&& BaseApp.dispatchTo(secondary.getFocus(), cmd, item)) {
				return true;
			}
		}
		return this.onItemClick(cmd, item);
	}

	@Override
	public boolean onItemLongClick(String cmd, ListItem item) {
		if ("mobile.ui.exit" == cmd) {
			item.setSelected(true);
			return true;
		}
		return false;
	}

	/**
	 * The item's title is the command; routing mirrors routeAction but uses long clicks.
	 */
	public final boolean routeDefault(ItemListener dl, ListItem item,
			Focusable dest) {
		String c = item.getTitle();

		if (dl != null) {
			return dl.onItemLongClick(c, item);
		}

		if (dest != null) {
			if (this.dispatchAction(dest, c, item)) {
				return true;
			}
		} else {
			AppFrame ov = this.getOverlay();

			if (ov != null && this.dispatchAction(ov.getFocus(), c, item)) {
				return true;
			}

			AppFrame secondary = this.getSecondaryOverlay();
			if (secondary != null && secondary != ov
					&& this.dispatchAction(secondary.getFocus(), c, item)) {
				return true;
			}
		}

		return this.onItemLongClick(c, item);
	}

	protected abstract MemoryCache createPlatform();

	/**
	 * Every event except type 11 becomes the last event. Types 1 to 8 are dropped while
	 * suspendCount is above zero and are announced only when events are enabled. Types 9 and 10
	 * always reach the panel manager, and 12 and 13 switch the active state.
	 */
	public void processEvent(InputEvent o) {
		int type = o.getType();

		if (type != 11) {
			this.lastEvent = o;
		}
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			if (this.suspendCount <= 0) {
				if (this.eventsEnabled) {
					ListenerRegistry.getInstance().dispatch(
							"mobile.ui.didReceiveEvent", o, this);
				}
				this.sessionManager.dispatchEvent(o);
			}
			break;
		case 9:
		case 10:
			this.sessionManager.dispatchEvent(o);
			break;
		case 11:
			o.getRunnable().run();
			break;
		case 12:
			this.onResignActive();
			break;
		case 13:
			this.onBecomeActive();
			break;
		}
	}

	public final void setEventsEnabled(boolean v) {
		this.eventsEnabled = v;
	}

	protected AppFrame createOverlay() {
		return null;
	}

	public final void setFullscreen(boolean v) {
		this.fullscreen = v;
	}

	public void onLaunch() {
	}

	public final void setRefreshPending(boolean v) {
		this.refreshPending = v;
	}

	protected void onPostLaunch() {
	}

	protected void onTerminate() {
	}

	/**
	 * Reading and clearing pendingStart under the lock lets only the first call run setUp; if
	 * setUp throws, the app is destroyed.
	 */
	@Override
	protected final void onActive() {
		boolean z;
		synchronized (this.lock) {
			z = this.pendingStart;
			this.pendingStart = false;
		}
		if (z) {
			try {
				this.setUp();
			} catch (Exception e) {
				this.destroy();
			}
		} else {
			this.eventBus.postType13();
		}
	}

	@Override
	protected final void onPaused() {
		this.eventBus.postType12();
	}

	protected Surface createImageCache() {
		return ((AppStoreManager) MemoryCache.getCached(10))
				.createSurface(this.eventBus);
	}

	public String getThemeName() {
		String s = this.getProperty("Theme");
		return MiscUtil.isNotEmpty(s) ? s : this.getAppName();
	}

	public String getRootPath() {
		return "/";
	}

	protected void configureImageCache() {
		MemoryCache.getInstance();
	}

	/**
	 * Runs on the main thread after initialize. If onPostLaunch throws, didFinishLaunching is not
	 * sent. With an overlay present, launched is left for scheduleExpiry to set.
	 */
	protected void launch() {
		this.pauseRendering();
		try {
			this.onPostLaunch();
			if (this.exitPolicy != null) {
				ExitPolicy d = this.exitPolicy;
			}
		} catch (Exception e) {
			this.handleError(e);
			return;
		}
		ListenerRegistry.getInstance().dispatch(
				"mobile.ui.didFinishLaunching", null, this);
		if (this.overlay == null) {
			this.launched = true;
		}
	}

	/**
	 * Calls must be paired with decrementSuspend. The count is not clamped, so after extra
	 * decrements a single increment no longer suspends events.
	 */
	public final void incrementSuspend() {
		this.suspendCount++;
	}

	public final void decrementSuspend() {
		this.suspendCount--;
	}

	public final UiFactory getResources() {
		return this.theme;
	}

	public final void checkActive() {
		if (!this.isActive()) {
			Platform.get();
		}
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void flushEvents() {
		this.eventBus.onUserActivity();
	}

	public final AppFrame getOverlay() {
		return this.sessionManager.getFocusedView();
	}

	public final AppFrame getSecondaryOverlay() {
		return this.sessionManager.getHoverView();
	}

	public final AppFrame getTopOverlay() {
		return this.sessionManager.getTopPanelView();
	}

	public final ContentFrame getCurrentRootView() {
		return this.rootView;
	}

	/**
	 * configure fills the table before AppConfig.init, and AC- properties then override it. The
	 * platform is installed before createImageCache uses it. Queuing StartupRunnable makes
	 * startRunning follow setUp. The semaphore holds setUp until StartupThread has set the
	 * deadline.
	 */
	private void setUp() {
		StorageRoots.clear();
		this.dispatcher = UiHost.fromContext(this);
		Hashtable cfg = new Hashtable();
		this.configure(cfg);
		AppConfig.init(cfg);
		this.loadSettings(AppConfig.getInstance());
		Platform.init();
		UserAgentConfig.loadDescriptor(this);
		this.theme = this.createResources();
		MemoryCache.setInstance(this.createPlatform());
		MemoryCache.getCached(10);

		this.imageCache = this.createImageCache();
		this.sessionManager = new PanelManager(this.imageCache, this.theme);
		ScreenLayout.setInstance(new ScreenLayout(this.imageCache,
				this.dispatcher));
		this.renderer = MenuPresenter.create();
		AnimationScheduler.getInstance().setTickListener(this.idleTimer);
		this.eventBus.setListener(this.idleTimer);
		this.rootView = this.createRootView();
		this.rootView.tryClose();
		this.overlay = this.createOverlay();
		if (this.overlay != null) {
			this.overlay.tryClose();
		}
		this.sessionManager.flushDirty();
		Platform.get().setCapabilities(this.imageCache);
		this.dispatcher.post2(new StartupRunnable(this));
		CountingSemaphore b = new CountingSemaphore();
		this.startupThread = new StartupThread(this, b);
		this.startupThread.start();
		b.acquireUninterruptibly();
	}

	private UiHost dispatcher;
	protected UiFactory theme;
	private Surface imageCache;
	private PanelManager sessionManager;
	private MenuPresenter renderer;
	private ExitPolicy exitPolicy;
	private final Runnable tickTask = new TickRunnable(this);
	/**
	 * Package-visible so TickRunnable can clear it before dispatching.
	 */
	boolean tickScheduled = false;
	private Thread startupThread;
	private final Object lock = new Object();
	private boolean pendingStart = true;
	private boolean refreshPending;
	private ContentFrame rootView;
	private int suspendCount;
	private AppFrame overlay;
	private volatile boolean active;
	private volatile boolean fullscreen;
	private volatile boolean running;
	private InputEvent lastEvent;
	private volatile boolean terminating;
	private boolean initialized;
	private boolean launched;
	private boolean eventsEnabled;
	private final ObjectList listeners = new ObjectList();
	private final TaskScheduler2 idleTimer = new TaskScheduler2();
	private final KeyHandler eventBus = new KeyHandler();
	/**
	 * Written by StartupThread and read by scheduleExpiry.
	 */
	long deadline;
}
