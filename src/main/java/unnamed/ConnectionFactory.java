/*
 * Declares one method that opens a Connection for a host, a port and a boolean flag.
 */
package unnamed;

import java.io.IOException;

public interface ConnectionFactory {

  public abstract Connection connect(String host, int port, boolean secure)
      throws IOException;
}
