/*
 * Wraps the panel's detachWebView call in a Runnable.
 */
package unnamed;

final class DetachWebViewTask implements Runnable {
    final WebViewPanel panel;

    DetachWebViewTask(WebViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.detachWebView();
    }
}
