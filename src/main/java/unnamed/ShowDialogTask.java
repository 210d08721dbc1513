/*
 * Shows the startup alert only when none is open, and stores it in the owner so RootAddedTask can
 * close it and RootAddedDialogListener can clear it.
 */
package unnamed;

final class ShowDialogTask implements Runnable {
    final StorageAwareBase owner;

    ShowDialogTask(StorageAwareBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.dialog == null) {
            UiFactory resources = this.owner.getResources();
            String title = resources.getSoftKeyLabel(-31);
            String text = resources.getSoftKeyLabel(-32);
            String buttonText = resources.getSoftKeyLabel(-8);
            this.owner.dialog = AlertDialog2.create(title, 1, text, buttonText, new RootAddedDialogListener(this));
        }

    }
}
