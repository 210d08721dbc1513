/*
 * Calls refresh on the given MultiTapHandler when run, rebuilding its character maps.
 */
package unnamed;

final class RefreshRunnable
    implements Runnable
{
    final MultiTapHandler handler;

    RefreshRunnable(MultiTapHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        handler.refresh();
    }
}
