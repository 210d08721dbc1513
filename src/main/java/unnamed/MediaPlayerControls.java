package unnamed;

public interface MediaPlayerControls extends Sortable {
    /**
     * Query methods over player state. Shuffle and repeat setters return a result flag.
     */
    PlaybackSession getSession();
    boolean isPaused();
    ObjectList getTrack();
    StyleSource getPlaylist();
    boolean isBuffering();
    boolean isPlaying();
    boolean isStopped();
    int getSetting(String key);
    boolean setShuffle(boolean on);
    boolean setRepeat(boolean on);
    /**
     * Loads the item into the player and starts it.
     */
    void prepare(StyleSource item);
}
