/*
 * Draws one indicator image per item in a horizontal row: the selected image for the loaded item
 * at selectedIndex, the normal image for other loaded items, and the pending image for items that
 * are not loaded. Each item in the shared list must implement ImageHolder, or the cast in
 * onDrawContent throws. onLayout sizes the row from the widest and tallest image in the set plus
 * the gaps.
 */
package unnamed;

public final class ImageStrip extends Container {
	private int selectedIndex;
	private short gap;
	private ObjectList2 items;
	private Paint2 imageSet;

	public ImageStrip(ObjectList2 items) {
		// -1 marks no item as selected.
		this.selectedIndex = -1;
		this.imageSet = new Paint2(1);
		this.items = items;
	}

	public final void addImages(Paint2 imageList) {
		this.imageSet.copyFrom(imageList);
		this.markDirty();
	}

	@Override
	protected final void onDrawContent(Canvas2 graphics, Rect2 rect) {
		int count = this.items.size();
		if(count != 0) {
			ImageRequest normalImage = this.imageSet.getImage(0, true);
			ImageRequest selectedImage = this.imageSet.getImage(256, true);
			ImageRequest pendingImage = this.imageSet.getImage(512, true);
			// All three state images (keys 0, 256 and 512) must exist, or nothing is drawn.
			if(normalImage != null && selectedImage != null && pendingImage != null) {
				Rect2 bounds = this.getContentRect();
				int itemSize = this.imageSet.getMaxWidth();
				int spacing = this.gap;
				int freeHeight = bounds.height - this.imageSet.getMaxHeight();
				// Centres the row vertically; when the images are taller than the bounds,
				// freeHeight is negative and the row moves up.
				int y = bounds.top + freeHeight / 2;
				int x = bounds.left;
				int right = bounds.left + bounds.width;

				for(int index = 0; index < count; ++index) {
					if(((ImageHolder)this.items.get(index)).isLoaded()) {
						if(index == this.selectedIndex) {
							selectedImage.draw(graphics, x, y);
							x = x + itemSize + spacing;
						} else {
							normalImage.draw(graphics, x, y);
							x = x + itemSize + spacing;
						}
					} else {
						pendingImage.draw(graphics, x, y);
						x = x + itemSize + spacing;
					}

					// Stops once x reaches the right edge, so an item that starts inside the
					// bounds is drawn even if it runs past them.
					if(x >= right) {
						return;
					}
				}

			}
		}
	}

	public final void setGap(short gap) {
		if(gap != this.gap) {
			this.gap = gap;
			this.markDirty();
		}
	}

	public final void setSelectedIndex(int item) {
		this.selectedIndex = item;
		this.markDirty();
	}

	@Override
	protected final void onLayout(int parentWidth, int parentHeight, int contentWidth, int contentHeight) {
		int itemSize = this.imageSet.getMaxWidth();
		int height = this.imageSet.getMaxHeight();
		int count = this.items.size();
		// Example: 5 items 8 wide with gap 4 give 40 + 16 = 56.
		int width = itemSize * count;
		if(count > 0) {
			width += (count - 1) * this.gap;
		}

		this.setLayoutOrigin(width, height);
	}
}
