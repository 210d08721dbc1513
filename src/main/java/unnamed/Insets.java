/*
 * Holds four mutable edge offsets in public fields and exposes them through Spacing. Two instances
 * are equal when all four match, and hashCode mixes only those four fields, so equal insets hash
 * alike.
 */
package unnamed;

public final class Insets implements Spacing
{
    /**
     * Shared all-zero instance, typed as Spacing, so callers see only its getters.
     */
    public static final Spacing ZERO;
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    public Insets() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }
    
    public Insets(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    public Insets(final Insets insets) {
        this.left = insets.left;
        this.top = insets.top;
        this.right = insets.right;
        this.bottom = insets.bottom;
    }
    
    @Override
    public int getLeft() {
        return this.left;
    }
    
    public void copyFrom(final Insets insets) {
        this.left = insets.left;
        this.top = insets.top;
        this.right = insets.right;
        this.bottom = insets.bottom;
    }
    
    @Override
    public int getRight() {
        return this.right;
    }
    
    public boolean isSameAs(final Insets insets) {
        // Returns false for null instead of throwing.
        return insets != null && insets.left == this.left && insets.top == this.top && insets.right == this.right && insets.bottom == this.bottom;
    }
    
    @Override
    public int getVertical() {
        // Sum of top and bottom; getHorizontal gives the matching sum of left and right.
        return this.bottom + this.top;
    }
    
    @Override
    public int getTop() {
        return this.top;
    }
    
    public int getBottom() {
        return this.bottom;
    }
    
    public int getHorizontal() {
        return this.left + this.right;
    }
    
    @Override
    public boolean equals(final Object o) {
        return o instanceof Insets && this.isSameAs((Insets)o);
    }
    
    @Override
    public int hashCode() {
        // For example, (1, 2, 3, 4) gives (1^4) | (3^2) = 5 | 1 = 5.
        return (this.left ^ this.bottom) | (this.right ^ this.top);
    }
    
    @Override
    public String toString() {
        return new StringBuilder().append("[").append(this.left).append(", ").append(this.top).append(", ").append(this.right).append(", ").append(this.bottom).append("]").toString();
    }
    
    static {
        ZERO = new Insets();
    }
}
