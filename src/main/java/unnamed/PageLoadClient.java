/*
 * Reports web view page events to the panel. The first page finish after needsReload was cleared
 * sets it again and, unless a load is scheduled, reapplies visibility and layout. Every finish or
 * error ends with a refresh of the panel. Navigation is handed to the panel's host when one is
 * set.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadClient extends WebViewClient {
    final WebViewPanel panel;

    PageLoadClient(WebViewPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void onLoadResource(WebView v, String url) {
        super.onLoadResource(v, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!this.panel.needsReload) {
            this.panel.needsReload = true;
            if (!this.panel.loadScheduled) {
                this.panel.updateVisibility(this.panel.visible, true);
                this.panel.layoutWebView();
            }
        }
        this.panel.refresh();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On an error, visibility and layout are reapplied whenever no load is scheduled, even
        // when needsReload was already set; onPageFinished does not do this.
        if (!this.panel.needsReload) {
            this.panel.needsReload = true;
        }
        if (!this.panel.loadScheduled) {
            this.panel.updateVisibility(this.panel.visible, true);
            this.panel.layoutWebView();
        }
        this.panel.refresh();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The host's answer is returned as is. Without a host the URL is loaded in this same view,
        // and true reports it as handled.
        if (this.panel.host != null) {
            return this.panel.host.onOverrideUrl(this.panel, url);
        }
        view.loadUrl(url);
        return true;
    }
}
