/*
 * A local HTTP/1.x server thread that makes media sources reachable by players through loopback
 * URLs; getInstance keeps one running instance, whose run loop accepts connections and starts a
 * LoadThread for each. handleClient repeats handleRequest on a connection. handleRequest parses
 * the request line and headers, then finds a RequestWaiter either by path in the resources table,
 * which registerResource fills, or by wrapping an HttpMediaStream for a "url" parameter. It then
 * applies the user agent, access and use-count checks before sendResource writes headers and byte
 * ranges. Connection threads share the resources table, forwardCount, the first user agent and one
 * reusable buffer, and synchronized methods guard them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * A very simple local HTTP server that serves registered media sources
 * to media players, supporting HEAD/GET and byte range requests.
 * Requests carrying a "url" parameter are forwarded through an
 * HttpMediaStream when forwarding is enabled.
 */
public final class MusicProxyServer extends Thread {
    /**
     * The single instance; getInstance replaces it once it is null or reports stopped.
     */
    private static MusicProxyServer instance;
    /**
     * Ends the status line, each header line and the blank line that closes the header block.
     */
    private static final byte[] CRLF = MiscUtil.getBytes("\r\n");

    // The resource paths act as access tokens, so they are drawn from a secure generator
    private final Random random = new SecureRandom();
    /**
     * One reusable transfer buffer; takeBuffer lends it out and setBuffer returns it, so a
     * transfer running while it is lent allocates its own 4096-byte array.
     */
    private byte[] buffer = new byte[4096];
    /**
     * The user agent of the first request; checkUserAgent refuses later requests that send a
     * different one.
     */
    private String userAgent;
    /**
     * Maps a registered path such as "/1-<random long>" to the RequestWaiter that governs serving
     * it.
     */
    private final Hashtable resources = new Hashtable();
    private int nextId = 1;
    private int nextToken = 1;
    private boolean stopped = false;
    /**
     * Number of registered resources flagged as forwarding; while it is zero, any request with a
     * "url" parameter is refused with 403.
     */
    private int forwardCount = 0;
    /**
     * Passed to setRetryDelays on each HttpMediaStream created for a forwarded request.
     */
    private int[] portMap = null;
    private final SizedConnection serverSocket;
    /**
     * The port value being listened to.
     */
    private final int port;

    private MusicProxyServer() throws IOException {
        Connection sock;
        try {
            sock = ConnectionManager.open("socket://:");
        } catch (Exception e) {
            sock = ConnectionManager.open("socket://:0");
        }
        try {
            serverSocket = (SizedConnection) sock;
            port = serverSocket.getLength();
        } catch (IOException e) {
            FileUtils.closeQuietly(sock);
            throw e;
        } catch (RuntimeException e) {
            FileUtils.closeQuietly(sock);
            throw e;
        }
        start();
    }

    /**
     * Reads one CRLF-terminated line a byte at a time, appending each byte as a char without
     * charset decoding. It returns null only when input ends before any byte of the line. Input
     * ending mid-line, a bare LF, or a CR not followed by LF raises an HttpException.
     */
    private static String readLine(InputStream input) throws IOException, HttpException {
        StringBuffer s = new StringBuffer();
        int rv;
        while (true) {
            rv = input.read();
            if (rv == -1) {
                if (s.length() == 0) return null;
                throw new HttpException("Premature end of input");
            }

            if (rv == '\r') {
                rv = input.read();
                if (rv != '\n') throw new HttpException("CR not followed by LF");
                break;
            }

            if (rv == '\n') throw new HttpException("LF not preceeded by CR");

            s.append((char) rv);
        }

        return s.toString();
    }

    /**
     * Gets the running instance of MusicProxyServer, creating and starting
     * a new instance if none is running.
     * @return the MusicProxyServer instance.
     * @throws IOException if the server connection can't be opened.
     */
    public static synchronized MusicProxyServer getInstance() throws IOException {
        // A stopped instance is not reused; a fresh server with a new socket and port takes its
        // place.
        if ((instance == null) || (instance.isStopped())) {
            AppLog.log(3, "Starting server");
            instance = new MusicProxyServer();
        }
        return instance;
    }

    /**
     * The HTML body is encoded as UTF-8 before Content-Length is computed, so the length counts
     * bytes, not chars. A HEAD request gets the same headers without the body, and "Connection:
     * close" matches handleRequest returning false afterwards.
     */
    private void sendErrorPage(OutputStream output, String statusLine, String message, boolean headersOnly) throws IOException {
        StringBuffer msg = new StringBuffer();
        msg.append("<html>\n<head><title>");
        msg.append(statusLine);
        msg.append("</title></head>\n<body><h1>");
        msg.append(statusLine);
        msg.append("</h1><p>");
        msg.append(message);
        msg.append("</p></body>\n</html>\n");
        byte[] bytes = msg.toString().getBytes("UTF-8");
        Hashtable headers = new Hashtable();
        headers.put("Connection", "close");
        headers.put("Content-Length", Integer.toString(bytes.length));
        headers.put("Content-Type", "text/html; charset=UTF-8");
        headers.put("Content-Language", "en");
        sendHeaders(output, statusLine, headers, null);
        if (!headersOnly) {
            output.write(bytes);
        }
        output.flush();
    }

    /**
     * Builds the whole header block in a DataBuffer and writes it in one call. Date and Server are
     * put into the caller's table, and headers2 entries follow the main ones. Hashtable
     * enumeration gives no fixed header order.
     */
    private void sendHeaders(OutputStream output, String statusLine, Hashtable headers, Hashtable headers2) throws IOException {
        DataBuffer buff = new DataBuffer();
        buff.writeRawString("HTTP/1.1 ");
        buff.writeRawString(statusLine);
        buff.writeBytes(CRLF);
        headers.put("Date", HttpDate.now());
        headers.put("Server", "Rn1Lib Music Proxy");
        Enumeration en = headers.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            buff.writeRawString(key);
            buff.writeRawString(": ");
            buff.writeRawString((String) headers.get(key));
            buff.writeBytes(CRLF);
        }

        if (headers2 != null) {
            en = headers2.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                buff.writeRawString(key);
                buff.writeRawString(": ");
                buff.writeRawString((String) headers2.get(key));
                buff.writeBytes(CRLF);
            }
        }

        buff.writeBytes(CRLF);

        buff.writeTo(output);
    }

    /**
     * Decides from the waiter's attempts state: 0 always passes, and 2 passes once, becoming 3,
     * when the current time is still within the window setAccess set. Every other state, and an
     * expired 2, gets 403.
     */
    private synchronized void checkAccess(RequestWaiter waiter) throws HttpException {
        switch (waiter.attempts) {
            case 0:
                return;

            case 2:
                waiter.attempts = 3;
                if (System.currentTimeMillis() <= waiter.timestamp) {
                    return;
                }
                // expired: access is refused

            default:
                throw new HttpException("403 Forbidden", "Access not allowed.");
        }
    }

    /**
     * Serves requests on one connection until handleRequest returns false or anything throws.
     * Exceptions end the loop without a response, and the streams and connection are always
     * closed.
     */
    void handleClient(ReadWriteConnection connection) {
        OutputStream output = null;
        BufferedInput input = null;
        try {
            InputStream in = connection.openInputStream();
            input = new BufferedInput(in);
            output = connection.openOutputStream();
            while (handleRequest(input, output)) ;
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(input);
            FileUtils.closeQuietly(output);
            FileUtils.closeQuietly(connection);
        }
    }

    private synchronized void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Handles a single request on the connection.
     * @return whether the connection should be kept open for another request.
     */
    private boolean handleRequest(InputStream input, OutputStream output) throws IOException {
        // Declared outside the try so the error page for a HEAD request also omits its body.
        boolean headersOnly = false;
        MediaSource handle = null;
        try {
            ObjectList reqLine = readRequestLine(input);
            // A null request line means the client closed the connection cleanly between requests.
            if (reqLine == null) return false;

            String reqMethod = (String) reqLine.get(0);
            if ("HEAD".equals(reqMethod)) {
                headersOnly = true;
            } else if (!"GET".equals(reqMethod)) {
                throw new HttpException("501 Not Implemented", "Unsupported method " + reqMethod);
            }

            String reqTarget = (String) reqLine.get(1);
            // The HTTP minor version; 1 or more counts as persistent by default in the keep-alive
            // decision below.
            int vcode = parseHttpVersion((String) reqLine.get(2));
            Hashtable headers = readHeaders(input);
            String ua = (String) headers.get("user-agent");
            // Runs before the resource lookup, so a second client agent is refused even for paths
            // that exist.
            checkUserAgent(ua);
            String connection = (String) headers.get("connection");
            ParamTokenizer tok = new ParamTokenizer(connection, ',');
            boolean closeRequested = false;
            boolean keepaliveRequested = false;
            while (tok.nextPair()) {
                String token = tok.getName();
                if ("close".equals(token)) {
                    closeRequested = true;
                } else if ("keep-alive".equals(token)) {
                    keepaliveRequested = true;
                }
            }
            // Only HEAD responses can keep the connection open. For example, a GET over HTTP/1.1
            // always closes after the body, and a HEAD over HTTP/1.0 stays open only with
            // "Connection: keep-alive".
            boolean keepalive = headersOnly && !closeRequested && ((vcode > 0) || keepaliveRequested);
            String url = Url.getParam(reqTarget, "url");
            RequestWaiter waiter;
            if (url == null) {
                // The full request target is the key, so a registered path followed by a query
                // string is not found.
                waiter = (RequestWaiter) resources.get(reqTarget);
                if (waiter == null) {
                    throw new HttpException("404 Not Found", "Requested resource " + reqTarget + " cannot be found.");
                }
                url = reqTarget;
            } else {
                if (!hasForwarders()) {
                    throw new HttpException("403 Forbidden", "Forwarding requests are disabled.");
                }
                // Open and stop confirm that the remote URL can be reached before anything is
                // sent; the handle is closed in the outer finally whatever happens.
                HttpMediaStream httpMediaStream = new HttpMediaStream(url, true);
                httpMediaStream.setVerifyOrigin(true);
                httpMediaStream.setPreferHls(true);
                httpMediaStream.setRetryDelays(portMap);
                handle = new MediaSourceHandle(httpMediaStream);
                try {
                    handle.open();
                    handle.stop();
                } catch (Exception e) {
                    throw new HttpException("404 Not Found", "Requested resource " + url + " cannot be forwarded: " + e);
                }

                // Built with -1 uses, which the count check below treats as unlimited.
                waiter = new RequestWaiter(handle, -1, false, httpMediaStream.getHeaders());
            }

            if (!headersOnly) {
                // only requests starting at the beginning are subject to the access check
                long[] range = parseRange((String) headers.get("range"), Long.MAX_VALUE);
                // Parsed with Long.MAX_VALUE as size only to learn the start offset. Requests with
                // no range or a range starting at 0 face the access check, while later offsets and
                // suffix ranges such as "bytes=-500" skip it.
                if (range == null || range[0] <= 0L) {
                    checkAccess(waiter);
                }
            }

            // If acquire returns false, the request gets a 404 that says another request is using
            // the resource.
            if (!waiter.acquire()) {
                throw new HttpException("404 Not Found", "Requested resource " + url + " used by other request.");
            }
            // A positive count is used up one request at a time, zero means the resource was
            // already served, and a negative count is never changed.
            if (waiter.remainingUses > 0) {
                waiter.remainingUses--;
            } else if (waiter.remainingUses == 0) {
                waiter.release();
                throw new HttpException("403 Forbidden", "Requested resource " + url + " already served by this proxy.");
            }

            boolean result;
            try {
                result = sendResource(waiter, url, headers, headersOnly, keepalive, output);
            } finally {
                // Released whatever sendResource does, so the next request for this resource can
                // acquire it.
                waiter.release();
            }
            return result;
        } catch (final HttpException httpException) {
            sendErrorPage(output, httpException.getStatus(), httpException.getMessage(), headersOnly);
            return false;
        } finally {
            if (handle != null) {
                handle.close();
            }
        }
    }

    /**
     * Copies up to the given number of bytes from the stream to the output,
     * replaying and filling the waiter's cache where present.
     * @return false if the transfer ended early and the connection should be closed.
     */
    private boolean sendData(OutputStream output, RequestWaiter waiter, SeekableStream stream, long length, byte[] buf) throws IOException {
        // Any cached bytes are written first and subtracted from the length. This relies on
        // sendResource not seeking when it keeps the cache, so the stream already sits just after
        // them.
        DataBuffer cache = waiter.cache;
        long remaining;
        if (cache != null && cache.getSize() > 0) {
            AppLog.log(3, "Sending " + cache.getSize() + " bytes of cached output");
            cache.writeTo(output);
            remaining = length - cache.getSize();
        } else {
            remaining = length;
        }
        int chunk = buf.length;
        // For example, with 10000 bytes cached and a length of 50000, 40000 bytes are read in
        // chunks of at most the buffer size.
        while (remaining > 0L) {
            if (chunk > remaining) {
                chunk = (int) remaining;
            }
            int read;
            try {
                read = stream.read(buf, 0, chunk);
            } catch (IOException e) {
                return false;
            }
            if (read < 0) {
                // Running out of data before a known length is treated as failure, while an
                // unknown length (Long.MAX_VALUE) simply ends at end of stream.
                if (length < Long.MAX_VALUE) {
                    AppLog.log(3, "DataSource short read. Closing connection and hoping for the best");
                    return false;
                }
                break;
            }
            remaining -= read;
            if (cache != null) {
                // The size is checked before appending, so the cache can pass 65536 by up to one
                // chunk before it is dropped for this waiter and for later requests.
                if (cache.getSize() >= 65536) {
                    cache = null;
                    waiter.cache = null;
                } else {
                    cache.writeBytesRange(buf, 0, read);
                }
            }
            output.write(buf, 0, read);
        }
        return true;
    }

    private boolean sendResource(RequestWaiter waiter, String path, Hashtable headers, boolean headersOnly, boolean keepalive, OutputStream output)
            throws IOException, HttpException {
        MediaSource source = waiter.source;
        // Only the first stream of the source is served, and its length decides whether ranges,
        // Content-Length and Accept-Ranges apply.
        SeekableStream stream = source.getStreams()[0];
        long contentLength = stream.getLength();
        long[] range;
        if (!headersOnly && contentLength > 0L) {
            range = parseRange((String) headers.get("range"), contentLength);
        } else {
            range = null;
        }
        long start;
        long end;
        if (range == null) {
            start = 0L;
            // With an unknown length, end is Long.MAX_VALUE - 1, so the length below becomes
            // Long.MAX_VALUE.
            end = contentLength >= 0L ? contentLength - 1L : Long.MAX_VALUE - 1L;
        } else {
            start = range[0];
            end = range[1];
        }
        long length = end - start + 1L;
        // a cached beginning can be replayed without seeking
        if (!(start == 0L && waiter.cache != null && waiter.cache.getSize() <= length)) {
            waiter.cache = null;
            long position;
            try {
                position = stream.skip2(start);
            } catch (Exception e) {
                throw new HttpException("404 Not Found",
                        "Requested file " + path + " cannot be retrieved again. Seeking to offset " + start + " failed.");
            }
            if (position != start) {
                throw new HttpException("404 Not Found",
                        "Requested file " + path + " cannot be retrieved again. Seeking to offset " + start
                        + " went to offset " + position + " instead.");
            }
        }
        String agent = (String) headers.get("user-agent");
        // For agents containing "WMP", a cache starts when the stream is at offset 0 and its seek
        // type is not 2, so a later request from the beginning can be replayed from the cache.
        if (agent != null && agent.indexOf("WMP") >= 0 && waiter.cache == null && stream.getPosition() == 0L
                && stream.getSeekType() != 2) {
            waiter.cache = new DataBuffer();
        }
        Hashtable responseHeaders = new Hashtable();
        responseHeaders.put("Content-Type", source.getContentType());
        if (contentLength >= 0L) {
            responseHeaders.put("Content-Length", Long.toString(length));
            if (stream.getSeekType() == 2) {
                responseHeaders.put("Accept-Ranges", "bytes");
            }
        }
        if (range != null) {
            // For example, start 100 and end 199 of a 1000-byte resource gives "bytes
            // 100-199/1000" with status 206.
            responseHeaders.put("Content-Range", "bytes " + start + '-' + end + '/' + contentLength);
        }
        responseHeaders.put("Connection", keepalive ? "keep-alive" : "close");
        sendHeaders(output, range != null ? "206 Partial Content" : "200 OK", responseHeaders, waiter.headers);
        if (!headersOnly) {
            byte[] buf = takeBuffer();
            long toSend = contentLength >= 0L ? length : Long.MAX_VALUE;
            boolean complete;
            try {
                complete = sendData(output, waiter, stream, toSend, buf);
            } finally {
                setBuffer(buf);
            }
            if (!complete) {
                synchronized (this) {
                    // A broken transfer removes the path from the table, which unregisters a
                    // registered resource and keeps forwardCount in step. A forwarded request's
                    // path is its remote URL, which is not a key in the table.
                    if (resources.remove(path) != null && waiter.forwarding) {
                        forwardCount--;
                    }
                }
                return false;
            }
        }
        output.flush();
        // Returns keepalive, which is only ever true for HEAD, so a GET ends the connection after
        // its body.
        return keepalive;
    }

    /**
     * Parses a single "bytes=first-last" range header.
     * @return the first and last byte positions, or null if no usable range was given.
     */
    private long[] parseRange(String header, long size) throws HttpException {
        // With size 1000: "bytes=100-199" gives [100,199], "bytes=100-" gives [100,999],
        // "bytes=-300" gives [700,999], and "bytes=900-5000" is clipped to [900,999].
        if (header == null || size <= 0L) {
            return null;
        }
        int dash = header.indexOf('-');
        // More than one dash, for example a multi-range list such as "bytes=0-1,5-6", is ignored
        // as if no range were sent.
        if (dash < 0 || header.indexOf('-', dash + 1) >= 0 || !MiscUtil.startsWithIgnoreCase(header, "bytes=")) {
            return null;
        }
        long first;
        long last;
        try {
            int prefixLength = "bytes=".length();
            if (dash == prefixLength) {
                first = -1L;
            } else {
                first = Long.parseLong(header.substring(prefixLength, dash));
            }
            if (dash == header.length() - 1) {
                last = -1L;
            } else {
                last = Long.parseLong(header.substring(dash + 1));
            }
            if (first < 0L && last < 0L) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (last >= 0L && first > last) {
            // A reversed range such as "bytes=500-100" is ignored, so the whole resource is
            // served.
            return null;
        }
        // A start at or past the end of the resource gets 416, for example "bytes=1000-" on 1000
        // bytes.
        if (first >= size) {
            throw new HttpException("416 Requested range not satisfiable",
                    "Byte " + first + " requested, but only " + size + " bytes available.");
        }
        long end;
        if (first >= 0L && last >= 0L) {
            end = Math.min(last, size - 1L);
        } else if (first >= 0L && last < 0L) {
            end = size - 1L;
        } else {
            // suffix range: the last bytes of the resource
            if (last == 0L) {
                throw new HttpException("416 Requested range not satisfiable", "Suffix range request with length 0.");
            }
            first = Math.max(0L, size - last);
            end = size - 1L;
        }
        return new long[]{first, end};
    }

    /**
     * Returns the minor version of an HTTP/1.x version string.
     */
    private static int parseHttpVersion(String version) throws HttpException {
        // "HTTP/1.1" gives 1, "HTTP/1.0" gives 0, an unparsable minor such as "HTTP/1.x" also
        // gives 0, and any non-1.x version is rejected.
        if (!MiscUtil.startsWithIgnoreCase(version, "http/1.")) {
            throw new HttpException("Invalid HTTP version string " + version);
        }
        int minor = 0;
        try {
            minor = Integer.parseInt(version.substring("http/1.".length()));
        } catch (RuntimeException e) {
        }
        return minor;
    }

    /**
     * Returns the running instance, or null if there is none.
     */
    public static synchronized MusicProxyServer getRunningInstance() {
        // Unlike getInstance, this never creates or restarts a server.
        MusicProxyServer current = MusicProxyServer.instance;
        return current == null || current.isStopped() ? null : current;
    }

    private static ObjectList readRequestLine(InputStream input) throws IOException, HttpException {
        String line;
        do {
            // Blank lines before a request line are skipped, as they are between keep-alive
            // requests.
            line = readLine(input);
            if (line == null) {
                AppLog.log(3, "Connection closed by client");
                return null;
            }
        } while (line.length() == 0);
        ObjectList parts = MiscUtil.split(line, ' ');
        // A valid line splits into method, target and version, as in "GET /1-42 HTTP/1.1".
        if (parts.size() != 3) {
            throw new HttpException("Request-Line must contain exactly two spaces");
        }
        return parts;
    }

    /**
     * Reads the request headers, keyed by lower case name.
     */
    private static Hashtable readHeaders(InputStream input) throws IOException, HttpException {
        // Names are lower-cased and values trimmed. A repeated header is joined to the earlier
        // value with ", ", and a line starting with a space or tab continues the previous header,
        // joined by one space.
        Hashtable headers = new Hashtable();
        String name = null;
        while (true) {
            String line = readLine(input);
            if (line == null) {
                throw new HttpException("Request header not terminated");
            }
            if (line.length() == 0) {
                return headers;
            }
            char first = line.charAt(0);
            if (first != ' ' && first != '\t') {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    throw new HttpException("Request header line does not contain colon");
                }
                name = line.substring(0, colon).toLowerCase();
                String value = line.substring(colon + 1).trim();
                String previous = (String) headers.get(name);
                headers.put(name, previous == null ? value : previous + ", " + value);
                continue;
            }
            // continuation of the previous header line
            if (name == null) {
                throw new HttpException("there is no request header line to be continued");
            }
            headers.put(name, (String) headers.get(name) + " " + line.trim());
        }
    }

    /**
     * Remembers the first user agent and rejects requests from any other.
     */
    private synchronized void checkUserAgent(String agent) throws HttpException {
        // A null agent on the first request leaves the field null, so the next request's agent is
        // stored instead.
        if (this.userAgent == null) {
            this.userAgent = agent;
        } else if (!this.userAgent.equals(agent)) {
            throw new HttpException("403 Forbidden", "Go away!");
        }
    }

    /**
     * Hands out the shared buffer and leaves null behind, so concurrent transfers never share an
     * array.
     */
    private synchronized byte[] takeBuffer() {
        byte[] buf = this.buffer;
        if (buf != null) {
            this.buffer = null;
        } else {
            buf = new byte[4096];
        }
        return buf;
    }

    private synchronized boolean hasForwarders() {
        return forwardCount > 0;
    }

    /**
     * Registers a source to be served and returns the local URL for it.
     */
    public synchronized String registerResource(MediaSource source, int uses, boolean forwarding, Hashtable headers) {
        String path = "/" + nextId++ + "-" + random.nextLong();
        String url = "http://127.0.0.1:" + getPort() + path;
        resources.put(path, new RequestWaiter(source, uses, forwarding, headers));
        if (forwarding) {
            forwardCount++;
        }
        return url;
    }

    public synchronized void unregisterResource(String url) {
        Url parsed = new Url(url);
        // Only the path of the URL is used for the lookup, matching the keys that registerResource
        // stores.
        RequestWaiter waiter = (RequestWaiter) resources.remove(parsed.getPath());
        if (waiter != null && waiter.forwarding) {
            forwardCount--;
        }
    }

    public synchronized void setAccess(String url, int state) {
        Url parsed = new Url(url);
        RequestWaiter waiter = (RequestWaiter) resources.get(parsed.getPath());
        if (waiter != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // A state of 1 becomes 3 (refused) when the waiter has a signal and has no open
            // window, and 2 otherwise. For example, with no signal, a call at time 1000 gives
            // state 2 with timestamp 6000, and a GET at 4000 then passes once.
            if (state == 1) {
                if (waiter.hasSignal() && (waiter.attempts != 2 || waiter.timestamp < currentTimeMillis)) {
                    state = 3;
                } else {
                    state = 2;
                }
            }
            waiter.attempts = state;
            if (state == 2) {
                waiter.timestamp = currentTimeMillis + 5000L;
            }
        }
    }

    /**
     * Only forwarding streams created after this call receive the new delays.
     */
    public void setPortMap(int[] portMap) {
        this.portMap = portMap;
    }

    int getPort() {
        return port;
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Accept failures are retried until the server reports stopped; each accepted connection runs
     * on its own LoadThread so one slow client does not block others.
     */
    @Override
    public void run() {
        while (!isStopped()) {
            try {
                AppLog.log(3, "HTTP server waiting for connection");
                ReadWriteConnection connection = (ReadWriteConnection) serverSocket.openDuplex();
                new LoadThread(this, connection).start();
            } catch (Exception e) {
                if (isStopped()) {
                    break;
                }
            }
        }
        AppLog.log(3, "HTTP server terminating");
    }
}
