/*
 * On every new picture from the web view, schedules a panel load if none is scheduled yet, then
 * refreshes the panel.
 */
package unnamed;

import android.graphics.Picture;
import android.webkit.WebView;

final class PictureUpdateListener implements WebView.PictureListener {
    final WebViewPanel panel;

    PictureUpdateListener(WebViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (!this.panel.loadScheduled) {
            this.panel.scheduleLoad();
        }
        this.panel.refresh();
    }
}
