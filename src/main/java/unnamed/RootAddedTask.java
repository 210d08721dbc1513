/*
 * Reacts once to new storage: closes any pending startup alert, clears the dialog field and shows
 * a one-button alert with no listener. rootAddedHandled stays true until onTerminate resets it.
 */
package unnamed;

final class RootAddedTask implements Runnable {
    final StorageAwareBase owner;

    RootAddedTask(StorageAwareBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.rootAddedHandled) {
            this.owner.rootAddedHandled = true;
            if (this.owner.dialog != null) {
                this.owner.dialog.closeScreen();
                this.owner.dialog = null;
            }

            UiFactory resources = this.owner.getResources();
            String title = resources.getSoftKeyLabel(-27);
            String text = resources.getSoftKeyLabel(-28);
            String buttonText = resources.getSoftKeyLabel(-8);
            AlertDialog2.create(title, 1, text, buttonText, (AlertListener) null);
        }

    }
}
