/*
 * Mutable integer rectangle stored as origin plus size, with the right and bottom edges exclusive.
 * Queries such as containment, overlap and centre read the four public fields, while mutators such
 * as alignment, union, intersection and inset rewrite them in place, often clamping size at zero.
 * Any rectangle with zero width or zero height counts as empty, and equality and hashing treat all
 * empty rectangles as one value.
 */
package unnamed;

public final class Rect2 {
	
	public int left;
	public int top;
	public int width;
	public int height;
	
	public Rect2() {
		left = 0;
		top = 0;
		width = 0;
		height = 0;
	}
	
	public Rect2(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Builds a square of side 2*bleeding centred on p; for p=(5,5) and bleeding 3 the result is
	 * (2,2,6,6).
	 */
	public Rect2(Point p, int bleeding) {
		left = p.x - bleeding;
		top = p.y - bleeding;
		width = bleeding * 2;
		height = bleeding * 2;
	}
	
	public Rect2(Rect2 r) {
	  left = r.left;
	  top = r.top;
	  width = r.width;
	  height = r.height;
  }
	
	public int getLeft() {
		return left;
	}
	
	public boolean containsX(int x) {
		return x >= left && x < left + width;
	}
	
	public void setLocation(int x, int y) {
		this.left = x;
		this.top = y;
	}
	
	public void set(int x, int y, int width, int height) {
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Keeps this rectangle's current size and places it inside the box (x, y, width, height);
	 * GravityUtil.highNibble(align) picks the vertical rule and lowNibble(align) the horizontal
	 * one.
	 */
	public void setAligned(int align, int x, int y, int width, int height) {
		int vAlign = GravityUtil.highNibble(align);
		int hAlign = GravityUtil.lowNibble(align);
		// 16 pins top to y, 32 pins the bottom edge to y+height, 64 takes y and the full height;
		// anything else centres, e.g. box height 100, own height 20 and y 10 give top
		// 10+(80>>1)=50.
		switch (vAlign) {
			case 16 : //'\020'
				this.top = y;
				break;
			
			case 32 : //' '
				this.top = y + height - this.height;
				break;
			
			case 64 : //'@'
				this.top = y;
				this.height = height;
				break;
			
			default:
				this.top = y + (height - this.height >> 1);
				break;
		}
		
		// Same scheme across: 1 pins left, 2 pins the right edge, 4 takes x and the full width,
		// otherwise centred; the shift applies after the subtraction.
		switch (hAlign) {
			case 1 : //'\001'
				this.left = x;
				break;
			
			case 2 : //'\002'
				this.left = x + width - this.width;
				break;
			
			case 4 : //'\004'
				this.left = x;
				this.width = width;
				break;
			
			default:
				this.left = x + (width - this.width >> 1);
				break;
		}
	}
	
	public void setAlignedTo(int align, Rect2 rect) {
		this.setAligned(align, rect.left, rect.top, rect.width, rect.height);
	}
	
	public void applyInsets(Insets insets) {
		this.left += insets.bottom;
		this.top += insets.left;
		this.width = Math.max(this.width - insets.getVertical(), 0);
		this.height = Math.max(this.height - insets.getHorizontal(), 0);
	}
	
	public boolean containsPoint(Point point) {
		return this.contains(point.x, point.y);
	}
	
	public void setRect(Rect2 rect) {
		this.left = rect.left;
		this.top = rect.top;
		this.width = rect.width;
		this.height = rect.height;
	}
	
	public void setSize(Point point) {
		this.width = point.x;
		this.height = point.y;
	}
	
	public int getTop() {
		return top;
	}
	
	public void resize(int x, int y) {
		this.width = x;
		this.height = y;
	}
	
	public boolean containsRect(int x, int y, int width, int height) {
		// && binds tighter than ||, so a rectangle with zero width or height counts as contained
		// wherever it lies; otherwise every edge must fall inside, with far edges allowed to
		// coincide.
		return x >= left && x + width <= left + this.width && y >= this.top && y + height <= top + this.height || width == 0
		    || height == 0;
	}
	
	public void removeInsets(Insets insets) {
		this.left -= insets.bottom;
		this.top -= insets.left;
		this.width = Math.max(this.width + insets.getVertical(), 0);
		this.height = Math.max(this.height + insets.getHorizontal(), 0);
	}
	
	public boolean containsRect(Rect2 rect) {
		return this.containsRect(rect.left, rect.top, rect.width, rect.height);
	}
	
	public boolean hasSize(Point point) {
		return this.width == point.x && this.height == point.y;
	}
	
	public int getRight() {
		return left + width;
	}
	
	public boolean contains(int x, int y) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}
	
	public boolean overlaps(int x, int y, int width, int height) {
		// Strict comparisons mean rectangles that only share an edge, such as (0,0,10,10) and
		// (10,0,5,5), do not overlap.
		return x < left + this.width && left < x + width && y < top + this.height && top < y + height;
	}
	
	public boolean overlaps(Rect2 rect) {
		return overlaps(rect.left, rect.top, rect.width, rect.height);
	}
	
	public int getBottom() {
		return top + height;
	}
	
	/**
	 * Positive deltas shrink from both sides with size clamped at zero: width 10 with delta 3
	 * moves left by 3 and leaves width 4.
	 */
	public void inflate(int delta, int delta2) {
		this.left += delta;
		this.top += delta2;
		this.width = Math.max(this.width - delta*2, 0);
		this.height = Math.max(this.height - delta2*2, 0);
	}
	
	/**
	 * Input with non-positive width or height is ignored, and an empty receiver adopts the input
	 * so its old origin does not stretch the result.
	 */
	public void union(int x, int y, int width, int height) {
	  if (width <= 0 || height <= 0)
	    return;
	  else if (isEmpty())
	    set(x, y, width, height);
	  else {
	  	int newLeft = Math.min(this.left, x);
	  	int newTop = Math.min(this.top, y);
	    int newRight = Math.max(left + this.width, x + width);
	    int newBottom = Math.max(top + this.height, y + height);
	    left = newLeft;
	    top = newTop;
	    this.width = newRight - newLeft;
	    this.height = newBottom - newTop;
	  }
  }
	
	public boolean intersect(Rect2 r) {
		return intersectWith(r.left, r.top, r.width, r.height);
	}
	
	public int getCenterX() {
		return left + (width >>> 1);
	}
	
	public void translate(int x, int y) {
		this.left += x;
		this.top += y;
	}
	
	/**
	 * Clips in place and reports whether anything remains; left and top move to the clipped origin
	 * even on failure, while width and height drop to zero. E.g. (0,0,10,10) with (5,5,10,10)
	 * gives (5,5,5,5).
	 */
	public boolean intersectWith(int x, int y, int width, int height) {
		int newLeft = (this.left > x) ? this.left: x;
		int newTop = (this.top > y) ? this.top: y;
		int newRight = (this.left + this.width < x + width) ? this.left + this.width: x + width;
		int newBottom = (this.top + this.height < y + height) ? this.top + this.height: y + height;
		int newWidth = newRight - newLeft;
		int newHeight = newBottom - newTop;
		boolean success;
		this.left = newLeft;
		this.top = newTop;
		if (newWidth > 0 && newHeight > 0) {
			this.width = newWidth;
			this.height = newHeight;
			success = true;
		} else {
			this.width = 0;
			this.height = 0;
			success = false;
		}
		return success;
	}
	
	/**
	 * Empty rectangles equal each other whatever their origins.
	 */
	public boolean equalsRect(Rect2 rect) {
		if (rect == null)
			return false;
		else if (this.isEmpty())
			return rect.isEmpty();
		else
			return rect.left == this.left && rect.top == this.top && rect.width == this.width && rect.height == this.height;
	}
	
	@Override
	public boolean equals(Object obj) {
		return ((obj instanceof Rect2)) && (equalsRect((Rect2)obj));
	}
	
	public Point getCenter() {
		return new Point(left + (width >>> 1), top + (height >>> 1));
	}
	
	public void inset(int top, int right, int bottom, int left) {
	  this.left += left;
	  this.top += top;
	  width = Math.max(width - left - right, 0);
	  height = Math.max(height - top - bottom, 0);
  }
	
	public int getLeftBound() {
		return this.left;
	}
	
	public int getTopBound() {
		return this.top;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public Point getOrigin() {
		return new Point(left, top);
	}
	
	public Point getSize() {
		return new Point(this.width, this.height);
	}
	
	public void setEmpty() {
	  left = 0;
	  top = 0;
	  width = 0;
	  height = 0;
  }
	
	public boolean isEmpty() {
		return this.width == 0 || this.height == 0;
	}
	
	public int getArea() {
		return width * height;
	}
	
	@Override
	public int hashCode() {
		// Returning 0 for every empty rectangle keeps hashing consistent with equalsRect; ^ binds
		// tighter than |, giving (left^top)|(width^height).
		return isEmpty() ? 0 : left ^ top | width ^ height;
	}
	
	@Override
	public String toString() {
		return new StringBuffer().append('(').append(this.left).append(',').append(this.top).append(',').append(this.width).append(',').append(
				this.height).append(')').toString();
	}
	
	public final static Rect2 EMPTY = new Rect2(0, 0, 0, 0);

}
