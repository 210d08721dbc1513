/*
 * Answers every add, change or delete event by rebuilding the owning enumeration in full, ignoring
 * which record id changed.
 */
package unnamed;

final class RecordEnumerationRefresher implements RecordStoreListener {

  final RecordEnumerationImpl owner;

  RecordEnumerationRefresher(RecordEnumerationImpl enumeration) {
    owner = enumeration;
  }

  @Override
  public void recordAdded(RecordStore store, int i) {
    owner.rebuild();
  }

  @Override
  public void recordChanged(RecordStore store, int i) {
    owner.rebuild();
  }

  @Override
  public void recordDeleted(RecordStore store, int i) {
    owner.rebuild();
  }
}
