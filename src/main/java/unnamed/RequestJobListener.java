package unnamed;

/**
 * The listener that acts upon the results of RequestJob jobs.
 *
 */
public interface RequestJobListener {
    /**
     * Invoked when the specified job has completed.
     * 
     * @param job the job that completed.
     */
    public void onComplete(RequestJob job);

    /**
     * Sends a message to the listener about what the job is doing.
     * 
     * @param job the current job
     * @param msg the status of the job
     */
    public void onMessage(RequestJob job, String msg);
    
    /**
     * Asks whether the job should be attempted again.
     * 
     * @param job the job that failed
     * @return true if the job should be retried, false to end
     * the request.
     */
    public boolean shouldRetry(RequestJob job);
}
