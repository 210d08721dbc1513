/*
 * Embeds a KeyForwardingWebView in the current MidletActivity's root layout and keeps it sized and
 * shown in step with this container. Content comes from setContent or setContentWithHtml through
 * reloadContent, and work on the web view is posted to the activity's UI thread as task objects.
 * Most steps check hasWebView, which needs a web view and the loaded flag; onStateChanged sets
 * that flag for 101 and clears it for 102. Panel and page-transition notifications, registered
 * while attached, show the view at once and hide it only when both the panel and the transition
 * are closed.
 */
package unnamed;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public final class WebViewPanel extends Container implements MessageListener
{
    final MidletActivity activity;
    /**
     * Usable only while loaded is also set; see hasWebView.
     */
    KeyForwardingWebView webView = null;
    ObjectList listener;
    Runnable pendingAction;

    String url;
    /**
     * HTML waiting to be loaded once by reloadContent; cleared after use, so later reloads load
     * url.
     */
    private String data;
    /**
     * Web view area in this container's coordinates, starting as the full display.
     */
    private final Rect2 webBounds = new Rect2();
    /**
     * Display size, used as the upper bound in onLayout.
     */
    private int screenWidth;
    private int screenHeight;
    private boolean loaded = true;
    /**
     * leftOpen tracks a running page transition and panelOpen an open panel; both start true, and
     * the view is hidden only when both are false.
     */
    private boolean leftOpen = true;
    private boolean panelOpen = true;
    /**
     * updateVisibility compares requests against it, and layoutWebView picks its layout path by
     * it.
     */
    boolean visible = true;
    /**
     * Set before posting ResumeLoadTask, so further scheduleLoad calls post nothing while it stays
     * set.
     */
    boolean loadScheduled = false;
    boolean needsReload = false;
    UrlOverrideListener host;

    public WebViewPanel()
    {
        activity = MidletActivity.getCurrent();

        activity.addListener(new ActivityCallbackAdapter(this));
        readDisplaySize();
    }

    final void detachWebView()
    {
        if (hasWebView())
        {
            VerticalLayout v = activity.getRootLayout();
            // Checking indexOfChild first makes detach and attach do nothing when already done.
            if (v.indexOfChild(webView) >= 0)
            {
                v.removeView(webView);
            }
        }
    }

    final void attachWebView()
    {
        if (hasWebView())
        {
            VerticalLayout v = activity.getRootLayout();
            if (v.indexOfChild(webView) < 0)
            {
                v.addView(webView);
            }
        }
    }

    final void focusWebView()
    {
        if (hasWebView())
        {
            AppLog.log(4, "Requesting focus");
            webView.requestFocus();
            webView.setFocusableInTouchMode(true);
        }
    }

    final boolean hasWebView()
    {
        return webView != null && loaded;
    }

    private void readDisplaySize()
    {
        // The display size is read once, at construction.
        Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight = d.getHeight();
        screenWidth = d.getWidth();
        webBounds.setRect(new Rect2(0, 0, screenWidth, screenHeight));
    }

    private void ensureAttached()
    {
        if (!hasWebView())
        {
            loadOnUiThread();
        }
    }

    private Rect2 getBounds3()
    {
        // Maps webBounds out of this container, giving the rectangle the web view is laid out at.
        return mapRectTo(webBounds, null);
    }

    final void scheduleLoad()
    {
        if (!loadScheduled && hasWebView())
        {
            loadScheduled = true;
            activity.runOnUiThread(new ResumeLoadTask(this));
        }
    }

    private void closeAction()
    {
        // Closing posts a DetachWebViewTask through postReload.
        postReload();
    }

    protected final void loadOnUiThread()
    {
        // Posts a CookieSyncTask only while the web view is missing or not loaded.
        if (!hasWebView())
        {
            activity.runOnUiThread(new CookieSyncTask(this));
        }
    }

    public final void setAction(Runnable pendingAction)
    {
        this.pendingAction = pendingAction;
    }

    public final void setContentWithHtml(String html, String url, ObjectList listener)
    {
        // The HTML is kept until reloadContent can load it with url as base; with no web view
        // ready it waits for a later reload.
        this.data = html;
        this.url = url;
        this.listener = listener;
        reloadContent();
    }

    public final void setContent(String uri, ObjectList listener)
    {
        url = uri;
        this.listener = listener;
        reloadContent();
    }

    @Override
    protected final void onBoundsChanged(Rect2 r)
    {
        Rect2 webBounds = this.webBounds;

        webBounds.setRect(r);
        // An empty area closes the web view instead of laying it out.
        if (webBounds.isEmpty())
        {
            closeAction();
        }
        else
        {
            layoutWebView();
        }
    }

    public final void setHost(UrlOverrideListener c)
    {
        host = c;
    }

    @Override
    protected final void onRootChanged(AppFrame r)
    {
        if (r == null)
        {
            // Losing the root closes the web view the same way empty bounds do.
            closeAction();
        }

        refresh();
    }

    protected final void updateVisibility(boolean show, boolean updateView)
    {
        // Posts a NetworkStateTask only when the requested state differs from visible or
        // updateView forces it, and a web view is ready.
        if ((updateView || visible != show)
                && hasWebView())
        {
            activity.runOnUiThread(new NetworkStateTask(this, show));
        }
    }

    final void onStateChanged(int v)
    {
        // Only 101 and 102 change loaded; other values are ignored.
        if (v == 102)
        {
            loaded = false;
        }
        else if (v == 101)
        {
            loaded = true;
        }
    }

    @Override
    protected final void onLayout(int minimumWidth, int wantedWidth, int minimumHeight, int wantedHeight)
    {
        int suggestWidth;
        int suggestHeight;

        // The web view's own measurement is preferred; a zero falls back to the wanted size. E.g.
        // wanted 600x200, minimum 0x0, display 480x800 and no web view: width 480, height 200.
        if (hasWebView())
        {
            webView.measure(wantedWidth, wantedHeight);

            suggestWidth = webView.getMeasuredWidth();
            suggestHeight = webView.getMeasuredHeight();
        }
        else
        {
            suggestWidth = wantedWidth;
            suggestHeight = wantedHeight;
        }

        int width;
        int height;

        if (suggestHeight == 0)
        {
            suggestHeight = wantedHeight;
        }
        if (suggestWidth == 0)
        {
            suggestWidth = wantedWidth;
        }
        // The display bound is tested first, so a suggestion above it is capped even when the
        // minimum is larger; a smaller suggestion is raised to the minimum.
        if (suggestHeight > screenHeight)
        {
            height = screenHeight;
        }
        else if (suggestHeight < minimumHeight)
        {
            height = minimumHeight;
        }
        else
        {
            height = suggestHeight;
        }

        if (suggestWidth > screenWidth)
        {
            width = screenWidth;
        }
        else if (suggestWidth < minimumWidth)
        {
            width = minimumWidth;
        }
        else
        {
            width = suggestWidth;
        }

        setLayoutOrigin(width, height);

        if (hasWebView())
        {
            // Measure the web view again with the final size.
            webView.measure(width, height);
        }
    }

    /**
     * Registers four names; onDetached must unregister the same four.
     */
    @Override
    protected final void onAttached()
    {
        final ListenerRegistry manager = ListenerRegistry.getInstance();
        manager.register(this, "mobile.ui.panel.willOpen");
        manager.register(this, "mobile.ui.panel.didClose");
        manager.register(this, "com.altarel.browser.page.transition.finished");
        manager.register(this, "com.altarel.browser.page.transition.start");

        // Requests loading if no ready web view exists, then repaints.
        ensureAttached();
        refresh();
    }

    protected final void reloadContent()
    {
        if (hasWebView())
        {
            needsReload = false;
            if (data != null)
            {
                // HTML is loaded under url as base and then dropped.
                webView.loadDataWithBaseURL(url, data, "text/html", "utf8", null);
                data = null;
            }
            else
            {
                webView.loadUrl(url);
            }
        }
        else
        {
            // Without a ready web view only loading is requested; the content is not applied here.
            loadOnUiThread();
        }
    }

    public final void refresh()
    {
        // Repaints both this container and the web view, only when one is ready.
        if (hasWebView())
        {
            invalidate();
            webView.invalidate();
        }
    }

    @Override
    protected final void onDetached()
    {
        final ListenerRegistry manager = ListenerRegistry.getInstance();
        manager.unregister(this, "mobile.ui.panel.willOpen");
        manager.unregister(this, "mobile.ui.panel.didClose");
        manager.unregister(this, "com.altarel.browser.page.transition.finished");
        manager.unregister(this, "com.altarel.browser.page.transition.start");
    }

    protected final void layoutWebView()
    {
        if (hasWebView())
        {
            Rect2 webBounds = getBounds3();

            // A visible view is measured and laid out at the mapped bounds; a hidden one gets
            // OffsetLayoutParams with the mapped bounds but is laid out at the unmapped webBounds.
            if (visible)
            {
                webView.measure(webBounds.width, webBounds.height);
                webView.layout(webBounds.left, webBounds.top, webBounds.getRight(), webBounds.getBottom());
                refresh();
            }
            else
            {
                webView.setLayoutParams(new OffsetLayoutParams(
                        webBounds.width,
                        webBounds.height,
                        webBounds.left,
                        webBounds.top));
                webView.layout(this.webBounds.left, this.webBounds.top, this.webBounds.getRight(), this.webBounds.getBottom());
                refresh();
            }
        }
    }

    final void postReload()
    {
        if (webView != null && hasWebView())
        {
            activity.runOnUiThread(new DetachWebViewTask(this));
        }
    }

    @Override
    public final void onEvent(String name, Object p1, Object p2)
    {
        // Transition start and panel willOpen show the view at once; transition finished and panel
        // didClose hide it only if the other state is closed too. E.g. start, didClose, then
        // finished: the last event finds panelOpen false and hides.
        if (name == "com.altarel.browser.page.transition.finished")
        {
            leftOpen = false;
            if (!panelOpen)
            {
                updateVisibility(false, false);
            }
        }
        else if (name == "com.altarel.browser.page.transition.start")
        {
            leftOpen = true;
            updateVisibility(true, false);
        }
        else if (name == "mobile.ui.panel.willOpen")
        {
            panelOpen = true;
            updateVisibility(true, false);
        }
        else if (name == "mobile.ui.panel.didClose")
        {
            panelOpen = false;
            if (!leftOpen)
            {
                updateVisibility(false, false);
            }
        }
    }

}
