package unnamed;

/**
 * The app class that /Video.jad names in MIDlet-1: the video browser. It brings the services of
 * TypeFactory, the localized labels of OptionsForm, the SplashScreen, the page session
 * BrowserHomeFrame and its UpgradeNotifier.
 */
public final class VideoApp extends StorageAwareBase {
    @Override
    protected String getAppName() {
        return getProperty("MIDlet-Name");
    }

    @Override
    protected MemoryCache createPlatform() {
        return new TypeFactory();
    }

    @Override
    protected UiFactory createResources() {
        return new OptionsForm();
    }

    /**
     * The splash stays over the pages until the first page is shown (scheduleExpiry).
     */
    @Override
    protected AppFrame createOverlay() {
        return new SplashScreen();
    }

    /**
     * Runs on the init thread once the theme and the locale are loaded.
     */
    @Override
    public void onLaunch() {
        // Upgrade info scheduled before the app was upgraded goes before the first page is picked.
        UpgradeNotifier.clearStaleUpgrade();
        this.session = new BrowserHomeFrame();
        new UpgradeNotifier(this.session);
        // As a plugin the session hears each event's end (onShow, its menu refresh) and setting
        // changes (onMessage).
        addPlugin(this.session);
        startRequests();
    }

    /**
     * Runs on the main thread: the session's view becomes the root view's content, and the
     * session opens the page of the deep link that started the app, else its home page. Deep
     * links that come later (HomeSettingsFrame, a DeepLinkResolver) open in the session.
     */
    @Override
    protected void onPostLaunch() {
        loadTheme();
        DeepLinkResolver links = new HomeSettingsFrame();
        links.setHost(this.session);
        String url = links.resolveRealstore();
        links.registerListener();
        if (url != null) {
            this.session.openUrl(url);
        } else {
            this.session.goHome();
        }
    }
}
