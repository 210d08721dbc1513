package unnamed;

/**
 * Abstract base class for filtering stuff
 *
 */
public abstract class Filter
{
    /**
     * Abstract method for determining if the widget should be included
     * 
     * @param widget the widget
     * @return true if the widget should be included
     */
    public abstract boolean matches(Panel widget);

    /** 
     * If true, this filter branch excludes nothing, passing all items
     * (Use this method to detect an 'no-op' filter.)
     * 
     * @return true if the branch matches everything
     */
    public abstract boolean matchesAll();
}
