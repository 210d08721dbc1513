/*
 * Pairs one record id with its data inside an enumeration's list.
 */
package unnamed;

final class RecordEntry {

  final RecordEnumerationImpl owner;
  final int id;
  final byte[] data;

  RecordEntry(RecordEnumerationImpl enumeration, int i, byte[] data) {
    owner = enumeration;
    id = i;
    this.data = data;
  }
}
