/*
 * Enumerates a record store as a list. rebuild copies every record that passes the optional filter
 * into entries, then sorts them if a comparator was given. nextRecord returns the data at a cursor
 * and advances it. When keepUpdated is set, a refresher registered on the store calls rebuild
 * after each add, change or delete.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public final class RecordEnumerationImpl implements RecordEnumeration {

  /**
   * rebuild does not move this cursor, so after a refresh it points at whatever record now sits at
   * that position.
   */
  private int index;
  private Vector records;
  private final Comparator comparator;
  private final RecordFilter filter;
  private final RecordStoreListener listener;
  private boolean keepUpdated;
  private final RecordStoreImpl store;

  public RecordEnumerationImpl(RecordStoreImpl recordStore, RecordFilter recordFilter, RecordComparator recordComparator, boolean flag) {
    records = new Vector();
    listener = new RecordEnumerationRefresher(this);
    store = recordStore;
    filter = recordFilter;
    comparator = recordComparator != null ? new RecordComparatorAdapter(this, recordComparator) : null;
    keepUpdated = flag;
    // The list is built here in either case. With the flag false, it changes only if rebuild is
    // called again.
    rebuild();
    if(flag) {
      recordStore.addListener(listener);
    }
  }

  @Override
  public byte[] nextRecord() throws InvalidRecordException, RecordStoreIoException {
    if(!store.isOpen()) {
      throw new RecordStoreIoException();
    }
    if(index >= numRecords()) {
      throw new InvalidRecordException();
    }
    byte[] data = ((RecordEntry)records.elementAt(index)).data;
    index++;
    return data;
  }

  @Override
  public boolean hasNext() {
    return index < numRecords();
  }

  public int numRecords() {
    return records.size();
  }

  public void rebuild() {
    records.removeAllElements();
    // Without a comparator, the order follows the Hashtable's key enumeration, which has no
    // defined order.
    for(Enumeration enumeration = store.records.keys(); enumeration.hasMoreElements();) {
      Integer integer = (Integer)enumeration.nextElement();
      byte[] data = (byte[])store.records.get(integer);
      if(filter == null || filter.matches(data)) {
        records.add(new RecordEntry(this, integer.intValue(), data));
      }
    }
    if(comparator != null) {
      Collections.sort(records, this.comparator);
    }
  }
}
