/*
 * Turns pointer callbacks into TapListener calls and reports a tap when tracking ends within
 * clickTimeout milliseconds of the press. The press callback stamps the time; a move sets pressed
 * and reports onPress, an up reports onDrag while pressed, and a hold reports onRelease unless
 * isDefinedHeld, then clears pressed.
 */
package unnamed;

public final class TapDetector extends LabelLayout {
    /**
     * Tap window in milliseconds, set to 1000 by the constructor.
     */
    private short clickTimeout;
    private TapListener listener4;
    private boolean pressed;
    private long pressTime;

    public TapDetector() {
        this.clickTimeout = 1000;
        this.pressed = false;
    }

    @Override
    protected final void onPointerMoved(InputEvent evt, Point target) {
        this.pressed = true;
        if (this.listener4 != null) {
            this.listener4.onPress(this, evt);
        }

    }

    @Override
    protected final void onPointerChanged(InputEvent event, Point target, boolean isTracking) {
        // With a press at t, a change at t + 1000 still counts as a tap; at t + 1001 it doesn't.
        if (isTracking && this.listener4 != null && System.currentTimeMillis() - this.pressTime <= (long)this.clickTimeout) {
            this.listener4.onTap(this);
        }

    }

    @Override
    protected final void onPointerHeld(InputEvent evt, Point target, boolean isTracking, boolean isDefinedHeld) {
        if (this.pressed && !isDefinedHeld && this.listener4 != null) {
            this.listener4.onRelease(this, evt);
        }

        this.pressed = false;
    }

    public final void setListener(TapListener listener) {
        this.listener4 = listener;
    }

    @Override
    protected final void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        // Height follows the background when there is one; width always takes maxWidth.
        if (this.background != null) {
            this.setLayoutOrigin(maxWidth, this.background.getHeight());
        } else {
            this.setLayoutOrigin(maxWidth, maxHeight);
        }

    }

    @Override
    protected final void onPointerUp(InputEvent event, Point point, boolean wasGrabbed) {
        if (this.pressed && this.listener4 != null) {
            this.listener4.onDrag(this, event);
        }

    }

    @Override
    protected final void onPointerPressed(InputEvent event, Point point, boolean wasFocused) {
        this.pressTime = System.currentTimeMillis();
    }
}
