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

    long[] getSegments();
}
