package unnamed;

/**
 * A SuggestListener is notified when a suggestion query has completed.
 */
public interface SuggestListener {
    /**
     * When success is false, results is null.
     */
    void onResult(String term, boolean success, ObjectList results);
}
