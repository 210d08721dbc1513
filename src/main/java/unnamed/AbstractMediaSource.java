/*
 * Provides a seekable input stream whose data arrives asynchronously, tracked by state 0 idle, 1
 * opening, 2 ready and 3 failed or closed. awaitReady moves idle to opening through startOpen,
 * which calls the subclass's openSource. It then blocks until the subclass calls markReady (ready)
 * or fail (failed), both of which wake waiters. read hands off to readData, advances position,
 * fires progress events about every twentieth of the length, and calls finish at the end, which
 * runs onFinish once. seekTo returns the stream to idle and reopens it through awaitReady.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class AbstractMediaSource extends SkippingInputStream implements SeekableStream {
    private StreamHandler listener;
    protected long position;
    /**
     * 0 idle, 1 opening, 2 ready, 3 failed or closed; every read and write of it happens under
     * this object's monitor.
     */
    private int state;
    /**
     * Set by finish so onFinish runs at most once; while set, read returns -1. seekTo clears it
     * for the next connection.
     */
    private boolean finished;
    /**
     * While non-null, markReady skips notifyAll and fail does not keep its cause for awaitReady;
     * only null is passed in by awaitReady.
     */
    private StreamToken pendingToken;
    private final EventDispatcher2 reporter;
    /**
     * Position of the last progress event; Long.MIN_VALUE makes the first check fire without
     * overflow, since MIN_VALUE + 1 is still valid.
     */
    private long lastReported;
    /**
     * Minimum advance between progress events: 1 until markReady sets length / 20, and reset to 1
     * at end of data.
     */
    private long reportInterval;
    private final byte[] singleByte;
    /**
     * Cause handed to the next awaitReady, which clears it once thrown.
     */
    private Exception error;

    protected AbstractMediaSource() {
        this.position = 0L;
        this.state = 0;
        this.finished = false;
        this.pendingToken = null;
        this.reporter = new EventDispatcher2();
        this.lastReported = Long.MIN_VALUE;
        this.reportInterval = 1L;
        this.singleByte = new byte[1];
        this.error = null;
    }

    /**
     * Only an idle stream may start opening, so awaitReady throws IllegalStateException in any
     * other state. openSource runs after the monitor is released, so the monitor isn't held while
     * it runs.
     */
    private void startOpen(StreamToken token) {
        synchronized (this) {
            if (this.state != 0) {
                throw new IllegalStateException();
            }
            this.state = 1;
            this.pendingToken = token;
        }
        openSource();
    }

    /**
     * Does nothing without listeners. Otherwise it fires when position is at least reportInterval
     * past the last event; with length 1000 the interval is 50, so after an event at 100 the next
     * fires at 150 or later.
     */
    private void reportProgress() {
        if (!this.reporter.isEmpty()) {
            long pos = this.position;
            if (pos >= this.lastReported + this.reportInterval) {
                this.reporter.fire(500, Flag.ON, new long[]{getLength(), pos}, this, 25);
                this.lastReported = pos;
            }
        }
    }

    /**
     * Ready returns normally; failed or closed becomes InterruptedIOException; idle or opening is
     * a misuse and throws IllegalStateException.
     */
    private void checkState() throws InterruptedIOException {
        switch (getState()) {
            case 2:
                return;
            case 3:
                throw new InterruptedIOException();
            default:
                throw new IllegalStateException();
        }
    }

    public final synchronized int getState() {
        return this.state;
    }

    protected abstract int readData(byte[] bArr, int i, int i2) throws IOException;

    /**
     * A closed stream can't seek. Otherwise the state goes back to idle, and awaitReady reopens
     * through openSource and blocks until the new connection is ready; only then is position moved
     * and a progress event forced.
     */
    protected final void seekTo(long target) throws IOException {
        synchronized (this) {
            if (this.state == 3) {
                throw new InterruptedIOException();
            }
            this.state = 0;
            this.finished = false;
        }
        awaitReady();
        // Integer.MIN_VALUE is far below any position, so the following reportProgress always
        // fires.
        this.lastReported = Integer.MIN_VALUE;
        this.position = target;
        reportProgress();
    }

    /**
     * Only the first call has effect; later calls return at once. The cause is kept only when no
     * token is pending, and notifyAll releases any thread blocked in awaitReady.
     */
    protected final void fail(Exception cause) {
        synchronized (this) {
            if (this.state == 3) {
                return;
            }
            this.state = 3;
            StreamToken token = this.pendingToken;
            this.pendingToken = null;
            if (cause != null && token == null) {
                this.error = cause;
            }
            notifyAll();
        }
        // Listeners are dropped so no progress event follows a failure or close.
        this.reporter.clear();
        finish();
    }

    public final void setListener(StreamHandler handler) {
        this.listener = handler;
    }

    public void onBuffering(boolean buffering) {
    }

    /**
     * Clamps the target to [0, length]: with length 1000, 1500 becomes 1000 and -5 becomes 0.
     * onSeek may reposition, for example by reopening; any forward gap that remains is read
     * through with skip. Returns the resulting position.
     */
    @Override
    public final long skip2(long target) throws IOException {
        long dest = Math.max(0L, Math.min(getLength(), target));
        if (dest != this.position) {
            onSeek(dest);
        }
        long delta = dest - this.position;
        if (delta > 0) {
            skip(delta);
        }
        return this.position;
    }

    /**
     * Precondition: state 0. Waits while opening; an interrupt becomes InterruptedIOException. On
     * failure the stored cause is rethrown once: runtime and IO exceptions as they are, other
     * exceptions as a plain IOException, and no cause, as after close, as IllegalStateException.
     */
    public final void awaitReady() throws IOException {
        startOpen(null);
        synchronized (this) {
            while (this.state == 1) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (this.state == 3) {
                Exception err = this.error;
                this.error = null;
                if (err instanceof RuntimeException) {
                    throw ((RuntimeException) err);
                } else if (err instanceof IOException) {
                    throw ((IOException) err);
                } else if (err != null) {
                    throw new IOException();
                } else {
                    throw new IllegalStateException();
                }
            }
        }
    }

    protected abstract void openSource();

    protected void onSeek(long target) throws IOException {
    }

    @Override
    public final void close() {
        fail((Exception) null);
    }

    public abstract String getSourceUrl();

    public abstract String getRedirectUrl();

    @Override
    public final long getPosition() {
        return this.position;
    }

    @Override
    public abstract long getLength();

    public abstract String getContentType();

    @Override
    public final int available2() {
        return 0;
    }

    /**
     * skip2 reaches any position in [0, length], so the stream is randomly accessible.
     */
    @Override
    public final int getSeekType() {
        return 2;
    }

    public final StreamHandler getListener() {
        return this.listener;
    }

    /**
     * Called by the subclass once data can be read. The interval is computed from the now known
     * length, with a minimum of 1 (length 10 gives 0, so 1). The state is checked again under the
     * lock, since fail may have run in between.
     */
    protected final void markReady() {
        if (getState() == 1) {
            reportProgress();
            this.reportInterval = Math.max(1L, getLength() / 20);
            synchronized (this) {
                if (this.state == 1) {
                    this.state = 2;
                    StreamToken token = this.pendingToken;
                    this.pendingToken = null;
                    if (token == null) {
                        notifyAll();
                    }
                }
            }
        }
    }

    /**
     * The flag is swapped under the lock so two threads can't both run onFinish; onFinish itself
     * runs outside the lock.
     */
    protected final void finish() {
        boolean alreadyFinished;
        synchronized (this) {
            alreadyFinished = this.finished;
            this.finished = true;
        }
        if (!alreadyFinished) {
            onFinish();
        }
    }

    protected abstract void onFinish();

    protected final void ensureReady() {
        if (getState() != 2) {
            throw new IllegalStateException();
        }
    }

    @Override
    public final int read() throws IOException {
        // Masks the byte to 0..255 so a data byte 0xFF is not mistaken for the end-of-stream -1.
        return read(this.singleByte) == 1 ? this.singleByte[0] & 0xFF : -1;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // Any negative among length, offset and the space left after them sets the sign bit of the
        // OR, so one test covers all three bounds.
        if ((length | offset | (buffer.length - length - offset)) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        } else {
            synchronized (this) {
                checkState();
                if (this.finished) {
                    return -1;
                }
            }
            // readData runs outside the lock so close or fail from another thread is not blocked
            // by a slow read.
            try {
                int read = readData(buffer, offset, length);
                if (read > 0) {
                    this.position += read;
                    // Setting the interval to 1 forces a final event: with interval 50, last event
                    // at 960 and position 1000, 1000 < 1010 would skip it, but 1000 >= 961 fires.
                    boolean finished = this.position >= getLength();
                    if (finished) {
                        this.reportInterval = 1L;
                    }
                    reportProgress();
                    if (finished) {
                        finish();
                    }
                }
                return read;
            } catch (IOException e) {
                // If the stream was closed while reading, checkState reports that as
                // InterruptedIOException instead of the read's own exception.
                checkState();
                throw e;
            } catch (RuntimeException e2) {
                checkState();
                throw e2;
            }
        }
    }
}
