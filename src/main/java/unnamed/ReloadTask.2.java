package unnamed;

/**
 * Wraps detachWebView as a Runnable; nothing else happens when run.
 */
final class ReloadTask implements Runnable {
    final WebViewPanel panel;

    ReloadTask(WebViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.detachWebView();
    }
}
