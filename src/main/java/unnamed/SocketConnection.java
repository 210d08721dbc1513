/*
 * Wraps a Socket as a connection whose input and output streams can each be opened once. The
 * returned wrappers shut down their own half of the socket when closed. closeIfDone closes the
 * socket only after close has been called and each opened stream's half is shut, whatever the
 * order of those closes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

final class SocketConnection implements ReadWriteConnection {

  final Socket socket;
  private boolean closed;
  private InputStream inputStream;
  private OutputStream outputStream;

  SocketConnection(String s, int i) throws IOException {
    closed = false;
    // Resolves the host and connects at once, so failures surface as IOException here.
    socket = new Socket(InetAddress.getByName(s), i);
  }

  SocketConnection(Socket socket) {
    closed = false;
    this.socket = socket;
  }

  // The socket is closed only once the connection and every opened stream are closed.
  final void closeIfDone() throws IOException {
    if(closed) {
      // For example, with only an input stream opened, closing it and then the connection closes
      // the socket on the second call.
      if(inputStream == null || socket.isInputShutdown()) {
        if(outputStream == null || socket.isOutputShutdown()) {
          socket.close();
        }
      }
    }
  }

  private void checkOpen() throws IOException {
    if(closed) {
      throw new IOException();
    }
  }

  @Override
  public void close() throws IOException {
    if(!closed) {
      closed = true;
      closeIfDone();
    }
  }

  @Override
  public InputStream openInputStream() throws IOException {
    checkOpen();
    // Opening the same direction a second time throws.
    if(inputStream != null) {
      throw new IOException();
    } else {
      inputStream = socket.getInputStream();
      return new SocketInputStream(this, inputStream);
    }
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    checkOpen();
    if(outputStream != null) {
      throw new IOException();
    } else {
      outputStream = socket.getOutputStream();
      return new SocketOutputStream(this, outputStream);
    }
  }
}
