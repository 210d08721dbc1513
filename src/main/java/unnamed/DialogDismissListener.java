package unnamed;

import android.content.DialogInterface;

/**
 * Restarts the owner's player when the dialog, which paused it, is dismissed.
 */
final class DialogDismissListener
	implements DialogInterface.OnDismissListener
{
	final FacebookCommentHandler owner;

	/**
	 * Creates a new DialogDismissListener object.
	 * @param owner The handler whose activity is notified.
	 */
	DialogDismissListener(FacebookCommentHandler owner)
	{
		// bind to the owner
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Runs on every dismissal, including dismiss() calls from DialogDismissClickListener.
		owner.activity.startPlayer();
	}
}
