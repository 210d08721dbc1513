/*
 * Decides, for each pointer gesture, whether movement scrolls the draggable panes around the
 * target display or goes to the display itself. setDisplay picks the panes before a gesture. When
 * a pane can move, onPress stores the press and enters STATE_INITIAL with a hot area around the
 * press point. It then either starts a 100 ms timer or delivers the press at once. onDrag leaves
 * the initial state once the pointer exits the hot area, choosing to scroll or to forward.
 * onRelease or onCancel end the gesture and clear the display. Forwarded events reach the
 * display's onLongPress, onFocusIn, onFocusOut, onSoftLeft, onSoftRight or onRepeat.
 */
package unnamed;

/**
 * Converts pointer events into drag scrolling of the enclosing panes, or
 * forwards them to the target container.
 */
public final class SoftKeyDispatcher implements MessageListener, TimerListener {

    /**
     * The code also uses the literals 2 and 3 for STATE_LONG_PRESS and STATE_TIMER.
     */
    private static final byte STATE_INITIAL = 0;    // pressed, not yet decided
    private static final byte STATE_SCROLLING = 1;  // forwarding to scroll container
    private static final byte STATE_LONG_PRESS = 2; // forwarding to the container
    private static final byte STATE_TIMER = 3;      // press delivered after the timer

    private static final int TIMER_INTERVAL_MS = 100;

    private byte state;

    private Container display;

    private Draggable primaryPane;
    private Draggable secondaryPane;
    /**
     * Press held back until the timer fires or movement decides the gesture; it is cleared when
     * delivered or when the gesture ends.
     */
    private InputEvent pendingEvent;
    private ScheduledEvent timer;
    /**
     * Square of side 2 * InputEvent.getSequence() centered on the press point; movement inside it
     * leaves the gesture undecided.
     */
    private Rect2 hotArea = new Rect2();
    /**
     * Display bounds taken in setDisplay; in STATE_LONG_PRESS, drags inside them keep going to the
     * display.
     */
    private Rect2 childBounds = new Rect2();
    /**
     * Last pointer position seen by movePrimary; deltas are measured from it.
     */
    private int lastX;
    private int lastY;
    private int secLastX;
    private int secLastY;
    private boolean primaryDragged;
    private boolean secondaryDragged;
    /**
     * Axis locks set when scrolling starts while a secondary pane is present; they are cleared
     * only in setDisplay.
     */
    private boolean verticalBlocked;
    private boolean horizontalBlocked;

    public SoftKeyDispatcher() {
        // Any event on this registration resets the dispatcher through onEvent.
        ListenerRegistry.getInstance().register(this, "mobile.ui.willTerminate");
    }

    // Moves the primary pane by the pointer movement (or the scaled fling
    // velocity); returns true when a fling moved the pane.
    private boolean movePrimary(InputEvent event, int phase) {
        Point pos = primaryPane.getPosition2();
        Point point = event.getPoint();
        // Deltas run from the last point: with the last x at 100 and the pointer now at 110,
        // deltaX is 10.
        int deltaX = point.x - lastX;
        int deltaY = point.y - lastY;
        // A type-5 event on a pane that can scroll horizontally is handled as a fling, using
        // scaled velocities instead of pointer deltas.
        boolean releaseEvent = primaryPane.canScrollHorizontal()
            && event.getType() == 5;
        boolean gesture1 = primaryPane.isDragging();
        boolean gesture2 = primaryPane.canScrollVertical();
        lastX = point.x;
        lastY = point.y;
        if (phase == 0) {
            primaryDragged = false;
        }
        if (releaseEvent) {
            if (gesture1) {
                deltaX = InputEvent.scaleVelocity(event.getVelocityX());
            }
            if (gesture2) {
                deltaY = InputEvent.scaleVelocity(event.getVelocityY());
            }
            // A fling that leaves both deltas zero returns before any move, so the pane is left as
            // it is.
            if (deltaX == 0 && deltaY == 0) {
                return false;
            }
        }
        if (!gesture1 || horizontalBlocked) {
            deltaX = 0;
        }
        if (!gesture2 || verticalBlocked) {
            deltaY = 0;
        }
        boolean released = false;
        if (deltaX != 0 || deltaY != 0) {
            if (phase == 0) {
                primaryPane.beginDrag();
            }

            // The position moves opposite the pointer: a drag of 10 to the right lowers x by 10.
            pos.x -= deltaX;
            pos.y -= deltaY;
            boolean valid = primaryPane.moveBy(pos, releaseEvent);
            // Recorded so that dispatchPhase knows, on phase 2, that this pane moved and needs
            // setDragging.
            primaryDragged = true;
            // True only for a fling that moveBy accepted.
            released = releaseEvent && valid;
        }
        return released;
    }

    /**
     * Mirror of movePrimary for the secondary pane, with its own last position and dragged flag.
     */
    private boolean moveSecondary(InputEvent event, int phase) {
        Point pos = secondaryPane.getPosition2();
        Point point = event.getPoint();
        int deltaX = point.x - secLastX;
        int deltaY = point.y - secLastY;
        boolean releaseEvent = secondaryPane.canScrollHorizontal()
            && event.getType() == 5;
        boolean gesture1 = secondaryPane.isDragging();
        boolean gesture2 = secondaryPane.canScrollVertical();
        secLastX = point.x;
        secLastY = point.y;
        if (phase == 0) {
            secondaryDragged = false;
        }
        if (releaseEvent) {
            if (gesture1) {
                deltaX = InputEvent.scaleVelocity(event.getVelocityX());
            }
            if (gesture2) {
                deltaY = InputEvent.scaleVelocity(event.getVelocityY());
            }
            if (deltaX == 0 && deltaY == 0) {
                return false;
            }
        }
        if (!gesture1 || horizontalBlocked) {
            deltaX = 0;
        }
        if (!gesture2 || verticalBlocked) {
            deltaY = 0;
        }
        boolean released = false;
        if (deltaX != 0 || deltaY != 0) {
            if (phase == 0) {
                secondaryPane.beginDrag();
            }

            pos.x -= deltaX;
            pos.y -= deltaY;
            boolean valid = secondaryPane.moveBy(pos, releaseEvent);
            secondaryDragged = true;
            released = releaseEvent && valid;
        }
        return released;
    }

    // Routes a drag event to the primary and optional secondary panes;
    // phase 0 starts, 1 continues and 2 ends the drag.
    private void dispatchPhase(InputEvent event, int phase) {
        boolean releasePrimary = movePrimary(event, phase);
        boolean releaseSecondary = secondaryPane != null ? moveSecondary(
            event, phase) : false;
        // On phase 2, each pane that moved is told through setDragging whether its fling was
        // accepted.
        if (phase == 2) {
            if (primaryDragged) {
                primaryDragged = false;
                primaryPane.setDragging(releasePrimary);
            }
            if (secondaryPane != null && secondaryDragged) {
                secondaryDragged = false;
                secondaryPane.setDragging(releaseSecondary);
            }

        }
    }

    // Delivers the deferred press event and transfers focus to the display.
    private void releasePending() {
        if (pendingEvent != null) {
            InputEvent pending = pendingEvent;
            AppFrame root = display.getRoot();
            // Cleared before the calls, so the press is delivered at most once even if they
            // re-enter this dispatcher.
            pendingEvent = null;
            // Focus moves only when the display is attached to a root and enabled; the press is
            // forwarded either way.
            if (root != null && display.isEnabled()) {
                root.requestFocus((Focusable) display);
            }
            display.onRepeat(pending);
        }
    }

    // True if either the primary or secondary pane can scroll in any axis.
    private boolean isPaneActive() {
        // Governs the whole gesture: when this is false, every handler forwards straight to the
        // display.
        boolean primary1 = primaryPane != null
            && (primaryPane.isDragging() || primaryPane.canScrollVertical());
        boolean secondary1 = secondaryPane != null
            && (secondaryPane.isDragging() || secondaryPane
                .canScrollVertical());
        return primary1 || secondary1;
    }

    private boolean anyDragging() {
        return primaryPane != null && primaryPane.isDragging() ? true
            : secondaryPane != null && secondaryPane.isDragging();
    }

    // True if either registered pane can scroll vertically.
    private boolean anyVerticalScroll() {
        return primaryPane != null && primaryPane.canScrollVertical() ? true
            : secondaryPane != null && secondaryPane.canScrollVertical();
    }

    private void startTimer() {
        // A 100 ms timer whose fire delivers the press if the gesture is still undecided.
        timer = new ScheduledEvent(TIMER_INTERVAL_MS, this);
        BaseApp.getInstance().addTimer(timer);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void sendLongPress(InputEvent event) {
        display.onLongPress(event);
    }

    private void sendFocusIn(InputEvent event) {
        display.onFocusIn(event);
    }

    private void sendFocusOut(InputEvent event) {
        display.onFocusOut(event);
    }

    private void sendSoftLeft(InputEvent event) {
        display.onSoftLeft(event);
    }

    private void sendSoftRight(InputEvent event) {
        display.onSoftRight(event);
    }

    /**
     * The handlers ignore events until setDisplay supplies a new display.
     */
    public void reset() {
        display = null;
        pendingEvent = null;
    }

    @Override
    public void onEvent(String name, Object arg1, Object arg2) {
        reset();
    }

    @Override
    public void fire(ScheduledEvent t, long timestamp) {
        // Only an undecided gesture with a display advances to STATE_TIMER; otherwise the expired
        // timer is ignored.
        if (state == 0 && !(display == null)) {
            state = 3;
            releasePending();
        }
    }

    public void setDisplay(Container c) {
        display = c;
        primaryPane = null;
        secondaryPane = null;
        verticalBlocked = false;
        horizontalBlocked = false;
        // Pane search: a carousel (the display itself or its nearest ancestor) becomes primary and
        // its window's content secondary. Otherwise the display's window content is primary, and
        // the next window out supplies the secondary pane.
        if (display != null) {
            CarouselView carousel = null;
            if (display instanceof CarouselView) {
                carousel = (CarouselView) display;
            } else {
                carousel = findCarousel(display);
            }
            if (carousel != null) {
                primaryPane = carousel;
                ScrollPane bbar = carousel.findWindow();
                if (bbar != null) {
                    secondaryPane = bbar.getContent();
                }
            } else {
                ScrollPane bbar = display.findWindow();
                if (bbar != null) {
                    primaryPane = bbar.getContent();
                    ScrollPane outerBbar = bbar.findWindow();
                    if (outerBbar != null) {
                        secondaryPane = outerBbar.getContent();
                    }
                }
            }
            // The display's rectangle, starting at its scroll offsets, is mapped with mapRectTo
            // and a null target before it is compared with pointer points.
            childBounds.left = display.getScrollX();
            childBounds.top = display.getScrollY();
            childBounds.width = display.getWidth();
            childBounds.height = display.getHeight();
            childBounds = display.mapRectTo(childBounds,
                (Container) null);
        }
    }

    // Walks up the parent chain of the given container, returning the
    // nearest ancestor that is a CarouselView.
    public CarouselView findCarousel(Container p) {
        CarouselView carousel = null;
        Container parent = p != null ? p.getParentContainer() : null;
        while (parent != null) {
            if (parent instanceof CarouselView) {
                carousel = (CarouselView) parent;
                break;
            }
            parent = parent.getParentContainer();
        }

        return carousel;
    }

    // ------------------------------------------------------------------
    // Gesture event handlers
    // ------------------------------------------------------------------

    public boolean onPress(InputEvent e) {
        boolean handled;
        if (display == null) {
            handled = false;
        } else {
            // The press is kept even when it is delivered at once, because releasePending reads
            // it.
            pendingEvent = e;
            // Without a movable pane there is nothing to decide, so the press goes out
            // immediately.
            if (!isPaneActive()) {
                releasePending();
                handled = true;
            } else {
                state = 0;
                // Stops any drag left on the primary pane from an earlier gesture.
                primaryPane.endDrag();
                int seq = InputEvent.getSequence();
                Point point = e.getPoint();
                // Example: a press at (100, 200) with sequence 10 gives left 90, top 190, width 20
                // and height 20.
                hotArea.left = point.x - seq;
                hotArea.top = point.y - seq;
                hotArea.width = seq * 2;
                hotArea.height = seq * 2;
                lastX = point.x;
                lastY = point.y;
                secLastX = lastX;
                secLastY = lastY;
                // When the pending flag is set (KeyHandler.attach copies the surface visibility
                // into it), the press is delivered now; otherwise it waits for the timer or the
                // first decisive drag.
                if (!InputEvent.isPending()) {
                    startTimer();
                } else {
                    releasePending();
                }

                handled = true;
            }
        }
        return handled;
    }

    public boolean onDrag(InputEvent e) {
        boolean handled;
        if (display == null) {
            handled = false;
        } else if (!isPaneActive()) {
            sendLongPress(e);
            handled = true;
        } else {
            switch (state) {
            case STATE_INITIAL: {
                Point point = e.getPoint();
                // Inside the hot area horizontally but outside it vertically means vertical
                // movement; with the area above, a drag to (105, 230) takes this branch.
                if (point.x >= hotArea.left
                    && point.x < hotArea.getRight()) {
                    if (point.y < hotArea.top
                        || point.y >= hotArea.getBottom()) {
                        if (anyVerticalScroll()) {
                            state = STATE_SCROLLING;
                            // Locks the other axis only when a secondary pane shares the gesture.
                            horizontalBlocked = secondaryPane != null;
                            dispatchPhase(e, 0);
                        } else {
                            state = STATE_LONG_PRESS;
                            releasePending();
                            sendLongPress(e);
                        }
                        stopTimer();
                    }

                } else {
                    // A horizontal exit, which includes leaving on both axes at once; for example,
                    // a drag to (130, 202).
                    if (anyDragging()) {
                        state = STATE_SCROLLING;
                        verticalBlocked = secondaryPane != null;
                        dispatchPhase(e, 0);
                    } else {
                        state = 2;
                        releasePending();
                        sendLongPress(e);
                    }
                    stopTimer();
                }
                break;
            }
            case STATE_SCROLLING:
                dispatchPhase(e, 1);
                break;
            case STATE_LONG_PRESS: {
                Point point = e.getPoint();
                // While the pointer stays inside the display bounds, drags keep going to the
                // display.
                if (childBounds.containsPoint(point)) {
                    sendLongPress(e);
                } else {
                    // Movement since the press has not reached movePrimary, so the first scroll
                    // step covers the whole distance from the press point.
                    state = STATE_SCROLLING;
                    sendFocusOut(e);
                    dispatchPhase(e, 0);
                }
                break;
            }
            case STATE_TIMER: {
                // The press has already been delivered, so switching to scrolling first sends the
                // display onFocusOut. An axis that no pane can move turns into STATE_LONG_PRESS
                // without forwarding this drag.
                Point point = e.getPoint();
                if (point.x < hotArea.left
                    || point.x >= hotArea.getRight()) {
                    if (anyDragging()) {
                        state = STATE_SCROLLING;
                        verticalBlocked = secondaryPane != null;
                        sendFocusOut(e);
                        dispatchPhase(e, 0);
                    } else {
                        state = STATE_LONG_PRESS;
                    }

                } else if (point.y < hotArea.top
                    || point.y >= hotArea.getBottom()) {
                    if (anyVerticalScroll()) {
                        state = STATE_SCROLLING;
                        horizontalBlocked = secondaryPane != null;
                        sendFocusOut(e);
                        dispatchPhase(e, 0);
                    } else {
                        state = STATE_LONG_PRESS;
                    }
                }

                break;
            }
            default:
                break;
            }
            handled = true;
        }
        return handled;
    }

    public boolean onRelease(InputEvent e) {
        boolean handled;
        if (display == null) {
            handled = false;
        } else if (!isPaneActive()) {
            sendFocusIn(e);
            handled = true;
        } else {
            switch (state) {
            case STATE_INITIAL:
                // With the press still pending, the timer is stopped and the press is delivered
                // before the release, so the display sees both; when the pending flag is set,
                // onPress already delivered it.
                if (!InputEvent.isPending()) {
                    stopTimer();
                    state = 2;
                    releasePending();
                    sendFocusIn(e);
                } else {
                    state = STATE_LONG_PRESS;
                    sendFocusIn(e);
                }
                break;
            case STATE_SCROLLING:
                // Ends the drag and lets a fling finish; the display gets the release only when
                // the pending flag is set.
                dispatchPhase(e, 2);
                if (InputEvent.isPending()) {
                    sendFocusIn(e);
                }
                break;
            case STATE_LONG_PRESS:
            case STATE_TIMER:
                sendFocusIn(e);
                break;
            default:
                break;
            }
            // Every release with a movable pane detaches the display, so later events are ignored
            // until setDisplay runs again.
            display = null;
            pendingEvent = null;
            state = 0;
            handled = true;
        }
        return handled;
    }

    public boolean onCancel(InputEvent e) {
        boolean handled;
        if (display == null) {
            handled = false;
        } else if (!isPaneActive()) {
            sendFocusOut(e);
            handled = true;
        } else {
            switch (state) {
            case STATE_INITIAL:
                // The undelivered press is discarded along with pendingEvent below.
                stopTimer();
                break;
            case STATE_SCROLLING:
                // There is no phase 2 here, so panes that moved are not given setDragging.
                if (InputEvent.isPending()) {
                    sendFocusOut(e);
                }
                break;
            case STATE_LONG_PRESS:
            case STATE_TIMER:
                sendFocusOut(e);
                break;
            default:
                break;
            }
            display = null;
            pendingEvent = null;
            state = 0;
            handled = true;
        }
        return handled;
    }

    public boolean onRepeat(InputEvent e) {
        boolean handled;
        if (display == null) {
            handled = false;
        } else if (!isPaneActive()) {
            sendSoftLeft(e);
            handled = true;
        } else {
            switch (state) {
            case STATE_INITIAL:
                // Falls through: the gesture becomes STATE_LONG_PRESS without delivering the
                // pending press, and a later timer fire finds state not 0 and does nothing.
                state = 2;
            case STATE_LONG_PRESS:
                sendSoftLeft(e);
                break;
            case STATE_SCROLLING:
                dispatchPhase(e, 1);
                break;
            case STATE_TIMER:
            default:
                break;
            }

            handled = true;
        }
        return handled;
    }

    public boolean onLongPress(InputEvent e) {
        boolean handled;
        if (display == null) {
            handled = false;
        } else if (!isPaneActive()) {
            sendSoftRight(e);
            handled = true;
        } else {
            // Only a forwarded gesture passes this event on, while scrolling treats it as a
            // further move.
            switch (state) {
            case STATE_INITIAL:
            case STATE_TIMER:
            default:
                break;
            case STATE_SCROLLING:
                dispatchPhase(e, 1);
                break;
            case STATE_LONG_PRESS:
                sendSoftRight(e);
            }

            handled = true;
        }
        return handled;
    }

}
