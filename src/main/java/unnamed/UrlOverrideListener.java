/*
 * Callback whose result PageLoadClient returns from shouldOverrideUrlLoading when the web view
 * navigates.
 */
package unnamed;

public interface UrlOverrideListener {
    boolean onOverrideUrl(WebViewPanel webViewPanel, String url);
}
