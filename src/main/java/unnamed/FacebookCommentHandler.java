/*
 * Panel that answers one click command by opening a native sharing dialog for its ShareButton
 * content. The dialog holds an optional preview image and caption, a comment field, and share and
 * cancel buttons, whose listeners receive the dialog and field. Playback state is recorded and the
 * player paused before the dialog shows. A dismiss listener is attached only when this pause
 * happened.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pv.android.verizon.avod.R;
import com.altarel.android.app.video.VideoActivity;

public final class FacebookCommentHandler extends BasePanel {
	final VideoActivity activity;

	public FacebookCommentHandler(VideoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows nothing unless the panel content is a ShareButton.
	 */
	private void showCommentDialog(ListItem sender) {
		if (this.getContent() instanceof ShareButton) {
			boolean ap = this.activity.isPlayerPlaying();
			this.activity.recordPlaybackState();

			// pausePlayer is called only when the player was playing.
			boolean hasAudio = ap && this.activity.pausePlayer();

			ShareButton shareButton = (ShareButton) this.getContent();
			Dialog d = new Dialog(this.activity);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.facebook_comment_dialog);

			if (MiscUtil.isNotEmpty(shareButton.getImageUrl())) {
				((RelativeLayout) d
						.findViewById(R.id.facebookcommentdialog_contentlayout))
						.setVisibility(View.VISIBLE);
				ImageView iv = (ImageView) d
						.findViewById(R.id.facebookcommentdialog_contentimage);
				ImageRequest ir = ImageRequest.fromUrl(
						shareButton.getImageUrl(), 100, 100, 1, 1);
				// In state 2 the bitmap is used at once. Otherwise a blank 100x100 bitmap holds
				// the place until BitmapLoadListener puts in the result or the fallback icon.
				if (ir.getState() == 2) {
					iv.setImageBitmap((Bitmap) ir.getNativeBitmap());
				} else {
					Bitmap b = Bitmap
							.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
					iv.setImageBitmap(b);
					ir.setListener(new BitmapLoadListener(this, iv));
					ir.startLoad();
				}

				TextView contentTitle = (TextView) d
						.findViewById(R.id.facebookcommentdialog_contenttitle);
				contentTitle.setText(shareButton.getCaption());
			}

			TextView infoText = (TextView) d
					.findViewById(R.id.facebookcommentdialog_infotext);
			infoText.setText("Share with friends and family on Facebook.");

			final EditText commentField = (EditText) d
					.findViewById(R.id.facebookcommentdialog_commentfield);
			commentField.setHint("Optional Message");

			Button shareBtn = (Button) d
					.findViewById(R.id.facebookcommentdialog_sharebutton);
			shareBtn.setText("Share");

			shareBtn.setOnClickListener(new ShareCommentClickListener(this, d, shareButton, commentField));

			Button cancelBtn = (Button) d.findViewById(
					R.id.facebookcommentdialog_cancelbutton);
			cancelBtn.setText(BaseApp.getInstance().getResources()
					.getSoftKeyLabel(-3));

			cancelBtn.setOnClickListener(new DialogDismissClickListener(this, d));

			if (hasAudio) {
				d.setOnDismissListener(new DialogDismissListener(this));
			}

			d.show();
		}
	}

	@Override
	public final boolean onItemClick(String cmd, ListItem sender) {
		// Compares by reference; other commands go to BasePanel.
		if ("com.altarel.android.share.commentdialog.native" == cmd) {
			this.showCommentDialog(sender);
			return true;
		}
		return super.onItemClick(cmd, sender);
	}
}
