/*
 * Carries a loaded bitmap from ImageRequest.onLoaded through runOnMain; running it calls
 * finishLoad, which uses index as the ImageCache flags.
 */
package unnamed;

final class LoadCompletedTask implements Runnable
{
    final ImageRequest owner;
    final ImageRequest2 source;
    final IconSource bitmap;
    final int index;
    
    LoadCompletedTask(final ImageRequest owner, final ImageRequest2 source, final IconSource bitmap, final int index) {
        this.owner = owner;
        this.source = source;
        this.bitmap = bitmap;
        this.index = index;
    }
    
    @Override
    public void run() {
        this.owner.finishLoad(this.source, this.bitmap, this.index);
    }
}
