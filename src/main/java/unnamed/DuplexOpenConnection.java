/*
 * Connection that can hand out a separate duplex connection through openDuplex.
 */
package unnamed;

import java.io.IOException;

public interface DuplexOpenConnection extends Connection {

  public DuplexConnection openDuplex() throws IOException;
}
