/*
 * Static helpers for 'file:' URLs built on ConnectionManager: openConnection opens a connection
 * and requires it to be a FileConnection, with mode 1 where a method only reads and 3 where it
 * writes. Most methods open, work and close the connection in a finally block, while
 * openConnection and openFile hand it to the caller open. Writers empty or create the file first
 * and delete it when the write fails, and each closeQuietly overload swallows exceptions from
 * close so cleanup doesn't replace the original error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public final class FileUtils {
  private FileUtils() {}

  /**
   * Deletes the file at the given location if it exists and returns the size
   * it had, or 0 if it did not exist.
   *
   * @param url the 'file:' URL of the file.
   * @return the size of the file in bytes.
   * @throws IOException if anything fails.
   */
  public static long deleteFile(String url) throws IOException {
    long size = 0;
    FileConnection file = null;

    try {
      file = FileUtils.openFile(url);
      if (file.exists()) {
        // The size is read before deleting, since a deleted file has none to report.
        size = file.getFileSize();

        try {
          file.delete();
        } catch (Exception ex) {
          // The delete may have gone through despite the exception.
          if (file.exists()) {
            // Only a delete that left the file in place counts as failed, and the outer catch
            // turns it into an IOException.
            throw ex;
          }
        }
      }

    } catch (Exception ex) {
      // Any failure, opening included, surfaces as a bare IOException with no message.
      throw new IOException();

    } finally {
      FileUtils.closeQuietly(file);
    }

    return size;
  }

  public static long writeStream(String url, InputStream in, long n, boolean overwrite) throws IOException {
    return writeStream(url, in, n, overwrite, false);
  }

  /**
   * Copies up to n bytes, or all of in when n is negative, but only into a file this call created
   * or emptied with overwrite; an existing file with overwrite false is left as is and 0 is
   * returned.
   */
  public static long writeStream(String url, InputStream in, long n, boolean overwrite, boolean immediateTruncate) throws IOException {
    long written = 0;
    OutputStream out = null;
    FileConnection file = null;
    boolean truncated = false;

    boolean success = false;
    try {
      file = openConnection(url, 3);
      if (file.exists()) {
        if (overwrite) {
          file.truncate(0);
          truncated = true;
        }
      } else {
        file.create();
        truncated = true;
      }

      if (immediateTruncate) {
        // The immediateTruncate flag only hides the file; truncation is decided above.
        file.setHidden(immediateTruncate);
      }

      if (truncated && n != 0) {
        out = file.openOutputStream();

        int bufLen = 4096;
        // A known small n shrinks the buffer, e.g. n = 100 allocates 100 bytes rather than 4096.
        if (n > 0 && n < bufLen) {
          bufLen = (int) n;
        }

        byte[] buf = new byte[bufLen];
        for (int read; ; ) {
          int len = buf.length;
          // Caps the last read at what is left of n: n = 5000 reads 4096, then 904, then stops.
          if (n > 0 && n - written < len) {
            len = (int) (n - written);
          }
          if (len <= 0) {
            break;
          }
          read = in.read(buf, 0, len);
          if (read == -1) {
            break;
          }
          out.write(buf, 0, read);
          written += read;
        }
      }

      success = true;

      return written;

    } finally {
      FileUtils.closeQuietly(out);

      // Only a file this call created or emptied is deleted on failure; a file it never touched is
      // kept.
      if (!success && file != null && truncated) {
        if (file.exists()) {
          try {
            file.delete();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      FileUtils.closeQuietly(file);
    }
  }

  public static OutputStream openOutput(String url, boolean truncate) throws IOException {
    FileConnection fc = openFile(url);

    try {
      // An existing file keeps its content unless truncate is set.
      if (truncate || !fc.exists()) {
        rewind(fc);
      }
      return fc.openOutputStream();
    } finally {
      FileUtils.closeQuietly(fc);
    }
  }

  public static FileConnection openConnection(String url, int mode) throws IOException {
    Connection conn = ConnectionManager.open(url, mode);
    try {
      return (FileConnection) conn;
    } catch (ClassCastException ex) {
      FileUtils.closeQuietly(conn);
      throw new IOException();
    }
  }

  public static void closeQuietly(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (Exception ex) {
        // Ignore this.
      }
    }
  }

  public static void closeQuietly(OutputStream out) {
    if (out != null) {
      try {
        out.close();
      } catch (Exception ex) {
        // Ignore this.
      }
    }
  }

  public static void closeQuietly(Reader in) {
    if (in != null) {
      try {
        in.close();
      } catch (Exception ex) {
        // Ignore this.
      }
    }
  }

  public static void writeBytes(String url, byte[] bytes, boolean hidden) throws IOException {
    FileConnection file = null;
    OutputStream out = null;
    try {
      file = openFile(url);
      rewind(file);
      if (hidden) {
        FileUtils.setHidden(file);
      }

      out = file.openOutputStream();
      out.write(bytes);
      // Closing inside the try means a failing close also deletes the partial file.
      out.close();
    } catch (IOException ex) {
      FileUtils.closeQuietly(out);

      // If we've failed to write the content, delete the partial file.
      if (file != null && file.exists()) {
        try {
          file.delete();
        } catch (Exception deleteEx) {
          deleteEx.printStackTrace();
        }
      }
      throw ex;
    } finally {
      FileUtils.closeQuietly(file);
    }
  }

  public static void closeQuietly(Connection conn) {
    if (conn != null) {
      try {
        conn.close();
      } catch (Exception ex) {
        // Ignore this.
      }
    }
  }

  /**
   * Leaves the file existing and empty either way.
   */
  public static void rewind(FileConnection file) throws IOException {
    if (file.exists()) {
      file.truncate(0);
    } else {
      file.create();
    }
  }

  public static void closeQuietly(RecordStore recordStore) {
    if (recordStore != null) {
      try {
        recordStore.close();
      } catch (Exception ex) {
        // Ignore this.
      }
    }
  }

  public static void setHidden(FileConnection file) {
    try {
      file.setHidden(true);
    } catch (Exception ex) {
      // Hiding the file fails silently.
    }
  }

  public static boolean exists(String url) {
    FileConnection file = null;
    try {
      file = openConnection(url, 1);
      return file.exists();
    } catch (IOException ex) {
      return false;
    } catch (SecurityException ex) {
      return true;
    } catch (IllegalArgumentException ex) {
      return false;
    } finally {
      FileUtils.closeQuietly(file);
    }
  }

  public static long getLength(String url) {
    // -1 signals a missing file or any failure.
    long val = -1;
    FileConnection fc = null;

    try {
      try {
        fc = FileUtils.openConnection(url, 1);
      } catch (SecurityException ex) {
        // Retry with "?drm=enc" appended to the URL.
        fc = FileUtils.openConnection(url + "?drm=enc", 1);
      }

      if (fc.exists()) {
        val = fc.getFileSize();
      }

    } catch (Exception ex) {
      val = -1;

    } finally {
      FileUtils.closeQuietly(fc);
    }

    return val;
  }

  public static byte[] readAllBytes(String url) throws IOException {
    FileConnection file = null;
    DataInputStream in = null;
    try {
      file = FileUtils.openConnection(url, 1);
      final long size = file.getFileSize();
      // A negative size or one beyond Integer.MAX_VALUE can't size a byte array, so it fails as an
      // IOException.
      if (size < 0 || size > Integer.MAX_VALUE) {
        throw new IOException();
      }

      byte[] bytes = new byte[(int) size];
      in = file.openDataInputStream();
      in.readFully(bytes);
      return bytes;
    } finally {
      FileUtils.closeQuietly(in);
      FileUtils.closeQuietly(file);
    }
  }

  public static String readFirstLine(String url) {
    try {
      if (!exists(url)) {
        return null;
      }

      String text = MiscUtil.toString3(readAllBytes(url));

      // Cuts at the earlier of the first '\n' and '\r', so "ab\r\ncd" gives "ab"; text with
      // neither is returned whole.
      int i = text.indexOf('\n');
      int min = i < 0 ? text.length() : i;
      i = text.indexOf('\r');
      min = Math.min(min, i < 0 ? text.length() : i);

      if (min < text.length()) {
        text = text.substring(0, min);
      }

      return text;

    } catch (Exception ex) {
      // A missing file or any failure returns null.
      AppLog.logException(0, "readSingleLineFromFile(" + url + ")", ex);
      return null;
    }
  }

  public static FileConnection openFile(String url) throws IOException {
    return openConnection(url, 3);
  }
}
