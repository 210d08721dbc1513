/*
 * Base application that listens for storage root added and removed events and answers each with an
 * alert, posted through runOnMain as a task. The tasks share the busy, dialog and handled flags
 * kept here, so each storage alert appears at most once until onTerminate resets them.
 * configureImageCache registers this object for both events, so it must run for them to be
 * delivered.
 */
package unnamed;

import java.util.Hashtable;

/**
 * StorageAwareBase detects when an external storage media is added or removed.
 */
public abstract class StorageAwareBase extends BaseApp implements MessageListener {

    protected BrowserController session;
    boolean busy;
    AlertDialog2 dialog;
    boolean rootAddedHandled;
    boolean rootRemovedHandled;
    private volatile boolean storageRemoved;

    @Override
    public ContentFrame createRootView() {
        return new BrowserPageStatus();
    }

    public final BrowserController initRuntime() {
        return this.session;
    }

    protected void loadTheme() {
        this.getCurrentRootView().setContent(this.session.getContent());
    }

    protected void startRequests() {
        RequestJob rj = (RequestJob) MemoryCache.getCached(1);
        rj.execute();
    }

    public synchronized void onStartup() {
        BaseApp.getInstance().runOnMain(new ShowDialogTask(this));
    }

    /**
     * Handles the storage root added and removed events.
     */
    @Override
    public void onEvent(String type, Object payload, Object lifecycleManager) {
        // Types are compared with ==, so only the identical String instance matches, such as the
        // same interned literal.
        if (type == "mobile.toolbox.StorageUtil.rootAdded") {
            this.onRootAdded((Hashtable) payload);
        } else if (type == "mobile.toolbox.StorageUtil.rootRemoved") {
            Hashtable map = (Hashtable) payload;
            // A removal payload must hold a Boolean under inuse; only removals of storage in use
            // are acted on.
            if (((Boolean) map.get("inuse")).booleanValue()) {
                this.onRootRemoved(map);
            }
        }

    }

    protected void onRootAdded(Hashtable info) {
        BaseApp.getInstance().runOnMain(new RootAddedTask(this));
    }

    protected void onRootRemoved(Hashtable info) {
        // Marks storage gone and trims the memory cache before the alert task is queued.
        this.storageRemoved = true;
        MemoryCache.trimMemory(true);
        BaseApp.getInstance().runOnMain(new RootRemovedTask(this));
    }

    @Override
    public void onTerminate() {
        // Clearing the handled flags lets a later add or removal show its alert again.
        this.storageRemoved = false;
        this.busy = false;
        this.rootAddedHandled = false;
        this.rootRemovedHandled = false;
        this.dialog = null;
        if (this.session != null) {
            this.session.stopThread(true);
        }

    }

    @Override
    protected void configureImageCache() {
        ListenerRegistry ed = ListenerRegistry.getInstance();
        ed.register(this, "mobile.toolbox.StorageUtil.rootAdded");
        ed.register(this, "mobile.toolbox.StorageUtil.rootRemoved");
        super.configureImageCache();
    }
}
