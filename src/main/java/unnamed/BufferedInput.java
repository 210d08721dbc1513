package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream that can report the distance to the next NUL byte
 */
public final class BufferedInput extends InputStream {
    /** Underlying stream */
    private final InputStream in;

    /** Buffer */
    private final byte[] buf;

    /**
     * Number of unread bytes in the internal buffer
     */
    private int count = 0;

    /**
     * The next byte to be read on the internal buffer
     */
    private int position = 0;

    /**
     * Constructs a new buffered input stream with the specified backing
     * {@link InputStream} and a 4096-byte buffer
     * @param in the backing stream
     */
    public BufferedInput(InputStream in) {
        this.in = in;
        this.buf = new byte[4096];
    }

    /**
     * Constructs a new buffered input stream with {@code bufLen}-byte
     * buffer capacity and the specified backing {@link InputStream}
     * @param in the backing stream
     * @param bufLen the buffer capacity
     */
    public BufferedInput(InputStream in, int bufLen) {
        this.in = in;
        this.buf = new byte[bufLen];
    }

    /**
     * Fills the internal buffer with bytes read from the backing stream
     * @return {@code true} if the stream has reached EOF
     * @throws IOException
     */
    private boolean fill() throws IOException {
        // Only called when the buffer is drained. A read of 0 bytes counts as EOF, and position
        // and count are left as they were.
        int n = in.read(buf, 0, buf.length);

        if (n > 0) {
            position = 0;
            count    = n;

            return false;
        } else {
            return true;
        }
    }

    /**
     * @return the number of buffered bytes before a null byte
     * is reached, or until the end of the buffered data
     */
    public int bytesBeforeNul() {
        // Scans only bytes already buffered and never reads the backing stream. Returns count when
        // no NUL is buffered, and 0 when the next byte is NUL or nothing is buffered.
        int pos = position;
        int lim = pos + count;
        int i;

        byte[] buf = this.buf;

        for (i = pos; i < lim; ++i) {
            if (buf[i] == 0) {
                break;
            }
        }

        return i - pos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int available() throws IOException {
        // Buffered bytes are reported alone; the backing stream is asked only when the buffer is
        // empty.
        return count > 0 ? count : in.available();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        if (count == 0) {
            if (fill()) {
                return -1;
            }
        }

        --count;

        return buf[position++] & 0xff;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] b, int offset, int len) throws IOException {
        // The OR of the three values is negative if any of them is. That catches a negative offset
        // or len, and a range past the end of b.
        if (((offset | len) | (b.length - (offset + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        //If the buffer is empty and if len >= #|buf| of bytes
        //to be read, then read directly into b instead of
        //copying on the internal buffer

        if (count == 0) {
            // The buffer is bypassed only when it is empty, so no buffered bytes are skipped over
            // and byte order is kept.
            if (len >= buf.length) {
                return in.read(b, offset, len);
            } else if (fill()) {
                /**
                 * Check that EOF was indeed returned
                 * and terminate the read
                 */
                return -1;
            }
        }

        // Never reads past the buffered bytes, so this can return less than len before EOF.
        // Callers that need len bytes must loop.
        int n = Math.min(len, count);

        System.arraycopy(buf, position, b, offset, n);

        position += n;
        count    -= n;

        return n;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(long n) throws IOException {
        long s;

        if (n <= 0) {
            s = 0;
        } else if (n <= count) {
            // n <= count here, so the cast can't truncate.
            int sk = (int) n;
            count -= sk;
            position += sk;

            s = n;
        } else {
            int avail = count;

            count = 0;
            // Buffered bytes are dropped first and counted as skipped. The next read refills the
            // buffer, so position needn't be reset.
            s = in.skip(n - avail) + avail;
        }

        return s;
    }
}
