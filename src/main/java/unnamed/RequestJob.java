package unnamed;

/**
 * A job that runs in a thread like a request.
 *
 */
public interface RequestJob extends Sortable {
    public void setListener(RequestJobListener listener);

    public void setRetryable(boolean on);

    /**
     * Sets the header value to use for this job.
     *
     * @param value The header value
     */
    public void setHeaderValue(String value);

    /**
     * Sets whether this job follows HTTP redirections.
     *
     * @param follow True if redirections should be obeyed
     */
    public void setFollowRedirects(boolean follow);

    /**
     * Runs the job.
     *
     */
    public void execute();

    /**
     * Sets the request that this job depends on.
     *
     * @param request The request depended on
     */
    public void setDependency(BaseRequest request);

    public int getState();

    public void reset();
}
