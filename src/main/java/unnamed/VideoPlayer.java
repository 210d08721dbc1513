package unnamed;

import javax.microedition.media.control.VideoControl;

/**
 * Media player interface.
 */
public interface VideoPlayer extends Sortable{

    /**
     * Returns the VideoControl for the given component.
     */
    VideoControl getVideoControl(UiComponent var);

    /**
     * Returns MODE value.
     */
    int getMode();

    long getDuration();

    /**
     * Returns the current play position.
     */
    long getPosition();

    /**
     * Returns the source.
     */
    Object getSource();

    /**
     * Returns the player state.
     */
    int getState();

    /**
     * Pauses playback.
     */
    void pause() throws ContentException;

    /**
     * Starts or resumes playback of the loaded media.
     */
    void start();

    /**
     * Moves playback to the time in microseconds.
     */
    void setMediaTime(long time);

    /**
     * The listener hears the player's events (600..611) with the player as their source.
     */
    void addListener(EventListener listener);

    void removeListener(EventListener listener);
}
