/*
 * Callbacks an ImageRequest fires from finishLoad and from markFailed.
 */
package unnamed;

public interface ImageListener2
{
    void onLoaded(final ImageRequest p0);
    
    void onFailed(final ImageRequest p0, final Throwable p1);
}
