/*
 * Platform implementation that sets up bitmap decoding for the display when constructed and
 * converts units through PaintFont. To show a Surface, it posts a ShowScreenTask to the UI thread
 * and blocks the caller on a semaphore until the task signals or the wait runs out.
 */
package unnamed;

public final class ScreenHost extends Platform
{
    Surface currentScreen;

    public ScreenHost()
    {
        // Decoding options must match the display before images are decoded.
        BitmapImage.configureDecodeOptions(MidletActivity.getCurrent());
    }

    @Override
    public float scaleFloat(float value, int unit)
    {
        return PaintFont.applyDimension(value, unit);
    }

    @Override
    public int getCapabilities()
    {
        return 0xF;
    }

    @Override
    public void setCapabilities(Surface screen)
    {
        MidletActivity activity = MidletActivity.getCurrent();
        CountingSemaphore semaphore = new CountingSemaphore();

        activity.runOnUiThread(new ShowScreenTask(this, screen, semaphore, activity));

        try
        {
            // Waits with a limit of 500; on timeout or interrupt the call returns whether or not
            // the screen has been attached.
            semaphore.tryAcquire(500);
        }
        catch (InterruptedException er)
        {
            MiscUtil.noop();
        }
    }
}
