package unnamed;

/**
 * This interface defines the methods required to
 * connect a {@link BaseRequest} to a RequestQueue.
 */
public interface RequestQueue {
    /**
     * Gives the Cookie header value for a URL.
     *
     * @param url the URL to be requested
     * @return the cookies that apply to it, or null
     */
    String resolveUrl(String url);

    /**
     * Starts the queued jobs.
     *
     */
    void startAll();

    /**
     * Stores the cookies a response has set.
     *
     * @param list The cookies to store
     */
    void addJob(ObjectList list);

    /**
     * Adds a request to this job queue.
     *
     * @param req The request to send to the server
     */
    void enqueue(BaseRequest req);

    /**
     * Adds a request to this job queue.
     *
     * @param req The request to enqueue
     * @param dependent whether the request is dependent
     */
    void enqueue(BaseRequest req, boolean dependent);

    /**
     * Finds the stored cookies that apply to the given URL.
     *
     * @param url The URL to look up
     */
    ObjectList getRequestByUrl(String url);

    /**
     * Cancels all jobs in this queue.
     *
     */
    void cancelAll();

    /**
     * Removes a request after it failed.
     *
     * @param req The request to remove
     * @return true if the request should be attempted again
     */
    boolean removeRequest(BaseRequest req);

    /**
     * Called when a request has obtained its response.
     *
     * @param req The request that has finished
     */
    void requestFinished(BaseRequest req);

    /**
     * @return True if any jobs are currently running
     */
    public boolean isRunning();
}
