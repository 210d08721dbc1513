package unnamed;

/**
 * Marks an item that a list can show; Icon is the only kind.
 */
public interface Viewable {
}
