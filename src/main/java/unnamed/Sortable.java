/*
 * Declares a single callback that receives one boolean value.
 */
package unnamed;

public interface Sortable {
    void onSortChanged(boolean value);
}
