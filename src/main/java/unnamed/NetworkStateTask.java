/*
 * Switches the panel by the connected flag. True marks the panel visible, lays it out and detaches
 * the web view. False attaches the web view, marks the panel not visible, lays it out and focuses
 * the view. Nothing happens when the panel has no web view.
 */
package unnamed;

final class NetworkStateTask implements Runnable {
    final WebViewPanel panel;
    final boolean connected;

    NetworkStateTask(WebViewPanel panel, boolean connected) {
        this.panel = panel;
        this.connected = connected;
    }

    @Override
    public void run() {
        if (this.panel.hasWebView()) {
            if (this.connected) {
                this.panel.visible = true;
                this.panel.layoutWebView();
                this.panel.detachWebView();
                return;
            }
            this.panel.attachWebView();
            this.panel.visible = false;
            this.panel.layoutWebView();
            this.panel.focusWebView();
        }
    }
}
