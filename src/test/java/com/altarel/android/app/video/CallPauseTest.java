/*
 * Plays a video in VideoActivity, then sends the phone-state broadcasts the system sends when a
 * call rings and ends. It checks the player state that ShadowVideoView reports and the call states
 * PhoneIntentReceiver hands to its listeners. The harness is started first so that the server can
 * serve the media file the player opens.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.VideoView;
import com.pv.android.verizon.avod.R;
import com.pv.mecl.android.PhoneIntentReceiver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallPauseTest {

    @Test
    public void aCallPausesTheVideoUntilTheUserIsBack() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            List<Integer> told = new ArrayList<>();
            // Each call state passed to listeners is collected here. The final assertion expects
            // the ringing state (1) and then the idle state (0), in that order.
            PhoneIntentReceiver.addListener(told::add);
            Intent play = new Intent(app.activity.get(), VideoActivity.class)
                    .putExtra("videoUrl", app.server.getUrl() + "/media/v2.mp4");
            // The player activity is built directly from an intent whose videoUrl points at the
            // harness server's media.
            ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, play).setup();
            ShadowVideoView view = shadowOf((VideoView) video.get().findViewById(R.id.videoView));
            // The checks below are meaningful only once playback has started.
            app.waitFor(() -> view.getCurrentVideoState() == ShadowVideoView.START);

            // While the phone rings, the player must be paused.
            phone(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(ShadowVideoView.PAUSE, view.getCurrentVideoState());
            // Idle alone does not restart the player. Playback is checked again only after the
            // activity passes through pause and resume.
            phone(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
            video.pause().resume(); // the call screen covered the player
            assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
            assertEquals(Arrays.asList(1, 0), told);
        } finally {
            app.stop();
        }
    }

    /** The system's PHONE_STATE broadcast for a new call state. */
    private static void phone(AppHarness app, int state, String extra) {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow's call state is set before the broadcast, so code that reads TelephonyManager
        // agrees with the broadcast's extra.
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(state);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra));
        // Idling the main looper delivers the broadcast to registered receivers.
        app.idle();
    }
}
