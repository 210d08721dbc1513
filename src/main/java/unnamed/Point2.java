/*
 * Mutable integer point with value equality and a "(x, y)" string form.
 */
package unnamed;

public final class Point2
{
    public static final Point2 ZERO = new Point2(0, 0);
    
    public int x;
    public int y;
    
    public Point2()
    {
        this.x = 0;
        this.y = 0;
    }
    
    public Point2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public Point2(Point2 p)
    {
        this.x = p.x;
        this.y = p.y;
    }
    
    public void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public boolean equalsPoint(Point2 p)
    {
        // Throws NullPointerException for null; equals screens out null and other types through
        // instanceof first.
        return p.x == this.x && p.y == this.y;
    }
    
    public boolean equals(Object obj)
    {
        if (obj instanceof Point2) {
            return equalsPoint((Point2)obj);
        }
        return false;
    }
    
    public int hashCode()
    {
        // Equal points hash alike; different points can collide, as (1, 2) and (2, 1) both give 3.
        return x ^ y;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append('(');
        sb.append(x);
        sb.append(", ");
        sb.append(y);
        sb.append(')');
        return sb.toString();
    }
}
