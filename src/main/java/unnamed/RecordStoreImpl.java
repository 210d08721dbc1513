/*
 * Keeps a named set of byte-array records in memory, keyed by ids taken from nextId, along with a
 * version counter and a last-modified time. Each add, delete or set changes these under the
 * object's lock, then has the RecordStoreManager save the store and tells listeners which id
 * changed. save and the stream constructor share one layout: name, version, time, next id, then
 * id, length and bytes for each record. A new store starts closed, and most operations throw until
 * open is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RecordStoreImpl extends RecordStore {

  /**
   * Maps Integer ids to byte arrays; RecordEnumerationImpl reads this table directly.
   */
  final Hashtable records;
  private final transient Vector listeners;
  private int version;
  private long lastModified;
  /**
   * Only grows in this class and is saved with the store. For example, after adding records 1 and
   * 2 and deleting 2, the next add gets 3.
   */
  private int nextId;
  private final String name;
  private final transient RecordStoreManager provider;
  private transient boolean open;

  public RecordStoreImpl(RecordStoreManager recordStoreProvider, DataInputStream in)
      throws IOException {
    records = new Hashtable();
    listeners = new Vector();
    version = 0;
    lastModified = 0L;
    nextId = 1;
    provider = recordStoreProvider;
    name = in.readUTF();
    version = in.readInt();
    lastModified = in.readLong();
    nextId = in.readInt();
    // Records follow until the end of the stream.
    do {
      int i;
      try {
        i = in.readInt();
      } catch(EOFException e) {
        // Only a missing id ends loading normally. A stream that ends inside a record's length or
        // bytes throws EOFException out of the constructor.
        return;
      }
      byte[] data = new byte[in.readInt()];
      in.readFully(data);
      records.put(i, data);
    } while(true);
  }

  public RecordStoreImpl(RecordStoreManager recordStoreProvider, String s) {
    records = new Hashtable();
    listeners = new Vector();
    version = 0;
    lastModified = 0L;
    nextId = 1;
    provider = recordStoreProvider;
    name = s;
    open = false;
  }

  /**
   * Listeners are called in the order they were added, after the store has been saved.
   */
  private void notifyAdded(int i) {
    for(Enumeration enumeration = listeners.elements();
        enumeration.hasMoreElements();
        ((RecordStoreListener)enumeration.nextElement()).recordAdded(this, i));
  }

  private void notifyChanged(int i) {
    for(Enumeration enumeration = listeners.elements();
        enumeration.hasMoreElements();
        ((RecordStoreListener)enumeration.nextElement()).recordChanged(this, i));
  }

  private void notifyDeleted(int i) {
    for(Enumeration enumeration = listeners.elements();
        enumeration.hasMoreElements();
        ((RecordStoreListener)enumeration.nextElement()).recordDeleted(this, i));
  }

  /**
   * getRecordSize checks that the store is open and that the id exists. buffer must have room for
   * the whole record starting at j.
   */
  public synchronized int readRecord(int i, byte[] buffer, int j)
      throws InvalidRecordException, RecordStoreIoException {
    int k = getRecordSize(i);
    System.arraycopy(records.get(i), 0, buffer, j, k);
    return k;
  }

  @Override
  public int addRecord(byte[] data, int i, int j)
      throws RecordStoreException {
    int k;
    if(!open) {
      throw new RecordStoreIoException();
    }
    // Null data is allowed only when the length is not positive; a length of 0 then stores an
    // empty record.
    if(data == null && j > 0) {
      throw new NullPointerException();
    }
    if(j > provider.getMaxSize(this)) {
      throw new RecordStoreLimitException();
    }
    byte[] copy = new byte[j];
    if(data != null) {
      System.arraycopy(data, i, copy, 0, j);
    }
    // The table and counters change together under the lock, while saving and notifying happen
    // outside it.
    synchronized(this) {
      records.put(nextId, copy);
      version++;
      k = nextId;
      nextId++;
      lastModified = System.currentTimeMillis();
    }
    provider.saveRecordStore(this);
    notifyAdded(k);
    return k;
  }

  @Override
  public RecordEnumeration enumerateRecords(RecordFilter recordFilter, RecordComparator recordComparator, boolean flag)
      throws RecordStoreIoException {
    if(!open) {
      throw new RecordStoreIoException();
    } else {
      return new RecordEnumerationImpl(this, recordFilter, recordComparator, flag);
    }
  }

  /**
   * Dropping every listener means keepUpdated enumerations stop refreshing, even if the store is
   * opened again.
   */
  @Override
  public void close()
      throws RecordStoreIoException {
    if(!open) {
      throw new RecordStoreIoException();
    } else {
      listeners.removeAllElements();
      open = false;
      return;
    }
  }

  @Override
  public void deleteRecord(int i)
      throws RecordStoreException {
    if(!open) {
      throw new RecordStoreIoException();
    }
    synchronized(this) {
      if(records.remove(i) == null) {
        throw new InvalidRecordException();
      }
      version++;
      lastModified = System.currentTimeMillis();
    }
    provider.saveRecordStore(this);
    notifyDeleted(i);
  }

  @Override
  public void setRecord(int i, byte[] data, int j, int k)
      throws RecordStoreException {
    if(!open) {
      throw new RecordStoreIoException();
    }
    if(k > provider.getMaxSize(this)) {
      throw new RecordStoreLimitException();
    }
    byte[] copy = new byte[k];
    System.arraycopy(data, j, copy, 0, k);
    synchronized(this) {
      Integer integer = i;
      // A missing id throws here before anything is stored; otherwise the copy takes over the same
      // id.
      if(records.remove(integer) == null) {
        throw new InvalidRecordException();
      }
      records.put(integer, copy);
      version++;
      lastModified = System.currentTimeMillis();
    }
    provider.saveRecordStore(this);
    notifyChanged(i);
  }

  /**
   * Writes the layout the stream constructor reads. Records come out in Hashtable key order, which
   * loading does not depend on.
   */
  public void save(DataOutputStream out)
      throws IOException {
    out.writeUTF(name);
    out.writeInt(version);
    out.writeLong(lastModified);
    out.writeInt(nextId);
    for(Enumeration enumeration = records.keys(); enumeration.hasMoreElements();) {
      Integer integer = (Integer)enumeration.nextElement();
      out.writeInt(integer.intValue());
      byte[] data = (byte[])records.get(integer);
      out.writeInt(data.length);
      out.write(data);
    }
  }

  /**
   * A listener already registered is ignored, so it is notified only once per change.
   */
  public void addListener(RecordStoreListener recordListener) {
    if(!listeners.contains(recordListener)) {
      listeners.addElement(recordListener);
    }
  }

  @Override
  public synchronized int getNumRecords()
      throws RecordStoreIoException {
    if(!open) {
      throw new RecordStoreIoException();
    } else {
      return records.size();
    }
  }

  /**
   * Returns null in place of an empty array for a zero-length record.
   */
  @Override
  public synchronized byte[] getRecord(int i)
      throws InvalidRecordException, RecordStoreIoException {
    byte[] data = new byte[getRecordSize(i)];
    readRecord(i, data, 0);
    return data.length <= 0 ? null : data;
  }

  public synchronized int getRecordSize(int i)
      throws InvalidRecordException, RecordStoreIoException {
    if(!open) {
      throw new RecordStoreIoException();
    }
    byte[] data = (byte[])records.get(i);
    if(data == null) {
      throw new InvalidRecordException();
    } else {
      return data.length;
    }
  }

  public boolean isOpen() {
    return open;
  }

  public void open() {
    open = true;
  }

  public String getName()
      throws RecordStoreIoException {
    if(!open) {
      throw new RecordStoreIoException();
    } else {
      return name;
    }
  }
}
