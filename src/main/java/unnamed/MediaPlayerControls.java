package unnamed;

public interface MediaPlayerControls extends Sortable {
    /**
     * Query methods over player state.
     */
    boolean isPaused();
    StyleSource getPlaylist();
    boolean isBuffering();
    boolean isPlaying();
    boolean isStopped();
    /**
     * Loads the item into the player and starts it.
     */
    void prepare(StyleSource item);
    /**
     * Stops playback and unloads the item.
     */
    void stop();
    /**
     * The listener hears the controls' events (1202..1207) with the controls as their source.
     */
    void addListener(EventListener listener);
    void removeListener(EventListener listener);
}
