/*
 * Ends the ad screen of a RhythmNewMediaAdActivity: it cancels the pending dismiss callback, then
 * either removes the ad container and finishes at once or plays an exit animation on the
 * container, whose end is handled by AdAnimationEndListener.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.pv.android.verizon.avod.R;
import com.altarel.android.app.ad.RhythmNewMediaAdActivity;

public final class AdTransitionRunnable implements Runnable {
    final RhythmNewMediaAdActivity activity;

    public AdTransitionRunnable(RhythmNewMediaAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cancelled first so the dismiss runnable cannot also fire while the activity is closing
        // or animating.
        RhythmNewMediaAdActivity.getHandler(activity).removeCallbacks(RhythmNewMediaAdActivity.getDismissRunnable(activity));
        int buttonBehavior = RhythmNewMediaAdActivity.getAdSettings(activity).getCategory();
        // Categories -1 and 5 get no animation; the -1 passed to setResult is Activity.RESULT_OK.
        if (buttonBehavior == -1 || buttonBehavior == 5) {
            ((ViewGroup) activity.findViewById(R.id.mainView)).removeView(RhythmNewMediaAdActivity.getAdContainer(activity));
            activity.setResult(-1);
            activity.finish();
            return;
        }
        Animation animation = RhythmNewMediaAdActivity.invokeCreateAnimation(activity, buttonBehavior);
        animation.setDuration(RhythmNewMediaAdActivity.getAdSettings(activity).getDuration());
        animation.setAnimationListener(new AdAnimationEndListener(activity));
        animation.setInterpolator(new LinearInterpolator());
        RhythmNewMediaAdActivity.getAdContainer(activity).setAnimation(animation);
        RhythmNewMediaAdActivity.getAdContainer(activity).startAnimation(animation);
    }
}
