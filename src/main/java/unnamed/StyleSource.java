package unnamed;

/**
 * Provides access to styled object properties.
 */
public interface StyleSource {
    
    /**
     * Gets whether the source's object can gain focus.
     */
    boolean isFocusable();
    
    /**
     * Gets the source's object type.
     */
    int getType();
    
    /**
     * Gets the full name of the source's object.
     */
    String getName();

    /**
     * Gets the source's priority.
     */
    int getPriority();
    
    /**
     * Gets whether the source's properties can be inherited.
     */
    boolean isInherited();
    
    /**
     * Gets whether the source is marked as default.
     */
    boolean isDefault();
}
