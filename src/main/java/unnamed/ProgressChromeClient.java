/*
 * Maps load progress to BaseApp calls while the panel has a load scheduled. A percent between 1
 * and 99 calls openPage, and 100 calls flushAsync. The progressShown flag keeps either call from
 * repeating, and percent 0 changes nothing.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final WebViewPanel panel;
    /**
     * True from the openPage call until the next flushAsync call.
     */
    private boolean progressShown = false;

    ProgressChromeClient(WebViewPanel panel) {
        this.panel = panel;
    }

    private void hideProgress() {
        if (this.panel.loadScheduled && this.progressShown) {
            BaseApp.getInstance().flushAsync();
            this.progressShown = false;
        }
    }

    private void showProgress() {
        if (this.panel.loadScheduled && !this.progressShown) {
            BaseApp.getInstance().openPage((String) null, (AlertListener) null);
            this.progressShown = true;
        }
    }

    @Override
    public void onProgressChanged(WebView v, int percent) {
        if (percent == 100) {
            hideProgress();
        } else if (percent > 0) {
            showProgress();
        }
    }
}
