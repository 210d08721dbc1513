/*
 * Carries one event from MediaControlBar.onEvent to the main thread. run passes the target, the
 * event code and the payload unchanged to the owner's handleEvent.
 */
package unnamed;

final class ControlDispatchTask implements Runnable {
    final MediaControlBar owner;
    final Object target;
    final int what;
    final Object payload;

    ControlDispatchTask(MediaControlBar owner, Object target, int what, Object payload) {
        this.owner = owner;
        this.target = target;
        this.what = what;
        this.payload = payload;
    }

    @Override
    public void run() {
        this.owner.handleEvent(this.target, this.what, this.payload);
    }
}
