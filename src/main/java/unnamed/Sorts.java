/*
 * Top-down merge sorts for int arrays and comparator-ordered object arrays. Each half is sorted
 * recursively, then merged in place with no extra array: a right-half element smaller than the
 * current left element is shifted into place one slot at a time, so a merge can take quadratic
 * moves. Only a strict greater-than moves an element, so equal elements keep their order. The list
 * overloads sort the first size() slots of the backing array.
 */
package unnamed;

/**
 * In-place merge sorts for int and object arrays.
 */
public final class Sorts {
  private Sorts() { }

  public static void sort(IntList list) {
    int[] backing = list.backingArray();
    sortRange(backing, 0, list.size());
  }

  public static void sort(ObjectList list, ObjectComparator comparator) {
    Object[] backing = list.backingArray();
    sortRange(backing, 0, list.size(), comparator);
  }

  public static void sort(int[] array) {
    sortRange(array, 0, array.length);
  }

  public static void sortRange(int[] array, int start, int end) {
    if (start + 1 < end) {
      int mid = (start + end) / 2;
      sortRange(array, start, mid);
      sortRange(array, mid, end);

      while (start < mid && mid < end) {
        int m = array[mid];
        // e.g. [3,5|1,4] becomes [1,3,5,4], then [1,3,4,5].
        if (array[start] > m) {
          int j = mid;
          while (j > start) {
            array[j] = array[j - 1];
            --j;
          }
          array[start] = m;
          ++mid;
        }
        ++start;
      }
    }
  }

  public static void sortRange(Object[] array, int start, int end, ObjectComparator comparator) {
    if (start + 1 < end) {
      int mid = (start + end) / 2;
      sortRange(array, start, mid, comparator);
      sortRange(array, mid, end, comparator);

      while (start < mid && mid < end) {
        Object m = array[mid];
        if (comparator.compare(array[start], m) > 0) {
          int j = mid;
          while (j > start) {
            array[j] = array[j - 1];
            --j;
          }
          array[start] = m;
          ++mid;
        }
        ++start;
      }
    }
  }

  public static void sort(Object[] array, ObjectComparator comparator) {
    sortRange(array, 0, array.length, comparator);
  }
}
