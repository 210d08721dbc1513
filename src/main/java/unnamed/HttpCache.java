/*
 * Caches HTTP response bodies on disk, one file per entry named by the entry's numeric id. An
 * index of the entries is kept in one of two record stores. handleResponse turns a network
 * response into a CachedResponse holding the body, or reuses the stored body on a 304. store later
 * puts that response's entry into the map, writes its file and may start a CacheTrimTask. openFile
 * serves bodies back, and persistIndex writes the index alternately to HttpCacheA and HttpCacheB,
 * with HttpCacheMain naming the current store. The map is guarded by this object's monitor, each
 * entry by its own monitor, and the byte total by a separate lock.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class HttpCache implements MessageListener, Sortable, FileStore {
    private String activeName;
    /**
     * Byte budget for the total. Going over it starts a trim, and getSize reports what is left of
     * it.
     */
    private long maxSpace;
    /**
     * Sum of the values from each entry's getLastModified, which handleResponse sets to the body
     * length. It is read and changed only under lock.
     */
    private long totalSize;
    /**
     * Highest entry id issued or loaded. nextId increments it, so a new file name never reuses an
     * id from the loaded index.
     */
    private int entryCounter = 0;
    private Object lock = new Object();
    private String localeName;
    /**
     * Non-null while a trim thread runs. It is set under this monitor and cleared by the task.
     */
    Thread cleanupThread;
    /**
     * Maps each request URI to its entry.
     */
    Hashtable entries;
    /**
     * A trim stops once the total is at most this value and free space is at least
     * minFreeDiskCleanup. With the defaults both are stricter than the start thresholds, so a trim
     * frees room beyond the point where it began.
     */
    long maxSpaceCleanup;
    long minFreeDiskCleanup;
    private long minFreeDisk;
    private String basePath;
    /**
     * Names of the response headers that extractHeaders copies into an entry; the list starts
     * empty.
     */
    private ObjectList headerNames;

    public HttpCache() {
        loadSizeLimits();
        this.entries = new Hashtable();
        this.basePath = StorageRoots.getCacheDir();
        this.headerNames = new ObjectList();
        loadActiveName();
        // Subscribes this cache to locale-change events, which onEvent receives.
        ListenerRegistry.getInstance().register(this, "resourceutil.localeChanged");
        // Runs after the index has loaded, because it keeps only body files whose ids appear in
        // the loaded entries.
        cleanupFiles();
    }

    private long adjustExpiry(int type, long passLen) {
        boolean images = AppConfig.getInstance().getBoolean("cache.images", false);
        // Images without an expiry are kept for one week when image caching is enabled
        return type == 1 && images && passLen == 0L ? 604800000L : passLen;
    }

    /**
     * Converts the "max-age" directive from seconds to milliseconds, so "60" gives 60000. When the
     * parse yields -1, that -1 is returned unchanged.
     */
    static long parseMaxAge(Hashtable s) {
        int age = MiscUtil.parseIntOrDefault((String) s.get("max-age"), -1);
        return age != -1 ? 1000L * age : (long) age;
    }

    private void addTotalSize(long i) {
        synchronized (this.lock) {
            totalSize += i;
        }
    }

    /**
     * The record holds the locale in field 0, all serialized entries as length-prefixed blobs in
     * field 1, and their count in field 2. Returns true once the store opens and reads without
     * error, even when it has no record. A null name or any exception returns false.
     */
    private boolean loadIndex(String indexName) {
        if (indexName != null) {
            synchronized (this.lock) {
                this.totalSize = 0;
            }
            this.entryCounter = 0;
            this.entries = new Hashtable();
            RecordStore rms = null;
            try {
                rms = RecordStore.openStore(indexName, false);
                String locale = null;
                RecordEnumeration rs = rms.enumerateRecords(null, null, false);
                if (rs.hasNext()) {
                    byte[] recordBytes = rs.nextRecord();
                    AbstractRecord rec = new WbxmlCodec(recordBytes);
                    locale = rec.getString(0, (String) null);
                    byte[] blob = rec.getBytes(1, (byte[]) null);
                    int count = rec.getInt(2, 0);
                    if (blob != null) {
                        DataBuffer buf = new DataBuffer(blob);
                        for (int i = 0; i < count; i++) {
                            int size = buf.readInt();
                            // An entry length not smaller than the whole record cannot fit inside
                            // it, so the load is aborted through the catch below.
                            if (size >= recordBytes.length) {
                                throw new IllegalArgumentException();
                            }
                            byte[] entryBytes = new byte[size];
                            buf.readBytesRange(entryBytes, 0, entryBytes.length);
                            HttpCacheEntry entry = new HttpCacheEntry();
                            entry.deserialize(entryBytes);
                            // Keeps entryCounter at the largest id found.
                            if (entry.getStatus() > this.entryCounter) {
                                this.entryCounter = entry.getStatus();
                            }
                            this.entries.put(entry.getUri(), entry);
                            // Adds the entry's stored body length to the total.
                            addTotalSize(entry.getLastModified());
                        }
                    }
                }
                this.localeName = locale;
                return true;
            } catch (Exception e) {
                this.entries = new Hashtable();
            } finally {
                FileUtils.closeQuietly(rms);
            }
        }
        return false;
    }

    /**
     * Writes the body to the entry's id-named file. Any error is reported as false rather than
     * thrown.
     */
    private boolean writeEntry(HttpCacheEntry entry, byte[] bodyBytes) {
        String path = tempPath(entry.getStatus());
        boolean written = false;
        try {
            FileUtils.writeBytes(path, bodyBytes, true);
            written = true;
        } catch (Exception e) {
        }
        return written;
    }

    private byte[] readEntryBytes(HttpCacheEntry entry) throws IOException {
        return FileUtils.readAllBytes(tempPath(entry.getStatus()));
    }

    /**
     * Returns null rather than an empty table when none of the listed headers is present.
     */
    private Hashtable extractHeaders(HttpResponse r) throws IOException {
        Hashtable hashtable = null;
        if (this.headerNames != null) {
            for (int i = 0; i < this.headerNames.size(); i++) {
                String headerName = (String) this.headerNames.get(i);
                String headerVal = r.getHeader(headerName);
                if (headerVal != null) {
                    if (hashtable == null) {
                        hashtable = new Hashtable();
                    }
                    hashtable.put(headerName, headerVal);
                }
            }
        }
        return hashtable;
    }

    /**
     * The map entry is removed only when the URI still maps to this exact entry, so a newer entry
     * stored under the same URI stays. The id is set to -1 before the file is deleted. A later
     * call then skips the file and the size subtraction, and openFile returns null for the entry.
     */
    void removeEntry(HttpCacheEntry ent) {
        synchronized (this) {
            String uri = ent.getUri();
            if (this.entries.get(uri) == ent) {
                this.entries.remove(uri);
            }
        }
        synchronized (ent) {
            try {
                if (ent.getStatus() != -1) {
                    String path = tempPath(ent.getStatus());
                    ent.setStatus(-1);
                    FileUtils.deleteFile(path);
                    addTotalSize(-ent.getLastModified());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Serializes each entry under its own monitor, in the layout that loadIndex reads. Returns
     * false on any error.
     */
    private boolean saveIndex(String indexName) {
        RecordStore rms = null;
        try {
            rms = RecordStore.openStore(indexName, true);
            AbstractRecord rec = new WbxmlCodec();
            if (this.localeName != null) {
                rec.setString(0, this.localeName);
            }
            DataBuffer buf = new DataBuffer();
            int count = 0;
            Enumeration elements = this.entries.elements();
            while (elements.hasMoreElements()) {
                HttpCacheEntry entry = (HttpCacheEntry) elements.nextElement();
                byte[] entryBytes;
                synchronized (entry) {
                    entryBytes = entry.serialize();
                }
                buf.writeInt(entryBytes.length);
                buf.writeBytes(entryBytes);
                count++;
            }
            rec.setBytes(1, buf.takeBytes());
            rec.setInt(2, count);
            rec.getBuffer().sendWithFlag(rms);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FileUtils.closeQuietly(rms);
        }
    }

    /**
     * "HttpCacheB" maps to "HttpCacheA"; any other value, null included, maps to "HttpCacheB".
     */
    private String otherName(String a) {
        return "HttpCacheB".equals(a) ? "HttpCacheA" : "HttpCacheB";
    }

    private Hashtable parseCacheControl(String header) {
        Hashtable hashtable = new Hashtable();
        // Splits on commas. A bare directive such as "no-cache" is stored with its own name as the
        // value, so handleResponse can find it with Hashtable.contains, which looks up by value.
        ParamTokenizer tokenizer = new ParamTokenizer(header, ',');
        while (tokenizer.nextPair()) {
            String name = tokenizer.getName();
            String value = tokenizer.hasValue() ? tokenizer.getValue() : name;
            hashtable.put(name, value);
        }
        return hashtable;
    }

    /**
     * Defaults are 2,000,000 and 900,000 bytes for the cache total, and 50,000 and 70,000 bytes of
     * free disk. AppConfig can override each of them.
     */
    private void loadSizeLimits() {
        this.maxSpace = AppConfig.getInstance().getLong("max.space.cache", 2000000L);
        this.maxSpaceCleanup = AppConfig.getInstance().getLong("max.space.cache.cleanup", 900000L);
        this.minFreeDisk = AppConfig.getInstance().getLong("min.free.disk", 50000L);
        this.minFreeDiskCleanup = AppConfig.getInstance().getLong("min.free.disk.cleanup", 70000L);
    }

    // Deletes cached body files that no index entry refers to
    private void cleanupFiles() {
        IntHashSet statusCodes = new IntHashSet(this.entries.size(), -1);
        Enumeration elements = this.entries.elements();
        while (elements.hasMoreElements()) {
            HttpCacheEntry entry = (HttpCacheEntry) elements.nextElement();
            statusCodes.add(entry.getStatus());
        }
        FileConnection fc = null;
        try {
            fc = FileUtils.openConnection(this.basePath, 1);
            Enumeration fs = fc.listFiles();
            while (true) {
                if (!fs.hasMoreElements())
                    break;
                String fname = (String) fs.nextElement();
                if (fname.endsWith(".tmp")) {
                    try {
                        // The name without ".tmp" must parse as an id. For example, "17.tmp" is
                        // deleted when no entry has id 17. Names that are not integers are skipped
                        // through the NumberFormatException catch.
                        if (!statusCodes.contains(Integer.parseInt(fname.substring(0, fname.length() - ".tmp".length())))) {
                            try {
                                FileUtils.deleteFile(this.basePath + fname);
                            } catch (IOException iOException) {
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                } else if (fname.startsWith("__")) {
                    // Any file whose name starts with "__" is deleted as well.
                    FileUtils.deleteFile(this.basePath + fname);
                }
            }
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly((Connection) fc);
        }
    }

    private boolean localeChanged() {
        String localeName2 = LocaleSupport.getLocale();
        // Compares with equals when both values are non-null; otherwise the locale counts as
        // changed unless both are null.
        return localeName2 != null && this.localeName != null ? !localeName2.equals(this.localeName) : this.localeName != localeName2;
    }

    private void loadActiveName() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openStore("HttpCacheMain", false);
            RecordEnumeration rs = rms.enumerateRecords(null, null, false);
            if (rs.hasNext()) {
                byte[] nextRecord = rs.nextRecord();
                this.activeName = new WbxmlCodec(nextRecord).getString(0, "HttpCacheA");
            }
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(rms);
        }
        // With no main record, activeName is still null, so otherName picks "HttpCacheB". If the
        // named index fails to load, the other store is tried as a fallback.
        boolean loaded = this.activeName != null ? loadIndex(this.activeName) : false;
        if (!loaded) {
            this.activeName = otherName(this.activeName);
            loaded = loadIndex(this.activeName);
        }
        // An index built under another locale is dropped entirely. The current locale is recorded
        // so the next save tags the index with it.
        if (!loaded || localeChanged()) {
            this.entryCounter = 0;
            synchronized (this.lock) {
                this.totalSize = 0;
            }
            this.entries = new Hashtable();
            this.localeName = LocaleSupport.getLocale();
        }
    }

    // Writes the index into the inactive store, switches to it and deletes the previous one
    private synchronized void persistIndex() {
        boolean updated = false;
        String other = otherName(this.activeName);
        if (saveIndex(other)) {
            RecordStore rms = null;
            try {
                rms = RecordStore.openStore("HttpCacheMain", true);
                AbstractRecord rec = new WbxmlCodec();
                rec.setString(0, other);
                rec.getBuffer().sendWithFlag(rms);
                this.activeName = other;
                updated = true;
            } catch (Exception e) {
            } finally {
                FileUtils.closeQuietly(rms);
            }
        }
        // The old store is deleted only after HttpCacheMain names the new one. A failure before
        // that point leaves the previous index current and intact.
        if (updated) {
            try {
                // After the switch, otherName(activeName) is the store that was active before.
                RecordStore.deleteStore(otherName(this.activeName));
            } catch (Exception e2) {
                MiscUtil.noop();
            }
        }
    }

    private synchronized int nextId() {
        this.entryCounter++;
        return this.entryCounter;
    }

    private boolean needsCleanup() {
        long freeSpace = StorageRoots.getRootFreeSpace(true);
        // For example, with the defaults a total of 2,000,001 bytes, or free space of 49,999
        // bytes, starts a trim.
        return getTotalSize() > this.maxSpace || this.minFreeDisk > freeSpace;
    }

    private void startCleanupIfNeeded() {
        if (needsCleanup()) {
            synchronized (this) {
                // The field is checked under this monitor, the same one CacheTrimTask takes to
                // clear it, so a second trim thread is never started while one is recorded.
                if (this.cleanupThread == null) {
                    CacheTrimTask trimTask = new CacheTrimTask(this, this);
                    this.cleanupThread = new Thread(trimTask);
                    // 1 is Thread.MIN_PRIORITY.
                    this.cleanupThread.setPriority(1);
                    this.cleanupThread.start();
                }
            }
        }
    }

    /**
     * Reports the room left in the budget, clamped at zero. For example, a 2,000,000 budget with
     * 2,100,000 stored gives 0.
     */
    @Override
    public long getSize() {
        long remaining;
        synchronized (this) {
            long currentSize = getTotalSize();
            remaining = this.maxSpace - currentSize;
            if (remaining < 0) {
                remaining = 0;
            }
        }
        return remaining;
    }

    /**
     * Id 5 gives basePath + "5.tmp". Negative ids are rejected, including the -1 that marks a
     * removed entry.
     */
    String tempPath(int id) {
        if (id < 0) {
            throw new IllegalArgumentException();
        }
        return this.basePath + id + ".tmp";
    }

    /**
     * Looks the entry up under this monitor, then reads it under the entry's monitor. A fresh
     * entry, or any entry when allowStale is true, yields the stored body as a 200 response. That
     * response carries the saved content type, expiry and headers, with the value from getSize as
     * last-modified. An expired entry yields a response built from buildRequestHeaders instead. A
     * removed entry yields null, and any read error falls through to remove the entry and return
     * null.
     */
    @Override
    public HttpResponse openFile(String path, boolean allowStale) {
        CachedResponse response = null;
        HttpCacheEntry entry;
        synchronized (this) {
            entry = (HttpCacheEntry) this.entries.get(path);
        }
        if (entry != null) {
            synchronized (entry) {
                try {
                    if (entry.getStatus() == -1) {
                        return null;
                    }
                    boolean expired = !allowStale && entry.getExpires() - System.currentTimeMillis() < 0;
                    if (!expired) {
                        byte[] fileData = readEntryBytes(entry);
                        response = new CachedResponse(path, fileData, 200);
                        response.setContentType(entry.getContentEncoding());
                        response.setExpires(entry.getExpires());
                        response.setHeaders(entry.getHeaders());
                        response.setLastModified(entry.getSize());
                    } else {
                        response = new CachedResponse(path, entry.buildRequestHeaders());
                    }
                    return response;
                } catch (Exception e) {
                }
            }
            removeEntry(entry);
            response = null;
        }
        return response;
    }

    /**
     * Derives an expiry and decides whether the response may be cached. It returns the original
     * response, null, or a CachedResponse that holds the body and carries its entry as metadata. A
     * new entry reaches the map only later, through store.
     */
    @Override
    public HttpResponse handleResponse(HttpResponse r, String origUrl, int fileType) throws IOException {
        boolean expiresFound = r.getHeader("Expires") != null;
        long exp3 = r.getFullLength();
        long mod = r.getAvailableLength();
        long now = System.currentTimeMillis();
        long expiresTime;
        long modifiedTime;
        // When getFullLength is not positive, expiresTime is 0 and modifiedTime is now, so the
        // derived lifetime is -now. Otherwise, a full length of 1,000,000 and an available length
        // of 400,000 give a lifetime of 600,000.
        if (exp3 <= 0) {
            expiresTime = 0;
            modifiedTime = now;
        } else {
            expiresTime = exp3;
            modifiedTime = mod;
        }
        if (modifiedTime <= 0) {
            modifiedTime = now;
        }
        long expiresMillis = expiresTime - modifiedTime;
        Hashtable controls = parseCacheControl(r.getHeader("Cache-Control"));
        long exp;
        long maxAgeMillis;
        boolean noCache;
        // A no-cache value forces expiry 0 and no caching. Otherwise a positive max-age wins over
        // the derived lifetime, so max-age=60 gives 60,000 ms. Both cases count as explicit expiry
        // info.
        if (controls.contains("no-cache")) {
            exp = 0;
            maxAgeMillis = -1;
            expiresFound = true;
            noCache = true;
        } else {
            long maxAge = parseMaxAge(controls);
            if (maxAge > 0) {
                exp = maxAge;
                maxAgeMillis = maxAge;
                expiresFound = true;
            } else {
                exp = expiresMillis;
                maxAgeMillis = maxAge;
            }
            noCache = false;
        }
        long exp2 = adjustExpiry(fileType, exp);
        long expiresMillis3 = !noCache ? now + exp2 : 0L;
        // The response is cacheable only when the resulting expiry lies after now, that is, when
        // the lifetime is positive.
        boolean cacheNow = expiresMillis3 > now;
        byte[] bodyBytes = null;
        int statusCode = r.getStatusCode();
        String url = r.getRequestUrl();
        int outCode = statusCode;
        // A 304 is answered as a 200 carrying the stored body.
        if (statusCode == 304) {
            outCode = 200;
        }
        String encoding = r.getContentTypeHeader();
        HttpCacheEntry entry = null;
        synchronized (this) {
            if (cacheNow && statusCode == 200) {
                entry = new HttpCacheEntry();
            } else if (statusCode == 304) {
                entry = (HttpCacheEntry) this.entries.get(url);
                if (entry != null && !expiresFound) {
                    long expiryDelta = entry.getExpiryTime();
                    if (expiryDelta > 0) {
                        expiresMillis3 = now + expiryDelta;
                    }
                }
            }
        }
        // The body is read fully into memory only for a cacheable 200. The buffer is presized by
        // the content length when that is positive.
        if (statusCode == 200 && cacheNow) {
            long contentLen = r.getContentLength();
            DataBuffer buf = contentLen > 0 ? new DataBuffer((int) contentLen) : new DataBuffer();
            buf.readFrom(r.getInputStream());
            bodyBytes = buf.takeBytes();
        }
        boolean needEvict = false;
        Hashtable headers = null;
        if (entry != null) {
            synchronized (entry) {
                entry.setUri(url);
                if (maxAgeMillis > 0) {
                    entry.setExpiryTime(maxAgeMillis);
                }
                // setSize receives the store time and setLastModified the body length. openFile,
                // store and removeEntry read these back through the matching getters.
                if (statusCode == 200) {
                    headers = extractHeaders(r);
                    String lastModified = r.getHeader("Last-Modified");
                    String etag = r.getHeader("ETag");
                    encoding = r.getContentTypeHeader();
                    entry.setHeaders(headers);
                    entry.setExpires(expiresMillis3);
                    entry.setIfModifiedSince(lastModified);
                    entry.setIfNoneMatch(etag);
                    entry.setContentEncoding(encoding);
                    entry.setSize(now);
                    entry.setLastModified(bodyBytes.length);
                } else if (statusCode == 304) {
                    encoding = entry.getContentEncoding();
                    long prevExp = entry.getExpires();
                    Hashtable oldHeaders = entry.getHeaders();
                    // On a 304 the expiry only moves when the new one lies in the future. The
                    // stored headers and content type are kept, and the body is reread from its
                    // file.
                    if (expiresMillis3 > now) {
                        entry.setExpires(expiresMillis3);
                        prevExp = expiresMillis3;
                    }
                    headers = oldHeaders;
                    expiresMillis3 = prevExp;
                    try {
                        bodyBytes = readEntryBytes(entry);
                    } catch (Exception e) {
                        bodyBytes = null;
                        needEvict = true;
                    }
                }
            }
        }
        // A body file that cannot be read evicts the entry.
        if (needEvict) {
            removeEntry(entry);
        }
        // With no usable body, a 304 is closed and null is returned. Any other response is
        // returned unread for the caller to consume.
        if (bodyBytes == null && statusCode == 304) {
            r.close();
            return null;
        } else if (bodyBytes == null) {
            return r;
        } else {
            CachedResponse result = new CachedResponse(url, bodyBytes, outCode);
            result.setContentType(encoding);
            result.setExpires(expiresMillis3);
            result.setDate(modifiedTime);
            result.setHeaders(headers);
            result.setMetadata(entry);
            r.close();
            return result;
        }
    }

    /**
     * On a locale change, empties the cache and records the new locale; the next persist saves the
     * index tagged with it.
     */
    @Override
    public void onEvent(String name, Object extra, Object sender) {
        if (name == "resourceutil.localeChanged") {
            synchronized (this) {
                if (localeChanged()) {
                    flush();
                    this.localeName = LocaleSupport.getLocale();
                }
            }
        }
    }

    /**
     * Stores only a CachedResponse that carries an entry. A URI already cached keeps its old id,
     * so its file is overwritten and the total changes by the difference: replacing 3,000 bytes
     * with 5,000 adds 2,000. A new URI gets the next id. A failed write removes the entry again,
     * which subtracts its length.
     */
    @Override
    public void store(HttpResponse r) {
        if (r instanceof CachedResponse) {
            CachedResponse cr = (CachedResponse) r;
            HttpCacheEntry entry = cr.getMetadata();
            if (entry != null) {
                String uri = cr.getRequestUrl();
                long bytesLen = entry.getLastModified();
                long oldLen = 0;
                synchronized (this) {
                    HttpCacheEntry old = (HttpCacheEntry) this.entries.get(uri);
                    if (old == null) {
                        entry.setStatus(nextId());
                    } else {
                        entry.setStatus(old.getStatus());
                        oldLen = old.getLastModified();
                    }
                    this.entries.put(uri, entry);
                }
                addTotalSize(bytesLen - oldLen);
                if (!writeEntry(entry, cr.getBody())) {
                    removeEntry(entry);
                }
                startCleanupIfNeeded();
            }
        }
    }

    /**
     * Saves the index; any throwable is swallowed, so the caller never sees a failure.
     */
    @Override
    public void onSortChanged(boolean periodicEvent) {
        try {
            persistIndex();
        } catch (Throwable th) {
        }
    }

    /**
     * Copies the entries first so removeEntry can change the map during the loop. removeEntry
     * re-enters this monitor, which Java allows.
     */
    @Override
    public void flush() {
        ObjectList entriesCopy = new ObjectList();
        synchronized (this) {
            entriesCopy.ensureCapacity(this.entries.size());
            entriesCopy.addAll(this.entries.elements());
            for (int i = 0; i < entriesCopy.size(); i++) {
                removeEntry((HttpCacheEntry) entriesCopy.get(i));
            }
        }
    }

    /**
     * Uses the separate lock, so reading the total does not wait on the map's monitor.
     */
    public long getTotalSize() {
        long j;
        synchronized (this.lock) {
            j = this.totalSize;
        }
        return j;
    }
}
