package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses a dialog when the clicked view is pressed.
 */
final class DialogDismissClickListener
	implements View.OnClickListener
{
	final FacebookCommentHandler owner;
	final Dialog dialog;

	/**
	 * Creates a new DialogDismissClickListener object.
	 * @param dialog The dialog to act upon.
	 */
	DialogDismissClickListener(FacebookCommentHandler owner, Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * Handles dismissing the dialog.
	 */
	@Override
	public void onClick(View view)
	{
		// Closes the dialog whichever view was clicked; the view argument is not consulted.
		dialog.dismiss();
	}
}
