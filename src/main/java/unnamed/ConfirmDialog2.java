/*
 * Shows a two-button confirmation dialog for a playlist host. isReset posts run to the activity's
 * UI thread, which builds and shows a cancelable dialog with the given title and message. The
 * positive button calls host.advance, while the negative button or a cancel calls finishPlayback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ConfirmDialog2 implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable, Resettable {
	private final String message;
	private final String title;
	final PopupPlaylist host;

	public ConfirmDialog2(PopupPlaylist host, String message, String title) {
		this.host = host;
		this.message = message;
		this.title = title;
	}

	public boolean isReset() {
		host.activity.runOnUiThread(this);
		return true;
	}

	public void reset() {
	}

	public void onCancel(DialogInterface dialog) {
		host.activity.finishPlayback();
	}

	public void onClick(DialogInterface dialog, int which) {
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; any other button does
		// nothing.
		switch (which) {
			case -2:
				onCancel(dialog);
				break;
			case -1:
				host.advance();
				break;
		}

	}

	public void run() {
		new AlertDialog.Builder(host.activity)
			.setTitle(title).setMessage(message).setCancelable(true)
			.setPositiveButton(LocaleSupport.getString(87), this)
			.setNegativeButton(LocaleSupport.getString(88), this)
			.setOnCancelListener(this).show();
	}
}
