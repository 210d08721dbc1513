/*
 * Plays a server-hosted playlist in VideoActivity and checks the pause between entries. After the
 * first entry completes, the next URI is loaded but held behind an alert dialog that shows the
 * next title, and only the dialog's OK starts it. The VideoView shadow does not play anything, so
 * the test calls its prepared and completion listeners itself to move through the list.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;
import com.pv.android.verizon.avod.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistTest {

    /** A playlist's popup asks before the next entry, which loads meanwhile and plays on OK. */
    @Test
    public void popupBetweenEntriesPlaysTheNextOnOk() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            // The activity is started directly from an intent carrying the playlist's m3u URL,
            // rather than from a page link.
            Intent play = new Intent(app.activity.get(), VideoActivity.class)
                    .putExtra("playlist", app.server.getUrl() + "/playlist/drama.m3u")
                    .putExtra("loadingMessage", "Loading");
            ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, play).setup();
            ShadowVideoView view = shadowOf((VideoView) video.get().findViewById(R.id.videoView));
            app.waitFor(() -> view.getCurrentVideoState() == ShadowVideoView.START);
            String first = view.getVideoURIString();
            // The first entry is reported prepared before its completion is simulated, in the
            // order a real player would report them.
            view.getOnPreparedListener().onPrepared(null);

            view.getOnCompletionListener().onCompletion(null);
            // A changed URI shows that the next entry was loaded before any answer to the popup.
            app.waitFor(() -> !first.equals(view.getVideoURIString()));
            view.getOnPreparedListener().onPrepared(null);
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The Last Train North", shadowOf(popup).getMessage());
            // The next entry must not have started while the popup is still waiting for an answer.
            assertNotEquals(ShadowVideoView.START, view.getCurrentVideoState());

            // Clicking the positive button and then idling lets the activity start the held entry.
            // progressDlg being null shows that no loading dialog is left behind.
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle();
            assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
            assertNull(app.field(video.get(), "progressDlg"));
            assertFalse(video.get().isFinishing());
        } finally {
            app.stop();
        }
    }
}
