/*
 * Reacts once to removal of in-use storage: marks the app busy, sets rootAddedHandled so a later
 * add shows nothing, schedules expiry and shows an alert whose dismissal terminates.
 */
package unnamed;

final class RootRemovedTask implements Runnable {
    final StorageAwareBase owner;

    RootRemovedTask(StorageAwareBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.rootRemovedHandled) {
            this.owner.rootRemovedHandled = true;
            this.owner.busy = true;
            this.owner.rootAddedHandled = true;
            this.owner.scheduleExpiry(false);
            UiFactory resources = this.owner.getResources();
            String title = resources.getSoftKeyLabel(-29);
            String text = resources.getSoftKeyLabel(-30);
            String buttonText = resources.getSoftKeyLabel(-7);
            AlertDialog2.create(title, 4, text, buttonText, new RootRemovedDialogListener(this));
        }

    }
}
