package unnamed;

/**
 * Widget bound to the player and page services. Events that canHandleEvent accepts are handed to
 * handleEvent on the main thread; subclasses add the cases.
 */
public class Command extends BaseWidget implements EventListener {

    @Override
    public void onEvent(int event, Flag status, Object data, Object source) {
        if (canHandleEvent(event, source)) {
            BaseApp.getInstance().runOnMain(new DeferredCallback(this, event, data, source));
        }
    }

    final void execute(int event, Object data, Object source) {
        handleEvent(event, data, source);
    }

    protected boolean canHandleEvent(int event, Object source) {
        return false;
    }

    protected void handleEvent(int event, Object data, Object source) {
    }

    int getCommandType() {
        return 0;
    }

    /**
     * Called by a child control that took the focus; a hook for subclasses.
     */
    public void onChildActivated() {
    }
}
