/*
 * Holds a float value kept between minValue and maxValue, optionally snapped to evenly spaced tick
 * steps, and turns pointer drags and directional key codes into value changes. Pointer positions
 * along trackRect are mapped to a value, clamped and snapped in setValueClamped, which then
 * recomputes thumbRect from that value and repaints, so thumb and value stay in step. While a drag
 * is tracking, setValue is ignored so outside updates do not fight the pointer. onPointerMoved and
 * onPointerUp report onValueMoving, while onPointerHeld and key steps report onValueChanged, each
 * followed by registerAction. Drawing splits the track at the thumb centre, then paints ticks and
 * the thumb on top.
 */
package unnamed;

public final class Slider extends LabelLayout {
    private boolean vertical;
    protected float minValue;
    protected float maxValue;
    protected float value;
    /**
     * Kept at least minValue and at most maxValue by the range setters; nothing else in this class
     * writes it.
     */
    protected float maxReached;
    /**
     * Amount added or taken away per directional key; TickMarks also divides the range by it to
     * get its tick count.
     */
    protected float keyStep;
    protected Drawable2 leftTrack;
    protected Drawable2 rightTrack;
    private Drawable2 thumb;
    private Drawable2 pressedThumb;
    /**
     * Zero means the thumb takes the thumb drawable's own width and height in computeThumbRect.
     */
    protected short thumbSize;
    /**
     * Created lazily by the first tick setter; null means no ticks are drawn and clampToStep does
     * not snap.
     */
    protected TickMarks tickMarks;
    /**
     * Set when a drag starts and cleared by onPointerHeld or stopTracking; while set, setValue is
     * ignored.
     */
    private boolean tracking;
    protected Rect2 trackRect;
    protected Rect2 thumbRect;
    private SliderListener sliderListener;

    /**
     * Default range 0 to 1 with a key step of 0.1; both rectangles are made once here and later
     * changed in place by layout.
     */
    public Slider() {
        this.minValue = 0.0F;
        this.maxValue = 1.0F;
        this.value = 0.0F;
        this.maxReached = 0.0F;
        this.keyStep = 0.1F;
        this.setPressed(true);
        this.trackRect = new Rect2();
        this.thumbRect = new Rect2();
    }

    public final void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public final boolean isVertical() {
        return this.vertical;
    }

    public final float getValue() {
        return this.value;
    }

    /**
     * Clamps to the range first and then snaps, so the snapped value cannot leave the range.
     * Differences of 0.001 or less count as no change and skip both relayout and repaint.
     */
    private void setValueClamped(float newValue) {
        newValue = this.clampToStep(Math.max(Math.min(newValue, this.maxValue), this.minValue));
        if(Math.abs(newValue - this.value) > 0.001F) {
            this.value = newValue;
            this.layoutThumb(this.getLocalBounds());
            this.invalidate();
        }

    }

    public final void setValue(float newValue) {
        if(!this.tracking) {
            this.setValueClamped(newValue);
        }
    }

    /**
     * Snaps to the nearest of tickCount equal steps. With range 0 to 1 and 4 ticks, stepSize is
     * 0.25; a target of 0.6 gives 2.4 + 0.5 = 2.9, truncated to 2, so the result is 0.5.
     * Truncation rounds correctly only for targets not below minValue, which setValueClamped
     * guarantees.
     */
    public final float clampToStep(float target) {
        if(this.tickMarks != null && this.tickMarks.tickCount != 0) {
            float steps = (float)this.tickMarks.tickCount;
            float stepSize = (this.maxValue - this.minValue) / steps;
            steps = (float)((int)((target - this.minValue) / stepSize + 0.5F));
            return steps * stepSize + this.minValue;
        } else {
            return target;
        }
    }

    /**
     * Raises value to the new minimum but does not snap it to a tick step; changes of 0.001 or
     * less are ignored.
     */
    public final void setMinValue(float min) {
        if(Math.abs(min - this.minValue) > 0.001F) {
            this.minValue = min;
            this.value = Math.max(this.value, min);
            this.maxReached = Math.max(this.maxReached, min);
            this.layoutThumb(this.getLocalBounds());
            this.invalidate();
        }

    }

    /**
     * Mirror of setMinValue: lowers value and maxReached to the new maximum without snapping.
     */
    public final void setMaxValue(float max) {
        if(Math.abs(max - this.maxValue) > 0.001F) {
            this.maxValue = max;
            this.value = Math.min(this.value, max);
            this.maxReached = Math.min(this.maxReached, max);
            this.layoutThumb(this.getLocalBounds());
            this.invalidate();
        }

    }

    public final float getKeyStep() {
        return this.keyStep;
    }

    public final void setKeyStep(float step) {
        // Negative steps are stored as zero.
        this.keyStep = Math.max(step, 0.0F);
    }

    public final int getThumbSize() {
        return this.thumbSize;
    }

    /**
     * The check uses the raw argument, so a negative size is stored as 0, and the short cast wraps
     * sizes above 32767.
     */
    public final void setThumbSize(int size) {
        if(this.thumbSize != size) {
            this.thumbSize = (short)Math.max(size, 0);
            this.layoutThumb(this.getLocalBounds());
            this.invalidate();
        }

    }

    public final void setLeftTrack(Drawable2 track) {
        if(this.leftTrack != track) {
            this.leftTrack = track;
            this.invalidate();
        }

    }

    public final void setRightTrack(Drawable2 track) {
        if(this.rightTrack != track) {
            this.rightTrack = track;
            this.invalidate();
        }

    }

    /**
     * State 0 selects the normal thumb and 256 the pressed one; any other state gives null.
     */
    public final Drawable2 getThumbDrawable(int state) {
        return state == 0?this.thumb:(state == 256?this.pressedThumb:null);
    }

    /**
     * States other than 0 and 256 are ignored without repainting.
     */
    public final void setThumbDrawable(Drawable2 drawable, int state) {
        if(state == 0) {
            this.thumb = drawable;
            this.invalidate();
        } else if(state == 256) {
            this.pressedThumb = drawable;
            this.invalidate();
        }

    }

    /**
     * The short cast wraps counts above 32767; a repaint happens only when the count really
     * changes.
     */
    public final void setTickCount(int count) {
        if(this.tickMarks == null) {
            this.tickMarks = new TickMarks(this);
        }

        if(this.tickMarks.tickCount != count) {
            this.tickMarks.tickCount = (short)count;
            this.invalidate();
        }

    }

    /**
     * Sets width and height without a repaint, unlike setTickCount.
     */
    public final void setTickSize(Point size) {
        if(this.tickMarks == null) {
            this.tickMarks = new TickMarks(this);
        }

        this.tickMarks.tickWidth = (short)size.x;
        this.tickMarks.tickHeight = (short)size.y;
    }

    public final void setTickColor(int color, int state) {
        if(this.tickMarks == null) {
            this.tickMarks = new TickMarks(this);
        }

        // State 0 maps to slot 0 and state 256 to slot 1; a state of 512 or more indexes past the
        // two-element array and throws ArrayIndexOutOfBoundsException.
        this.tickMarks.tickColors[state >>> 8] = color;
    }

    public final void setHighlightTickColor(int color, int state) {
        if(this.tickMarks == null) {
            this.tickMarks = new TickMarks(this);
        }

        // Same state-to-slot mapping as setTickColor, for the highlight colors.
        this.tickMarks.highlightColors[state >>> 8] = color;
    }

    public void stopTracking() {
        this.tracking = false;
    }

    public final void setListener(SliderListener listener) {
        this.sliderListener = listener;
    }

    private void prepareTracking() {
        if(this.sliderListener != null) {
            SliderListener current = this.sliderListener;
        }

    }

    private void notifyValueChanged() {
        if(this.sliderListener != null) {
            this.sliderListener.onValueMoving(this, this.value);
        }

        // Passes the inherited name and listener fields along with this slider.
        this.registerAction(this.name, this.listener, this);
    }

    private void dispatchValueChanged() {
        if(this.sliderListener != null) {
            this.sliderListener.onValueChanged(this, this.value);
        }

        this.registerAction(this.name, this.listener, this);
    }

    @Override
    public final boolean needsCustomLayout() {
        return true;
    }

    @Override
    protected void onLayout(int left, int top, int right, int bottom) {
        if(this.isVertical()) {
            this.setLayoutOrigin(left, bottom);
        } else {
            this.setLayoutOrigin(top, right);
        }

    }

    @Override
    protected void onPointerMoved(InputEvent event, Point point) {
        // Tracking is set before moving the thumb so setValue calls made by listeners during the
        // drag are ignored.
        this.tracking = true;
        this.prepareTracking();
        this.moveThumbTo(point);
        this.notifyValueChanged();
    }

    @Override
    protected void onPointerHeld(InputEvent event, Point point, boolean inBounds, boolean cancelled) {
        // A cancelled gesture keeps the last value but still ends tracking below.
        if(this.tracking && !cancelled) {
            this.moveThumbTo(point);
            this.dispatchValueChanged();
        }

        this.tracking = false;
    }

    @Override
    protected void onPointerUp(InputEvent event, Point point, boolean inBounds) {
        // Only moves while a drag is in progress and the slider is pressed.
        if(this.tracking && this.isPressed()) {
            this.moveThumbTo(point);
            this.notifyValueChanged();
        }

    }

    @Override
    public final void onPress(InputEvent event) {
        // Codes -4 and -3 step a horizontal slider up and down, -2 and -1 a vertical one. The step
        // goes through setValue, so it is clamped and snapped: with key step 0.1 and 4 ticks, 0.5
        // + 0.1 = 0.6 snaps back to 0.5. Any other code, or one for the other orientation, falls
        // through to super.onPress.
        boolean vertical = this.isVertical();
        switch(event.getCount()) {
        case -4:
            if(!vertical) {
                this.setValue(this.value + this.keyStep);
                this.dispatchValueChanged();
                return;
            }
            break;
        case -3:
            if(!vertical) {
                this.setValue(this.value - this.keyStep);
                this.dispatchValueChanged();
                return;
            }
            break;
        case -2:
            if(vertical) {
                this.setValue(this.value + this.keyStep);
                this.dispatchValueChanged();
                return;
            }
            break;
        case -1:
            if(vertical) {
                this.setValue(this.value - this.keyStep);
                this.dispatchValueChanged();
                return;
            }
        }

        super.onPress(event);
    }

    @Override
    protected void drawContent(Canvas2 graphics, Rect2 clip) {
        // Thumb centre measured from the track's left edge: a thumb at left 40 and width 20 on a
        // track starting at 10 gives 40 + 10 - 10 = 40.
        int splitX = this.thumbRect.left + this.thumbRect.width / 2 - this.trackRect.left;
        if(this.rightTrack != null) {
            this.drawRightTrack(graphics, splitX, this.trackRect, clip);
        }

        // Right track is drawn first, then the left track, ticks and finally the thumb, so the
        // thumb stays on top.
        this.drawLeftTrack(graphics, splitX, this.trackRect, clip);
        if(this.tickMarks != null && this.tickMarks.tickCount > 0) {
            this.drawTicks(graphics, this.trackRect, clip, this.tickMarks);
        }

        this.drawThumb(graphics, this.thumbRect, clip);
    }

    protected void drawTicks(Canvas2 graphics, Rect2 bounds, Rect2 clip, TickMarks marks) {
        // bit 8 of the widget state selects which color set is used
        int colorIndex = (this.getFlags() >>> 8) % 2;
        // Horizontal and vertical drawing differ only in which axis the ticks are spread along.
        if(!this.isVertical()) {
            marks.drawHorizontal(graphics, bounds, clip, colorIndex);
        } else {
            marks.drawVertical(graphics, bounds, clip, colorIndex);
        }

    }

    protected void drawLeftTrack(Canvas2 graphics, int splitX, Rect2 bounds, Rect2 clip) {
        if(this.leftTrack != null) {
            graphics.getPixel(2);
            // The drawable is given the full track bounds, so the clip alone decides which part of
            // the track shows.
            graphics.clipRect(splitX, bounds.top, bounds.width - (splitX - bounds.left), bounds.height);
            this.leftTrack.draw(graphics, bounds);
            graphics.flush();
        }

    }

    protected void drawRightTrack(Canvas2 graphics, int splitX, Rect2 bounds, Rect2 clip) {
        if(this.rightTrack != null) {
            graphics.getPixel(2);
            graphics.clipRect(bounds.left, bounds.top, splitX - bounds.left, bounds.height);
            this.rightTrack.draw(graphics, bounds);
            graphics.flush();
        }

    }

    protected void drawThumb(Canvas2 graphics, Rect2 bounds, Rect2 clip) {
        Drawable2 drawable = null;
        // A selected slider prefers the pressed thumb and falls back to the normal one when none
        // is set.
        if(!this.isSelected()) {
            drawable = this.thumb;
        } else {
            drawable = this.pressedThumb;
            if(drawable == null) {
                drawable = this.thumb;
            }
        }

        if(drawable != null) {
            drawable.draw(graphics, bounds);
        }

    }

    private void moveThumbTo(Point point) {
        float offset;
        float length;
        if(!this.isVertical()) {
            offset = (float)(point.x - this.trackRect.left);
            length = (float)this.trackRect.width;
        } else {
            offset = (float)(point.y - this.trackRect.top);
            length = (float)this.trackRect.height;
        }

        // Dividing by length - 1 maps the last pixel to 1: on a track starting at 0 that is 101
        // wide, x = 50 gives 50 / 100 = 0.5. An empty track gives fraction 0, and points outside
        // the track are clamped in setValueClamped.
        float fraction = length > 0.0F?offset / (length - 1.0F):0.0F;
        this.setValueClamped(fraction * (this.maxValue - this.minValue) + this.minValue);
    }

    private void layoutThumb(Rect2 bounds) {
        boolean vertical = this.isVertical();
        // The track must be laid out first because computeThumbRect reads trackRect.
        this.layoutTrack(bounds, vertical);
        this.computeThumbRect(bounds, this.trackRect, vertical);
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        this.layoutThumb(bounds);
    }

    protected void computeThumbRect(Rect2 bounds, Rect2 track, boolean vertical) {
        // Thumb size prefers thumbSize, then the thumb drawable's size; with neither, the previous
        // width and height are kept. The thumb travels over the track length minus its own size: a
        // track starting at 0, 200 wide, with a 20-wide thumb at fraction 0.25 puts the thumb at
        // 0.25 * 180 = 45, centred on the other axis.
        float fraction = (this.value - this.minValue) / (this.maxValue - this.minValue);
        if(this.thumbSize != 0) {
            this.thumbRect.width = this.thumbSize;
            this.thumbRect.height = this.thumbSize;
        } else if(this.thumb != null) {
            this.thumbRect.width = this.thumb.getWidth();
            this.thumbRect.height = this.thumb.getHeight();
        }

        float position;
        if(!vertical) {
            position = (float)track.left + fraction * (float)(track.width - this.thumbRect.width);
            this.thumbRect.left = (int)position;
            this.thumbRect.top = track.top + (track.height - this.thumbRect.height) / 2;
        } else {
            position = (float)track.top + fraction * (float)(track.height - this.thumbRect.height);
            this.thumbRect.left = track.left + (track.width - this.thumbRect.width) / 2;
            this.thumbRect.top = (int)position;
        }

    }

    protected void layoutTrack(Rect2 bounds, boolean vertical) {
        this.trackRect.setRect(bounds);
    }

    @Override
    protected void applyStyle() {
        // Super runs first so the base styling is in place before the slider's own keys are read.
        super.applyStyle();
        // Orientation is passed to buildPaintFor as 1 for vertical and 0 for horizontal.
        int orientation = this.vertical?1:0;
        this.setLeftTrack(style.buildPaintFor(38, 39, orientation));
        this.setRightTrack(style.buildPaintFor(66, 67, orientation));
        // The thumb size is set before the check below reads it. The pressed thumb is only looked
        // up when a normal thumb was found.
        this.setThumbSize(style.getIntFor(42, true, 0));
        if(this.getThumbSize() > 0 || style.lookup(41) != null) {
            this.setThumbDrawable(style.buildPaintFor(40, 41, 0), 0);
            if(this.getThumbDrawable(0) != null) {
                this.setThumbDrawable(style.buildPaintFor(40, 41, 256), 256);
            }
        }

        // The count is set even when zero so ticks from an earlier style are turned off; size and
        // colors are read only when ticks are wanted.
        int tickCount = style.getIntOr(44, 0);
        this.setTickCount(tickCount);
        if(tickCount > 0) {
            int tickWidth = style.getIntFor(45, true, 0);
            int tickHeight = style.getIntFor(46, false, 0);
            this.setTickSize(new Point(tickWidth, tickHeight));
            // Both state slots are filled, matching the two color sets that drawTicks picks
            // between.
            this.setTickColor(style.getIntOrFlag(47, 0, false), 0);
            this.setTickColor(style.getIntOrFlag(47, 256, false), 256);
            this.setHighlightTickColor(style.getIntOrFlag(48, 0, false), 0);
            this.setHighlightTickColor(style.getIntOrFlag(48, 256, false), 256);
        }

    }
}
