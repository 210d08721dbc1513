package unnamed;

/**
 * Horizontal edges are given separately; vertical only as one total.
 */
public interface Spacing
{
    int getLeft();
    
    int getRight();
    
    int getVertical();
}
