package unnamed;

/**
 * Duplex connection that also reports its size, name and path.
 */
public interface FileMetadata extends DuplexConnection {

  public long getSize();

  public String getName();

  public String getPath();
}
