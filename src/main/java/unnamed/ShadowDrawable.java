/*
 * Shadow painted by stretching a nine-patch built once per blur and distance pair. getNinePatch
 * renders a BlurShadowDrawable into tile images, wraps them with Gradient9Paint and keeps the
 * result in a static cache shared by every instance. The constructor derives edge extents and draw
 * offsets from top, left and bottom, and draw paints the cached nine-patch in the shifted, shrunk
 * box.
 */
package unnamed;

import java.util.Hashtable;

final class ShadowDrawable extends Shadow {
	
	private final static Hashtable NINE_PATCH_CACHE = new Hashtable();
	
	private final Drawable2 ninePatch;
	
	private final short offsetLeft;
	private final short offsetTop;
	private final short offsetRight;
	private final short offsetBottom;
	
	ShadowDrawable(short top, short left, int bottom, int right) {
		// With top 6, left -2 and bottom 4 the superclass gets left 6, right 10, bottom 2, top 0;
		// the parameter named right becomes the blur.
		super(Math.max(0, bottom - left), Math.max(0, bottom + top), Math.max(0, bottom + left), Math.max(0, bottom - top), right);
		this.ninePatch = getNinePatch(right, bottom);
		this.offsetLeft = (short) Math.max(0, top - bottom);
		this.offsetTop = (short) Math.max(0, left - bottom);
		this.offsetRight = (short) Math.max(0, Math.abs(top) - bottom);
		this.offsetBottom = (short) Math.max(0, Math.abs(left) - bottom);
    }
	
	/**
	 * synchronized makes lookup, rendering and put one step, so each pair is rendered once.
	 */
	private static synchronized Drawable2 getNinePatch(int blur, int distance) {
		// Key packs blur into the low 32 bits and distance into the high 32.
		Long slot = blur | ((long)distance << 32);
		Drawable2 ninePatch = (Drawable2) NINE_PATCH_CACHE.get(slot);
		if (ninePatch == null) {
			BlurShadowDrawable shadow = new BlurShadowDrawable((short)0, (short)0, distance, blur);
			// Each tile is a window onto a 2ds-square shadow, drawn at a negative offset so the
			// wanted region lands at the tile origin; with distance 4, imgC draws at (-8,-8) and
			// captures the lower-right quarter.
			int ds = distance*2;
			IconSource imgTL = IconSource.create(ds, ds, 0);
			shadow.draw(imgTL.getGraphics(), 0, 0, 2*ds, 2*ds);
			IconSource imgT = IconSource.create(ds, ds, 0);
			shadow.draw(imgT.getGraphics(), -ds, 0, 2*ds, 2*ds);
			IconSource imgL = IconSource.create(ds, ds, 0);
			shadow.draw(imgL.getGraphics(), 0, -ds, 2*ds, 2*ds);
			IconSource imgC = IconSource.create(ds, ds, 0);
			shadow.draw(imgC.getGraphics(), -ds, -ds, 2*ds, 2*ds);
			IconSource imgBR = IconSource.create(32, ds, 0);
			shadow.draw(imgBR.getGraphics(), -ds, 0, 2*ds + 32, 2*ds);
			IconSource imgB = IconSource.create(32, ds, 0);
			shadow.draw(imgB.getGraphics(), -ds, -ds, 2*ds + 32, 2*ds);
			IconSource imgBL = IconSource.create(ds, 32, 0);
			shadow.draw(imgBL.getGraphics(), 0, -ds, 2*ds, 2*ds + 32);
			IconSource imgR = IconSource.create(ds, 32, 0);
			shadow.draw(imgR.getGraphics(), -ds, -ds, 2*ds, 2*ds + 32);
			ninePatch = Gradient9Paint.create(imgTL, imgBR, 0,
					imgT, imgR, 0, imgC, imgB, 0, imgL, imgBL, 0,
					null, blur);
			NINE_PATCH_CACHE.put(slot, ninePatch);
		}
	  
	  return ninePatch;
    }
	
	@Override
	public final void draw(Canvas2 g, int x, int y, int width, int height) {
	  ninePatch.draw(g, x + offsetLeft, y + offsetTop, width - offsetRight, height - offsetBottom);
  }
}
