/*
 * Carries an event id and its data to VideoPlayerView.handleEvent when run, so onEvent can hand
 * handling to the main thread through BaseApp.runOnMain.
 */
package unnamed;

final class DispatchEventTask2 implements Runnable
{
    final VideoPlayerView owner;
    final int eventId;
    final Object eventData;

    DispatchEventTask2(VideoPlayerView owner, int eventId, Object eventData)
    {
        this.owner = owner;
        this.eventId = eventId;
        this.eventData = eventData;
    }

    @Override
    public void run()
    {
        owner.handleEvent(eventId, eventData);
    }
}
