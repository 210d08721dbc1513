/*
 * Carries one store event, captured by CacheLoader.onEvent, to the main thread and replays it
 * unchanged through CacheLoader.dispatchEvent when run.
 */
package unnamed;

final class EventDispatchTask implements Runnable {

    final CacheLoader outer;
    final int event;
    final Flag status;
    final Object taskRef;
    final Object result;

    EventDispatchTask(CacheLoader cache, int event, Flag status, Object task, Object data) {
        this.outer = cache;
        this.event = event;
        this.status = status;
        this.taskRef = task;
        this.result = data;
    }

    @Override
    public void run() { this.outer.dispatchEvent(this.event, this.status,
            this.taskRef, this.result); }

}
