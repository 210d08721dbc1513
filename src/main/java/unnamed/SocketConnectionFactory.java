package unnamed;

import java.io.IOException;

public final class SocketConnectionFactory implements ConnectionFactory {

    @Override
    public Connection connect(String url, int accessMode, boolean timeouts) throws IOException {
        if (url.startsWith("socket://")) {
            int portStart = "socket://".length();
            final int colonIndex = url.indexOf(58, portStart);
            if (colonIndex >= 0) {
                final String host = url.substring(portStart, colonIndex);
                String portStr = url.substring(colonIndex + 1);
                int port = 0;
                if (portStr.length() > 0) {
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                    }
                    if (port <= 0 || port > 65535) {
                        throw new IOException();
                    }
                }
                // An empty host means a listening socket.
                if (host.length() == 0) {
                    return new ServerSocketConnection(port);
                }
                if (port == 0) {
                    throw new UnsupportedProtocolException();
                }
                return new SocketConnection(host, port);
            }
        }
        // Any other scheme, or a URL with no ':' after the scheme, is unsupported.
        throw new UnsupportedProtocolException();
    }
}
