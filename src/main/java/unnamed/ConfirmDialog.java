/*
 * Shows a cancelable two-button alert over the HdmiOutputGuard's activity. The positive button
 * asks the guard to restore playback; the negative button and the back key both finish the
 * activity, so the dialog cannot be dismissed without one of these outcomes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

/*****************************************************************************
 *
 * Asks the user to perform a confirmation
 *
 ****************************************************************************/
final class ConfirmDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
  private final String message;
  private final String title;
  final HdmiOutputGuard owner;

  /**
   * Create a new dialog.
   */
  public ConfirmDialog(HdmiOutputGuard parent, String message, String title) {
    this.owner = parent;
    this.message = message;
    this.title = title;
  }

  /**
   * Shows the dialog
   */
  public void show2() {
    final AlertDialog.Builder builder
      = new AlertDialog.Builder(owner.activity);
    // One object serves as click and cancel listener; setCancelable(true) is what lets back reach
    // onCancel.
    builder.setTitle(title).setMessage(message).setCancelable(true)
      .setPositiveButton(LocaleSupport.getString(87), this)
      .setNegativeButton(LocaleSupport.getString(88), this)
      .setOnCancelListener(this).show();
  }

  /**
   * Called when the positive button is pressed.
   */
  public void onRetry() {
    owner.restorePlayback();
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    // The user pressed back.
    owner.activity.finish();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Accept the button click.
    switch (which) {
      case AlertDialog.BUTTON_NEGATIVE:
        // The negative button reuses the back-key path so both finish the activity the same way.
        onCancel(dialogInterface);
        break;
      case AlertDialog.BUTTON_POSITIVE:
        onRetry();
        break;
      default:
        break;
    }
  }
}
