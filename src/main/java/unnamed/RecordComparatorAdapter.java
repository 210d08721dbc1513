/*
 * Lets Collections.sort order RecordEntry objects by passing each entry's data array to a
 * RecordComparator. An argument that is not a RecordEntry fails the cast.
 */
package unnamed;

import java.util.Comparator;

final class RecordComparatorAdapter implements Comparator {

  final RecordEnumerationImpl owner;
  final RecordComparator comparator;

  RecordComparatorAdapter(RecordEnumerationImpl enumeration, RecordComparator recordComparator) {
    owner = enumeration;
    comparator = recordComparator;
  }

  public int compareRecords(RecordEntry first, RecordEntry second) {
    return comparator.compare(first.data, second.data);
  }

  @Override
  public int compare(Object first, Object second) {
    return compareRecords((RecordEntry)first, (RecordEntry)second);
  }
}
