package unnamed;

public interface Timeable {

    /**
     * Called by KeyHandler once the deadline has passed since the last user activity.
     *
     * @param elapsed milliseconds since the last user activity
     */
    void tick(long elapsed);

    /**
     * Milliseconds after the last user activity. Values of zero or less are skipped when finding
     * the next due time.
     */
    long getDeadline();
}
