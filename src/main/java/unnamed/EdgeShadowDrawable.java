/*
 * Shadow drawn without blur as two solid bands, one horizontal and one vertical, on the sides the
 * offset points toward.
 */
package unnamed;

final class EdgeShadowDrawable extends Shadow {

	private static final byte QUAD_NW = 0;
	private static final byte QUAD_NE = 1;
	private static final byte QUAD_SW = 2;
	private static final byte QUAD_SE = 3;

	private final byte quadrant;

	/**
	 * Only one inset of each opposing pair is nonzero; zero offsets count as north and west, so
	 * (0, 0) selects QUAD_NW.
	 */
	EdgeShadowDrawable(short offsetX, short offsetY, int color) {
		super(Math.max(0, -offsetY), Math.max(0, offsetX), Math.max(0, offsetY), Math.max(0, -offsetX), color);
		quadrant = ((offsetX <= 0) ? ((offsetY <= 0) ? QUAD_NW : QUAD_SW) : ((offsetY <= 0) ? QUAD_NE : QUAD_SE));
	}

	@Override
	public final void draw(Canvas2 g, int x, int y, int w, int h) {
		short t = top;
		short r = right;
		short l = left;
		short b = bottom;

		// With one side zero, each max is the offset's magnitude; offsets (3, 5) give SE, hEdge 3,
		// vEdge 5, and with w 100, h 50 the rects (97, 5, 3, 45) and (3, 45, 94, 5).
		int hEdge = Math.max(l, r);
		int vEdge = Math.max(t, b);

		int hw = w - (hEdge * 2);
		int vh = h - (vEdge);

		int firstX;
		int firstY;
		int firstW;
		int firstH;

		int secondX;
		int secondY;
		int secondW;
		int secondH;

		switch (quadrant) {
		case QUAD_NW:
			firstX = hEdge;
			firstY = 0;
			firstW = hw;
			firstH = vEdge;
			secondX = 0;
			secondY = 0;
			secondW = hEdge;
			secondH = vh;
			break;

		case QUAD_NE:
			firstX = hEdge;
			firstY = 0;
			firstW = hw;
			firstH = vEdge;
			secondX = w - (r);
			secondY = 0;
			secondW = hEdge;
			secondH = vh;
			break;

		case QUAD_SW:
			firstX = 0;
			firstY = vEdge;
			firstW = hEdge;
			firstH = vh;
			secondX = hEdge;
			secondY = vh;
			secondW = hw;
			secondH = vEdge;
			break;

		case QUAD_SE:
			firstX = w - (r);
			firstY = vEdge;
			firstW = hEdge;
			firstH = vh;
			secondX = hEdge;
			secondY = vh;
			secondW = hw;
			secondH = vEdge;
			break;

		default:
			return;
		}

		// The inherited blur value is the fill color for both bands.
		g.setColor(blur);
		g.fillRect(firstX, firstY, firstW, firstH);
		g.fillRect(secondX, secondY, secondW, secondH);
	}
}
