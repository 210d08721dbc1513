package unnamed;

import android.view.ViewGroup;

/**
 * This class represents layout parameters specifically for {@link VerticalLayout}
 * components to determine their 2D offset from the left and top of the layout
 * respectively.
 */
public final class OffsetLayoutParams extends ViewGroup.LayoutParams {
	/** The horizontal X offset. */
	int offsetX;

	/** The vertical Y offset. */
	int offsetY;

	// -----------------------------------------------------------------------
	public OffsetLayoutParams(final int width, final int height, final int x, final int y) {
		super(width, height);
		this.offsetX = x;
		this.offsetY = y;
	}

	// -----------------------------------------------------------------------
	public OffsetLayoutParams(final ViewGroup.LayoutParams source) {
		super(source);

		// Params that come from another layout keep their width and height but start at offset
		// 0,0.
		if (source instanceof OffsetLayoutParams) {
			final OffsetLayoutParams sourceParams = (OffsetLayoutParams)source;
			offsetX = sourceParams.offsetX;
			offsetY = sourceParams.offsetY;
		}
	}
}
