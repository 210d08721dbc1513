/*
 * Covers the screen while a VideoPlayerView is in full screen, drawing a fade mask and placing the
 * video within its own bounds. showNext sets the fade value to 0xff and schedules a type-0
 * IntAnimation whose frames replace that value. When the animation ends the value returns to 0,
 * and the next draw re-places the video through the owner's drawVideoRect. Bounds come from the
 * owner: its viewRect when fullScreenFlag is set, otherwise a letterboxed rectangle for the
 * layer's size. Releases and focus-in report a video touch to the owner.
 */
package unnamed;

final class FullScreenLayer extends AppFrame
{
    final VideoPlayerView owner;

    /**
     * Video rectangle in this layer's coordinates, filled by onBoundsChanged and passed to
     * drawVideoRect.
     */
    private final Rect2 bounds = new Rect2();

    /**
     * Fade value passed to drawMaskRect; hasContent reports content only while it is 0.
     */
    private int alpha = 0x0;
    /**
     * Set when the fade animation ends so that the next draw re-places the video once.
     */
    private boolean animStopped;

    FullScreenLayer(VideoPlayerView owner)
    {
        super(0, 32767);
        this.owner = owner;
        setState(1);
    }

    private void setAlpha(int v)
    {
        if (alpha != v)
        {
            alpha = v;
            invalidate();
        }
    }

    @Override
    public void onPress(InputEvent e)
    {
    }

    @Override
    public void onAnimationValue(Animation2 animation, Object o)
    {
        if (animation.getType() == 0)
        {
            // The animation reports its current value as the first element of an int array.
            setAlpha(((int[]) o)[0]);
        }
        else
        {
            super.onAnimationValue(animation, o);
        }
    }

    @Override
    public void onAnimationEnd(Animation2 animation, boolean canceled)
    {
        if (animation.getType() == 0)
        {
            owner.log("fs.animStop()");

            setAlpha(0x0);
            animStopped = true;
            markDirty();
        }
        else
        {
            super.onAnimationEnd(animation, canceled);
        }
    }

    @Override
    protected void onDrawContent(Canvas2 g, Rect2 r)
    {
        owner.log("fs.drawRect()");

        if (!owner.useNativeFullScreen)
        {
            g.drawMaskRect(r, alpha);
    
            // During a fade the video is left where it is; it is re-placed only right after the
            // fade ends, or when the owner has not placed it yet (lastVideoRect null).
            if (animStopped || owner.lastVideoRect == null)
            {
                owner.drawVideoRect(g, r, this, bounds);
                animStopped = false;
            }
        }
    }

    @Override
    protected void onBoundsChanged(Rect2 r)
    {
        owner.log("fs.layout()");

        if (owner.fullScreenFlag)
        {
            // Maps the owner's viewRect out of the owner and into this layer, so the video keeps
            // its on-page position and size.
            bounds.setRect(
                mapRectFrom(
                    owner.mapRectTo(owner.viewRect, null),
                    null));
        }
        else
        {
            // Otherwise the video is letterboxed within the whole layer.
            owner.updateViewRect2(r.width, r.height, bounds);
        }
    }

    @Override
    public void onRelease(InputEvent e)
    {
        owner.onVideoTouched();
    }

    @Override
    public void onRepeat(InputEvent e)
    {
    }

    @Override
    public void onLongPress(InputEvent e)
    {
    }

    @Override
    public void onFocusIn(InputEvent e)
    {
        owner.onVideoTouched();
    }

    @Override
    protected boolean hasContent()
    {
        return alpha == 0x0;
    }
    
    /**
     * Returns the current fade value of the full screen layer.
     * 
     * @return the current fade value.
     */
    int showPrevious()
    {
        return alpha;
    }

    void showNext()
    {
        owner.log("fs.startAnim()");

        // The value jumps to 0xff at once; the animation's frames then replace it.
        setAlpha(0xff);

        IntAnimation anim = new IntAnimation(
            this,
            0,
            255,
            0);
        anim.setDuration(1000L);
        anim.setRepeatMode(0);
        anim.setFrameRate(7);

        AnimationScheduler manager = AnimationScheduler.getInstance();
        // Earlier animations for this layer are cancelled before the new one is added.
        manager.cancelAll(this);
        manager.add(anim);
    }

    void resizeToMax()
    {
        // Stops a running fade; exitFullScreen calls this before hiding the layer.
        AnimationScheduler.getInstance().cancelAll(this);
    }
}
