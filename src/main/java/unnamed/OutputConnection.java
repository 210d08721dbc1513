package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Connection that can provide an output stream for writing.
 */
public interface OutputConnection extends Connection {

  public OutputStream openOutputStream() throws IOException;
}
