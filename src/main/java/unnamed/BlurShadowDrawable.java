/*
 * Shadow that paints one blurred rectangle, moved by an offset, through an Android Paint carrying
 * a normal BlurMaskFilter of the blur radius.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

final class BlurShadowDrawable extends Shadow {

	private final short offsetX;
	private final short offsetY;
	private final Paint paint;

	/**
	 * Each inset is blur shifted by the offset and clamped at zero; blur 4, offsetX 2, offsetY −6
	 * gives 10, 6, 0, 2.
	 */
	BlurShadowDrawable(short offsetX, short offsetY, int blur, int color) {
		super(Math.max(0, blur - offsetY), Math.max(0, blur + offsetX), Math.max(0, blur + offsetY),
				Math.max(0, blur - offsetX), color);

		this.offsetX = offsetX;
		this.offsetY = offsetY;

		BlurMaskFilter mFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);

		Paint p = new Paint();
		p.setMaskFilter(mFilter);
		p.setColor(color);

		paint = p;
	}

	@Override
	public final void draw(Canvas2 g, int x, int y, int w, int h) {
		int l = left + x + offsetX;
		int t = top + y + offsetY;

		int r = w - (left + right);
		int b = h - (top + bottom);

		// Any Canvas2 that is not a CanvasGraphics makes this cast throw.
		CanvasGraphics vg = (CanvasGraphics) g;
		vg.getCanvas().drawRect(l, t, l + r, t + b, paint);
	}
}
