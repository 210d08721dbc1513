/*
 * Turns raw platform key codes into logical key codes and delivers them as events, and runs
 * user-inactivity timers. attach must run first: it stores the surface and the input-mode source
 * and loads bindings from AppConfig, which translateKey and mapKeyCode need. Timeables register
 * deadlines measured from the last activity. onUserActivity stamps that time, and fire ticks each
 * timer whose deadline has passed, then schedules the next one. A lock-guarded circular list
 * headed by queueHead holds queued events, which removeKeys can purge by type.
 */
package unnamed;

public final class KeyHandler implements TimerListener {

    // Canvas-level input state.
    private Surface canvas;
    private AppStoreManager softKeyPolicy;
    private TaskScheduler2 listener;

    // User activity / timeout state.
    private boolean timeoutScheduled;
    private long lastActivity;
    private ScheduledEvent timeoutTimer;

    // Key bindings.
    private int leftSoftKey = -6;
    private int rightSoftKey = -7;
    private int backKey = 0;
    private int volumeUpKey = 0;
    private int volumeDownKey = 0;
    private int shiftCaseKey = 0;
    private int backspaceKey = 0;
    /**
     * Raw codes listed under keycodes.ignore.game.action skip the surface lookup and pass through
     * unchanged.
     */
    private int[] ignoredKeys = MiscUtil.EMPTY_INTS;

    // Single-entry key-mapping cache.
    private int lastKeyCode = 0;
    private int lastKeyResult = 0;
    private int lastInputMode = 0;
    /**
     * Flags of the cached mapping, copied out on cache hits.
     */
    private int[] lastKeyFlags = new int[1];
    /**
     * Shared flag holder that dispatchKey reuses for every mapped key.
     */
    private int[] keyFlags = new int[1];

    // Collaborators and runtime state.
    private final VelocityTracker velocityTracker = new VelocityTracker();

    // Event-queue state — enabled flag, type mask, and head sentinel.
    private boolean enabled = true;
    private int mask = 0x3E01;
    /**
     * Sentinel of a circular doubly linked list; the constructor links it to itself, so an empty
     * queue has head.next == head.
     */
    private final InputEvent queueHead = new InputEvent(0);

    // Explicit synchronization lock.
    private Object lock = new Object();

    // Timer list synchronization lock.
    private final Object timerLock = new Object();

    private ObjectList timers;
    /**
     * Smallest registered deadline, or Long.MAX_VALUE when no timer has a positive deadline.
     */
    private long nextDue;

    public KeyHandler() {
        queueHead.next = queueHead;
        queueHead.prev = queueHead;
        timers = new ObjectList();
        nextDue = Long.MAX_VALUE;
    }

    // Translates a raw platform key code into a logical key code,
    // consulting local key-binding overrides and the platform's game-action
    // mapping. Text-entry keys set bit 1 in flags[0].
    private int translateKey(int keyCode, int[] flags) {
        flags[0] = 0;
        // Order matters: fixed and configured bindings win over text keys, text keys win over the
        // ignore list, and only then is the surface consulted.
        if (keyCode == 10) {
            return -5;
        }
        if (keyCode == leftSoftKey) {
            return -6;
        }
        if (keyCode == rightSoftKey) {
            return -7;
        }
        // The != 0 guards keep an unconfigured binding (0) from capturing raw key code 0.
        if (keyCode == backKey && backKey != 0) {
            return -10004;
        }
        if (keyCode == volumeUpKey && volumeUpKey != 0) {
            return -10001;
        }
        if (keyCode == volumeDownKey && volumeDownKey != 0) {
            return -10002;
        }
        if (keyCode == shiftCaseKey && shiftCaseKey != 0) {
            return -10000;
        }
        if (keyCode == backspaceKey && backspaceKey != 0) {
            return 8;
        }
        if (isTextKey(keyCode)) {
            flags[0] |= 1;
            return keyCode;
        }
        for (int i = 0; i < ignoredKeys.length; i++) {
            if (keyCode == ignoredKeys[i]) {
                return keyCode;
            }
        }
        int ga = 0;
        try {
            // If the lookup throws, ga stays 0 and the raw code is returned unchanged.
            ga = canvas.measureSpan(keyCode);
        } catch (Exception e) {
            MiscUtil.noop();
        }
        int mapped = keyCode;
        // Only results 1, 2, 5, 6 and 8 are remapped; any other value leaves the key as it is.
        if (ga == 2) {
            mapped = -3;
        } else if (ga == 5) {
            mapped = -4;
        } else if (ga == 1) {
            mapped = -1;
        } else if (ga == 6) {
            mapped = -2;
        } else if (ga == 8) {
            mapped = -5;
        }
        return mapped;
    }

    private void scheduleTimeout() {
        synchronized (timerLock) {
            // At most one timeout is pending through this path, so callers that need an earlier
            // deadline cancel first, as addTimeable does.
            if (!timeoutScheduled) {
                timeoutTimer = new ScheduledEvent(nextDue, this);
                listener.addTask(timeoutTimer);
                timeoutScheduled = true;
            }
        }
    }

    // Returns true when keyCode is a text-entry character under the current
    // input mode (digits, '#' and '*', or printable characters).
    private boolean isTextKey(int keyCode) {
        // Codes outside the char range are never text.
        if (keyCode < 0 || keyCode > 65535) {
            return false;
        }
        char c = (char) keyCode;
        switch (softKeyPolicy.getInputMode()) {
        case 1:
        case 5:
        case 8:
            // Example: in mode 1, code 42 ('*') is text while 65 ('A') is not.
            return (c >= '0' && c <= '9') || c == '#' || c == '*';
        case 2:
        case 4:
        case 6:
        case 7:
            // Printable ASCII and anything above 160 count as text; control codes and 127..160 are
            // excluded.
            return (c >= 32 && c < 127) || c > 160;
        default:
            return false;
        }
    }

    /**
     * Not synchronized itself; addTimeable calls it while holding timerLock.
     */
    private void cancelTimeout() {
        if (timeoutScheduled) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            timeoutScheduled = false;
        }
    }

    private long earliestDue() {
        int count = timers.size();
        long earliest = Long.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            Timeable timer = (Timeable) timers.get(i);
            long deadline = timer.getDeadline();
            // Non-positive deadlines never count, so an empty list, or one holding only such
            // timers, yields Long.MAX_VALUE.
            if (deadline > 0) {
                if (deadline < earliest) {
                    earliest = deadline;
                }
            }
        }
        return earliest;
    }

    // Reads soft-key and ignored-key bindings from AppConfig and resets
    // the key-mapping cache.
    private void loadKeyCodes() {
        // Clearing the cache makes the next lookup retranslate under the new bindings.
        lastKeyCode = 0;
        lastKeyResult = 0;
        AppConfig settings = AppConfig.getInstance();
        leftSoftKey = settings.getInt("left.soft.key", -6);
        rightSoftKey = settings.getInt("right.soft.key",
            -7);
        backKey = settings.getInt("back.soft.key", 0);
        volumeUpKey = settings.getInt("volume.up.key", 0);
        volumeDownKey = settings.getInt("volume.down.key", 0);
        shiftCaseKey = settings.getInt("qwerty.shiftcase.code", 0);
        backspaceKey = settings.getInt("qwerty.backspace.code", 0);
        String ignoredKeysCsv = settings.getString("keycodes.ignore.game.action");
        if (MiscUtil.isNotEmpty(ignoredKeysCsv)) {
            ignoredKeys = MiscUtil.parseIntArray(ignoredKeysCsv);
        } else {
            ignoredKeys = MiscUtil.EMPTY_INTS;
        }
    }

    // Maps a raw platform keyCode to a logical key code.
    // Caches the last mapping and writes flags to the provided output holder.
    public int mapKeyCode(int keyCode, int[] flags) {
        int result;
        int mode = softKeyPolicy.getInputMode();
        // A cache hit needs both the same code and the same input mode, because the mode changes
        // which codes isTextKey accepts.
        if (keyCode == lastKeyCode && mode == lastInputMode) {
            flags[0] = lastKeyFlags[0];
            result = lastKeyResult;
        } else {
            lastKeyCode = keyCode;
            lastInputMode = mode;
            lastKeyResult = translateKey(keyCode, flags);
            lastKeyFlags[0] = flags[0];
            result = lastKeyResult;
        }
        return result;
    }

    // Updates lastActivity and reschedules the timeout if needed.
    public void onUserActivity() {
        lastActivity = System.currentTimeMillis();
        // With no registered timer, nextDue stays Long.MAX_VALUE and nothing is scheduled.
        if (nextDue != Long.MAX_VALUE) {
            scheduleTimeout();
        }
    }

    // Sets the event type mask.
    public void setLastKey(int value) {
        synchronized (lock) {
            this.mask = value;
        }
    }

    // Maps keyCode (if requested) via mapKeyCode, then delivers a type-1 key event.
    public void dispatchKey(int keyCode, boolean flag, boolean shouldMapKey) {
        int resolvedKeyCode = keyCode;
        int key = keyCode;
        if (shouldMapKey) {
            // The mapping writes its flags into keyFlags, whose first element becomes the event's
            // flags.
            key = mapKeyCode(keyCode, keyFlags);
            resolvedKeyCode = key;
        }
        deliver(new InputEvent(1, resolvedKeyCode, keyFlags[0], flag), false);
    }

    // Reloads key codes on settings change.
    public void onSettingsChanged(AppConfig settings) {
        loadKeyCodes();
    }

    public void setListener(TaskScheduler2 listener) {
        this.listener = listener;
    }

    @Override
    public void fire(ScheduledEvent t, long timestamp) {
        ObjectList due = new ObjectList(2);
        // offset is the idle time. Example: lastActivity 1000 and timestamp 6000 give 5000, so a
        // deadline of 3000 is due, while one of 8000 is rescheduled at 1000 + 8000 = 9000.
        long offset = timestamp - lastActivity;
        long nextDeadline = Long.MAX_VALUE;
        synchronized (timerLock) {
            for (int i = 0; i < timers.size(); i++) {
                Timeable timer = (Timeable) timers.get(i);
                long deadline = timer.getDeadline();
                if (deadline <= offset) {
                    due.add(timer);
                    // Stepping i back after removeAt keeps the next element from being skipped.
                    timers.removeAt(i);
                    i--;
                } else if (deadline < nextDeadline) {
                    nextDeadline = deadline;
                }
            }
            if (nextDeadline != Long.MAX_VALUE) {
                timeoutTimer = new ScheduledEvent(lastActivity + nextDeadline, this,
                    true);
                listener.addTask(timeoutTimer);
            } else {
                // With nothing left pending, the flag clears so that the next onUserActivity or
                // addTimeable schedules afresh.
                timeoutScheduled = false;
            }
            if (!due.isEmpty()) {
                nextDue = earliestDue();
            }
        }
        int count = due.size();
        // Ticks run after timerLock is released, and each exception is swallowed so that one
        // failing timer does not stop the rest.
        for (int i = 0; i < count; i++) {
            Timeable timeable = (Timeable) due.get(i);
            try {
                timeable.tick(offset);
            } catch (Exception e) {
            }
        }
    }

    public void addTimeable(Timeable timer) {
        synchronized (timerLock) {
            long deadline = timer.getDeadline();
            timers.add(timer);
            // Only a new earliest deadline replaces the pending timeout; the cancel comes first
            // because scheduleTimeout does nothing while one is scheduled.
            if (deadline < nextDue) {
                nextDue = deadline;
                cancelTimeout();
                scheduleTimeout();
            }
        }
    }

    public void attach(Surface display) {
        this.canvas = display;
        // The input-mode source comes from MemoryCache; mapKeyCode and isTextKey need it before
        // any key arrives.
        softKeyPolicy = (AppStoreManager) MemoryCache.getCached(10);
        // Sets the shared pending flag, which SoftKeyDispatcher checks to decide whether a press
        // is delivered at once.
        InputEvent.setPending(display.isVisible());
        loadKeyCodes();
        // Opens the mask to bits 0 through 13.
        setLastKey(0x3FFF);
    }

    // Hands the event to the app, dispatched directly or posted depending on
    // App.checkMainThread.
    public boolean deliver(InputEvent event, boolean bypassReceived) {
        // On the main thread the event is handled synchronously, and elsewhere it is posted for
        // later. Without an app instance the event is dropped, and the method returns false in
        // every case.
        BaseApp inst = BaseApp.getInstance();
        if (inst != null) {
            if (BaseApp.checkMainThread(inst)) {
                inst.dispatchEvent(event);
            } else {
                inst.postEvent(event);
            }
        }
        return false;
    }

    // Sends a type-12 event.
    public void postType12() {
        deliver(new InputEvent(12), false);
    }

    public void clearListener(TaskScheduler2 listener) {
        this.listener = null;
    }

    public void removeTimeable(Timeable timer) {
        synchronized (timerLock) {

            int removed = 0;
            // Removes every entry identical to timer, not just the first.
            for (int i = 0; i < timers.size(); i++) {
                if (timer == timers.get(i)) {
                    removed++;
                    timers.removeAt(i);
                    i--;
                }
            }

            if (removed > 0) {
                nextDue = earliestDue();
                // When no timer remains, the pending timeout is cancelled.
                if (nextDue == Long.MAX_VALUE) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                    timeoutScheduled = false;
                }
            }
        }
    }

    // Returns true if keyCode has a known binding (back, volume, shift-case,
    // backspace remapped to a real code, or is a non-remappable key).
    public boolean hasKeyBinding(int keyCode) {
        // Logical codes produced by translateKey count as bound only when their raw binding is
        // configured; every other code counts as bound.
        switch (keyCode) {
        case -10004:
            return backKey != 0;
        case -10001:
            return volumeUpKey != 0;
        case -10002:
            return volumeDownKey != 0;
        case -10000:
            return shiftCaseKey != 0;
        case 8:
            return backspaceKey != 0;
        default:
            return true;
        }
    }

    // Sends a type-13 event.
    public void postType13() {
        deliver(new InputEvent(13), false);
    }

    // Unlinks queued events whose type bit is set in the given mask.
    public void removeKeys(int typeMask) {
        synchronized (lock) {
            // next is saved before unlinking, so a removal does not break the walk; unlinked nodes
            // keep their own links.
            for (InputEvent node = queueHead.next; node != queueHead;) {
                InputEvent next = node.next;
                // Example: typeMask 0x6 removes events of types 1 and 2.
                if ((1 << node.getType() & typeMask) != 0) {
                    node.next.prev = node.prev;
                    node.prev.next = node.next;
                }
                node = next;
            }
        }
    }

}
