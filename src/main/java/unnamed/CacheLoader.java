package unnamed;

import java.io.InputStream;

public final class CacheLoader extends BasePanel implements ContentStoreListener, MessageListener, ResourceFilter, EventListener {

    /**
     * The browser that registered this loader as its rn1: filter, and also the target for openUrl
     * calls.
     */
    protected BrowserController browser;

    /**
     * Notification messages queued by notifyDownloadDone, each in the form "serverUrl - display
     * name".
     */
    protected ObjectList downloads;

    private ContentStore downloadManager;

    /**
     * Counts status-19999 item events. dispatchEvent resets it to zero when event 102 reports a
     * finished task.
     */
    private int count;

    private boolean paused;

    private String fileName;

    /**
     * Handles browser's rn1:// download links for the store of MemoryCache slot 0, and hears that
     * store's task events and the browser's online-denied message.
     */
    public CacheLoader(BrowserController browser) {
        this.browser = browser;
        downloads = new ObjectList();
        downloadManager = (ContentStore) MemoryCache.getCached(0);
        downloadManager.setListener(this);
        downloadManager.startRequest(this);
        ListenerRegistry.getInstance().register(this, "com.altarel.browser.online.denied");
        browser.addResourceFilter(this, "rn1:");
    }

    /**
     * Queues a message only when download.show.notification is on. With downloadAll false,
     * shouldShowNotification reduces to that setting alone.
     */
    private void notifyDownloadDone(DownloadTask task) {
        if(!shouldShowNotification(false)) {
            return;
        }

        DownloadDescriptor request = task.getRequest();
        String message = task.getRequest().getServerUrl() + " - " + request.getSafeDisplayName();
        downloads.add(message);
    }

    /**
     * The file is opened only when the store answers Flag.ON. In that case the task is marked
     * state 2 and the descriptor's stored file path is opened in the browser; any other answer
     * does nothing further.
     */
    private void restartItem(DownloadDescriptor request) {
        DownloadTask task = new DownloadTask(request);
        Flag resumed = downloadManager.startItem(task);
        if (resumed == Flag.ON) {
            String url = request.getFilePath();
            task.setState(2);
            browser.openUrl(url);
        }
    }

    /**
     * A descriptor that already has a file path is handed to restartItem and never requeued. A
     * state-0 live item is skipped when the menu source has an entry for its index and that entry
     * is disabled.
     */
    private void startItem(DownloadDescriptor request, boolean force) {
        if(request.hasFilePath()) {
            restartItem(request);
            return;
        }

        int state = request.getState();
        boolean resumed = request.isResumed();
        if(state == 0) {
            NativeMenuSource entry = (NativeMenuSource) MemoryCache.getCached(2);
            boolean live = request.isLive();
            int uid = request.getIndex();
            if(live) {
                MediaItem2 item = entry.getEntry(uid);
                if(item != null && !item.isEnabled()) {
                    return;
                }
            }
        }

        // For a descriptor that is not resumed, a non-null result from addDescriptor ends the call
        // without starting a task. Otherwise updateDescriptor(request, false) runs before the task
        // is built.
        if(!resumed) {
            DownloadDescriptor temp = downloadManager.addDescriptor(request);
            if(temp != null)
                return;

            downloadManager.updateDescriptor(request, false);
        }

        DownloadTask task = new DownloadTask(request);
        if(request.isResumed()) {
            task.reset();
        }
        downloadManager.startItem(task);
        // Only forced starts wake a paused store. startTransition(task, null, 0) is called first,
        // and then resumeTasks.
        if(force) {
            boolean paused = downloadManager.isPaused();
            if(paused) {
                downloadManager.startTransition(task, null, 0);
                downloadManager.resumeTasks();
            }
        }
    }

    /**
     * Returns true whenever delta is positive. Otherwise it needs the cleanup manager and ayce
     * support enabled and mode.store off, and then the reclaim of |delta| must return at least
     * that amount. Example: elapsedMillis 100 with required 250 gives delta -150, which asks
     * reclaimForCount for 150; it returns true only if the result is 150 or more.
     */
    private boolean isCleanupNeeded(long requiredSpace) {
        long delta = MiscUtil.elapsedMillis() - requiredSpace;
        if (delta <= 0) {
            boolean manager = AppConfig.getInstance().getBoolean("enable.cleanup.manager", false);
            boolean ayce = AppConfig.getInstance().getBoolean("ayce.support", false);
            boolean mode = AppConfig.getInstance().getBoolean("mode.store", true);
            if (!manager || !ayce || mode) {
                return false;
            }
            DecayScorer cleanupManager = DecayScorer.getInstance();
            long size = Math.abs(delta);
            if (cleanupManager.reclaimForCount(size) < size) {
                return false;
            }
        }
        return true;
    }

    /**
     * Types 0 to 4 select a storage directory, and any other type leaves filePath null. The URL
     * from buildUrl is opened only when the directory is non-empty and isCleanupNeeded agrees. A
     * missing directory instead calls getCurrentItem(false) on the store and onStartup on the app,
     * which must be a StorageAwareBase.
     */
    private void checkDownload(LinkEntry link) {
        long requiredSpace = link.getRequiredSpace();
        link.isAyceContext();
        int type = link.getType();
        String request = link.buildUrl();
        link.getTitle();
        String filePath = null;

        switch (type) {
            case 0:
                filePath = StorageRoots.getMusicDir();
                break;
            case 1:
                filePath = StorageRoots.getVideosDir();
                break;
            case 2:
                filePath = StorageRoots.getRingtonesDir();
                break;
            case 3:
                filePath = StorageRoots.getThemesDir();
                break;
            case 4:
                filePath = StorageRoots.getGraphicsDir();
                break;
        }

        if (MiscUtil.isNotEmpty(filePath)) {
            if (isCleanupNeeded(requiredSpace)) {
                browser.openUrl(request);
            }
        } else {
            ContentStore contentStore = getDownloadManager();
            contentStore.getCurrentItem(false);
            BaseApp app = BaseApp.getInstance();
            StorageAwareBase storageAwareBase = (StorageAwareBase) app;
            storageAwareBase.onStartup();
        }
    }

    /**
     * Runs on the main thread through EventDispatchTask. Event 101 queues a notification and 102
     * resets the counter, taking the done flag from status.isOn(). Event 100 is forwarded by
     * onEvent but matches no case here.
     */
    final void dispatchEvent(int event, Flag status, Object taskRef, Object result) {
        switch (event) {
            case 101: {
                DownloadTask task = (DownloadTask) taskRef;
                notifyDownloadDone(task);
                break;
            }
            case 102: {
                DownloadTask task = (DownloadTask) taskRef;
                resetCount(task, status.isOn());
                break;
            }
        }
    }

    /**
     * Stops tasks only when the store is not paused and has work.
     */
    private void resetIfIdle() {
        ContentStore manager = getDownloadManager();
        if (!manager.isPaused() && manager.hasWork()) {
            setDownloading(false);
        }
    }

    public final ContentStore getDownloadManager() { return downloadManager; }

    @Override
    public Flag openStream(ContentStore contentStore, DownloadTask task, InputStream stream, String contentType, String charset) {
        try {
            browser.onStreamLoaded(stream, contentType, null, -1, charset);
        } catch (Exception e) {
            return Flag.OFF;
        }
        return Flag.ON;
    }

    @Override
    public void onEvent(int event, Flag status, Object taskRef, Object result) {
        // Only events whose result argument is this loader's own store are taken, and only codes
        // 100, 101 and 102 are reposted. All others are dropped.
        if (result == getDownloadManager()) {
            switch(event) {
                case 100:
                case 101:
                case 102:
                    BaseApp.getInstance().runOnMain(new EventDispatchTask(this, event, status, taskRef, result));
                    break;
            }
        }
    }

    @Override
    public void onEvent(String name, Object data, Object source) {
        if("com.altarel.browser.online.denied".equals(name)) {
            resetIfIdle();
        }
    }

    /**
     * Only a finished task (done true) clears count. The clear takes the same lock as the
     * increment in onItemEvent.
     */
    protected void resetCount(DownloadTask task, boolean done) {
        if(done) {
            synchronized(this) {
                count = 0;
            }
        }
    }

    @Override
    public void onItemStatus(ContentStore manager, DownloadTask task, int status) {
        // Any status report clears the paused flag, whatever the status value.
        paused = false;
    }

    /**
     * Stores the display name as fileName and updates count and paused under the lock. Status
     * 19999 increments count, and from the second such event on the method returns early. Example:
     * three 19999 events without a finished 102 between them give counts 1, 2 and 3. Status 79999
     * on a live descriptor sets paused and returns; on any other descriptor it stops the store's
     * tasks.
     */
    @Override
    public void onItemEvent(ContentStore contentStore, DownloadTask task, String path, int status, int size) {

        DownloadDescriptor descriptor = task.getRequest();
        String filePath = descriptor.getSafeDisplayName();

        boolean stopped;
        synchronized (this) {
            fileName = filePath;
            if (status == 19999) {
                count++;

                if (count > 1) {
                    return;
                }
            }

            stopped = (status == 79999);
            if (stopped) {
                if (descriptor.isLive()) {
                    paused = true;
                    return;
                }
            }
        }

        // stopTasks(false) is called after the lock is released, so the store call is not made
        // while holding this object's monitor.
        if (stopped) {
            getDownloadManager().stopTasks(false);
            descriptor.getLocalUrl();
        }
    }

    /**
     * data layout: 0 album name, 1 ObjectList of DownloadDescriptor, 3 Integer protocol, 4 Long
     * passed to setSize. Index 2 is unboxed and discarded, so it must be a non-null Integer.
     */
    public final void downloadPlaylist(ObjectList data) {
        // If any required storage directory is missing, startup handling runs on the app instead
        // and nothing is queued.
        if (!hasRequiredServices()) {
            BaseApp app = BaseApp.getInstance();
            StorageAwareBase storageAwareBase = (StorageAwareBase) app;
            storageAwareBase.onStartup();
            return;
        }

        NativeMenuSource menuEntry = (NativeMenuSource) MemoryCache.getCached(2);
        String album = (String) data.get(0);
        ObjectList items = (ObjectList) data.get(1);
        int count = items.size();
        int ptype = (Integer) data.get(3);
        long time = (Long) data.get(4);

        boolean exists = menuEntry.getLayout(album) != null;
        if (exists) {
            // makeUniqueName is applied repeatedly until the menu source has no layout for the
            // name. Example: "Mix" becomes "Mix (2)" and then "Mix (3)".
            do {
                album = makeUniqueName(album);
                exists = menuEntry.getLayout(album) != null;
            } while (exists);
        }
        ((Integer) data.get(2)).intValue();
        // All indexes are collected before any descriptor is changed. As a result, every item
        // receives the same full array along with the same ptype and size.
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = ((DownloadDescriptor) items.get(i)).getIndex();
        }
        for (int i = 0; i < count; i++) {
            DownloadDescriptor request = (DownloadDescriptor) items.get(i);
            request.setFlagsAndOffsets(ptype, indexes);
            request.setSize(time);
        }
        // Each item is started with force true, and an exception from one item does not stop the
        // rest.
        for (int i = 0; i < count; i++) {
            DownloadDescriptor descriptor = (DownloadDescriptor) items.get(i);
            try {
                startItem(descriptor, true);
            } catch (Exception e) {
                // continue with the other items if appending fails
            }
        }
    }

    /**
     * The flag goes straight to the store's stopTasks, and resetIfIdle passes false.
     */
    public void setDownloading(boolean stopped) {
        ContentStore manager = getDownloadManager();
        manager.stopTasks(stopped);
    }

    /**
     * Returns true only for the four recognised URLs. startDownload matches by prefix so the query
     * can vary. The payload must be an ObjectList for the list links and a LinkEntry for
     * downloadCheck.
     */
    @Override
    public boolean accept(BrowserController browser, LinkTarget link) {
        String url = link.getUrl();
        Object data = link.getPayload();

        if(url.equals("rn1://downloads/startPlaylistDownload")) {
            downloadPlaylist((ObjectList) data);
        } else if(url.equals("rn1://downloads/startTrackListDownload")) {
            downloadTracks((ObjectList) data);
        } else if(url.startsWith("rn1://downloads/startDownload?")) {
            startDownload(url);
        } else if(url.equals("rn1://downloads/downloadCheck")) {
            checkDownload((LinkEntry) data);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The title must be non-empty, because the last character is read unguarded. A trailing " (n)"
     * is stripped and n+1 is used; otherwise " (2)" is appended. Example: "Mix (3)" becomes "Mix
     * (4)", "Mix" becomes "Mix (2)", "Mix()" becomes "Mix() (2)", and "(7)" becomes "(7) (2)"
     * because pos stays below 2.
     */
    public final String makeUniqueName(String title) {
        int suffix = 1;
        int length = title.length();
        // strip an existing " (n)" suffix and continue its numbering
        if (title.charAt(length - 1) == ')') {
            int pos = length - 2;
            while (pos >= 0) {
                char ch = title.charAt(pos);
                if (ch >= '0' && ch <= '9') {
                    pos--;
                } else {
                    break;
                }
            }

            // pos now points at the first digit. If no digit was found, it equals length - 1,
            // which fails the range check.
            pos++;
            if (pos >= 2 && pos < (length - 1) && title.charAt(pos - 1) == '(' && title.charAt(pos - 2) == ' ') {
                String numberPart = title.substring(pos, length - 1);
                try {
                    // A digit run too large for int keeps suffix at 1, but the bracket is still
                    // stripped. Example: "A (99999999999)" becomes "A (2)".
                    suffix = Integer.parseInt(numberPart);
                } catch (NumberFormatException e) {
                    // nothing to do
                }
                // length now points at the space before "(", so the substring below drops the
                // whole " (n)".
                length = pos - 2;
            }
        }
        String name = title;
        if (length >= 0) {
            name = title.substring(0, length);
        }
        name = name.trim();
        return name + " (" + (suffix + 1) + ")";
    }

    /**
     * The storage check is the same as in downloadPlaylist. Unlike there, an exception from one
     * item ends the loop for the remaining items.
     */
    public void downloadTracks(ObjectList files) {
        if (!hasRequiredServices()) {
            BaseApp app = BaseApp.getInstance();
            StorageAwareBase storageAwareBase = (StorageAwareBase) app;
            storageAwareBase.onStartup();
            return;
        }

        for (int i = 0; i < files.size(); i++) {
            DownloadDescriptor request = (DownloadDescriptor) files.get(i);
            startItem(request, true);
        }
    }

    /**
     * True only when the music, video and ringtone directories all exist. The themes and graphics
     * directories are not checked.
     */
    protected boolean hasRequiredServices() {
        String mediaDir = StorageRoots.getMusicDir();
        boolean hasMediaDir = mediaDir != null;
        String videosDir = StorageRoots.getVideosDir();
        boolean hasVideosDir = videosDir != null;
        String ringDir = StorageRoots.getRingtonesDir();
        boolean hasRingDir = ringDir != null;

        if (!hasMediaDir || !hasVideosDir || !hasRingDir) {
            return false;
        }

        return true;
    }

    /**
     * False whenever the setting is off. With downloadAll false it is true. With downloadAll true
     * it needs more than one queued message and exactly one entry in the store's status.
     */
    protected boolean shouldShowNotification(boolean downloadAll) {
        if(AppConfig.getInstance().getBoolean("download.show.notification", false)) {
            return downloadAll? (downloads.size() > 1) && getDownloadManager().getStatus().size() == 1 : true;
        }
        return false;
    }

    /**
     * prepareAll(false) runs before reset. If prepareAll throws, reset is skipped, and any
     * exception from either call is discarded.
     */
    public final void cancelDownloads() {
        try {
            downloadManager.prepareAll(false);
            downloadManager.reset();
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * The full URL, query string included, becomes the LinkEntry, which then goes through the same
     * check as downloadCheck links.
     */
    protected void startDownload(String url) {
        LinkEntry link = new LinkEntry(url);
        checkDownload(link);
    }

}
