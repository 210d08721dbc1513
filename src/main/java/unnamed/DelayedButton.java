/*
 * Runs the button's action only after the pressed state has been visible for a minimum time.
 * onPressState records the press time, and onEventState either activates at once or schedules one
 * ScheduledEvent for the remaining delay. fire activates only when the firing event is the one
 * held in the timer field, which scheduleTimer and cancelTimer also share. onBoundsChanged places
 * gotoButton and titleLabel side by side inside the given bounds.
 */
package unnamed;

/**
 * Button that delays {@link #activate()} until at least 135 ms have passed
 * since it was pressed, so that the pressed state stays visible before the
 * action runs. A pending delayed activation is cancelled when the button is
 * re-attached, gets a new child, changes state or the pointer is released.
 */
public final class DelayedButton extends GotoWidget {

    /**
     * Time of the last press.
     */
    private long pressTime;
    /**
     * Pending delayed activation, or null.
     */
    private ScheduledEvent timer;

    public DelayedButton() {
        setHorizontalAlign(1);
    }

    @Override
    protected void onSizeChanged(int cMask, int pMask) {
        super.onSizeChanged(cMask, pMask);
        cancelTimer();
    }

    /**
     * Does nothing while a timer is already pending, so repeated held events inside the delay
     * never stack up more than one activation.
     */
    protected void scheduleTimer(long postpone) {
        if (timer == null) {
            timer = new ScheduledEvent(postpone, this);
            BaseApp.getInstance().addTimer(timer);
        }
    }

    @Override
    public void fire(ScheduledEvent timer, long postTime) {
        // Compared by identity, so any other scheduled event falls through to the superclass
        // handler.
        if (timer == this.timer) {
            setBackgroundFlag(false);
            activate();
            return;
        }
        super.fire(timer, postTime);
    }

    @Override
    protected void onEventState(InputEvent e, Point p, boolean held) {
        if (held) {
            // Example: a press at 1000 ms and a held event at 1050 ms give a delta of 50, so a
            // timer is scheduled for the remaining 85 ms.
            long delta = System.currentTimeMillis() - pressTime;
            if (delta >= 135) {
                setBackgroundFlag(false);
                activate();
            } else {
                scheduleTimer(135 - delta);
            }
        }
    }

    @Override
    protected void onEventFlags(InputEvent e, Point p, boolean wasHeld, boolean released) {
        if (released) {
            // Cancel Any waiting timer
            cancelTimer();
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 oldBounds) {
        // t0 and t1 are gotoButton's layout width and height, and b0 and b1 are titleLabel's.
        // hasBoth tests only the button, and hasTitle tests only the label.
        Container b = gotoButton,
                t = titleLabel;
        int t0, b0, t1, b1;
        t0 = b.getLayoutLeft();
        t1 = b.getLayoutTop();
        b0 = t.getLayoutLeft();
        b1 = t.getLayoutTop();

        boolean hasBoth = (t0 > 0 && t1 > 0);
        boolean hasTitle = (b0 > 0 && b1 > 0);
        int x;
        int y;
        int w;
        int h;
        if (hasBoth) {
            // The button is centred vertically and starts 6 px right of the title. Example: bounds
            // left 0, top 10, width 100, height 40, button height 20 and title width 30 give y 20,
            // x 36 and w 64.
            y = (oldBounds.height > t1)
                    ? (((oldBounds.height - t1) / 2) + oldBounds.top)
                    : oldBounds.top;
            if (b0 > 0) {
                x = b0 + 6;
            } else {
                x = b0;
            }
            w = Math.max(oldBounds.width - x, 0);
            h = t1;
        } else {
            x = 0;
            y = 0;
            w = 0;
            h = 0;
        }

        // Only x is shifted by the bounds' left edge here, because y already includes the top
        // offset.
        b.applyBounds(x + (oldBounds.left), y, w, h);
        if (hasTitle) {
            y = (oldBounds.height - b1) / 2 + oldBounds.top;
            if (hasBoth) {
                x = oldBounds.left;
            } else {
                // When the button has no size, the title is centred horizontally instead of being
                // placed at the left edge.
                x = (oldBounds.width - b0) / 2 + oldBounds.left;
            }
        } else {
            b0 = b1 = 0;
            y = 0;
            x = 0;
        }

        t.applyBounds(x, y, b0, b1);
    }

    @Override
    protected void onChildAdded(Container x) {
        super.onChildAdded(x);
        cancelTimer();
    }

    @Override
    protected void onLayout(int preferredW, int preferredH, int minW, int minH) {
        super.onLayout(preferredW, preferredH, minW, minH);
        // The incoming minimum sizes are replaced by the raw layout size, and the height grows to
        // fit the background image when there is one.
        minW = getRawLayoutX();
        minH = getRawLayoutY();
        if (background != null) {
            minH = Math.max(minH, background.getHeight());
        }
        setLayoutOrigin(minW, minH);
    }

    @Override
    protected void onPressState(InputEvent e, Point p, boolean press) {
        // Remember press time for this pointer
        pressTime = System.currentTimeMillis();
    }

    @Override
    public void onStyleIdChanged(int prevStyle) {
        super.onStyleIdChanged(prevStyle);

        gotoButton.setStyleId(
                ClassIds.resolveId(prevStyle, 55));
        // titleLabel is checked for null, so it is restyled only when present.
        if (titleLabel != null) {
            titleLabel.setStyleId(
                    ClassIds.resolveId(prevStyle, 112));
        }
    }

    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // The background flag is cleared only when a timer was actually pending.
            setBackgroundFlag(false);
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        cancelTimer();
    }

}
