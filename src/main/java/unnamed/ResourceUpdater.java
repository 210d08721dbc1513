/*
 * Saves and loads one resource set for a base name and locale as a single record in a RecordStore
 * named base + "_rsc_" + locale. The stream constructor reads a header directly. The version
 * constructor opens the store and reads the stored header, keeping it only when the stored version
 * is newer and otherwise throwing ResourceException. save builds a blob from the ids and objects
 * held by ResourceFile and replaces the store's content with it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public final class ResourceUpdater extends ResourceFile {
  private final String baseName;

  private final String locale;

  public ResourceUpdater(String baseName, String locale, ByteArrayInputStream in) {
    this.baseName = baseName;
    this.locale = locale;
    readHeader(in);
  }

  public ResourceUpdater(String baseName, String locale, String version) {
    this.baseName = baseName;
    this.locale = locale;
    loadIfCurrent(version);
  }

  private static String resourceKey(String baseName, String locale) {
    return baseName + "_rsc_" + locale;
  }

  // Loads the stored resources if they are newer than the given version, otherwise throws.
  private void loadIfCurrent(String version) {
    // Reads the first record as an int length and that many header bytes, matching what save
    // writes, and takes the version string from the entry at LocaleSupport.getDefaultIndex().
    // Given "3", a stored "4" returns, while a stored "3" marks the store outdated, deletes it and
    // throws. A non-numeric version is logged and throws without deleting. A missing store, an
    // empty store or any other exception also throws.
    String recname = resourceKey(this.baseName, this.locale);
    boolean outdated = false;
    RecordStore recstor = null;
    try {
      recstor = RecordStore.openStore(recname, false);
      RecordEnumeration cursor = recstor.enumerateRecords(null, null, false);
      if (cursor.hasNext()) {
        byte[] blob = cursor.nextRecord();
        DataBuffer recbuf = new DataBuffer(blob);
        byte[] headerBuf = new byte[recbuf.readInt()];
        recbuf.readFully(headerBuf);
        ByteArrayInputStream header = new ByteArrayInputStream(headerBuf);
        readHeader(header);
        String recv = (String)getObject(LocaleSupport.getDefaultIndex(), true);
        try {
          if (Integer.parseInt(version) >= Integer.parseInt(recv)) {
            outdated = true;
          }
          else {
            return;
          }
        }
        catch (NumberFormatException e) {
          AppLog.logException(4, "loadExternalUIResources", e);
        }
      }
    }
    catch (Exception cause) {
      // do nothing
    }
    finally {
      FileUtils.closeQuietly(recstor);
    }
    if (outdated) {
      deleteStored(recname);
    }
    throw new ResourceException(5, "resource outdated");
  }

  /**
   * Puts type in the top 8 bits and offset in the low 24, so type 1 at offset 40 gives 0x01000028;
   * offset must fit in 24 bits for the type to read back unchanged.
   */
  public static void writeEntry(DataBuffer db, int offset, int cid, byte type) {
    db.writeInt(cid);
    db.writeInt((type << 24) | offset);
  }

  private static void deleteStored(String recname) {
    try {
      RecordStore.deleteStore(recname);
    }
    catch (Exception cause) {
      // do nothing
    }
  }

  /**
   * Layout: marker, entry table size, entries sorted by id as (id, type|offset), then the UTF-8
   * string bytes and raw bytes. Offsets count from the blob start. With 3 ids, startOffset is
   * 8 + 8 * 4 = 40.
   */
  private DataBuffer buildBlob() {
    IntList ids = new IntList();
    ids.addAll(getIdSet());
    Sorts.sort(ids);
    int size = ids.size();
    int preHeaderSize = 8;
    int recordDesc = 8;
    int entrySize = 8;
    // The extra entry is the end entry written after the loop.
    int startOffset = preHeaderSize + entrySize * (size + 1);

    DataBuffer data = new DataBuffer();
    DataBuffer body = new DataBuffer(startOffset - 8);

    for (int index = 0; index < size; ++index) {
      int cid = ids.get(index);
      Object obj = getObject(cid, false);
      // Strings are written as UTF-8 with type 1 and byte arrays with type 16; other objects get
      // no entry.
      if (obj != null && obj instanceof String) {
        String str = (String)obj;
        byte[] bytes;
        try {
          bytes = str.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException cause) {
          continue;
        }
        int offset = startOffset + data.getSize();
        writeEntry(body, offset, cid, (byte)1);
        data.writeBytes(bytes);
      }
      else if (obj instanceof byte[]) {
        byte[] bytes = (byte[])obj;
        int offset = startOffset + data.getSize();
        writeEntry(body, offset, cid, (byte)16);
        data.writeBytes(bytes);
      }
    }

    // The end entry has id Integer.MIN_VALUE, type 0, and the offset just past the last data byte.
    writeEntry(body, startOffset + data.getSize(), Integer.MIN_VALUE, (byte)0);

    DataBuffer blob = new DataBuffer(recordDesc + body.getSize() + data.getSize());

    //1. header marker
    blob.writeInt(0xee4d4910);
    //2. entry table size
    blob.writeInt(body.getSize());
    blob.append(body);
    blob.append(data);
    return blob;
  }

  public void save() {
    DataBuffer blob = buildBlob();
    RecordStore recstor = null;
    try {
      String recordName = resourceKey(this.baseName, this.locale);
      // Deleting first leaves the new store holding only this record.
      deleteStored(recordName);
      recstor = RecordStore.openStore(recordName, true);
      DataBuffer buffer = new DataBuffer(blob.getSize() + 4);
      //1. blob size
      buffer.writeInt(blob.getSize());
      //2. the blob itself
      buffer.append(blob);
      buffer.sendTo(recstor);
    }
    catch (RecordStoreException cause) {
      AppLog.logException(4, "updateResource", cause);
    }
    finally {
      FileUtils.closeQuietly(recstor);
    }
  }
}
