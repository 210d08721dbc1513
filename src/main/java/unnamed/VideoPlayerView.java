/*
 * Shows the shared VideoPlayer's video inside a container by driving a javax.microedition
 * VideoControl: the source size is letterboxed into viewRect, and each draw moves, resizes and
 * shows the control to match. Player events 601, 602, 603 and 606 come through onEvent, are posted
 * to the main thread as DispatchEventTask2 and handled in handleEvent. Full screen uses a
 * FullScreenLayer, plus the control's own full-screen mode when configured; the layer calls back
 * into drawVideoRect, updateViewRect2 and onVideoTouched. Named UI notifications, registered while
 * attached, hide the video around panels, menus, bounds changes and page transitions.
 */
package unnamed;

import javax.microedition.media.control.VideoControl;

public final class VideoPlayerView extends Container implements MessageListener, EventListener
{
    /**
     * If set, the video control itself is switched to full screen mode.
     */
    final boolean useNativeFullScreen;

    /**
     * Shared player taken from MemoryCache; onEvent only handles player events whose second
     * parameter is this object.
     */
    private final VideoPlayer playerState;

    /**
     * Image drawn in the video area when there is no control or a page transition is running.
     */
    private ImageRequest overlay;

    /**
     * While set, drawVideoRect leaves the control untouched.
     */
    private boolean inTransition;
    /**
     * Set when a panel or menu opens while the player is in mode 2; cleared by events 601 and 606
     * and on detach.
     */
    private boolean needsRestart;
    /**
     * Becomes true at the end of the constructor; panel and menu notifications are ignored before
     * that.
     */
    private boolean initialized;

    /**
     * Read by FullScreenLayer.onBoundsChanged: when set, the layer reuses this view's viewRect
     * instead of letterboxing to its whole area.
     */
    boolean fullScreenFlag = false;

    /**
     * Requested full-screen state; the layer itself may be built later, once the player is in mode
     * 2.
     */
    private boolean fullScreen = false;

    private VideoCallback   videoCallback;
    private FullScreenLayer fullScreenLayer;
    private VideoControl    videoControl;

    /**
     * Source size of the current control, or -1 for each when there is none.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * Mapped rectangle where the control was last placed; null means the video is not placed, so
     * the next draw must move, resize and re-show it.
     */
    Rect2 lastVideoRect = null;
    /**
     * Letterboxed video area in this view's own coordinates.
     */
    final Rect2 viewRect = new Rect2();

    public VideoPlayerView()
    {
        log("Construct.");
        setFrameListening(true);

        playerState = (VideoPlayer) MemoryCache.getCached(6);

        AppConfig config = AppConfig.getInstance();
        useNativeFullScreen = config.getBoolean("player.video.use.native.full.screen", false);

        setFullScreenFlag(false);

        initialized = true;
    }

    void log(String msg)
    {
        // Each message is tagged with the current control so its changes can be followed in the
        // debug log.
        AppLog.logDebug(4, "[vc=" + videoControl + "] " + msg);
    }

    private void enterFullScreen(boolean animate)
    {
        // In native mode the control itself goes full screen; any exception, including one from a
        // null control, is logged and the layer is still built.
        if (useNativeFullScreen)
        {
            try
            {
                // Switch the video control to full screen.
                videoControl.setDisplayFullScreen(true);
            }
            catch (Exception e)
            {
                AppLog.logException(3, "setFullScreen(true)", e);
            }
        }

        // Create the full screen layer only if not already created
        if (fullScreenLayer == null)
        {
            // While a layer exists nothing here runs, so repeated 601 and 603 events don't stack
            // layers.
            FullScreenLayer layer = new FullScreenLayer(this);

            layer.setLayoutRect(ScreenLayout.getInstance().getBounds());
            // Only setFullScreen2 can ask for the fade; entries from events and onAttached pass
            // false.
            if (animate)
            {
                layer.showNext();
            }
            layer.tryClose();
            fullScreenLayer = layer;
        }
    }

    private void updateVideoControl2()
    {
        log("updateVideoControl()");

        BaseApp app = BaseApp.getInstance();
        // Asks the player for a control bound to the app's root component; the rest runs only when
        // that differs from the current one.
        VideoControl vc = playerState.getVideoControl(
                UiHost.fromContext(app).getRootComponent());

        if (videoControl != vc)
        {
            videoControl = vc;

            log("updateVideoControl:" + videoControl);

            // Forgetting the placement makes the next drawVideoRect move, resize and re-show the
            // new control.
            lastVideoRect = null;

            if (videoControl != null)
            {
                // Width and height of the video.
                int vw = vc.getSourceWidth();
                int vh = vc.getSourceHeight();

                videoWidth = vw;
                videoHeight = vh;
            }
            else
            {
                videoWidth = -1;
                videoHeight = -1;
            }

            markDirty();
        }
    }

    private void hideVideoNoThrow()
    {
        log("videoControlSetInvisibleNoThrow()");

        VideoControl control = this.videoControl;

        // Nothing is hidden unless a control exists and drawVideoRect has placed it.
        if (control != null && lastVideoRect != null)
        {
            try
            {
                // Hide the video.
                control.setVisible(false);
            }
            catch (Exception e)
            {
                // Forget the failed video control
                videoControl = null;
            }
            // Cleared even when hiding fails, so the next draw places the video from scratch.
            lastVideoRect = null;
        }
    }

    final void onVideoTouched()
    {
        // Reached from presses, repeats inside the video, the layer's release and focus-in, and
        // the videotouch notification.
        if (videoCallback != null)
        {
            videoCallback.onVideoTouched(this);
        }
    }

    private void exitFullScreen()
    {
        if (useNativeFullScreen)
        {
            try
            {
                // Switch the video control back from full screen.
                videoControl.setDisplayFullScreen(false);
            }
            catch (Exception e)
            {
                AppLog.logException(3, "setDisplayFullScreen(false)", e);
            }
        }

        FullScreenLayer layer = fullScreenLayer;

        // The layer's animations are cancelled and it is hidden, then the reference is dropped so
        // the next entry builds a fresh layer.
        if (layer != null)
        {
            layer.resizeToMax();
            layer.setHiddenState(true);
            fullScreenLayer = null;
        }
    }

    protected void handleEvent(int event, Object param)
    {
        log("doHandleEvent(" + event);

        // Cases fall through: 601 refreshes the control and viewRect, then does 603's work of
        // re-entering full screen if requested; 606 drops the control, then does 602's work of
        // leaving full screen. For example, 606 clears videoControl and lastVideoRect, repaints
        // viewRect and ends in exitFullScreen.
        switch (event)
        {
        case 601:
        {
            needsRestart = false;
            updateVideoControl2();
            // The inner size is letterboxed against the freshly read source size.
            updateViewRect2(getInnerWidth(), getInnerHeight(), viewRect);
            invalidate();
            // falls through
        }
        case 603:
        {
            if (fullScreen)
            {
                enterFullScreen(false);
            }
            break;
        }
        case 606:
        {
            needsRestart = false;

            videoControl = null;
            lastVideoRect = null;

            invalidateArea(viewRect);
            // falls through
        }
        case 602:
        {
            exitFullScreen();
        }
        }
    }

    @Override
    public void onEvent(int eventType, Flag ev, Object param1, Object param2)
    {
        // Only events from this view's own player are handled; the four known ids are posted to
        // the main thread for handleEvent, and other ids are dropped.
        if (param2 == playerState)
        {
            switch (eventType)
            {
            case 601:
            case 602:
            case 603:
            case 606:
                BaseApp.getInstance().runOnMain(new DispatchEventTask2(this, eventType, param1));
            }
        }
    }

    @Override
    public void onEvent(String name, Object param1, Object param2)
    {
        // Before the screen bounds change the video is hidden, then the thread yields.
        if (name == "mobile.ui.screen.bounds.willChange")
        {
            hideVideoNoThrow();
            Thread.yield();
        }
        else if (name == "mobile.ui.panel.didClose"
                || name == "mobile.ui.panel.willOpen"
                || name == "mobile.ui.menu.willOpen"
                || name == "mobile.ui.menu.didClose")
        {
            if (!initialized)
            {
                return ;
            }

            int mode = playerState.getMode();

            // Opening a panel or menu leaves full screen and hides the video; in player mode 2 a
            // restart is noted.
            if (name == "mobile.ui.panel.willOpen"
                    || name == "mobile.ui.menu.willOpen")
            {
                exitFullScreen();
                hideVideoNoThrow();

                if (mode == 2)
                {
                    needsRestart = true;
                }
            }
            else
            {
                // After a close, the repaint lets drawVideoRect place the hidden video again.
                invalidate();
            }
        }
        else if (name == "com.altarel.browser.page.transition.start")
        {
            // While a transition runs the control is not touched and the overlay, if set, is drawn
            // instead.
            inTransition = true;
            exitFullScreen();
            hideVideoNoThrow();
        }
        else if (name == "com.altarel.browser.page.transition.finished")
        {
            inTransition = false;
            invalidate();
        }
        else if (name == "videoview.videotouch")
        {
            onVideoTouched();
        }
    }

    @Override
    public void onPress(InputEvent e)
    {
        onVideoTouched();
    }

    @Override
    protected void onDrawContent(Canvas2 g, Rect2 r)
    {
        // The view draws the video itself unless a full-screen layer exists with fade value 0; in
        // that case the layer draws it in its own bounds.
        if (fullScreenLayer == null || fullScreenLayer.showPrevious() != 0)
        {
            drawVideoRect(
                g,
                r,
                this,
                viewRect);
        }
    }

    void drawVideoRect(Canvas2 g, Rect2 opaque, Container c, Rect2 viewRect)
    {
        log("doDrawRect()");

        // The area is mapped out of c, this view or the full-screen layer, so prevRect and
        // nextRect are comparable whichever container draws.
        Rect2 nextRect = c.mapRectTo(viewRect, null);
        Rect2 prevRect = lastVideoRect;
        VideoControl videoControl = this.videoControl;

        if (videoControl != null && !inTransition)
        {
            try
            {
                if (!initialized)
                {
                    // Check that video is not hidden.
                    BaseApp app = BaseApp.getInstance();
                    AppFrame topLayer =
                            app.getSession().findViewAt(nextRect);
                    if (topLayer != (fullScreen ? fullScreenLayer : this.getRoot()))
                    {
                        lastVideoRect = null;
                        // Hide the video.
                        videoControl.setVisible(false);
                        return;
                    }
                }

                boolean changedSize;
                boolean changedPosition;

                // With no previous placement both count as changed, so the control is hidden,
                // moved, resized and shown again.
                if (prevRect == null)
                {
                     changedSize = changedPosition = true;
                }
                else
                {
                    changedPosition = nextRect.left != prevRect.left 
                        || nextRect.top != prevRect.top        
                        ;
                    changedSize = nextRect.width != prevRect.width 
                        || nextRect.height != prevRect.height;        
                }

                // Hiding happens only when both position and size change; e.g. previous 0,0
                // 176x144 and next 10,20 300x240 hides, moves, resizes and shows, while a pure
                // move only calls setDisplayLocation.
                boolean shouldHide = changedSize && changedPosition;
            
                if (shouldHide)
                {
                    // Hide the video.
                    videoControl.setVisible(false);
                }

                if (changedPosition)
                {
                    // Move the video.
                    videoControl.setDisplayLocation(nextRect.left, nextRect.top);
                }
                if (changedSize)
                {
                    // Resize the video.
                    videoControl.setDisplaySize(nextRect.width, nextRect.height);        
                }
                if (shouldHide)
                {
                    // Show the video again.
                    videoControl.setVisible(true);
                }

                // Recorded only after every control call succeeded; on an exception the old
                // placement stays and the error is dropped.
                lastVideoRect = nextRect;

                g.drawMaskRect(viewRect);
            }
            catch (Exception e)
            {
                MiscUtil.noop();
            }
        }
        else if (overlay != null)
        {
            overlay.drawInBounds(g, viewRect, 51);
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 r)
    {
        // Recomputes the letterbox for the new size; updateViewRect2 also refreshes the control
        // first.
        updateViewRect2(r.width, r.height, viewRect);
    }

    public void setCallback(VideoCallback vc)
    {
        videoCallback = vc;
    }

    @Override
    protected void onRootChanged(AppFrame r)
    {
        log("willMoveToWindow()");

        // Leaving the root hides the placed video.
        if (r == null)
        {
            hideVideoNoThrow();
        }
    }

    /**
     * Entering builds the layer only in player mode 2. Otherwise only the flag is kept, and
     * onAttached or event 603 builds the layer later.
     */
    public void setFullScreen2(boolean f, boolean showAnim)
    {
        log("setFullScreen(" + f + ", " + showAnim + ")");

        // Repeated calls with the current value do nothing.
        if (f != fullScreen)
        {
            fullScreen = f;
            if (f)
            {
                if (playerState.getMode() == 2)
                {
                    enterFullScreen(showAnim);
                }
            }
            else
            {
                exitFullScreen();
                invalidate();
            }
        }
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }
    
    boolean updateViewRect2(int w, int h, Rect2 viewRect)
    {
        log("updateViewRect()");

        // Empty sizes leave viewRect unchanged and report no change.
        if (w <= 0 || h <= 0)
        {
            return false;
        }

        updateVideoControl2();

        // With no control both values are -1, so the ratio acts as 1:1 and the result is a square
        // of the larger side, e.g. 320x240 gives 0,-40 320x320.
        int vw = videoWidth;
        int vh = videoHeight;

        int rw;
        int rh;
        int rx;
        int ry;

        // Compares aspect ratios by cross-multiplying: an area wider than the video fits the
        // height and centres horizontally, otherwise the width fits and the video centres
        // vertically. E.g. 320x240 with a 176x144 video: 46080 > 42240, so rw=176*240/144=293 and
        // rx=(320-293)>>1=13, giving 13,0 293x240.
        if (w * vh > h * vw)
        {
            rw = vw * h / vh;
            ry = 0;
            rx = (w - rw) >> 1;
            rh = h;
        }
        else
        {
            rh = vh * w / vw;
            rx = 0;
            ry = (h - rh) >> 1;
            rw = w;
        }

        // Returns true only when the rectangle actually changed.
        if (viewRect.width != rw
            || viewRect.height != rh
            || viewRect.left != rx
            || viewRect.top != ry)
        {
            viewRect.set(rx, ry, rw, rh);
            return true;
        }

        return false;
    }

    @Override
    protected void onLayout(int minimumWidth, int measuredWidth, int minimumHeight, int measuredHeight)
    {
        // Passes the control's source size to setLayoutOrigin, or 0x0 when there is no control.
        int vw = 0;
        int vh = 0;

        if (videoControl != null)
        {
            vw = videoWidth;
            vh = videoHeight;
        }

        setLayoutOrigin(vw, vh);
    }

    @Override
    public void onRepeat(InputEvent e)
    {
        Rect2 r = lastVideoRect;

        // Only repeats that land inside the last placed video rectangle count as touches.
        if (r != null && r.containsPoint(e.getPoint()))
        {
            onVideoTouched();
        }
    }

    public void setOverlay(ImageRequest overlay)
    {
        this.overlay = overlay;
        invalidate();
    }

    public void setFullScreenFlag(boolean d)
    {
        fullScreenFlag = d;
    }

    @Override
    protected void onAttached()
    {
        log("viewDidUnhide()");

        VideoPlayer playerState = this.playerState;

        // Registers the seven names that onEvent handles and onDetached removes.
        final ListenerRegistry reg = ListenerRegistry.getInstance();
        reg.register(this, "mobile.ui.panel.willOpen");
        reg.register(this, "mobile.ui.panel.didClose");
        reg.register(this, "com.altarel.browser.page.transition.finished");
        reg.register(this, "com.altarel.browser.page.transition.start");
        reg.register(this, "mobile.ui.menu.willOpen");
        reg.register(this, "mobile.ui.menu.didClose");
        reg.register(this, "mobile.ui.screen.bounds.willChange");

        updateVideoControl2();

        // Full screen is rebuilt here only if it was requested and the player is in mode 2.
        if (fullScreen && playerState.getMode() == 2)
        {
            enterFullScreen(false);
        }

        // Starts in transition if the enclosing panel is locked, so the control is left alone
        // until transition.finished arrives.
        inTransition = findPanel().isLocked();
    }

    public BrowserView2 findPanel()
    {
        // Walks up the parent chain to the first GroupItem and returns its container, or null when
        // there is none.
        Container v = parent;

        while (v != null)
        {
            if (v instanceof GroupItem)
            {
                return ((GroupItem) v).getContainer();
            }
            v = v.parent;
        }

        return null;
    }

    /**
     * Must unsubscribe exactly the seven names registered in onAttached. Clearing needsRestart
     * drops any pending restart.
     */
    @Override
    protected void onDetached()
    {
        log("viewWillHide()");

        VideoPlayer playerState = this.playerState;

        final ListenerRegistry reg = ListenerRegistry.getInstance();
        reg.unregister(this, "mobile.ui.panel.willOpen");
        reg.unregister(this, "mobile.ui.panel.didClose");
        reg.unregister(this, "com.altarel.browser.page.transition.finished");
        reg.unregister(this, "com.altarel.browser.page.transition.start");
        reg.unregister(this, "mobile.ui.menu.willOpen");
        reg.unregister(this, "mobile.ui.menu.didClose");
        reg.unregister(this, "mobile.ui.screen.bounds.willChange");

        // Hiding clears lastVideoRect, so a later attach places the video from scratch.
        hideVideoNoThrow();
        needsRestart = false;
    }
}
