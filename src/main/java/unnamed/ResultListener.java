package unnamed;

/**
 * Interface to allow a query result to be relayed.
 */
public interface ResultListener {
    /**
     * Called with the result of a query.
     * @param item the result item.
     */
    void onResult(final MediaItem item);
}
