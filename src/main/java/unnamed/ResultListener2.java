/*
 * Receives a PageFetcher's outcome: a parsed MediaResult through onFetchResult, or the failure
 * through onFetchError.
 */
package unnamed;

public interface ResultListener2 {

    void onFetchResult(PageFetcher source, MediaResult item);

    void onFetchError(PageFetcher source, Exception e);

}
