/*
 * Closes the startup alert on any choice and clears the owner's dialog field, so ShowDialogTask
 * may show it again.
 */
package unnamed;

final class RootAddedDialogListener implements AlertListener {
    final ShowDialogTask owner;

    RootAddedDialogListener(ShowDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAlertChoice(AlertDialog2 dialog, int eventType, Object payload) {
        dialog.closeScreen();
        this.owner.owner.dialog = null;
    }
}
