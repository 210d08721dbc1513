/*
 * Exposes a listening ServerSocket as a connection. getLength reports the bound port, which
 * matters when port 0 let the system choose one. openDuplex blocks until a client connects, then
 * wraps that socket.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

final class ServerSocketConnection implements SizedConnection {

    private final ServerSocket serverSocket;

    ServerSocketConnection(int port) throws IOException {
        serverSocket = new ServerSocket(port);
    }

    @Override
    public int getLength() throws IOException {
        final int port = serverSocket.getLocalPort();
        // getLocalPort gives -1 for an unbound socket, which is reported as an IOException.
        if (port < 0) {
            throw new IOException();
        }
        return port;
    }

    @Override
    public ReadWriteConnection openDuplex() throws IOException {
        return new SocketConnection(serverSocket.accept());
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
