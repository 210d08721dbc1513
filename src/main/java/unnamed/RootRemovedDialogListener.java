/*
 * Closes the storage-removed alert on any choice, then calls terminate on the StorageAwareBase
 * that owns the task.
 */
package unnamed;

final class RootRemovedDialogListener implements AlertListener {
    final RootRemovedTask owner;

    RootRemovedDialogListener(RootRemovedTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAlertChoice(AlertDialog2 dialog, int eventType, Object payload) {
        dialog.closeScreen();
        this.owner.owner.terminate();
    }
}
