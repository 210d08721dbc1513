package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.altarel.android.app.video.VideoActivity;

/**
 * Pauses the video when a call rings or is taken, and marks it to start again on the activity's
 * next resume.
 */
public final class PhoneStateReceiver extends BroadcastReceiver {
    final VideoActivity activity;

    public PhoneStateReceiver(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A live stream is not paused, so it is not marked either.
        if (state != null && !TelephonyManager.EXTRA_STATE_IDLE.equals(state) && activity.isPlayerPlaying()) {
            VideoActivity.setPendingAction(activity, activity.pausePlayer());
        }
    }
}
