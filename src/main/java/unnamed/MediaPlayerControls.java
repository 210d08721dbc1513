package unnamed;

public interface MediaPlayerControls extends Sortable {
    /**
     * Query methods over player state. Shuffle and repeat setters return a result flag.
     */
    PlaybackSession getSession();
    boolean isPaused();
    ItemList getTrack();
    StyleSource getPlaylist();
    boolean isBuffering();
    boolean isPlaying();
    boolean isStopped();
    int getSetting(String key);
    boolean setShuffle(boolean on);
    boolean setRepeat(boolean on);
}
