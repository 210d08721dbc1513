/*
 * Carries out the same media action strings that MediaButtonReceiver builds, on the VideoPlayer
 * and MediaPlayerControls held in MemoryCache slots 6 and 5, and sends volume actions to the app's
 * event bus as key codes. Play/pause picks pause, restart or reload from the player's getMode
 * value.
 */
package unnamed;

public final class MediaKeyHandler {
    private MediaPlayerControls playerControls;
    private VideoPlayer mediaPlayer;
    private BaseApp playerManager;
    private KeyHandler audioController;
    private boolean useSetMediaTime;

    /**
     * player.setmediatime2 overrides player.setmediatime when set: -1 means unset, 0 gives false
     * and any other value true; otherwise the boolean key applies, defaulting to true.
     */
    public MediaKeyHandler() {
        AppConfig config = AppConfig.getInstance();
        int option = config.getInt("player.setmediatime2", -1);
        if (option != -1) {
            useSetMediaTime = option != 0;
        } else {
            useSetMediaTime = config.getBoolean("player.setmediatime", true);
        }
        // Fetched once here; the handler keeps these instances even if the cache slots later
        // change.
        mediaPlayer = (VideoPlayer) MemoryCache.getCached(6);
        playerControls = (MediaPlayerControls) MemoryCache.getCached(5);
        playerManager = BaseApp.getInstance();
        audioController = playerManager.getEventBus();
    }

    private void handlePause() {
        VideoPlayer player = mediaPlayer;
        try {
            // A ContentException from pause is swallowed, leaving the player as it was.
            player.pause();
        } catch (ContentException e) {
            // Still playing
        }
    }

    private void handleResume() {
        VideoPlayer player = mediaPlayer;
        // Only mode 3 is started; resume in any other mode does nothing.
        if (player.getMode() == 3) {
            player.start();
        }
    }

    private void handlePlayPause() {
        if (mediaPlayer.getMode() == 2) {
            handlePause();
        } else if (mediaPlayer.getMode() == 3) {
            // In mode 3, a player whose source is the controls' current item (the same object)
            // just starts again; otherwise the controls load that item.
            if (mediaPlayer.getSource() == playerControls.getPlaylist()) {
                VideoPlayer player = mediaPlayer;
                player.start();
            } else {
                MediaPlayerControls controls = playerControls;
                controls.prepare(controls.getPlaylist());
            }
        } else if (mediaPlayer.getMode() == 0) {
            MediaPlayerControls controls = playerControls;
            replay(controls);
        }
    }

    /**
     * Loads and starts the controls' item again, if they hold one.
     */
    private static void replay(MediaPlayerControls controls) {
        if (controls.getPlaylist() != null) {
            controls.prepare(controls.getPlaylist());
        }
    }

    private void handleStop() {
        MediaPlayerControls controls = playerControls;
        controls.stop();
    }

    /**
     * There is no item after the one loaded: skipping forward while it buffers stops it.
     */
    private void handleSkipForward() {
        if (playerControls.isBuffering()) {
            MediaPlayerControls controls = playerControls;
            controls.stop();
        }
    }

    /**
     * Skipping back starts the item again: from its start (setMediaTime) or loaded anew.
     */
    private void handleSkipBackward() {
        // A short item (duration at most 2000000 in the player's units) that the controls report
        // stopped is reloaded whatever useSetMediaTime says; seeking needs mode 2 or above.
        if (mediaPlayer.getDuration() <= 2000000
                && playerControls.isStopped()) {
            MediaPlayerControls controls = playerControls;
            replay(controls);
        } else if (useSetMediaTime) {
            VideoPlayer player = mediaPlayer;
            if (player.getMode() >= 2) {
                player.setMediaTime(0L);
            }
        } else {
            MediaPlayerControls controls = playerControls;
            replay(controls);
        }
    }

    private void volumeUp() {
        // Volume goes through the event bus as key -10001 (up) or -10002 (down); the second
        // argument is true only for the repeat variants.
        audioController.dispatchKey(-10001, false, false);
    }

    private void volumeUpRepeat() {
        audioController.dispatchKey(-10001, true, false);
    }

    private void volumeDown() {
        audioController.dispatchKey(-10002, false, false);
    }

    private void volumeDownRepeat() {
        audioController.dispatchKey(-10002, true, false);
    }

    /**
     * Returns true when one of the ten action constants was handled and false otherwise.
     */
    public boolean dispatchAction(String action) {
        if (action == "com.altarel.mobile.media.action.play.pause") {
            handlePlayPause();
        } else if (action == "com.altarel.mobile.media.action.pause") {
            handlePause();
        } else if (action == "com.altarel.mobile.media.action.resume") {
            handleResume();
        } else if (action == "com.altarel.mobile.media.action.stop") {
            handleStop();
        } else if (action == "com.altarel.mobile.media.action.skip.backward") {
            handleSkipBackward();
        } else if (action == "com.altarel.mobile.media.action.skip.forward") {
            handleSkipForward();
        } else if (action == "com.altarel.mobile.media.action.volume.up") {
            volumeUp();
        } else if (action == "com.altarel.mobile.media.action.volume.down") {
            volumeDown();
        } else if (action == "com.altarel.mobile.media.action.volume.up.repeat") {
            volumeUpRepeat();
        } else if (action == "com.altarel.mobile.media.action.volume.down.repeat") {
            volumeDownRepeat();
        } else {
            return false;
        }
        return true;
    }
}
