package unnamed;

public interface IntCollection {
  int size();
  int indexOf(int i);
  int capacity();
  boolean isEmpty();
  int[] toArray();
}
