/*
 * Checks that a video page's Play link starts the separate VideoActivity, and that the stream it
 * is given carries the same bytes the test server serves for the media file. The started intent is
 * taken from the browser activity's shadow and built into a real activity, whose VideoView shadow
 * reports the URI and the playback state. When playback completes, that activity must finish, and
 * Play must be able to start another.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;
import com.pv.android.verizon.avod.R;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobTest {

    @Test
    public void playLinkPlaysTheServedVideo() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.session().loadUrl(app.server.getUrl() + "/video/v1", 0);
            // Waiting for the Play text with Featured gone ensures the video page, not the home
            // page, is showing before the tap.
            app.waitFor(() -> app.texts().contains("Play") && !app.texts().contains("Featured"));
            app.tap("Play");
            ShadowActivity browser = shadowOf(app.activity.get());
            app.waitFor(() -> browser.peekNextStartedActivity() != null);
            ActivityController<VideoActivity> video =
                    Robolectric.buildActivity(VideoActivity.class, browser.getNextStartedActivity()).setup();
            ShadowVideoView view = shadowOf((VideoView) video.get().findViewById(R.id.videoView));
            app.waitFor(() -> view.getCurrentVideoState() == ShadowVideoView.START);
            // The player is given the local proxy's URL, which streams the served media file.
            assertArrayEquals(read(app.server.getUrl() + "/media/v1.mp4"), read(view.getVideoURIString()));

            // Calling the completion listener with null simulates the end of the video, after
            // which the activity must be finishing.
            view.getOnCompletionListener().onCompletion(null);
            assertTrue(video.get().isFinishing());
            app.tap("Play");
            app.waitFor(() -> browser.peekNextStartedActivity() != null);
        } finally {
            app.stop();
        }
    }

    /**
     * Reads the whole body at a URL into memory; try-with-resources closes the stream even when
     * reading fails.
     */
    private static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
