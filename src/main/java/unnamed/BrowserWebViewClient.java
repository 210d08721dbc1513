package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.rim.blackberry.api.browser.android.BrowserWindowActivity;

/**
 * Web view client of the browser window: a followed link is fetched and shown by the window
 * itself, the way its first page was.
 */
public final class BrowserWebViewClient extends WebViewClient {
    final BrowserWindowActivity activity;

    /** Both arguments are the window; the second is unused. */
    public BrowserWebViewClient(BrowserWindowActivity activity, BrowserWindowActivity window) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BrowserWindowActivity.loadUrlFor(activity, url);
        return true;
    }
}
