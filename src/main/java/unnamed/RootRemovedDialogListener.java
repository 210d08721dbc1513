package unnamed;

final class RootRemovedDialogListener implements DialogListener {
    final RootRemovedTask owner;

    RootRemovedDialogListener(RootRemovedTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAction(AlertDialog2 dialog, int eventType, Object payload) {
        // Dismisses the dialog and then terminates the application on any action.
        dialog.dismiss();
        this.owner.owner.terminate();
    }
}
