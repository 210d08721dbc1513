package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135's VideoControl, which no served package holds (microemu-midp serves the
 * other controls): the control that places a player's video on the screen. Only the members this
 * program calls.
 */
public interface VideoControl extends Control {
    int getSourceWidth();

    int getSourceHeight();

    void setVisible(boolean visible);

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;
}
