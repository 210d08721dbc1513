/*
 * Duplex connection over one file or directory. It opens plain, data and offset-based output
 * streams, reports total, available and file sizes, and lists entries. It creates, renames,
 * truncates, hides or deletes its target and exposes the backing java.io.File.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnection extends DuplexConnection {

  public DataInputStream openDataInputStream() throws IOException;

  public OutputStream openOutputStream(long offset) throws IOException;

  public void rename(String fileName) throws IOException;

  public void setHidden(boolean hidden);

  public long getTotalSize();

  public void truncate(long size) throws IOException;

  public long getAvailableSize();

  public long getFileSize() throws IOException;

  public Enumeration listFiles() throws IOException;

  public void create() throws IOException;

  public void mkdir() throws IOException;

  public boolean exists();

  /**
   * Both stream openers are redeclared from the parent interfaces with unchanged signatures.
   */
  @Override
  public InputStream openInputStream() throws IOException;

  @Override
  public OutputStream openOutputStream() throws IOException;

  public boolean isDirectory();

  public void delete() throws IOException;

  public String getName();

  public File getFile();
}
