package unnamed;

/**
 * Read operations on an indexed int sequence, including peek and array export.
 */
public interface IntCollection {
  int peek();
  int get(int i);
  int size();
  boolean isEmpty();
  int[] toArray();
}
