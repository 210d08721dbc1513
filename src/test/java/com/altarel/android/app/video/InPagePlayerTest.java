/*
 * Exercises the jukebox page's in-page player end to end. The first card's play control starts and
 * toggles a Robolectric-shadowed MediaPlayer, and the volume control steps its level by click and
 * by key. Simulated phone-state and media-button broadcasts then pause and resume playback. find
 * walks the widget tree depth first to locate controls by class. button and phone send the system
 * broadcasts and then idle the harness, so the app's receivers have run before the next assertion;
 * phone is also used by InPagePlayerRulesTest.
 */
package com.altarel.android.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import unnamed.Container;
import unnamed.ListItem;
import unnamed.MemoryCache;
import unnamed.JukeboxWidget;
import unnamed.PlayPauseControl;
import unnamed.VolumeControl2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InPagePlayerTest {

    @Test
    public void theJukeboxPagePlaysInThePage() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.click("Jukebox");
            app.waitForPage("/jukebox#jukebox");
            String media = app.server.getUrl() + "/media/v1.mp4";
            // Without this registration the shadow has no duration for the URL; 60000 ms gives the
            // minute that the remaining-time check below counts down from.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(60000, 0));
            JukeboxWidget jukebox = find(app.app().getCurrentRootView(), JukeboxWidget.class);
            PlayPauseControl play = find(jukebox, PlayPauseControl.class); // the first card's
            Object player = MemoryCache.getCached(6);

            Bitmap stopped = app.screenshot();
            play.activate();
            app.waitFor(() -> play.getState() == 2);
            // The theme draws the control playing (its pause image) otherwise than stopped.
            assertTrue(AppHarness.changed(stopped, app.screenshot(), play) > 50);
            // The shadow of the player's MediaPlayer member is what the later checks read for data
            // source, playing state and volume.
            ShadowMediaPlayer shadow = shadowOf((MediaPlayer) app.field(player, "player"));
            assertEquals(DataSource.toDataSource(media), shadow.getDataSource());
            assertTrue(shadow.isReallyPlaying());
            // The control panel counts the time played and the time left: early on, most of the minute is left.
            app.waitFor(() -> app.texts().stream().anyMatch(t -> t.matches("-00:5\\d")));

            // Two more activations pause and then resume playback, checking each time that the
            // control's state and the real media player agree.
            play.activate();
            app.waitFor(() -> play.getState() == 0);
            assertFalse(shadow.isReallyPlaying());
            play.activate();
            app.waitFor(() -> play.getState() == 2);
            assertTrue(shadow.isReallyPlaying());

            VolumeControl2 volume = find(app.app().getCurrentRootView(), VolumeControl2.class);
            // The first volume step goes through the item-click path directly, with the control
            // passed as its own list item; the shadow reads 0.9 afterwards, so the key step below
            // is expected at 0.8.
            volume.onItemClick("com.altarel.browser.volume.dec", (ListItem) volume);
            assertEquals(0.9f, shadow.getLeftVolume(), 0.001f);
            // The keys reach the volume control too, and LEFT lowers it a step.
            for (int i = 0; i < 4 && app.app().getCurrentRootView().getFocus() != volume; i++) {
                app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            app.key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(0.8f, shadow.getLeftVolume(), 0.001f);

            // A ringing call must pause the media, and the return to idle must resume it because
            // it was playing before the call.
            phone(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
            assertFalse(shadow.isReallyPlaying());
            phone(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
            assertTrue(shadow.isReallyPlaying());

            // A headset's pause button, then its play button.
            button(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            assertFalse(shadow.isReallyPlaying());
            button(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            assertTrue(shadow.isReallyPlaying());
        } finally {
            app.stop();
        }
    }

    /**
     * Depth-first search that returns the first widget, c itself included, that is an instance of
     * type. The null check lets it accept a missing child, and it returns null when nothing
     * matches.
     */
    static <T> T find(Container c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        for (int i = 0; c != null && i < c.getChildCount(); i++) {
            T found = find(c.getChild(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The system's MEDIA_BUTTON broadcast for a press of the key. */
    private static void button(AppHarness app, int key) {
        Context context = RuntimeEnvironment.getApplication();
        // Both ACTION_DOWN and ACTION_UP are sent, as for a real press, each in its own broadcast
        // with the KeyEvent in EXTRA_KEY_EVENT.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        }
        // Idling lets the queued broadcasts reach the app's receivers before the caller asserts.
        app.idle();
    }

    /** The system's PHONE_STATE broadcast for a new call state. */
    static void phone(AppHarness app, int state, String extra) {
        Context context = RuntimeEnvironment.getApplication();
        // The TelephonyManager's call state is set before the broadcast, so anything that reads it
        // on receipt sees the same state as the EXTRA_STATE string.
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(state);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra));
        app.idle();
    }
}
