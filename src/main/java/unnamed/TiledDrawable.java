/*
 * Draws a frame from up to eight tiles, four corners and four edges, through a nine-patch routine.
 * The constructor derives each inset from the first non-null tile that can give it. It also
 * decides once whether the result is fully opaque, so draw and isOpaque only read stored state.
 * Instances come only from create, because the constructor is private.
 */
package unnamed;

/**
 * Define a drawable made from source tiles.  
 */
public final class TiledDrawable
	extends InsetDrawable
{
	private final IconSource topLeftTile;
	private final IconSource bottomLeftTile;
	private final IconSource topRightTile;
	private final IconSource bottomRightTile;
	private final IconSource topTile;
	private final IconSource leftTile;
	private final IconSource bottomTile;
	private final IconSource rightTile;
	
	private final boolean fullyOpaque;
	
	private TiledDrawable(
		IconSource northWest, 
		IconSource north, IconSource northEast, IconSource east, IconSource southEast, 
		IconSource south, IconSource southWest, IconSource west)
	{
		// save the image strips locally
		this.topLeftTile = northWest;
		this.bottomLeftTile = southWest;
		this.topRightTile = northEast;
		this.bottomRightTile = southEast;
		this.topTile = north;
		this.leftTile = west;
		this.bottomTile = south;
		this.rightTile = east;
		
		// compute the left and top insets from the top-left corner or the tiles beside it
		int left = 0;
		int top = 0;
		
		// The top-left corner gives both left and top; without it left comes from the bottom-left
		// corner or else the left edge, and top from the top-right corner or else the top edge;
		// e.g. bottom-left width 6 and top-right height 4 give left 6 and top 4.
		if (northWest != null)
		{
			left = northWest.getWidth();
			top = northWest.getHeight();
		}
		else
		{
			if (southWest != null)
				left = southWest.getWidth();
			else
			if (west != null)
				left = west.getWidth();
			
			if (northEast != null)
				top = northEast.getHeight();
			else
			if (north != null)
				top = north.getHeight();
		}

		// compute the right and bottom insets from the bottom-right corner or the tiles beside it
		int right = 0;
		int bottom = 0;
		
		// The bottom-right corner gives both right and bottom; without it right comes from the
		// top-right corner or the right edge, and bottom from the bottom-left corner or the bottom
		// edge.
		if (southEast != null)
		{
			right = southEast.getWidth();
			bottom = southEast.getHeight();
		}
		else
		{
			if (northEast != null)
				right = northEast.getWidth();
			else
			if (east != null)
				right = east.getWidth();

			if (southWest != null)
				bottom = southWest.getHeight();
			else
			if (south != null)
				bottom = south.getHeight();
		}
		
		// The short casts keep only the low 16 bits, so a size above 32767 wraps around.
		this.leftInset = (short)left;
		this.rightInset = (short)right;
		this.topInset = (short)top;
		this.bottomInset = (short)bottom;

		// the drawable is opaque only if every tile that takes up space is opaque
		boolean opaque = 
			(left == 0                   || (west != null && west.isOpaque())) && 
			(right == 0                  || (east != null && east.isOpaque())) &&
			(top == 0                    || (north != null && north.isOpaque())) &&
			(bottom == 0                 || (south != null && south.isOpaque())) && 
			(left == 0 && top == 0       || (northWest != null && northWest.isOpaque())) &&
			(right == 0 && top == 0      || (northEast != null && northEast.isOpaque())) &&
			(left == 0 && bottom == 0    || (southWest != null && southWest.isOpaque())) &&
			(right == 0 && bottom == 0   || (southEast != null && southEast.isOpaque()));
		
		// An edge with a nonzero inset needs a non-null opaque edge tile, and a corner beside any
		// nonzero inset needs an opaque corner tile; with all insets 0 the result is true even
		// with no tiles.
		this.fullyOpaque = opaque;
	}
	
	/**
	 * Parameters run clockwise from the top-left corner, ending with the left edge.
	 */
	public static TiledDrawable create(
		IconSource northWest, 
		IconSource north, IconSource northEast, IconSource east, IconSource southEast, 
		IconSource south, IconSource southWest, IconSource west)
	{
		return new TiledDrawable(northWest, north, northEast, east, southEast, south, southWest, west);
	}
	
	@Override
	public void draw(Canvas2 g, int left, int top, int width, int height)
	{
		// The routine takes corners first (top-left, bottom-left, top-right, bottom-right), then
		// the top, bottom, left and right edges.
		ImageUtils.drawNinePatch(
			g, left, top, width, height, this.topLeftTile, this.bottomLeftTile, this.topRightTile, this.bottomRightTile, 
			this.topTile, this.bottomTile, this.leftTile, this.rightTile, null);
	}
	
	@Override
	public boolean isOpaque()
	{
		return this.fullyOpaque;
	}
}
