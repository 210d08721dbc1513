package unnamed;

/**
 * Also fired by the full screen layer's release and focus input, not only by presses on the view
 * itself.
 */
public interface VideoCallback
{
    /**
     * Called when video view is touched.
     */
    void onVideoTouched(VideoPlayerView sender);
}
