/*
 * Sortable store giving string lookups by tag, size and default, and index checks.
 */
package unnamed;

public interface ValueStore extends Sortable {
   String lookup(String tag, int size, String defaultVal);

   boolean hasIndex(int index);
}
