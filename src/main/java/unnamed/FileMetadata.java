package unnamed;

/**
 * Duplex connection that also reports its content length, type and encoding.
 */
public interface FileMetadata extends DuplexConnection {

  public long getContentLength();

  public String getContentType();

  public String getContentEncoding();
}
