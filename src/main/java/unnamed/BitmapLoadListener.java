/*
 * Puts the loaded bitmap into an ImageView. On failure it uses a 100x100 missing-image theme icon,
 * and leaves the view alone if that icon has no bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapLoadListener implements ImageListener2 {
	final FacebookCommentHandler owner;
	final ImageView view;

	BitmapLoadListener(FacebookCommentHandler a, ImageView v) {
		this.owner = a;
		this.view = v;
	}

	@Override
	public void onLoaded(ImageRequest r) {
		this.view.setImageBitmap((Bitmap) r.getNativeBitmap());
	}

	@Override
	public void onFailed(ImageRequest r, Throwable e) {
		IconSource i = IconSource.loadScaled("theme://missing/missing_movie_n.png", 100,
				100, 1, 1);
		Bitmap b = (Bitmap) i.getNative();

		if (b != null) {
			this.view.setImageBitmap(b);
		}
	}
}
