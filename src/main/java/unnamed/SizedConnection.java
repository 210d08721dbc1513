package unnamed;

import java.io.IOException;

/**
 * Connection that can open a duplex connection and report its length as an int.
 */
public interface SizedConnection extends DuplexOpenConnection {

  public int getLength() throws IOException;
}
