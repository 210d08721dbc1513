/*
 * Forwards each activity lifecycle event to the panel, passing on only the new state code and
 * ignoring the activity.
 */
package unnamed;

import android.app.Activity;

final class ActivityCallbackAdapter implements LifecycleListener {
    final WebViewPanel panel;

    ActivityCallbackAdapter(WebViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onActivityEvent(Activity activity, int newState) {
        this.panel.onStateChanged(newState);
    }
}
