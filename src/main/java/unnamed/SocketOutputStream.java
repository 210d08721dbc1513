/*
 * On close, shuts down only the socket's output half, then asks the connection whether the socket
 * can close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class SocketOutputStream extends FilterOutputStream2 {

  final SocketConnection connection;

  SocketOutputStream(SocketConnection owner, OutputStream out) {
    super(out);
    connection = owner;
  }

  @Override
  public void close() throws IOException {
    // These checks skip shutdownOutput on an unconnected, closed or already shut socket, so
    // closing again only repeats closeIfDone.
    if(connection.socket.isConnected() && !connection.socket.isClosed() && !connection.socket.isOutputShutdown()) {
      connection.socket.shutdownOutput();
    }
    connection.closeIfDone();
  }
}
