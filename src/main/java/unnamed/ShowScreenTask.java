/*
 * Runnable posted to the UI thread that makes a Surface the activity's only content view and then
 * releases the semaphore the posting thread waits on.
 */
package unnamed;

final class ShowScreenTask implements Runnable
{
    final ScreenHost host;
    final Surface screen;
    final CountingSemaphore latch;
    final MidletActivity activity;

    ShowScreenTask(ScreenHost host, Surface screen, CountingSemaphore latch,
                          MidletActivity activity)
    {
        this.host = host;
        this.screen = screen;
        this.latch = latch;
        this.activity = activity;
    }

    private void attachScreen(PlatformCanvasView screen)
    {
        // Skips the attach if the activity that posted the task is no longer current.
        if (MidletActivity.getCurrent() != this.activity)
            return;

        // Re-showing the screen that is already current changes nothing.
        if (host.currentScreen != screen)
        {
            host.currentScreen = screen;

            VerticalLayout root = activity.getRootLayout();
            root.removeAllViews();
            root.addView(screen);
            // Runs after addView so the screen can report its initial size.
            screen.fireInitialResize();
            screen.requestFocus();
        }
    }

    @Override
    public void run()
    {
        attachScreen((PlatformCanvasView) this.screen);
        // Released after every attach attempt, including skipped ones, so the caller in
        // setCapabilities wakes without waiting out its time limit.
        latch.release();
    }
}
