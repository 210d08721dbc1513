/*
 * Drives the jukebox page's in-page player through two rough paths against the harness's test
 * server. The first is a media URL that Robolectric's ShadowMediaPlayer is told to fail with an
 * IOException. The second is a phone call that arrives while playback is paused. The player and
 * its controls are fetched from MemoryCache by slot and shared by both halves. So the second half
 * starts from whatever state the failed load left behind.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import unnamed.AlbumItem;
import unnamed.MediaPlayerControls;
import unnamed.MemoryCache;
import unnamed.ProgressLabel;
import unnamed.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InPagePlayerRulesTest {

    @Test
    public void aFailedLoadEndsStoppedAndACallLeavesPausedPlaybackPaused() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.click("Jukebox");
            app.waitForPage("/jukebox#jukebox");
            VideoPlayer player = (VideoPlayer) MemoryCache.getCached(6);

            // The media cannot be opened: the widgets hear buffering, then stopped.
            String broken = app.server.getUrl() + "/media/broken.mp4";
            // Registering the exception for this exact DataSource makes the shadow media player
            // throw when that URL is set on it, so the failure comes from the media layer.
            ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreachable"));
            // A CopyOnWriteArrayList lets waitFor read the list while the listener appends to it.
            List<Integer> heard = new CopyOnWriteArrayList<>();
            player.addListener((id, flag, data, source) -> heard.add(id));
            AlbumItem item = new AlbumItem();
            item.setImagePath(broken);
            ((MediaPlayerControls) MemoryCache.getCached(5)).prepare(item);
            app.waitFor(() -> heard.contains(606));
            // Waiting for 606 and then comparing the whole list makes the test fail on any extra
            // or reordered event, not just on a missing one.
            assertEquals(Arrays.asList(600, 606), heard);
            assertEquals(0, player.getMode());
            app.idle(); // the widgets take the stop

            // Paused before the call, it stays paused after it.
            String media = app.server.getUrl() + "/media/v1.mp4";
            // MediaInfo(60000, 0) gives the shadow a 60-second duration and no preparation delay,
            // so this URL prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(60000, 0));
            ProgressLabel play = InPagePlayerTest.find(app.app().getCurrentRootView(), ProgressLabel.class);
            play.activate();
            app.waitFor(() -> play.getState() == 2);
            // The second activation pauses playback; the test then waits on the player's mode
            // rather than on the control's state before the call comes in.
            play.activate();
            app.waitFor(() -> player.getMode() == 3);
            // Going off-hook and then back to idle replays a whole call; the checks below show
            // that the return to idle did not resume the paused media.
            InPagePlayerTest.phone(app, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
            InPagePlayerTest.phone(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
            // app.field reads the player's member named player, so its shadow can report whether
            // the media is really playing.
            assertFalse(shadowOf((MediaPlayer) app.field(player, "player")).isReallyPlaying());
            assertEquals(3, player.getMode());
        } finally {
            app.stop();
        }
    }
}
