/*
 * Wraps a connection's output stream so that closing it tells the owning UrlHttpConnection, which
 * may then release the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class ConnectionOutputStream extends FilterOutputStream2 {

    final UrlHttpConnection owner;

    ConnectionOutputStream(UrlHttpConnection owner, OutputStream delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        // The owner is notified even when closing the delegate throws.
        try {
            super.close();
        } finally {
            owner.onOutputClosed();
        }
    }
}
