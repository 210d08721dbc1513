package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.pv.android.verizon.avod.R;
import com.altarel.android.app.ad.RhythmNewMediaAdActivity;

/**
 * Animation.AnimationListener implementation that handles
 * animation end events to ensure that the ad view will
 * be removed and the activity finished.
 */
public final class AdAnimationEndListener implements Animation.AnimationListener {
    /**
     * Activity instance to handle finalization.
     */
    final RhythmNewMediaAdActivity service;

    /**
     * Ctor. Constructs a listener that will perform the finalization
     * work that must be done once the animation is complete.
     * @param service the activity that initiated the animation.
     */
    AdAnimationEndListener(RhythmNewMediaAdActivity service) {
        this.service = service;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ViewGroup mainView = (ViewGroup) service.findViewById(R.id.mainView);
        mainView.removeView(RhythmNewMediaAdActivity.getAdContainer(service));
        service.setResult(Activity.RESULT_OK);
        service.finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
