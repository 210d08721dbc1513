/*
 * Wraps a connection's input stream so that closing it tells the owning UrlHttpConnection, which
 * may then release the connection.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ConnectionInputStream extends FilterInputStream {

    final UrlHttpConnection owner;

    ConnectionInputStream(UrlHttpConnection owner, InputStream delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        // The owner is notified even when closing the delegate throws.
        try {
            super.close();
        } finally {
            owner.onInputClosed();
        }
    }
}
