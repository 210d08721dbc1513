/*
 * Queues download tasks and runs them one at a time on a worker thread, reporting their lifecycle
 * through one shared event dispatcher and per-task progress dispatchers. startItem appends a task
 * to pendingTasks and wakes the worker, except that a request with a file path goes straight to
 * finishedTasks; run takes the first runnable task, executes it, then records it in failedTasks or
 * puts it back in the queue. stopTasks and resumeTasks are counted pause calls, while
 * onSortChanged ends the worker for good and saves the name store.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// Sequential download scheduler.
//
// Execution model:
// - Tasks are processed one at a time by a dedicated worker thread.
// - `state` controls the worker lifecycle (running / pause / shutdown).
// - `stateLock` protects shared queues and state transitions.
// - `listLock` protects the finished-task list.

public final class TaskScheduler
        implements Runnable, DownloadListener, ContentStore {
    /**
     * Shared empty template passed to the cache when reading or creating descriptors.
     */
    private static final DownloadDescriptor emptyItem = new DownloadDescriptor();
    /**
     * Static but set by each constructor, so it holds the name store of the latest scheduler, or
     * null before any.
     */
    private static PropertyStore sInstance;
    /**
     * Table id given to lookupValue by getDescriptorAt.
     */
    private int sessionId;
    /**
     * Bucket id for every descriptor read and write here.
     */
    private int queueId;
    private ItemCache database;
    private AppStoreManager policy;
    private ContentStoreListener listenerHolder;
    /**
     * Written only by the worker, under stateLock; null while no task is executing, which is what
     * waitUntilIdle waits for.
     */
    private volatile DownloadTask currentTask;
    /**
     * Replaced by a new list in prepareAll, so code must fetch it under stateLock rather than keep
     * a reference.
     */
    private ObjectList pendingTasks;
    private Object stateLock;
    private Object listLock;
    private ObjectList finishedTasks;
    /**
     * Tasks whose execute failed or was cut short by shutdown; cleared only by prepareAll.
     */
    private ObjectList failedTasks;
    private Thread workerThread;
    /**
     * 0 lets the worker take tasks, 1 (set by stopTasks) makes it wait, 2 (set by onSortChanged)
     * makes it exit and is never left.
     */
    private volatile int state;
    private EventDispatcher2 dispatcher;
    /**
     * Net count of stopTasks over resumeTasks calls; only the call moving it from 0 to 1 pauses,
     * and only the one bringing it back to 0 or below resumes.
     */
    private int refCount;
    /**
     * Maps a task id, boxed as Long, to its own EventDispatcher2 of progress listeners.
     */
    private Hashtable listeners;

    /**
     * The store of MemoryCache slot 0. Descriptors are kept in bucket 0 of the "downloads"
     * database and looked up by index kind 2, under which a descriptor gives its index. The
     * string dictionary is loaded here and saved at shutdown; the worker starts at once.
     */
    public TaskScheduler() {
        database = new ItemCache("downloads");
        queueId = 0;
        sessionId = 2;
        sInstance = new PropertyStore("downloadnames");
        try {
            // A failed load is ignored and the store is used as constructed.
            sInstance.load();
        } catch (RecordStoreException e) {
            MiscUtil.noop();
        }
        policy = (AppStoreManager) MemoryCache.getCached(10);
        stateLock = new Object();
        listLock = new Object();
        pendingTasks = new ObjectList();
        finishedTasks = new ObjectList();
        failedTasks = new ObjectList();
        dispatcher = new EventDispatcher2();
        listeners = new Hashtable();
        // Started last so every field the worker touches is assigned before run begins.
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * Returns the first int of the IntList stored under key in table tableId, or -1 when there is
     * none or it is empty.
     */
    private int lookupValue(int key, int tableId) {
        synchronized (database) {
            IntList list = (IntList) database.getItemType(
                    tableId).get(key);
            if (list != null && !list.isEmpty()) {
                return list.first();
            } else {
                return -1;
            }
        }
    }

    /**
     * Every shared event has this scheduler as source: 100 from startItem, 101 for state-change 1,
     * 102 for 5 (ON) and 6 (OFF), 103 for 7 and for tasks dropped by prepareAll, 104 for 4,
     * 105/106 and 107/108 bracketing stopTasks and resumeTasks, and 109 after a queue move.
     */
    private void fire(int type, Flag result, Object payload) {
        dispatcher.fire(type, result, payload, this, 1);
    }

    private void fireResult(DownloadTask task, Flag result) {
        fire(102, result, task);
    }

    /**
     * State 2 is final: after onSortChanged, a later resumeTasks calling setState(0) leaves state
     * at 2.
     */
    private void setState(int newState) {
        if (state != newState) {
            if (state != 2) {
                state = newState;
            }
        }
    }

    private void fireStarted(DownloadTask task) {
        fire(100, Flag.ON, task);
    }

    private void fireStopped(DownloadTask task) {
        fire(101, Flag.ON, task);
    }

    private void fireSkipped(DownloadTask task) {
        fire(104, Flag.ON, task);
    }

    private void fireRemoved(DownloadTask task) {
        fire(103, Flag.ON, task);
    }

    /**
     * Returns a snapshot so listeners are called outside stateLock; an empty array when the task
     * has no dispatcher.
     */
    private Object[] getListeners(long taskId) {
        synchronized (stateLock) {
            Long key = new Long(taskId);
            EventDispatcher2 dispatcher = (EventDispatcher2) this.listeners.get(key);
            Object[] snapshot;
            if (dispatcher != null) {
                snapshot = dispatcher.getSnapshot();
            } else {
                snapshot = new DownloadProgressListener[0];
            }
            return snapshot;
        }
    }

    private void reportInvalidTask(DownloadTask task) {
        MemoryCache.getCached(14);
    }

    /**
     * Tasks with a file path go straight to the finished list. Only the first entry with the same
     * getId key is considered: it is replaced if its state is 6, otherwise FAILURE and
     * nothing is added. Action 2 is reported but still added.
     */
    private Flag enqueue(DownloadTask task) {
        // The task is bound to this scheduler before the duplicate check, so a rejected task stays
        // bound too.
        task.setCacheManager(this);
        task.setListener(this);
        synchronized (listLock) {
            for (int i = 0; i < finishedTasks.size(); i++) {
                DownloadTask t = (DownloadTask) finishedTasks.get(i);
                if (t.getId() != task.getId()) {
                    continue;
                }
                if (t.getState() != 6) {
                    return Flag.OFF;
                }
                finishedTasks.removeAt(i);
                break;
            }
            int action = task.getAction();
            switch (action) {
                case 2: {
                    reportInvalidTask(task);
                    break;
                }
                default: {
                    break;
                }
            }
            finishedTasks.add(task);
        }
        return Flag.ON;
    }

    public static PropertyStore getInstance() {
        return sInstance;
    }

    /**
     * Blocks the worker until a task can run and returns null only once state is 2, which ends
     * run. In state 0 it removes and returns the first pending task in state 0 or 6; otherwise it
     * clears the policy's waiting flag and waits on stateLock until startItem, resumeTasks or
     * onSortChanged notify it, and the loop re-checks after every wakeup, interrupt included.
     */
    private DownloadTask takeNextTask() {
        synchronized (stateLock) {
            while (state != 2) {
                if (state == 0) {
                    int count = pendingTasks.size();
                    for (int i = 0; i < count; i++) {
                        DownloadTask task = (DownloadTask) pendingTasks.get(i);
                        switch (task.getState()) {
                            case 0:
                            case 6: {
                                pendingTasks.removeAt(i);
                                return task;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
                policy.setWaiting(false, this);
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {}
            }
            return null;
        }
    }

    /**
     * Polls every 20 ms, outside the lock, until the worker clears currentTask; an interrupt ends
     * the wait early. Callers skip it on the worker thread, which would wait on itself forever.
     */
    private void waitUntilIdle() {
        boolean done = false;
        while (!done) {
            synchronized (stateLock) {
                if (currentTask == null) {
                    done = true;
                } else {
                    done = false;
                }
            }
            if (!done) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    done = true;
                }
            }
        }
    }

    /**
     * Looks at the running task first, then the pending queue in order; finished and failed tasks
     * are not searched.
     */
    @Override
    public DownloadTask findItemById(long id) {
        synchronized (stateLock) {
            DownloadTask task = currentTask;
            if (task == null || task.getId() != id) {
                Enumeration en = pendingTasks.elements();
                do {
                    if (!en.hasMoreElements()) {
                        return null;
                    }
                    task = (DownloadTask) en.nextElement();
                } while (task.getId() != id);
            }
            return task;
        }
    }

    /**
     * Maps index to a stored id through table sessionId; an id of 0 or less, including the -1 for
     * a missing entry, gives null.
     */
    @Override
    public DownloadDescriptor getDescriptorAt(int index) {
        synchronized (database) {
            DownloadDescriptor desc = null;
            int id = lookupValue(index, sessionId);
            if (id > 0) {
                desc = (DownloadDescriptor) database.getOrCreate(queueId, id, emptyItem);
            }
            return desc;
        }
    }

    /**
     * Stores nothing: returns the first stored descriptor with the same state and the same key for
     * that state (index for 0, current index for 2, source URL and min size for 3, URL for 4), or
     * null; other states never match.
     */
    @Override
    public DownloadDescriptor addDescriptor(DownloadDescriptor desc) {
        synchronized (database) {
            ObjectList entries = loadItems();
            int n = entries.size();
            int type = desc.getState();
            for (int i = 0; i < n; i++) {
                DownloadDescriptor d = (DownloadDescriptor) entries.get(i);
                if (d.getState() != type) {
                    continue;
                }
                switch (type) {
                    case 0: {
                        if (d.getIndex() == desc.getIndex()) {
                            return d;
                        }
                        break;
                    }
                    case 2: {
                        if (d.getCurrentIndex() == desc.getCurrentIndex()) {
                            return d;
                        }
                        break;
                    }
                    case 3: {
                        if (!d.getSourceUrl().equals(desc.getSourceUrl()) ||
                                d.getMinSize() != desc.getMinSize()) {
                            break;
                        }
                        return d;
                    }
                    case 4: {
                        if (!d.getUrl().equals(desc.getUrl())) {
                            break;
                        }
                        return d;
                    }
                    default: {
                        break;
                    }
                }
            }
            return null;
        }
    }

    /**
     * After two stopTasks calls, one resumeTasks leaves refCount at 1 and returns at once; the
     * second brings it to 0 and resumes, resetting every pending task and waking the worker.
     */
    @Override
    public Flag resumeTasks() {
        synchronized (stateLock) {
            refCount--;
            if (refCount > 0) {
                return Flag.ON;
            }
        }
        // Fired outside stateLock, so listeners run without the lock held.
        fire(107, Flag.ON, this);
        synchronized (stateLock) {
            setState(0);
            if (!pendingTasks.isEmpty()) {
                for (int i = 0; i < pendingTasks.size(); i++) {
                    ((DownloadTask) pendingTasks.get(i)).reset();
                }
                stateLock.notifyAll();
            }
        }
        fire(108, Flag.ON, this);
        return Flag.ON;
    }

    /**
     * Listeners are keyed by the task's getId value, the same key getListeners uses. The
     * dispatcher is created on first use.
     */
    @Override
    public Flag startWithProgress(long taskId, DownloadProgressListener listener) {
        synchronized (stateLock) {
            Long key = new Long(taskId);
            EventDispatcher2 dispatcher = (EventDispatcher2) listeners.get(key);
            if (dispatcher == null) {
                dispatcher = new EventDispatcher2();
                listeners.put(key, dispatcher);
            }
            dispatcher.add(listener);
        }
        return Flag.ON;
    }

    /**
     * Queued under the lock, event 100 fired without it, then the worker is woken by notifyAll; a
     * file-path request bypasses the queue and returns enqueue's result instead.
     */
    @Override
    public Flag startItem(DownloadTask task) {
        if (task.getRequest().hasFilePath()) {
            return enqueue(task);
        }
        task.setCacheManager(this);
        task.setListener(this);
        synchronized (stateLock) {
            pendingTasks.add(task);
        }
        fireStarted(task);
        synchronized (stateLock) {
            stateLock.notifyAll();
        }
        return Flag.ON;
    }

    /**
     * Hands the content stream to the ContentStoreListener; OFF when none is set or when it
     * throws.
     */
    @Override
    public Flag onContent(DownloadTask task, InputStream stream, String contentType, String contentName) {
        if (listenerHolder == null) {
            return Flag.OFF;
        }
        try {
            return listenerHolder.openStream(this, task, stream, contentType,
                    contentName);
        } catch (Exception e) {}
        return Flag.OFF;
    }

    /**
     * Action 0 moves task just before marker (or to the front when marker is null), action 1 just
     * after it (or to the end); task equal to marker succeeds with no move or event, and a task or
     * marker missing from the queue, or any other action, gives OFF.
     */
    @Override
    public Flag startTransition(DownloadTask task, DownloadTask marker, int action) {
        switch (action) {
            case 0:
            case 1: {
                if (task == marker) {
                    return Flag.ON;
                }
                synchronized (stateLock) {
                    int from = pendingTasks.indexOf(task);
                    if (from == -1) {
                        return Flag.OFF;
                    }
                    if (action == 0) {
                        if (marker != null) {
                            int to = pendingTasks.indexOf(marker);
                            if (to == -1) {
                                return Flag.OFF;
                            }
                            // Removing task first shifts a later marker left by one. With
                            // [A,B,C,D], moving A before D: to 3 becomes 2, removal leaves
                            // [B,C,D], insertion gives [B,C,A,D].
                            if (from < to) {
                                to--;
                            }
                            pendingTasks.removeAt(from);
                            pendingTasks.insert(to, task);
                        } else {
                            pendingTasks.removeAt(from);
                            pendingTasks.insert(0, task);
                        }
                    } else {
                        if (marker != null) {
                            int to = pendingTasks.indexOf(marker);
                            if (to == -1) {
                                return Flag.OFF;
                            }
                            // Same shift; moving A after C: to 2 becomes 1, then [B,C,D] with an
                            // insert at 2 gives [B,C,A,D].
                            if (from < to) {
                                to--;
                            }
                            pendingTasks.removeAt(from);
                            pendingTasks.insert(to + 1, task);
                        } else {
                            pendingTasks.removeAt(from);
                            pendingTasks.add(task);
                        }
                    }
                }
                // Event 109 is fired outside stateLock and only when a task was moved.
                fire(109, Flag.ON, this);
                return Flag.ON;
            }
            default: {
                break;
            }
        }
        return Flag.OFF;
    }

    @Override
    public void setListener(ContentStoreListener listener) {
        listenerHolder = listener;
    }

    /**
     * Adds a listener for the shared events; submitRequest removes one. Null gives OFF.
     */
    @Override
    public Flag startRequest(EventListener listener) {
        if (listener == null) {
            return Flag.OFF;
        }
        dispatcher.add(listener);
        return Flag.ON;
    }

    /**
     * replaceOnly picks replaceItem over putItem; the cache is flushed after each update.
     */
    @Override
    public void updateDescriptor(DownloadDescriptor desc, boolean replaceOnly) {
        synchronized (database) {
            if (!replaceOnly) {
                database.putItem(queueId, desc);
            } else {
                database.replaceItem(queueId, desc);
            }
            database.flush();
        }
    }

    /**
     * Takes items out of the database. RecordStoreException becomes error 60006, and evict runs on
     * every exit.
     */
    public void saveItems(ObjectList items) {
        synchronized (database) {
            try {
                database.clearBucket(queueId);
                for (int i = 0; i < items.size(); i++) {
                    database.isStoreFull();
                    DownloadDescriptor desc = (DownloadDescriptor) items.get(i);
                    int id = desc.getHash();
                    database.addToBucket(queueId, desc);
                    database.removeRange(queueId, id);
                }
            } catch (RecordStoreException rse) {
                throw new ErrorCodeException(60006);
            } finally {
                database.evict(queueId);
            }
        }
    }

    /**
     * Ends the scheduler; a second call returns at once. Pending tasks are dropped without events,
     * the running task is aborted and the worker is woken so takeNextTask returns null. Unless
     * immediate, it then joins the worker, which waits for the aborted execute to return, before
     * compacting the database and saving the name store.
     */
    @Override
    public void onSortChanged(boolean immediate) {
        synchronized (stateLock) {
            if (state == 2) {
                return;
            }
            setState(2);
            if (currentTask != null) {
                currentTask.abort();
            }
            pendingTasks.clear();
            stateLock.notifyAll();
        }
        if (!immediate) {
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                MiscUtil.noop();
            }
        }
        synchronized (database) {
            database.compact();
            try {
                sInstance.save();
            } catch (RecordStoreException e) {
                MiscUtil.noop();
            }
        }
    }

    /**
     * Searches only finishedTasks, the list enqueue fills, under listLock.
     */
    @Override
    public DownloadTask getItemOrNull(long id) {
        DownloadTask task;
        synchronized (listLock) {
            Enumeration en = finishedTasks.elements();
            do {
                if (!en.hasMoreElements()) {
                    return null;
                }
                task = (DownloadTask) en.nextElement();
            } while (task.getId() != id);
        }
        return task;
    }

    /**
     * Removes listener from the task's dispatcher and drops the dispatcher once empty, undoing
     * startWithProgress; an unknown task id is ignored.
     */
    @Override
    public Flag startWithListener(long taskId, DownloadProgressListener listener) {
        synchronized (stateLock) {
            Long key = new Long(taskId);
            EventDispatcher2 dispatcher = (EventDispatcher2) listeners.get(key);
            if (dispatcher != null) {
                dispatcher.remove(listener);
                if (dispatcher.isEmpty()) {
                    listeners.remove(key);
                }
            }
        }
        return Flag.ON;
    }

    /**
     * Routes through saveItems with a one-element list.
     */
    @Override
    public void removeDescriptor(DownloadDescriptor desc) {
        ObjectList single = new ObjectList(1);
        single.add(desc);
        saveItems(single);
    }

    @Override
    public Flag submitRequest(EventListener listener) {
        if (listener == null) {
            return Flag.OFF;
        }
        dispatcher.remove(listener);
        return Flag.ON;
    }

    /**
     * True while more stopTasks than resumeTasks calls are outstanding.
     */
    @Override
    public boolean isPaused() {
        synchronized (stateLock) {
            return refCount > 0;
        }
    }

    /**
     * Stops, rather than aborts, the running task and returns it, or null when none runs; with
     * waitForIdle it also waits for the worker to release it, except on the worker thread.
     */
    @Override
    public DownloadTask getCurrentItem(boolean waitForIdle) {
        DownloadTask task;
        boolean wait = false;
        synchronized (stateLock) {
            task = currentTask;
            if (task != null) {
                task.stop();
                if (waitForIdle && Thread.currentThread() != workerThread) {
                    wait = true;
                }
            }
        }
        if (wait) {
            waitUntilIdle();
        }
        return task;
    }

    /**
     * Under stateLock the running task is aborted and the pending and failed lists are swapped for
     * new ones; the old pending tasks are then aborted, unbound and announced with event 103
     * without the lock, and the old failed tasks are dropped without events.
     */
    @Override
    public Flag prepareAll(boolean waitForIdle) {
        boolean wait = false;
        ObjectList tasks;
        synchronized (stateLock) {
            DownloadTask active = currentTask;
            if (active != null) {
                active.abort();
                if (waitForIdle && Thread.currentThread() != workerThread) {
                    wait = true;
                }
            }
            tasks = pendingTasks;
            pendingTasks = new ObjectList();
            failedTasks = new ObjectList();
        }
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = (DownloadTask) tasks.get(i);
            task.abort();
            task.setCacheManager(null);
            task.setListener(null);
            fireRemoved(task);
        }
        if (wait) {
            waitUntilIdle();
        }
        return Flag.ON;
    }

    @Override
    public boolean isReady() {
        // True only after onSortChanged has set state 2.
        return state == 2;
    }

    /**
     * Only the first of nested calls pauses: it fires 105, sets state 1 so the worker waits, stops
     * the running and every pending task, optionally waits for the worker to go idle, then fires
     * 106.
     */
    @Override
    public Flag stopTasks(boolean waitForIdle) {
        synchronized (stateLock) {
            refCount++;
            if (refCount > 1) {
                return Flag.ON;
            }
        }
        fire(105, Flag.ON, this);
        boolean wait = false;
        synchronized (stateLock) {
            setState(1);
            DownloadTask active = currentTask;
            if (active != null) {
                active.stop();
                if (waitForIdle && Thread.currentThread() != workerThread) {
                    wait = true;
                }
            }
            for (int i = 0; i < pendingTasks.size(); i++) {
                ((DownloadTask) pendingTasks.get(i)).stop();
            }
        }
        if (wait) {
            waitUntilIdle();
        }
        fire(106, Flag.ON, this);
        return Flag.ON;
    }

    /**
     * Counts a running task only in states 0 to 4; finished and failed tasks never count.
     */
    @Override
    public boolean hasWork() {
        synchronized (stateLock) {
            if (currentTask != null) {
                switch (currentTask.getState()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        return true;
                    }
                    default: {
                        break;
                    }
                }
            }
            return !pendingTasks.isEmpty();
        }
    }

    /**
     * Order is failed tasks, then the running one, then the pending queue.
     */
    @Override
    public ObjectList getStatus() {
        synchronized (stateLock) {
            ObjectList result = new ObjectList(pendingTasks.size() +
                    failedTasks.size());
            result.addAll(failedTasks);
            if (currentTask != null) {
                result.add(currentTask);
            }
            result.addAll(pendingTasks);
            return result;
        }
    }

    /**
     * Rewrites the stored items through saveItems when there are any.
     */
    @Override
    public void reset() {
        ObjectList items = loadItems();
        if (!items.isEmpty()) {
            saveItems(items);
        }
    }

    public ObjectList loadItems() {
        return database.getBucketItems(queueId, emptyItem);
    }

    @Override
    public void run() {
        // Result of the last execute(); false when execute() throws.
        boolean transferred = false;
        for (; ;) {
            boolean shouldSkip = false;
            // Null means state 2, so the thread ends here.
            DownloadTask task = takeNextTask();
            if (task == null) {
                return;
            }
            // The ContentStoreListener hears about every taken task, including ones skipped below;
            // its exceptions are ignored.
            if (listenerHolder != null) {
                try {
                    listenerHolder.onItemStatus(this, task, task.getAttempts());
                } catch (Exception e) {}
            }
            // Tasks in states 4 to 7 are dropped: not executed, requeued or added to failedTasks.
            switch (task.getState()) {
                case 4:
                case 5:
                case 6:
                case 7: {
                    shouldSkip = true;
                    break;
                }
                default: {
                    break;
                }
            }
            if (!shouldSkip) {
                synchronized (stateLock) {
                    currentTask = task;
                }
                // Sets the policy's waiting flag for the run; takeNextTask clears it when the
                // worker goes idle.
                policy.setWaiting(true, this);
                try {
                    transferred = currentTask.execute();
                } catch (Exception e) {
                    transferred = false;
                }
                // After shutdown or a failed execute the task goes to failedTasks unless its state
                // is 7, and is not requeued.
                if (state == 2 ||
                        !transferred) {
                    synchronized (stateLock) {
                        if (currentTask.getState() != 7) {
                            failedTasks.add(currentTask);
                        }
                        currentTask = null;
                    }
                    continue;
                }
                // A task whose execute returned true goes back into the queue: at the end
                // normally, at the front in state 1 so it is taken first on resume.
                currentTask.clearPending();
                synchronized (stateLock) {
                    if (state != 1) {
                        pendingTasks.add(currentTask);
                    } else {
                        pendingTasks.insert(0, currentTask);
                    }
                    currentTask = null;
                }
            }
        }
    }

    /**
     * Each per-task listener is called from a snapshot, and one listener's exception does not stop
     * the rest.
     */
    @Override
    public void onProgress(DownloadTask task, long bytesRead, long total) {
        Object[] listeners = getListeners(task.getId());
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((DownloadProgressListener) listeners[i]).onByteProgress(
                        task, bytesRead, total);
            } catch (Exception e) {}
        }
    }

    /**
     * Maps the reported state to a shared event (1 to 101, 5 to 102 ON, 6 to 102 OFF, 7 to 103, 4
     * to 104, others none), then forwards the call to the task's own listeners.
     */
    @Override
    public void onStateChange(DownloadTask task, int oldState, int extra) {
        switch (oldState) {
            case 1: {
                fireStopped(task);
                break;
            }
            case 5: {
                fireResult(task, Flag.ON);
                break;
            }
            case 6: {
                fireResult(task, Flag.OFF);
                break;
            }
            case 7: {
                fireRemoved(task);
                break;
            }
            case 4: {
                fireSkipped(task);
                break;
            }
            default: {
                break;
            }
        }
        Object[] listeners = getListeners(task.getId());
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((DownloadProgressListener) listeners[i]).onBlockProgress(task,
                        oldState, extra);
            } catch (Exception e) {}
        }
    }

    /**
     * Forwards the failure to the ContentStoreListener if one is set; exceptions from it are
     * ignored.
     */
    @Override
    public void onFailure(DownloadTask task, String message, int errorCode, int httpCode) {
        if (listenerHolder != null) {
            try {
                listenerHolder.onItemEvent(this, task, message, errorCode,
                        httpCode);
            } catch (Exception e) {}
        }
    }
}
