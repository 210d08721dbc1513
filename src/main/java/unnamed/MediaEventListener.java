/*
 * Marker type for media event listeners, adding nothing to Sortable.
 */
package unnamed;

public interface MediaEventListener extends Sortable {
}
