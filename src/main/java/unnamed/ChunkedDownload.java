/*
 * Downloads one URL into a part file beside the target path, then moves the result to the target,
 * either resuming from an existing part file or fetching in fixed-size HTTP ranges. run moves the
 * request from state 1 to 2 and calls downloadRange. downloadRange opens the part file, sends
 * requests through the base class's fetch, copies each body with copyStream and loops until the
 * total is reached. Progress, content type, errors and state changes go to the
 * ChunkedDownloadListener. onStateChanged closes and clears every stream and handle held in
 * fields, so these exist only while a download runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class ChunkedDownload extends BaseRequest {
    /**
     * Counter behind generateTempId; read and incremented only inside that static synchronized
     * method.
     */
    private static long nextId;
    private String contentType;
    private String url;
    private String filePath;
    private String partPath;
    private ChunkedDownloadListener listener;
    private long totalSize;
    private InputStream input;
    private OutputStream output;
    private byte[] buffer;
    /**
     * When set, the part file starts with 100 filler bytes that count neither toward
     * bytesDownloaded nor toward the final file; copyFile strips them instead of a rename.
     */
    private boolean resumeRequested;
    private long lastNotifyTime;
    /**
     * Passed to downloadRange: when true an existing part file is kept and the download continues
     * from its end.
     */
    private boolean chunkedMode;
    private FileConnection fileHandle;
    private boolean waitForData;
    /**
     * Stored inverted by setKeepPartial; when set, states 8 and 6 also delete the part and target
     * files.
     */
    private boolean keepPartial;
    /**
     * volatile so getDownloadedBytes on another thread sees the latest count written by the
     * copying thread.
     */
    private volatile long bytesDownloaded;

    static {
        ChunkedDownload.nextId = 0L;
    }

    public ChunkedDownload(final String url, final ChunkedDownloadListener listener, final String s, final boolean chunkedMode) {
        // The base class gets the fixed value 10 and a unique id from generateTempId.
        super(10, generateTempId());
        resumeRequested = false;
        waitForData = true;
        bytesDownloaded = 0L;
        contentType = "";
        this.listener = null;
        this.chunkedMode = false;
        fileHandle = null;
        this.url = url;
        this.listener = listener;
        // The target is kept as a file URL, and the part file has the same path with its extension
        // replaced by .part.
        filePath = Url.toFileUrl(s);
        partPath = toPartPath(filePath);
        totalSize = 0L;
        this.chunkedMode = chunkedMode;
    }

    private long getChunkTimeout() {
        // The value is used as the byte count of each range request: 300000 when download.chunked
        // is on, else Long.MAX_VALUE, which turns chunking off in downloadRange.
        return AppConfig.getInstance().getBoolean("download.chunked", false) ? 300000L : Long.MAX_VALUE;
    }

    private void deletePartFiles() {
        // Removes the part file and then the target; a failure on either is swallowed so the
        // second delete still runs.
        try {
            FileUtils.deleteFile(partPath);
        }
        catch (Exception ex) {
            MiscUtil.noop();
        }
        try {
            FileUtils.deleteFile(filePath);
        }
        catch (Exception ex2) {
            MiscUtil.noop();
        }
    }

    /**
     * Copies at most n bytes through the shared 4000-byte buffer, stopping early at end of stream
     * or on cancel, and returns the count written; a limit of zero or less copies nothing.
     * Example: reads of 1500 and 700 bytes leave 2200 buffered, and since 2200*2 >= 4000 that
     * batch is written and reported.
     */
    private long copyStream(final InputStream inputStream, final OutputStream outputStream, final long n) throws IOException {
        int n2 = 0;
        int n3 = 0;
        // Paired with endSlot in the finally block so the slot is released on every exit,
        // including exceptions.
        beginSlot(1);
        try {
            while (n3 < n && !isCancelled()) {
                final int read = inputStream.read(buffer, n2, buffer.length - n2);
                // A zero-byte read is not end of stream; the loop waits 8 ms and reads again.
                if (read == 0) {
                    MiscUtil.sleep(8L);
                }
                else {
                    if (read > 0) {
                        n2 += read;
                    }
                    // flush when the stream ends, the limit is reached or the buffer is half full
                    if (read < 0 || n3 + n2 >= n || n2 * 2 >= buffer.length) {
                        if (n2 > 0) {
                            outputStream.write(buffer, 0, n2);
                            n3 += n2;
                            bytesDownloaded += n2;
                            notifyProgress(bytesDownloaded, totalSize, false);
                            n2 = 0;
                            MiscUtil.sleep(8L);
                        }
                    }
                    // A negative read ends the copy only after the buffered bytes were flushed
                    // above.
                    if (read >= 0) {
                        continue;
                    }
                    break;
                }
            }
            return n3;
        }
        finally {
            endSlot(1);
        }
    }

    private void notifyProgress(final long n, final long n2, final boolean b) {
        // Reports at most once per second unless the third argument forces it; listener exceptions
        // are ignored so reporting cannot stop the copy. Example: calls at 0 ms and 400 ms give
        // one report, and the next comes at 1000 ms or later.
        final long currentTimeMillis = System.currentTimeMillis();
        if (b || currentTimeMillis - lastNotifyTime >= 1000L) {
            lastNotifyTime = currentTimeMillis;
            try {
                listener.onProgress(this, n, n2);
            }
            catch (Exception ex) {}
        }
    }

    // 100 filler bytes at the start of the part file; copyFile skips them
    private void writePadding(final OutputStream outputStream) throws IOException {
        outputStream.write(createFillBytes(100));
    }

    @Override
    protected void handleError(final int n, final String s) {
        // Statuses 408, 416, 502, 503 and 504 become code 100001; every other status becomes
        // 70001.
        switch (n) {
            default: {
                throw new HttpStatusException(70001, n, s);
            }
            case 408:
            case 416:
            case 502:
            case 503:
            case 504: {
                throw new HttpStatusException(100001, n, s);
            }
        }
    }

    private void notifyError(final Exception error) {
        try {
            listener.onError(this, error);
        }
        catch (Exception ex) {}
    }

    private boolean notifyContentType(final String s, final InputStream inputStream) {
        // A false return rejects the response, and downloadRange then fails with status 415.
        return listener.onContentReceived(this, s, inputStream);
    }

    @Override
    protected void handleStatus(final int n, final StoreAccess httpConnection) {
    }

    @Override
    public boolean process(final boolean b) {
        return false;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    public static String toPartPath(final String s) {
        return Url.replaceExtension(s, ".part");
    }

    @Override
    protected void onStateChanged(final int state) {
        // Runs on every state change, so streams, connection and file handle are closed and
        // cleared before the listener hears of the new state.
        FileUtils.closeQuietly(input);
        input = null;
        FileUtils.closeQuietly(connection);
        connection = null;
        FileUtils.closeQuietly(output);
        output = null;
        FileUtils.closeQuietly((Connection)fileHandle);
        fileHandle = null;
        // State 5 is what run finishes with on any exception, so a failed download removes both
        // files.
        if (state == 5 || (keepPartial && (state == 8 || state == 6))) {
            this.deletePartFiles();
        }
        buffer = null;
        try {
            listener.onStateChanged(this, state);
        }
        catch (Exception ex) {}
    }

    public void setResumeRequested(final boolean b) {
        resumeRequested = b;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setWaitForData(final boolean b) {
        waitForData = b;
    }

    public void setKeepPartial(final boolean b) {
        // Stored negated: passing false makes states 8 and 6 delete the files.
        keepPartial = !b;
    }

    @Override
    public int getAcceptType() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onCompleted() {
        try {
            listener.onError(this, error);
        }
        catch (Exception ex) {}
    }

    @Override
    protected byte[] getBody() {
        return null;
    }

    /**
     * Copies part file s to s2 in 4096-byte blocks after skipping its 100 filler bytes, then
     * deletes s; the input is closed first so the file is not open when deleted.
     */
    private void copyFile(final String s, final String s2) throws IOException {
        FileConnection openFile = null;
        InputStream inputStream = null;
        OutputStream openOutput = null;
        try {
            openFile = FileUtils.openFile(s);
            inputStream = openFile.openInputStream();
            MiscUtil.skipBytes(inputStream, 100L, true);
            openOutput = FileUtils.openOutput(s2, waitForData);
            final byte[] array = new byte[4096];
            while (true) {
                final int read = inputStream.read(array, 0, array.length);
                if (read == -1) {
                    break;
                }
                openOutput.write(array, 0, read);
                MiscUtil.sleep(10L);
            }
            FileUtils.closeQuietly(inputStream);
            inputStream = null;
            openFile.delete();
        }
        finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly((Connection)openFile);
            FileUtils.closeQuietly(openOutput);
        }
    }

    /**
     * With b true the existing part file is kept and writing continues after its current size;
     * with b false it is truncated and the download starts at zero. Each loop pass sends one
     * request, with a Range header when needed, copies the body, then either stops at the total or
     * requests the next range.
     */
    private void downloadRange(final boolean b) throws IOException {
        if (isCancelled()) {
            return;
        }
        buffer = new byte[4000];
        // An old target is removed first so the final rename or copy writes a fresh one.
        FileUtils.deleteFile(filePath);
        final FileConnection openConnection = FileUtils.openConnection(partPath, 3);
        // The handle is published only while the request is uncancelled and the base listener is
        // set; otherwise it is closed here and nothing is downloaded.
        synchronized (this) {
            if (this.isCancelled() || super.listener == null) {
                FileUtils.closeQuietly((Connection)openConnection);
                return;
            }
            fileHandle = openConnection;
        }
        if (!openConnection.exists()) {
            openConnection.create();
        }
        long n2;
        if (b) {
            final long n = n2 = openConnection.getFileSize();
            if (resumeRequested) {
                // The 100 filler bytes count toward the file size but not toward the content.
                // Example: a padded 5100-byte part file resumes at byte 5000 while writing appends
                // at offset 5100.
                bytesDownloaded = n - 100L;
                n2 = n;
            }
            else {
                bytesDownloaded = n2;
            }
            totalSize = bytesDownloaded;
        }
        else {
            openConnection.truncate(0L);
            bytesDownloaded = 0L;
            totalSize = 0L;
            n2 = 0L;
        }
        if (!this.setState(3)) {
            return;
        }
        // Opens for writing at n2, which is the end of the kept file or 0.
        output = openConnection.openOutputStream(n2);
        // Filler is written only into a new padded part file; a kept one already holds it.
        if (resumeRequested && !b) {
            this.writePadding(output);
        }
        final long chunkTimeout = this.getChunkTimeout();
        final boolean b3 = chunkTimeout < Long.MAX_VALUE;
        if (chunkTimeout < 1L) {
            throw new HttpStatusException(70001);
        }
        if (isCancelled()) {
            return;
        }
        final String expandPlaceholders = Url.expandPlaceholders(url, (Hashtable)null);
        this.notifyProgress(bytesDownloaded, totalSize, false);
        while (!this.isCancelled()) {
            // A Range header is sent when resuming with data or when chunking. Example: chunking
            // at 300000 from 0 bytes sends bytes=0-299999, and resuming without chunking from 5000
            // sends bytes=5000-.
            if ((b && bytesDownloaded > 0L) || b3) {
                final StringBuffer sb = new StringBuffer(20);
                sb.append("bytes=");
                sb.append(bytesDownloaded);
                sb.append('-');
                if (b3) {
                    sb.append(bytesDownloaded + chunkTimeout - 1L);
                }
                requestHeaders.setHeader("Range", sb.toString());
            }
            HttpResponse httpResponse;
            // repeat the request for as long as the retry policy allows
            while (true) {
                try {
                    // On a failed fetch, the base listener's removeRequest decides: true repeats
                    // the request, and false rethrows to run.
                    httpResponse = this.fetch(expandPlaceholders);
                    super.listener.requestFinished(this);
                    break;
                }
                catch (Exception ex) {
                    if (!super.listener.removeRequest(this)) {
                        throw ex;
                    }
                }
            }
            if (this.isCancelled()) {
                break;
            }
            final InputStream inputStream = httpResponse.getInputStream();
            // Same check as for the file handle: the stream is either stored for onStateChanged to
            // close or closed right here.
            synchronized (this) {
                if (this.isCancelled() || super.listener == null) {
                    FileUtils.closeQuietly(inputStream);
                    return;
                }
                input = inputStream;
            }
            contentType = httpResponse.getContentTypeHeader();
            if (!this.notifyContentType(contentType, inputStream)) {
                throw new HttpStatusException(100001, 415, "incorrect content type: " + contentType + ", url: " + url);
            }
            if (this.isCancelled()) {
                break;
            }
            long n4;
            if (httpResponse.getStatusCode() == 206) {
                // For a 206 response the total comes from parseContentRangeTotal, an unknown total
                // becomes Long.MAX_VALUE, and the limit for this copy is the Content-Length.
                final long n3 = totalSize = this.parseContentRangeTotal();
                if (n3 < 0L) {
                    totalSize = Long.MAX_VALUE;
                }
                n4 = httpResponse.getContentLength();
            }
            else {
                n4 = httpResponse.getContentLength();
                // While chunking, a full-body response larger than one range is rejected.
                if (b3 && n4 > chunkTimeout) {
                    throw new HttpStatusException(70001);
                }
                totalSize = n4;
                if (totalSize < 0L) {
                    totalSize = Long.MAX_VALUE;
                }
                n4 = totalSize;
                // the server ignored the range, so the part file is started over
                if (b) {
                    output.close();
                    openConnection.truncate(0L);
                    output = openConnection.openOutputStream();
                    bytesDownloaded = 0L;
                    if (resumeRequested) {
                        this.writePadding(output);
                    }
                    this.notifyProgress(bytesDownloaded, totalSize, true);
                }
            }
            // A zero total, such as a full response with Content-Length 0, fails the download with
            // 70001.
            if (totalSize <= 0L) {
                throw new HttpStatusException(70001);
            }
            super.listener.startAll();
            final long copyStream2 = copyStream(inputStream, output, n4);
            inputStream.close();
            input = null;
            FileUtils.closeQuietly(connection);
            connection = null;
            // The download ends when a pass copies nothing, the total is reached or the total is
            // unknown. Example: 1000000 bytes in 300000-byte ranges ends when the fourth pass
            // brings the count to 1000000.
            if (copyStream2 <= 0L || bytesDownloaded >= totalSize || totalSize >= Long.MAX_VALUE) {
                if (!isCancelled()) {
                    this.notifyProgress(totalSize, totalSize, true);
                    output.close();
                    output = null;
                    final String fileName = Url.getFileName(filePath);
                    // A padded part file is copied without its filler after its handle is closed;
                    // an unpadded one is simply renamed to the target name.
                    if (resumeRequested) {
                        openConnection.close();
                        fileHandle = null;
                        this.copyFile(partPath, filePath);
                    }
                    else {
                        openConnection.rename(fileName);
                    }
                }
                return;
            }
        }
    }

    private static byte[] createFillBytes(final int n) {
        // Returns n bytes, each set to 99, used as the part file padding.
        final byte[] array = new byte[n];
        for (int i = 0; i < n; ++i) {
            array[i] = 99;
        }
        return array;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // Only a request in state 1 may start; the check and the move to state 2 share one
                // lock, so two calls to run cannot both start it.
                if (this.getState() != 1) {
                    throw new IllegalStateException();
                }
                this.setState(2);
            }
            downloadRange(chunkedMode);
            if (isCancelled()) {
                // A cancel becomes an exception so that it ends in state 5, as a failure does, not
                // in state 4.
                throw new InterruptedIOException();
            }
            this.finish(4);
        }
        catch (Exception ex) {
            this.notifyError(ex);
            this.finish(5);
        }
    }

    public String getContentType() {
        return contentType;
    }

    public long getDownloadedBytes() {
        return bytesDownloaded;
    }

    private static synchronized String generateTempId() {
        // Ids are DR followed by the counter: the first is DR0, the next DR1.
        return "DR" + ChunkedDownload.nextId++;
    }
}
