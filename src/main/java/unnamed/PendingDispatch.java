package unnamed;

/**
 * Runnable that delivers a queued event to a PlayPauseControl unless it is hidden.
 */
final class PendingDispatch implements Runnable {

    final PlayPauseControl owner;
    final int id;
    final Flag flag;
    final Object arg1;
    final Object arg2;

    PendingDispatch(final PlayPauseControl playPause,
                      final int id, final Flag flag, final Object arg1, final Object arg2) {
        owner = playPause;
        this.id = id;
        this.flag = flag;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        // Visibility is checked when the runnable runs, not when it was queued, so a control
        // hidden in between drops the event.
        if (!owner.isHiddenInTree()) {
            owner.dispatchEvent(id, flag, arg1, arg2);
        }
    }
}
