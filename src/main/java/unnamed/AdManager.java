/*
 * Keeps a player control panel on the current browser page shown in full or compact form,
 * depending on what the player is doing. attach subscribes to the media controls and the video
 * player held in MemoryCache slots 5 and 6 and to page-transition messages, then binds the current
 * page. Player callbacks are reposted to the main thread through PlayerEventTask, which routes
 * them to onEventWithData or onEventCode. Those methods change visibility only through
 * setControlsVisible, and the panel is then rewritten by updateControls. setLocked suppresses
 * panel updates, and register removes all three subscriptions.
 */
package unnamed;

import java.util.Enumeration;

public final class AdManager implements MessageListener, ResultCallback2, EventListener {

    private PlayerControlPanel controls;

    private boolean controlsVisible;

    private boolean locked;

    private BrowserView2 page;

    /**
     * Event 1202 from the media controls hides the controls. Every event, whatever its code, is
     * then passed on to the bound panel, if there is one.
     */
    void onEventCode(int event) {

        switch (event) {
            case 1202: {
                setControlsVisible(false);
                break;
            }
        }

        if (controls != null) {
            controls.onSystemEvent(event);
        }
    }

    /**
     * Events 600, 601 and 603 recompute visibility from the player's current source through
     * matchesState, and 602 forces the controls hidden. All events, including unlisted codes, are
     * then passed on to the panel.
     */
    void onEventWithData(int event, Flag status, Object data, VideoPlayer player) {
        boolean visible;

        switch (event) {
            case 600:
            case 601:
            case 603: {
                Object source = player.getSource();
                visible = matchesState(source);
                setControlsVisible(visible);
            }
            break;
            case 602: {
                setControlsVisible(false);
            }
            break;
        }

        if (controls != null) {
            controls.onPlayerEvent(event, data, player);
        }
    }

    private boolean hasElement(String key) {
        return page != null && page.getProperty(key) != null;
    }

    /**
     * updateControls runs only when the value actually changes, so repeated events with the same
     * outcome leave the panel alone.
     */
    private void setControlsVisible(boolean visible) {
        if (visible != this.controlsVisible) {
            this.controlsVisible = visible;
            updateControls();
        }
    }

    /**
     * True only when the controls are visible and the bound page has no
     * PAGE_CONTAINS_PLAY_PROGRESS property. With no page bound, hasElement is false, so visibility
     * alone decides.
     */
    private boolean isProgressVisible() {
        return controlsVisible && !hasElement("PAGE_CONTAINS_PLAY_PROGRESS");
    }

    /**
     * Does nothing while locked or with no panel bound, and later changes are not replayed on
     * unlock. Example: visible, with neither property on the page, gives seek hidden and compact
     * mode on; if PAGE_CONTAINS_SONG_TITLE is present, compact mode is off. When not visible, seek
     * is shown and compact mode keeps its last value.
     */
    private void updateControls() {
        if (controls != null && !locked) {
            boolean useCompact = isProgressVisible();
            controls.setSeekVisible(!useCompact);
            if (useCompact) {
                controls.setCompactMode(!hasElement("PAGE_CONTAINS_SONG_TITLE"));
            }
        }
    }

    private void onPageChange(BrowserView2 document) {
        if (document != page) {
            bindPage(document);
        }
    }

    /**
     * Layers are searched top, then main, then bottom, and the first full-layout panel found wins.
     * If none is found, controls becomes null and updateControls has no effect until another bind.
     * The listener moves from the old page to the new one before the fields are replaced.
     */
    private void bindPage(BrowserView2 document) {
        PlayerControlPanel controls = findPlayerControl(document.getTopLayer());

        if (controls == null) {
            controls = findPlayerControl(document.getMainLayer());
            if (controls == null) {
                controls = findPlayerControl(document.getBottomLayer());
            }
        }

        document.addListener(this);
        if (page != null) {
            page.removeListener(this);
        }

        this.page = document;
        this.controls = controls;

        updateControls();
    }

    /**
     * Looks only at direct children of the pane and returns the first PlayerControlPanel whose
     * isFullLayout is true. Panels that are not full layout are skipped, and null is returned when
     * nothing matches.
     */
    public PlayerControlPanel findPlayerControl(GroupItem pane) {
        PlayerControlPanel controls = null;

        Enumeration items = pane.getItems().elements();
        while (items.hasMoreElements()) {
            Object child = items.nextElement();
            if (child instanceof PlayerControlPanel) {
                PlayerControlPanel control = (PlayerControlPanel) child;
                if (control.isFullLayout()) {
                    controls = control;
                    break;
                }
            }
        }

        return controls;
    }

    public final void register() {
        MediaPlayerControls controls = (MediaPlayerControls) MemoryCache.peek(5);
        VideoPlayer player = (VideoPlayer) MemoryCache.peek(6);
        if (controls != null) {
            controls.removeListener(this);
        }
        if (player != null) {
            player.removeListener(this);
        }
        ListenerRegistry.getInstance().unregister(this, "com.altarel.browser.page.transition.start");
    }

    @Override
    public final void onEvent(int event, Flag status, Object data, Object source) {
        BaseApp app = BaseApp.getInstance();
        app.runOnMain(new PlayerEventTask(this, source, event, status, data));
    }

    @Override
    public void onEvent(String name, Object data, Object detail) {
        // The name is compared by reference with the same literal that attach registers.
        if ("com.altarel.browser.page.transition.start" == name) {
            onPageChange((BrowserView2) data);
        }
    }

    /**
     * Both cached objects in slots 5 and 6 must be present, since they are used without a null
     * check. Player mode 1 or 2 starts the controls visible, and any other mode starts them
     * hidden.
     */
    public final void attach(BrowserController browser) {
        ((MediaPlayerControls) MemoryCache.getCached(5)).addListener(this);
        VideoPlayer player = (VideoPlayer) MemoryCache.getCached(6);
        player.addListener(this);

        int profile = player.getMode();
        boolean visible = profile == 1 || profile == 2;
        setControlsVisible(visible);

        ListenerRegistry m = ListenerRegistry.getInstance();
        m.register(this, "com.altarel.browser.page.transition.start");
        BrowserView2 p = browser.getCurrentPage();
        onPageChange(p);
    }

    @Override
    public void accept(BrowserView2 result) { updateControls(); }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * An Icon counts unless its type is 1, and an AlbumItem counts only when its count is zero.
     * Any other object, including null, gives false.
     */
    final boolean matchesState(Object state) {
        if(state instanceof Icon) {
            Icon i = (Icon) state;
            return i.getType() != 1;
        }
        if(state instanceof AlbumItem) {
            AlbumItem song = (AlbumItem) state;
            return song.getCount() == 0;
        }
        return false;
    }

    /**
     * Re-scans the layers only when the given page is the one currently bound, and ignores any
     * other page.
     */
    public void refreshPage(BrowserView2 page) {
        if (this.page == page) {
            bindPage(page);
        }
    }

}
