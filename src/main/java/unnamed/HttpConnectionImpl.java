/*
 * Creates a UrlHttpConnection for every URL, ignoring the access mode and the timeout flag.
 */
package unnamed;

import java.io.IOException;

public final class HttpConnectionImpl implements ConnectionFactory {

    @Override
    public Connection connect(String url, int accessMode, boolean timeouts) throws IOException {
        return new UrlHttpConnection(url);
    }
}
