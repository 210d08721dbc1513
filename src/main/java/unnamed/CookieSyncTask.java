/*
 * Builds the panel's web view when the panel has none yet; otherwise it does nothing. It clears
 * all stored cookies, waits half a second and sets each cookie from the panel's list for the
 * panel's URL. It then creates a KeyForwardingWebView with JavaScript on and the page-load,
 * picture and progress callbacks wired to the panel. The view is stored on the panel and the
 * content is reloaded.
 */
package unnamed;

import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

final class CookieSyncTask implements Runnable {
    final WebViewPanel panel;

    CookieSyncTask(WebViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (!this.panel.hasWebView()) {
            CookieSyncManager.createInstance(this.panel.activity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeExpiredCookie();
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            // A fixed 500 ms pause follows the sync, before the cookies are set again.
            SystemClock.sleep(500);
            if (this.panel.listener != null) {
                int count = this.panel.listener.size();
                for (int i = 0; i < count; i++) {
                    // Each list element is cast to Cookie, and its toString form is what gets set.
                    String cookiestr = ((Cookie) this.panel.listener.get(i)).toString();
                    cookieManager.setCookie(this.panel.url, cookiestr);
                }
            }
            WebView.enablePlatformNotifications();
            KeyForwardingWebView webView = new KeyForwardingWebView(this.panel, this.panel.activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new PageLoadClient(this.panel));
            webView.setPictureListener(new PictureUpdateListener(this.panel));
            webView.setWebChromeClient(new ProgressChromeClient(this.panel));
            this.panel.webView = webView;
            this.panel.reloadContent();
        }
    }
}
