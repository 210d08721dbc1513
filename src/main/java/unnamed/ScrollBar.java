/*
 * Draws a one-axis scroll bar and turns pointer input into a position fraction between 0 and 1.
 * thumbBounds holds the whole bar area and trackBounds holds the movable thumb inside it.
 * updateBounds recomputes both from position2 and thumbRatio whenever the bounds, position, ratio
 * or fixed size change. Pointer moves and releases call setPosition and then registerAction to
 * report the change to the listener. animateVisibility fades the bar by drawing a snapshot bitmap
 * with an animated alpha, and the animation callbacks step animState from SHOW or HIDE to IN or
 * OUT and back to ROLLOVER.
 */
package unnamed;

public final class ScrollBar extends LabelLayout {
    /**
     * Idle state: no fade is scheduled or running, so drawContent paints the live track and thumb.
     */
    private static final int ANIM_ROLLOVER = 0x00;
    private static final int ANIM_IN = 0x01;
    private static final int ANIM_OUT = 0x02;
    /**
     * SHOW and HIDE mark a fade that was added to the scheduler but has not started yet;
     * onAnimationStart turns them into IN and OUT.
     */
    private static final int ANIM_SHOW = 0x03;
    private static final int ANIM_HIDE = 0x04;

    /**
     * Distance along the axis from the thumb's leading edge to the pointer where the grab began;
     * onPointerUp subtracts it so the thumb keeps its place under the pointer instead of jumping.
     */
    private int dragOffset;

    private Drawable2 trackPainter;
    private Drawable2 thumbPainter;
    /**
     * Used instead of thumbPainter when isShown() is false and this painter is set; installed by
     * setThumbPainter with key 512.
     */
    private Drawable2 pressedPainter;

    private Animation2 animator;
    private int animState;
    /**
     * Current fade alpha taken from the animator, used only while animState is IN or OUT.
     */
    private int alphaValue;
    /**
     * Snapshot of the bar area taken when a fade starts; drawContent draws it in place of the
     * painters during the fade.
     */
    private IconSource thumbImage;
    /**
     * Whole bar area, copied from the rectangle passed to updateBounds.
     */
    private Rect2 thumbBounds;
    /**
     * Movable thumb rectangle inside thumbBounds, recomputed by computeThumbBounds.
     */
    private Rect2 trackBounds;

    /**
     * Scroll position as a fraction in [0, 1], clamped by setPositionAndRatio.
     */
    private float position2;
    /**
     * Visible share of the content in [0, 1]; at 1 the thumb spans the whole bar.
     */
    private float thumbRatio;

    /**
     * Lower limit, in pixels, for a thumb length computed from thumbRatio.
     */
    private short minThumbSize;
    /**
     * Above 0 this length replaces the computed one; 0 means the length comes from thumbRatio.
     */
    private short fixedThumbSize;

    public ScrollBar() {
        // In pressed mode a change is reported once on release by onPointerUp; otherwise
        // onPointerHeld reports it while the pointer is held.
        setPressed(true);
        thumbBounds = new Rect2();
        trackBounds = new Rect2();

        position2 = 0f;
        thumbRatio = 1f;
        minThumbSize = 10;
    }

    /**
     * Maps the pointer to a fraction of the range the thumb's centre can travel. Example,
     * vertical, area top 0 and bottom 100, thumb height 20: s = 10 and e = 90, so y 50 gives 0.5,
     * y 10 or less gives 0 and y 90 or more gives 1.
     */
    private float computeFraction(Point point, Rect2 thumb, Rect2 track) {
        float s = isVertical()
                ? track.getTop() + (thumb.height / 2)
                : track.getLeft() + (thumb.width / 2);
        float e = isVertical()
                ? track.getBottom() - (thumb.height / 2)
                : track.getRight() - (thumb.width / 2);
        float p = isVertical()
                ? point.y : point.x;

        float f;
        // Clamping at both ends also keeps the division away from a zero-length range.
        if (p <= s) {
            f = 0f;
        } else if (p >= e) {
            f = 1f;
        } else {
            f = (p - s) / (e - s);
        }

        return f;
    }

    private void paintTrack(Canvas2 g, Rect2 area, Rect2 clip) {
        if (trackPainter != null) {
            trackPainter.draw(g, area);
        }
    }

    private void paintBar(Canvas2 g, Rect2 area, Rect2 clip) {
        // The pressed painter is chosen only when isShown() is false and it exists; otherwise the
        // normal thumb painter is used.
        Drawable2 painter = isShown()
                ? thumbPainter : (pressedPainter != null ? pressedPainter : thumbPainter);

        if (painter != null) {
            painter.draw(g, area);
        }
    }

    private void updateThumb(Rect2 area, boolean vertical) {
        thumbBounds.setRect(area);
    }

    /**
     * Thumb length is the fixed size if set, else ceil(thumbRatio × area length) raised to
     * minThumbSize, and the thumb starts position2 of the free travel from the area's start.
     * Example: area height 200 and ratio 0.25 give a 50 px thumb, and position 0.5 puts its top 75
     * px down; a ratio of 0.01 gives 2, raised to 10.
     */
    private void computeThumbBounds(Rect2 area, Rect2 thumbBounds, boolean vertical) {
        if (vertical) {
            float h = thumbBounds.height;
            float th = fixedThumbSize > 0
                    ? fixedThumbSize
                    : Math.max((float) Math.ceil(thumbRatio * h), minThumbSize);

            float py = (h - th) * position2;
            trackBounds.left = thumbBounds.left;
            trackBounds.top = (int) py + thumbBounds.top;
            trackBounds.width = thumbBounds.width;
            trackBounds.height = (int) th;
        } else {
            float w = thumbBounds.width;
            float tw = fixedThumbSize > 0
                    ? fixedThumbSize
                    : Math.max((float) Math.ceil(thumbRatio * w), minThumbSize);

            float px = (w - tw) * position2;

            trackBounds.left = (int) px + thumbBounds.left;
            trackBounds.top = thumbBounds.top;
            trackBounds.width = (int) tw;
            trackBounds.height = thumbBounds.height;
        }
    }

    private void updateBounds(Rect2 area) {
        boolean vertical = isVertical();

        updateThumb(area, vertical);
        computeThumbBounds(area, thumbBounds, vertical);
    }

    public void setPosition(float position) {
        setPositionAndRatio(position, thumbRatio);
    }

    public void setPositionAndRatio(float position, float sizeFactor) {

        // The raw arguments are compared before clamping, so the relayout and repaint run only
        // when a value differs from the stored one.
        if (this.position2 != position
                || thumbRatio != sizeFactor) {

            this.position2 = Math.max(Math.min(position, 1.0f), 0.0f);
            this.thumbRatio = Math.max(Math.min(sizeFactor, 1.0f), 0.0f);

            // A thumb shorter than the bar means there is something to scroll, and this is exposed
            // through the selected state.
            if (thumbRatio < 1) {
                setSelected(true);
            } else {
                setSelected(false);
            }

            updateBounds(getLocalBounds());
            invalidate();
        }
    }

    @Override
    protected void onPointerMoved(InputEvent event, Point p) {
        // A press on the thumb only records where it was grabbed; the position does not change
        // yet.
        if (trackBounds.containsPoint(p)) {
            dragOffset = isVertical()
                    ? p.y - trackBounds.top
                    : p.x - trackBounds.left;
        } else if (thumbBounds.containsPoint(p)) {
            // A press elsewhere in the bar jumps the thumb's centre to the pointer and reports it
            // at once when the fraction changed.
            float f = computeFraction(p, trackBounds, thumbBounds);

            if (f != position2) {
                setPosition(f);
                registerAction(getTitle(), getListener(), this);
            }

            // Centring the grab offset means a following release keeps the thumb's middle under
            // the pointer.
            dragOffset = isVertical()
                    ? (trackBounds.height / 2) : (trackBounds.width / 2);
        }
    }

    @Override
    protected void onPointerHeld(InputEvent event, Point p, boolean inside, boolean pivot) {
        // Reports continuously only when not in pressed mode; pressed mode reports in onPointerUp
        // instead.
        if (!isPressed()) {
            registerAction(getTitle(), getListener(), this);
        }
    }

    @Override
    public void onAnimationStart(Animation2 anim) {
        // Only this bar's own fade animator is handled here; every other animation goes to the
        // superclass.
        if (anim != animator) {
            super.onAnimationStart(anim);
        } else {
            switch (this.animState) {
                case ANIM_SHOW:
                    animState = ANIM_IN;
                    // A fade-in must make the bar visible at its start; super is called because
                    // this class's setHiddenState would cancel the running fade.
                    super.setHiddenState(false);
                    break;
                case ANIM_HIDE:
                    animState = ANIM_OUT;
                    break;
            }
        }
    }

    @Override
    public void onAnimationValue(Animation2 anim, Object v) {
        if (anim != animator) {
            super.onAnimationValue(anim, v);
        } else {
            // The first int of the animated value is the alpha; repainting shows each step.
            int[] a = (int[]) v;
            alphaValue = a[0];
            invalidate();
        }
    }

    @Override
    public void onAnimationEnd(Animation2 anim, boolean canceled) {
        if (anim != animator) {
            super.onAnimationEnd(anim, canceled);
        } else {
            switch (this.animState) {
                case ANIM_OUT:
                    // A fade-out hides the bar only at its end, so the snapshot stays visible
                    // while it fades.
                    super.setHiddenState(true);
                    break;
            }

            // Reset after any end, cancelled or not, so drawContent returns to the live painters.
            animState = ANIM_ROLLOVER;
        }
    }

    public void setTrackPainter(Drawable2 b) {
        if (trackPainter != b) {
            this.trackPainter = b;
            invalidate();
        }
    }

    /**
     * Key 0 sets the normal thumb painter and key 512 the pressed one; any other key is ignored.
     */
    public void setThumbPainter(Drawable2 b, int key) {
        if (key == 0) {
            this.thumbPainter = b;
            invalidate();
        } else if (key == 512) {
            this.pressedPainter = b;
            invalidate();
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 area) {
        updateBounds(area);
    }

    /**
     * Returns true when a fade was started or the superclass reported a state change.
     */
    public boolean animateVisibility(boolean hide, long time) {
        boolean done;

        // Nothing happens, and false is returned, when no fade is pending or running and the
        // hidden state already matches; otherwise any earlier fade is cancelled and replaced.
        if (animState != ANIM_ROLLOVER || isHidden() != hide) {
            if (animator != null) {
                AnimationScheduler.getInstance().cancelById(this, 0);
                animator = null;
            }

            // A zero duration changes the hidden state at once with no fade.
            if (time != 0) {
                // If createBitmap returns null there is nothing to fade, so the state changes at
                // once.
                thumbImage = createBitmap(thumbBounds);

                if (thumbImage != null) {

                    // Hide and show pass the same 0 and 255 bounds in opposite order; the state
                    // stays HIDE or SHOW until the scheduler starts the animation.
                    if (hide) {
                        animState = ANIM_HIDE;
                        animator = new IntAnimation(this, 0, 255, 0);
                    } else {
                        animState = ANIM_SHOW;
                        animator = new IntAnimation(this, 0, 0, 255);
                    }

                    animator.setDuration(time);
                    AnimationScheduler.getInstance().add(animator);

                    done = true;
                } else {
                    done = super.setHiddenState(hide);
                }
            } else {
                done = super.setHiddenState(hide);
            }
        } else {
            done = false;
        }
        return done;
    }

    public void setFixedThumbSize(int fixedThumbSize) {
        if (fixedThumbSize != this.fixedThumbSize) {
            // Stored as a short, so the value is only meaningful within short range.
            this.fixedThumbSize = (short) fixedThumbSize;
            updateBounds(getLocalBounds());
            invalidate();
        }
    }

    @Override
    protected void onPointerUp(InputEvent event, Point p, boolean inside) {
        // Free travel e is the area length minus the thumb length; the pointer minus the grab
        // offset is clamped to [0, e] and divided by e. Example: e 150, grab offset 25, pointer y
        // 100 gives 75 / 150 = 0.5.
        if (isVertical()) {
            float e = Math.max(thumbBounds.height - trackBounds.height, 0);
            float v = p.y - dragOffset;
            // When the thumb fills the bar, e is 0 and the current position is kept to avoid
            // dividing by zero.
            setPosition(e > 0 ? Math.max(Math.min(v, e), 0) / e : position2);
        } else {
            float e = Math.max(thumbBounds.width - trackBounds.width, 0);
            float v = p.x - dragOffset;
            setPosition(e > 0 ? Math.max(Math.min(v, e), 0) / e : position2);
        }

        // Pressed mode reports the final position once, here.
        if (isPressed()) {
            registerAction(getTitle(), getListener(), this);
        }
    }

    @Override
    protected void drawContent(Canvas2 g, Rect2 clip) {

        // During IN and OUT the alpha-blended snapshot replaces the track and thumb painters.
        if (ANIM_IN != animState
                && ANIM_OUT != animState) {
            paintTrack(g, thumbBounds, clip);
            if (clip.overlaps(trackBounds)) {
                paintBar(g, trackBounds, clip);
            }
        } else {
            g.drawImageAligned(thumbImage, thumbBounds.left,
                        thumbBounds.top, thumbBounds.width, thumbBounds.height,
                        17, 0, 0, alphaValue);
        }
    }

    @Override
    public boolean needsCustomLayout() {
        return true;
    }

    /**
     * Routes every hide or show through animateVisibility with zero duration, which cancels any
     * fade; this is why the animation code calls super.setHiddenState.
     */
    @Override
    public boolean setHiddenState(boolean hidden) {
        return animateVisibility(hidden, 0L);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Style ids are passed straight to the style; the two thumb painters use the same keys
        // that setThumbPainter accepts.
        setTrackPainter(style.buildPaintRange(38, 39));
        setThumbPainter(style.buildPaintFor(40, 41, 0), 0);
        setThumbPainter(style.buildPaintFor(40, 41, 512), 512);
        setFixedThumbSize(style.getIntFor(42, !isVertical(), 0));
    }

    public float getPosition3() {
        return this.position2;
    }

    public boolean isVertical() {
        // A bar taller than it is wide is vertical; a square bar counts as horizontal.
        return this.width < this.height;
    }
}
