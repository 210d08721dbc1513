/*
 * Displays one ImageRequest in its content rect at a fixed alpha and sizes itself to the image's
 * own width and height. setImage swaps requests: it cancels and unhooks the old one, listens to
 * the new one, then picks a repaint or a relayout by comparing sizes. With auto size on, the first
 * bounds after each setImage scale the image once to those bounds.
 */
package unnamed;

public final class ImageView2 extends Panel {
	private ImageRequest image;
	/**
	 * Size last reported by onLayout; onInputUpdate compares against it.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set after the one scaling attempt for the current image; setImage resets it.
	 */
	private boolean decoded;
	private byte alpha;
	private byte scaleMode;

	public ImageView2() {
		this.setFocusable(true);
		this.alpha = 51;
		this.scaleMode = 0;
	}

	private void releaseImage() {
		if(this.image != null) {
			this.image.cancelLoad();
		}

	}

	public final ImageRequest getImage() {
		return this.image;
	}

	@Override
	protected void onDrawContent(Canvas2 g, Rect2 rect) {
		if(this.image != null) {
			Rect2 bounds = this.getContentRect();
			this.image.drawInBounds(g, bounds, this.alpha);
		}

	}

	@Override
	protected void onBoundsChanged(Rect2 rect) {
		if(this.image != null && this.scaleMode != 0) {
			if(!this.decoded) {
				// Set before trying, so after an OutOfMemoryError the unscaled image is kept and
				// scaling is not retried.
				this.decoded = true;

				try {
					this.image = ImageRequest.derive(this.image, rect.width, rect.height, 2, 1);
				} catch (OutOfMemoryError ignored) {
					// keep the unscaled image
				}
			}
		}

	}

	@Override
	protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
		int width;
		int height;
		if(this.image != null) {
			width = this.image.getWidth();
			height = this.image.getHeight();
		} else {
			height = 0;
			width = 0;
		}

		this.imageHeight = height;
		this.imageWidth = width;
		this.setLayoutOrigin(width, height);
	}

	@Override
	protected void onInputUpdate(ImageRequest req) {
		// The same size needs only a repaint; a new size needs a new layout.
		if(this.imageWidth == req.getWidth() && this.imageHeight == req.getHeight()) {
			this.invalidate();
		} else {
			this.markDirty();
		}
	}

	@Override
	protected void onClippedChanged(boolean value) {
		if(this.image != null) {
			// Auto-loading follows the clipped flag; a request still at state 0 is repainted when
			// the flag turns on.
			this.image.setAutoLoad(value);
			if(value && this.image.getState() == 0) {
				this.invalidate();
			}
		}

	}

	// When set, the image is scaled once to the bounds it is given (see onBoundsChanged).
	public final void setAutoSize(boolean value) {
		this.scaleMode = (byte) (value ? 1 : 0);
	}

	public final void setImage(ImageRequest image) {
		if(this.image != image) {
			int oldWidth;
			int oldHeight;
			int newWidth;
			int newHeight;
			if(this.image != null) {
				oldWidth = this.image.getWidth();
				oldHeight = this.image.getHeight();
				// The old request is cancelled and unhooked so its callbacks no longer reach this
				// view.
				this.image.cancelLoad();
				this.image.setListener((ImageListener2)null);
			} else {
				oldWidth = 0;
				oldHeight = 0;
			}

			this.image = image;
			this.decoded = false;
			if(this.image != null) {
				newWidth = this.image.getWidth();
				newHeight = this.image.getHeight();
				this.image.setListener(this);
			} else {
				newHeight = 0;
				newWidth = 0;
			}

			// A null swap counts as size 0 by 0 on that side.
			if(newWidth == oldWidth && newHeight == oldHeight) {
				this.invalidate();
			} else {
				this.markDirty();
			}
		}

	}

	@Override
	protected void applyStyle() {
		super.applyStyle();
		ImageRequest styleImage = this.style.getImageRequest(26);
		// The style's image replaces the current one only when the style supplies one.
		if(styleImage != null) {
			this.setImage(styleImage);
		}

	}

	@Override
	protected final boolean hasContent() {
		ImageRequest current = this.image;
		// Counts as content only when the image is ready and at least as large as the inner area
		// in both directions.
		return current != null && current.isReady() && this.getInnerWidth() <= current.getWidth() && this.getInnerHeight() <= current.getHeight();
	}

	@Override
	protected final void onDetached() {
		// Cancels the pending load; the request stays referenced.
		this.releaseImage();
	}
}
