/*
 * Receives an activity together with an integer event code for it.
 */
package unnamed;

import android.app.Activity;

public interface LifecycleListener {
    void onActivityEvent(Activity activity, int i);
}
