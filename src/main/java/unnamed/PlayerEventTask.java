/*
 * Runnable that replays a player callback on the main thread and routes it by source type. A
 * VideoPlayer source goes to AdManager.onEventWithData and a MediaPlayerControls source to
 * onEventCode; any other source is dropped. The constructor takes the source before the event
 * code, and the event's data comes last.
 */
package unnamed;

final class PlayerEventTask implements Runnable {

    final AdManager owner;
    final Object data;
    final int event;
    final Flag status;
    final Object arg;

    PlayerEventTask(AdManager manager, Object obj, int event, Flag status, Object arg) {
        this.owner = manager;
        this.data = obj;
        this.event = event;
        this.status = status;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (data instanceof VideoPlayer) {
            owner.onEventWithData(this.event, this.status, this.arg, (VideoPlayer) this.data);
        } else if(data instanceof MediaPlayerControls) {
            owner.onEventCode(this.event);
        }
    }

}
