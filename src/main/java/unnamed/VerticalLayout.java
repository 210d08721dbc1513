/*
 * Positions children absolutely. onMeasure measures every child against this layout's own specs,
 * then onLayout places each child that is not GONE at its offsets plus the top-left padding, sized
 * to its measured dimensions. Layout params are turned into OffsetLayoutParams, so the cast in
 * onLayout holds.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * This layout places each visible child at the offset given by its
 * {@link OffsetLayoutParams}, relative to the top left padding.
 */
public final class VerticalLayout extends ViewGroup {
	public VerticalLayout(final Context context) {
		super(context);
	}

	// -----------------------------------------------------------------------
	@Override
	protected boolean checkLayoutParams(final android.view.ViewGroup.LayoutParams param) {
		// Rejecting any other params type makes ViewGroup convert it through generateLayoutParams,
		// so onLayout's cast does not fail.
		return param instanceof OffsetLayoutParams;
	}

	// -----------------------------------------------------------------------
	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new OffsetLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	// -----------------------------------------------------------------------
	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			final android.view.ViewGroup.LayoutParams param) {
		// Copies width and height. The offsets carry over only when the source is already an
		// OffsetLayoutParams; otherwise both are 0.
		return new OffsetLayoutParams(param);
	}

	// -----------------------------------------------------------------------
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int count = getChildCount();

		for (int index = 0; index < count; index++) {
			final View view = getChildAt(index);

			if (view.getVisibility() != View.GONE) {
				final OffsetLayoutParams params = (OffsetLayoutParams)view.getLayoutParams();
				final int px = getPaddingLeft() + params.offsetX;
				final int py = getPaddingTop() + params.offsetY;
				// Example: left padding 4, offsetX 10 and measured width 50 give a left edge of 14
				// and a right edge of 64.
				view.layout(px, py, px + view.getMeasuredWidth(), py + view.getMeasuredHeight());
			}
		}
	}

	// -----------------------------------------------------------------------
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure sets this layout's size from its suggested minimum and the specs, not
		// from the children's sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
