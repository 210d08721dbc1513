package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Connection that can provide an input stream for reading.
 */
public interface InputConnection2 extends Connection {

  public InputStream openInputStream() throws IOException;
}
