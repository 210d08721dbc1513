/*
 * Adapts a java.net URLConnection to the StoreAccess interface used by the request code. The
 * constructor applies proxy, timeout, user-agent and hostname-verifier settings taken from system
 * properties. Request headers may be set only until the connection connects, which happens on the
 * first status, header or input-stream read. Response headers are fetched once, cached as a map
 * and flattened into an indexed list for the by-index accessors. The underlying connection is
 * disconnected, and its header caches dropped, only after close has been called and both stream
 * wrappers have reported their own closing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ResponseCache;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class UrlHttpConnection implements StoreAccess {

    /**
     * Shared parsed proxy rules, rebuilt by getProxyRules when the rules property changes.
     */
    private static ProxyRules proxyRules;

    /**
     * Set to null once released; most methods then throw IOException or return null.
     */
    private volatile URLConnection connection;
    /**
     * Set once the connection has connected or a stream was opened; after that, request headers
     * are refused.
     */
    private volatile boolean connected = false;
    private volatile boolean closed = false;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private Map headerFields;
    private ArrayList headerList;

    static {
        // Process-wide defaults for every URLConnection in the JVM: no user interaction, no
        // automatic redirects (fetch follows them itself), no default authenticator, no keep-alive
        // and no response cache. A SecurityException from the cache setter is ignored.
        URLConnection.setDefaultAllowUserInteraction(false);
        HttpURLConnection.setFollowRedirects(false);
        Authenticator.setDefault(null);
        System.setProperty("http.keepAlive", "false");
        try {
            ResponseCache.setDefault(null);
        } catch (SecurityException ignored) {
        }
    }

    UrlHttpConnection(String url) throws IOException {
        URL urlObj = new URL(url);
        String proxyAddress = System.getProperty("realandroid.proxy.address");
        Proxy proxy = Proxy.NO_PROXY;
        // A proxy is used only when the address property is set. The port defaults to 80 when its
        // property is missing or not a number, and even then only URLs accepted by shouldProxy go
        // through the proxy.
        if (proxyAddress != null && proxyAddress.length() > 0) {
            int proxyPort = 80;
            String proxyPortStr = System.getProperty("realandroid.proxy.port");
            if (proxyPortStr != null && proxyPortStr.length() > 0) {
                try {
                    proxyPort = Integer.parseInt(proxyPortStr);
                } catch (NumberFormatException ignored) {
                }
            }
            if (shouldProxy(url)) {
                proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyAddress, proxyPort));
            }
        }
        connection = urlObj.openConnection(proxy);
        // Connect and read timeouts default to 25000 and 30000 ms; overrides that fail to parse
        // keep the defaults.
        String connTimeoutStr = System.getProperty("realandroid.connection.timeout");
        int connTimeout = 25000;
        if (connTimeoutStr != null) {
            try {
                connTimeout = Integer.parseInt(connTimeoutStr);
            } catch (NumberFormatException ignored) {
            }
        }
        connection.setConnectTimeout(connTimeout);
        String readTimeoutStr = System.getProperty("realandroid.read.timeout");
        int readTimeout = 30000;
        if (readTimeoutStr != null) {
            try {
                readTimeout = Integer.parseInt(readTimeoutStr);
            } catch (NumberFormatException ignored) {
            }
        }
        connection.setReadTimeout(readTimeout);
        String userAgent = System.getProperty("browser.useragent");
        connection.setRequestProperty("User-Agent", userAgent);
        // Redirects and caches are also disabled on this connection, on top of the static
        // defaults.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
        }
        // HTTPS connections verify certificates against the host of the URL given here.
        if (connection instanceof HttpsURLConnection) {
            String host = urlObj.getHost();
            ((HttpsURLConnection) connection).setHostnameVerifier(new StrictHostnameVerifier(host));
        }
    }

    /**
     * With no rules configured, every URL goes through the proxy.
     */
    private boolean shouldProxy(String url) {
        ProxyRules rules = getProxyRules();
        return rules == null || rules.matches(url);
    }

    /**
     * Rebuilds the shared rules only when the property text changes, and drops them when the
     * property is removed, so a change takes effect on the next connection.
     */
    static synchronized ProxyRules getProxyRules() {
        String rulesString = System.getProperty("realandroid.http.proxy.rules");
        if (rulesString == null) {
            proxyRules = null;
            return null;
        }
        if (proxyRules == null) {
            proxyRules = new ProxyRules(rulesString);
        } else {
            proxyRules.update(rulesString);
        }
        return proxyRules;
    }

    /**
     * Releases the connection only after close was called and neither stream is still open.
     * Whichever of close, onInputClosed and onOutputClosed comes last performs the release.
     */
    private void releaseIfDone() {
        if (closed && inputStream == null && outputStream == null && connection != null) {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            connection = null;
            headerList = null;
            headerFields = null;
        }
    }

    /**
     * Connects at most once. connection is read again afterwards because a release on another
     * thread can set it to null meanwhile.
     */
    private void connectIfNeeded() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        if (!connected) {
            connection.connect();
            if (connection == null) {
                throw new IOException();
            }
            connected = true;
        }
    }

    /**
     * Fetches the response header map once, connecting if needed; non-HTTP connections get an
     * empty map.
     */
    private Map getHeaderFieldsMap() throws IOException {
        if (headerFields == null) {
            if (connection == null) {
                throw new IOException();
            }
            if (connection instanceof HttpURLConnection) {
                connectIfNeeded();
                headerFields = ((HttpURLConnection) connection).getHeaderFields();
            } else {
                headerFields = new HashMap();
            }
        }
        return headerFields;
    }

    /**
     * Flattens the map into one entry per value, so a header with two values takes two indexes.
     * Indexes follow the map's iteration order and stay fixed while the list is cached.
     */
    private List getHeaderList() throws IOException {
        if (headerList == null) {
            headerList = new ArrayList();
            Map fields = getHeaderFieldsMap();
            Iterator it = fields.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                List values = (List) entry.getValue();
                Iterator valIt = values.iterator();
                while (valIt.hasNext()) {
                    String value = (String) valIt.next();
                    headerList.add(new HeaderEntry((String) entry.getKey(), value));
                }
            }
        }
        return headerList;
    }

    @Override
    public long getContentLength() {
        // Returns -1 when Content-Length is missing (parsing null throws NumberFormatException) or
        // is not a number.
        long length = -1L;
        try {
            String clHeader = getHeaderField("content-length");
            length = Long.parseLong(clHeader);
        } catch (NumberFormatException | IOException ignored) {
        }
        return length;
    }

    /**
     * Parses the header with the deprecated Date.parse and returns the fallback when the header is
     * absent or unparseable; getExpiration and getDate pass 0.
     */
    public long getDateHeader(String header, long fallback) throws IOException {
        String dateStr = getHeaderField(header);
        if (dateStr != null) {
            try {
                return Date.parse(dateStr);
            } catch (Exception ignored) {
            }
        }
        return fallback;
    }

    @Override
    public String getHeaderValue(int index) throws IOException {
        List list = getHeaderList();
        // An index past the end gives null, which ends the scan in BaseRequest.getHeaderValues.
        return index >= list.size() ? null : ((HeaderEntry) list.get(index)).value;
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        // Only POST enables output, and the method itself is applied only to HTTP connections.
        if (method.equals("POST")) {
            connection.setDoOutput(true);
        }
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method);
        }
    }

    @Override
    public void setRequestHeader(String name, String value) throws IOException {
        // Headers are refused once connected, because URLConnection no longer accepts request
        // properties at that point.
        if (connection == null || connected) {
            throw new IOException();
        }
        connection.setRequestProperty(name, value);
    }

    @Override
    public String getContentType() {
        String contentType = null;
        try {
            contentType = getHeaderField("content-type");
        } catch (IOException ignored) {
        }
        return contentType;
    }

    @Override
    public String getHeaderName(int index) throws IOException {
        List list = getHeaderList();
        return index >= list.size() ? null : ((HeaderEntry) list.get(index)).name;
    }

    @Override
    public String getRequestHeader(String name) {
        return connection == null ? null : connection.getRequestProperty(name);
    }

    @Override
    public String getContentEncoding() {
        String encoding = null;
        try {
            encoding = getHeaderField("content-encoding");
        } catch (IOException ignored) {
        }
        return encoding;
    }

    @Override
    public String getHeaderField(String name) throws IOException {
        // Header names compare without case; the JDK's map keeps them as the server sent them.
        List values = null;
        Iterator it = getHeaderFieldsMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (name.equalsIgnoreCase((String) entry.getKey())) {
                values = (List) entry.getValue();
            }
        }
        // With several values the last one is returned; when several keys differ only in case, the
        // last one iterated wins.
        if (values != null && values.size() > 0) {
            return (String) values.get(values.size() - 1);
        }
        return null;
    }

    @Override
    public synchronized void close() {
        // close can be called more than once; the release still waits until both streams are
        // closed.
        if (!closed) {
            closed = true;
            releaseIfDone();
        }
    }

    @Override
    public String getProtocol() {
        // Reports "http" for every URL, https included.
        return "http";
    }

    @Override
    public String getHost() {
        return connection == null ? null : connection.getURL().getHost();
    }

    @Override
    public int getResponseCode() throws IOException {
        connectIfNeeded();
        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        if (httpConnection == null) {
            throw new IOException();
        }
        int code = httpConnection.getResponseCode();
        // -1 means the response was not valid HTTP, which is reported as an IOException.
        if (code == -1) {
            throw new IOException();
        }
        return code;
    }

    @Override
    public long getExpiration() throws IOException {
        return getDateHeader("expires", 0L);
    }

    @Override
    public long getDate() throws IOException {
        return getDateHeader("date", 0L);
    }

    @Override
    public synchronized InputStream openInputStream() throws IOException {
        // Only one input stream is allowed per connection; its wrapper calls onInputClosed when
        // closed.
        if (inputStream != null) {
            throw new IOException();
        }
        connectIfNeeded();
        inputStream = new ConnectionInputStream(this, connection.getInputStream());
        connected = true;
        return inputStream;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // Does not connect first, since URLConnection.getOutputStream connects by itself. Marking
        // the connection as connected afterwards blocks further header changes.
        if (connection == null || outputStream != null) {
            throw new IOException();
        }
        outputStream = new ConnectionOutputStream(this, connection.getOutputStream());
        connected = true;
        return outputStream;
    }

    /**
     * Called by the stream wrappers; synchronized with close so the release check sees a
     * consistent state.
     */
    synchronized void onInputClosed() {
        inputStream = null;
        releaseIfDone();
    }

    synchronized void onOutputClosed() {
        outputStream = null;
        releaseIfDone();
    }
}
