/*
 * Renders progress through a PageFlipRenderer built with this tracker, using render mode 0.
 * Setters store values under this object's lock and then call requestRender, so position with rate
 * and progress with complete change together. Each source entry must be a CardEntry. Its indicator
 * is hidden and linked on setSource and reset on attach.
 */
package unnamed;

public final class ProgressTracker extends GlViewHost implements ProgressSource {
    ObjectList2 source;
    int position;
    boolean complete;
    float rate;
    float progressValue;
    /**
     * Set again on each new source.
     */
    boolean needsRefresh = true;

    public ProgressTracker() {
        setRenderer(new PageFlipRenderer(this), true);
        setRenderMode(0);
    }

    @Override
    public void setPosition(int position, float rate) {
        synchronized (this) {
            // Position and rate are written under one lock, so any reader holding it sees both
            // updated together.
            this.position = position;
            this.rate = rate;
        }
        requestRender();
        // MiscUtil.pause follows the render request here and in setBuffering.
        MiscUtil.pause();
    }

    @Override
    public synchronized void setSource(ObjectList2 source) {
        this.source = source;
        this.needsRefresh = true;
        // Every entry must be a CardEntry. Each indicator is hidden and linked to this tracker,
        // and a null source throws.
        for (int i = source.size() - 1; i >= 0; i--) {
            CardEntry bookmark = (CardEntry) this.source.get(i);
            bookmark.indicator.setVisible(false);
            bookmark.indicator.setTracker(this);
        }
        requestRender();
    }

    @Override
    public void setBuffering(boolean isBuffering, float progress) {
        // Only the end of buffering is recorded: progress is stored and complete is set. A true
        // flag does nothing.
        if (!isBuffering) {
            synchronized (this) {
                this.progressValue = progress;
                this.complete = true;
            }
            requestRender();
            MiscUtil.pause();
        }
    }

    @Override
    public synchronized boolean isReady() {
        // False for a null or empty source.
        return this.source == null ? false : !this.source.isEmpty();
    }

    @Override
    public int getBufferLength() {
        // 55 percent of the inner height, truncated; an inner height of 400 gives 220.
        return (int) (getInnerHeight() * 0.55);
    }

    @Override
    protected void onAttached() {
        synchronized (this) {
            // complete is cleared and the indicators are reset before super.onAttached runs.
            this.complete = false;
        }
        detachGlView();
        super.onAttached();
    }

    public void detachGlView() {
        if (this.source != null) {
            // Entries are cast to CardEntry, as in setSource.
            for (int i = 0; i < this.source.size(); i++) {
                ((CardEntry) this.source.get(i)).indicator.reset();
            }
        }
    }
}
