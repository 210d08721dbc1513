/*
 * Base connection contract; its only operation is close, which may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface Connection {

  public void close() throws IOException;
}
