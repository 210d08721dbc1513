/*
 * Opens connections chosen by the name's prefix: file:, http: or https:, and socket: each go to
 * their own factory. The mode must be 1 to 3.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final public class ConnectionManager {

  private ConnectionManager() {
  }

  
  public static Connection open(String name) throws IOException {
    // Defaults to mode 3 with the timeout flag off.
    return open(name, 3, false);
  }

  
  public static Connection open(String name, int mode) throws IOException {
    return open(name, mode, false);
  }

  
  public static Connection open(String name, int mode, boolean timeout) throws IOException {
    // A mode outside 1 to 3, including 0 and negatives, throws IllegalArgumentException before the
    // name is read. Prefix checks are case-sensitive.
    if (mode > 0 && mode <= 3) {
      ConnectionFactory factory;
      if (name.startsWith("file:")) {
        factory = new FileConnectionProvider();
      } else if (!name.startsWith("http:") && !name.startsWith("https:")) {
        if (!name.startsWith("socket:")) {
          throw new UnsupportedProtocolException();
        }

        factory = new SocketConnectionFactory();
      } else {
        factory = new HttpConnectionImpl();
      }

      return factory.connect(name, mode, timeout);
    } else {
      throw new IllegalArgumentException();
    }
  }

  
  public static InputStream openInputStream(String name) throws IOException {
    // Opens in mode 1. The cast sits inside the try, so a connection that is not an
    // InputConnection2 still gets closed before the ClassCastException escapes.
    Connection c = open(name, 1);

    InputStream in;
    try {
      in = ((InputConnection2) c).openInputStream();
    } finally {
      c.close();
    }

    return in;
  }
}
