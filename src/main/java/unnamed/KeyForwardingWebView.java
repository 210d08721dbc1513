/*
 * A WebView that passes system key events, as KeyEvent.isSystem reports them, to a sibling view in
 * the activity's root layout instead of handling them. All other keys are handled as in a plain
 * WebView.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

final class KeyForwardingWebView extends WebView {
    final WebViewPanel panel;

    public KeyForwardingWebView(WebViewPanel panel, Context context) {
        super(context);
        this.panel = panel;
    }

    /**
     * Returns the first child of the root layout that is not this view. Returns null when there is
     * no such child or the panel has no web view.
     */
    private View findOtherChild() {
        if (!this.panel.hasWebView()) {
            return null;
        }
        VerticalLayout lay = this.panel.activity.getRootLayout();
        int nchildren = lay.getChildCount();
        for (int i = 0; i < nchildren; i++) {
            View child = lay.getChildAt(i);
            if (this != child) {
                return child;
            }
        }
        return null;
    }

    // System keys go to the first sibling view instead of the web view
    private boolean dispatchToSibling(KeyEvent event) {
        if (!this.panel.hasWebView()) {
            return false;
        }
        View other = findOtherChild();
        // With no sibling the result is false, so the key counts as unhandled.
        return other != null ? other.dispatchKeyEvent(event) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return event.isSystem() ? dispatchToSibling(event) : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return event.isSystem() ? dispatchToSibling(event) : super.onKeyUp(keyCode, event);
    }
}
