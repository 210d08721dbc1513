/*
 * Hosts one WebViewPanel that fills this focusable panel, and passes this view to it as host.
 * Content and URL loads go straight to the web view and then mark this panel dirty. Layout
 * forwards the bounds to the web view and takes its measured values as this panel's own size.
 */
package unnamed;

public final class BrowserView3 extends Panel implements UrlOverrideListener {
    private WebViewPanel webView = new WebViewPanel();

    public BrowserView3() {
        this.webView.setHost(this);
        addChild(this.webView);
        setFocusable(true);
    }

    public void postRunnable(Runnable action) {
        this.webView.setAction(action);
    }

    public void loadContent(String context, String content, ObjectList preferenceKeys) {
        this.webView.setContentWithHtml(context, content, preferenceKeys);
        markDirty();
    }

    public void loadUrl(String url, ObjectList preferenceKeys) {
        this.webView.setContent(url, preferenceKeys);
        markDirty();
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        this.webView.setLayoutRect(bounds);
    }

    @Override
    public boolean onOverrideUrl(WebViewPanel webView, String url) {
        // Only a URL whose trimmed text starts with the goto prefix is claimed and opened through
        // the render style. Any other URL returns false, and a null URL throws.
        if (!url.trim().startsWith("rn1://browser/goto?")) {
            return false;
        }
        getRenderStyle().openUrl(url);
        return true;
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        this.webView.setBounds(l, t, r, b);
        // The web view's left and top values are read after setBounds has measured it.
        setLayoutOrigin(this.webView.getLayoutLeft(), this.webView.getLayoutTop());
    }
}
