/*
 * Carries a load failure to its ImageRequest; ImageRequest.onError posts it through runOnMain, and
 * running it calls markFailed with the stored values.
 */
package unnamed;

final class ErrorTask implements Runnable
{
    final ImageRequest owner;
    final Throwable error;
    final boolean clearSource;
    
    ErrorTask(final ImageRequest owner, final Throwable error, final boolean clearSource) {
        this.owner = owner;
        this.error = error;
        this.clearSource = clearSource;
    }
    
    @Override
    public void run() {
        this.owner.markFailed(this.error, this.clearSource);
    }
}
