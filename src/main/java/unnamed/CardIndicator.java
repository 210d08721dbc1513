package unnamed;

/**
 * Per-card state of the page-flip display: whether the card is shown, and the tracker that shows
 * it. reset unlinks the card and hides it.
 */
public final class CardIndicator {
    private boolean visible;
    private ProgressTracker tracker;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTracker(ProgressTracker tracker) {
        this.tracker = tracker;
    }

    public void reset() {
        this.visible = false;
        this.tracker = null;
    }
}
