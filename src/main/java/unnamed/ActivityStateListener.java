/*
 * Forwards every activity event's state code to its GlViewHost, ignoring which activity sent it.
 */
package unnamed;

import android.app.Activity;

final class ActivityStateListener implements LifecycleListener {
    final GlViewHost host;

    ActivityStateListener(GlViewHost host) {
        this.host = host;
    }

    @Override
    public final void onActivityEvent(Activity activity, int state) {
        host.onActivityState(state);
    }
}
