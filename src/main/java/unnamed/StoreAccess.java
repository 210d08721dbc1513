package unnamed;

import java.io.IOException;

/**
 * Key/value store on top of file metadata. It offers indexed key access, lookup by key and
 * capacity and used-space figures.
 */
public interface StoreAccess extends FileMetadata {

  public String getString(int index) throws IOException;

  public void remove(String key) throws IOException;

  public void setValue(String key, String value) throws IOException;

  public String getKey(int index) throws IOException;

  public String getValue(String key);

  public String find(String key) throws IOException;

  public String getStoreName();

  public String getStorePath();

  public int size() throws IOException;

  public long getCapacity() throws IOException;

  public long getUsedSpace() throws IOException;
}
