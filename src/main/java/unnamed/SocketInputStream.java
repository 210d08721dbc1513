/*
 * On close, shuts down only the socket's input half, then lets the connection decide whether to
 * close the socket.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SocketInputStream extends FilterInputStream {

  final SocketConnection connection;

  SocketInputStream(SocketConnection owner, InputStream in) {
    super(in);
    connection = owner;
  }

  @Override
  public void close() throws IOException {
    // These checks skip shutdownInput on an unconnected, closed or already shut socket, so a
    // repeated close only repeats closeIfDone.
    if(connection.socket.isConnected() && !connection.socket.isClosed() && !connection.socket.isInputShutdown()) {
      connection.socket.shutdownInput();
    }
    connection.closeIfDone();
  }
}
