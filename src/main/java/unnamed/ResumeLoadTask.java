/*
 * Reapplies the panel's visibility and layout, then runs the panel's pendingAction once and clears
 * it.
 */
package unnamed;

final class ResumeLoadTask implements Runnable {
    final WebViewPanel panel;

    ResumeLoadTask(WebViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.updateVisibility(this.panel.visible, true);
        this.panel.layoutWebView();
        if (this.panel.pendingAction != null) {
            this.panel.pendingAction.run();
            // The action is cleared only after run returns, so an action that throws stays
            // pending.
            this.panel.pendingAction = null;
        }
    }
}
