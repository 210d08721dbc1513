/*
 * Drives a share from a playing video end to end under Robolectric. It opens VideoActivity against
 * the harness's content server, waits for the overlay views to arrive, shows the controls and taps
 * the last one. It then fills in and submits the comment dialog, lets the sign-in activity that
 * the share starts be backed out of, and hands its result back to the video. The session's private
 * busyCount, read by reflection, shows the share starting (1) and finishing (0).
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.facebook.android.FacebookLoginActivity;
import com.pv.android.verizon.avod.R;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ChapterMediaController;
import unnamed.ShareButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The share control the server overlays on a playing video opens the comment dialog; sharing
     * leads to the Facebook sign-in screen, and backing out of it ends the share cleanly.
     */
    @Test
    public void shareLeadsToSignInAndACancelledSignInEndsTheShare() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            String base = app.server.getUrl();
            // The intent carries the media and overlay addresses on the harness server; setup()
            // takes the activity through create, start and resume.
            VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent(app.activity.get(), VideoActivity.class)
                    .putExtra("videoUrl", base + "/media/v1.mp4").putExtra("overlayUrl", base + "/overlay/v1")).setup().get();
            ChapterMediaController controls = VideoActivity.getController(video);
            // The overlay arrives asynchronously, so the controller is polled until its
            // pendingViews field has been filled.
            app.waitFor(() -> app.field(controls, "pendingViews") != null);
            // what the video view does once the video opens: its controls show over it
            controls.setAnchorView(VideoActivity.getVideoView(video));
            controls.show(0);
            app.idle();
            ViewGroup layout = (ViewGroup) app.field(controls, "controlsLayout");
            // The share control is taken to be the last child of controlsLayout, so this depends
            // on the order in which the overlay adds its views.
            View shareView = layout.getChildAt(layout.getChildCount() - 1);
            ShareButton share = (ShareButton) app.field(shareView, "terminal");
            long t = SystemClock.uptimeMillis();
            // A down event and an up event 50 ms later at the same point (10, 10) make a single
            // tap on the share view.
            shareView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shareView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            // The tap opens the comment dialog, which is then the newest dialog Robolectric has
            // recorded.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.facebookcommentdialog_commentfield)).setText("Worth a look");
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = video.getComponentName();
            // Makes the activity manager report the video activity as the top running task before
            // the share button is clicked.
            shadowOf((ActivityManager) video.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            dialog.findViewById(R.id.facebookcommentdialog_sharebutton).performClick();

            // Sharing starts the sign-in activity for a result; its intent is checked and then
            // reused to build that activity.
            IntentForResult signIn = shadowOf(video).getNextStartedActivityForResult();
            assertEquals(FacebookLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
            app.waitFor(() -> app.field(app.app().getSession(), "busyCount").equals(1));
            FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class, signIn.intent).setup().get();
            // Backing out of the sign-in sets its result, and receiveResult delivers that code and
            // intent to the video activity as the answer to the same request.
            login.onBackPressed();
            shadowOf(video).receiveResult(signIn.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            app.waitFor(() -> app.field(app.app().getSession(), "busyCount").equals(0));
            // After the cancelled sign-in, the dialog is closed and the button reads "Share"
            // again, but the typed comment is still held.
            assertFalse(dialog.isShowing());
            assertEquals("Share", share.getLabel());
            assertEquals("Worth a look", app.field(share, "commentText"));
        } finally {
            app.stop();
        }
    }
}
