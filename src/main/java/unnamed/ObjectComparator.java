package unnamed;

/**
 * Interface for objects which compare {@link Object}s
 */
public interface ObjectComparator {
    public int compare(Object a, Object b);
}
