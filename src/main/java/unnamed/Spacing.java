/*
 * Edge offsets and their vertical sum, implemented by Insets.
 */
package unnamed;

public interface Spacing
{
    int getLeft();
    
    int getTop();
    
    int getRight();
    
    int getVertical();
}
