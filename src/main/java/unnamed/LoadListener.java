/*
 * Receives the outcome of an ImageRequest2: an error, or the image with flags.
 */
package unnamed;

public interface LoadListener
{
    void onError(ImageRequest2 req, Throwable error, boolean cached);
    void onLoaded(ImageRequest2 req, IconSource image, int flags);
}
