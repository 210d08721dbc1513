package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages a pending request on behalf of the owning playlist.
 */
final class PendingAction implements Resettable {
    private AtomicBoolean cancelFlag;
    final PopupPlaylist owner;
    private final String key;
    private final String path;
    private final int index;

    /**
     * index is stored only for getIndex and plays no part in the request.
     */
    public PendingAction(PopupPlaylist outerclass, String key, int index, String path) {
        this.owner = outerclass;
        this.key = key;
        this.path = path;
        this.index = index;
    }

    // Releases the owner's pending title if set, otherwise this action's path
    private void deleteOrRelease() {
        if (MiscUtil.isNotEmpty(this.owner.title)) {
            this.owner.activity.setPendingUrl(this.owner.title);
            this.owner.title = null;
        } else {
            this.owner.activity.setPendingUrl(this.path);
        }
    }

    /**
     * Always returns false. With no flag it releases and requests without a flag. Otherwise the
     * flag is set if it was still false, and resumePlayback runs only if it was already true. The
     * flag is then cleared.
     */
    @Override
    public synchronized boolean isReset() {
        if (this.cancelFlag == null) {
            this.deleteOrRelease();
            this.owner.activity.restartPlayback(this.key, true, 0, null);
            return false;
        } else {
            if (!this.cancelFlag.compareAndSet(false, true)) {
                this.owner.activity.resumePlayback();
            }
            this.cancelFlag = null;
            return false;
        }
    }

    @Override
    public synchronized void reset() {
        if (this.cancelFlag == null) {
            this.deleteOrRelease();
            this.cancelFlag = new AtomicBoolean(false);
            this.owner.activity.restartPlayback(this.key, true, 0, this.cancelFlag);
        }
    }

    public int getIndex() {
        return this.index;
    }
}
