package unnamed;

/**
 * The device service kept in MemoryCache slot 10: the drawing surface and screen rotation, the
 * keyboard type, the device's identity (MDN, NAI), the network origin, and which apps are
 * installed.
 */
public interface AppStoreManager extends Sortable {
    /**
     * Creates the surface the app draws on; its input goes to keyHandler.
     */
    Surface createSurface(KeyHandler keyHandler);

    /**
     * Rotation for a screen of the given size; 2 means landscape (see ScreenLayout.isLandscape).
     */
    int pickRotation(int width, int height);

    /**
     * 0 never uses the wide panel layout, 1 always does; any other value decides by screen size.
     */
    int getOrientationMode();

    /**
     * True when the device has room for the wider layouts (more columns, a wide page header).
     */
    boolean isAvailable();

    /**
     * Asks for the surface to be redrawn; true lets the redraw wait, false redraws now.
     */
    void setRedraw(boolean deferred);

    void setEnabled(int feature, boolean enabled);

    /**
     * Whether pages show their on-screen button bar.
     */
    boolean isEnabled();

    /**
     * Keyboard type: 1, 5 and 8 enter digits only (1, 5 and 6 use multi-tap), 2, 4, 6 and 7 enter
     * text.
     */
    int getInputMode();

    /**
     * An extra input handler the device offers, or null.
     */
    InputHandler getSelectedHandler();

    /**
     * Set true while worker runs a task and false while it waits for one.
     */
    void setWaiting(boolean busy, Object worker);

    String getName();

    /**
     * The device's phone number, or null when unknown.
     */
    String getMdn();

    /**
     * The device's network access identifier, or null when unknown.
     */
    String getNai();

    /**
     * Identifies the network the device is on; a stream started on one origin fails on another.
     */
    String getOrigin();

    /**
     * Network quality-of-service class sent with requests as name "/" priority; 0 and a null or
     * empty name mean none.
     */
    int getPriority();

    String getPriorityName();

    boolean isReady();

    boolean isEmpty();

    /**
     * Whether id is a well-formed id of an app that can be installed.
     */
    boolean isValidAppId(String id);

    /**
     * Whether the app with this id is installed on the device.
     */
    boolean isInstalled(String id);
}
