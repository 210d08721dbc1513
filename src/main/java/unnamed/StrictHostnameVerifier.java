package unnamed;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

final class StrictHostnameVerifier extends AbstractVerifier {

    private final String hostname;

    public StrictHostnameVerifier(String hostname) {
        this.hostname = hostname;
    }

    // Verifies against the host the connection was opened for, not the one passed in.
    @Override
    public final void verify(String host, String[] cns, String[] subjectAlts)
            throws SSLException {
        verify(this.hostname, cns, subjectAlts, false);
    }
}
