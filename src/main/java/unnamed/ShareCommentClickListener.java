/*
 * Handles the confirm click in a share-comment dialog: it copies the typed text into the
 * ShareButton, routes the confirm action carrying that button, and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class ShareCommentClickListener implements View.OnClickListener {
	final FacebookCommentHandler owner;
	final Dialog dialog;
	final ShareButton comment;
	final EditText commentInput;

	ShareCommentClickListener(FacebookCommentHandler commentHandler, Dialog d, ShareButton s,
			EditText input) {
		this.owner = commentHandler;
		this.dialog = d;
		this.comment = s;
		this.commentInput = input;
	}

	@Override
	public void onClick(View v) {
		// The connection check must come before dismiss() below, because clearing the listener
		// only has an effect if it happens before the dialog closes.
		LinkService service = (LinkService) MemoryCache.getCached(27);

		// when not connected, dismissing must not trigger the dismiss listener
		if (!service.isConnected()) {
			dialog.setOnDismissListener(null);
		}
		// The text is copied first so the routed action sees the edited comment.
		comment.setCommentText(commentInput.getText().toString());
		// route the confirm action with the updated comment
		BaseApp.getInstance().routeAction(
				"com.altarel.action.share.comment.confirm", comment, null, null);
		dialog.dismiss();
		
	}
}
