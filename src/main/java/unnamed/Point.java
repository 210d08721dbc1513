/*
 * Mutable integer coordinate pair compared by value, which the rectangle code also uses to carry a
 * width and height.
 */
package unnamed;

public final class Point {
	
	public int x;
	public int y;
	
	public Point() {
		x = 0;
		y = 0;
	}
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public Point(Point p) {
		this.x = p.x;
		this.y = p.y;
	}
	
	public int getX() {
		return this.x;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean equalsPoint(Point point) {
		if (point.x == x && point.y == y)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		// instanceof rejects null and other types before the field comparison runs.
		return ((obj instanceof Point)) && (equalsPoint((Point)obj));
	}
	
	@Override
	public int hashCode() {
		// XOR makes (1,2) and (2,1) both hash to 3, but equal points always hash alike.
		return x ^ y;
	}
	
	@Override
	public String toString() {
		return new StringBuffer().append('(').append(x).append(", ").append(y).append(')').toString();
	}
	
	public static final Point ORIGIN = new Point(0, 0);
}
