package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Growable byte array. Writes append at size, while reads use a separate readPosition and never
 * remove data. A write doesn't move the read position.
 */
public final class DataBuffer {
    /** Buffer data */
    private byte[] data;

    /** Number of occupied bytes */
    private int size;

    /** Current read position */
    private int readPosition;

    public DataBuffer() {
        // Shares the empty array. Its length is 0, so the first write that needs room replaces it.
        this.data = MiscUtil.EMPTY_BYTES;
    }

    public DataBuffer(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException();
        }

        this.data = capacity == 0 ? MiscUtil.EMPTY_BYTES : new byte[capacity];
    }

    public DataBuffer(byte[] data) {
        this(data, data.length);
    }

    /**
     * Uses the given array itself, not a copy. size isn't checked against its length.
     */
    public DataBuffer(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    /**
     * Ensure that the underlying array has the specified capacity and set
     * the value of {@link #size} to {@code capacity}
     * @param capacity the desired storage capacity
     */
    private void ensureCapacity(int capacity) {
        // Grows to at least double the old length and copies only the first size bytes. E.g.
        // length 10, size 10, capacity 13 gives a 20-byte array. From a 0-length array doubling
        // gives 0, so capacity wins.
        byte[] data = this.data;
        int oldCapacity = data.length;

        if (capacity > oldCapacity) {
            byte[] newData = new byte[Math.max(oldCapacity << 1, capacity)];
            System.arraycopy(data, 0, newData, 0, this.size);

            this.data = newData;
        }

        // size moves to the new end before the caller fills it. Each write reserves [oldSize,
        // capacity) and then fills it; a caller that may not fill all of it must set size back.
        size = capacity;
    }

    /**
     * Writes the contents of {@code this} buffer to {@code store} via
     * {@link RecordStore#addRecord}
     * @param store destination
     * @return the assigned id for this buffer
     * @throws RecordStoreException on RMS-related error
     */
    public int sendTo(RecordStore store) throws RecordStoreException {
        return store.addRecord(data, 0, size);
    }

    /**
     * Resets this buffer to an empty state
     */
    public void reset() {
        size = 0;
        readPosition = 0;

        // takeBytes and toInputStream leave data null; this makes the buffer usable again.
        if (data == null) {
            data = MiscUtil.EMPTY_BYTES;
        }
    }

    public void seek(int readPosition) {
        // A position equal to size is allowed and means nothing is left to read.
        if (readPosition < 0 || readPosition > size) {
            throw new IndexOutOfBoundsException();
        }

        this.readPosition = readPosition;
    }

    public void writeLong(long value) {
        int oldSize = size;

        ensureCapacity(oldSize + 8);
        BigEndianCodec.writeLong(data, value, oldSize);
    }

    /**
     * Appends everything up to EOF and always closes in, even on failure.
     */
    public void readFrom(InputStream in) throws IOException {
        int oldSize = size;

        try {
            int result;

            int avail;

            for (;;) {
                avail = in.available();    // Guess how many bytes are available

                // The buffer is full and the stream reports nothing ready. Read one byte to learn
                // whether EOF has come before growing.
                if (avail == 0 && oldSize == data.length) {
                    // In order to find out about EOF, check for one more
                    // byte than we're ready for and grab the byte in the
                    // same step if possible.

                    result = in.read();

                    if (result < 0) {
                        break;
                    }

                    // Grow by the byte just read, plus whatever the stream now reports as ready.
                    ensureCapacity(oldSize + 1 + in.available());

                    data[oldSize++] = (byte) result;
                    size = oldSize;
                } else {
                    // Do some arithmetic to increase the capacity. If the available was
                    // zero, increase by one since read(x, y, 0) always returns 0.

                    ensureCapacity(oldSize + Math.max(1, avail));

                    // Read bytes into the free part of the buffer; stop at EOF.

                    result = in.read(data, oldSize, data.length - oldSize);

                    if (result < 0) {
                        break;
                    } else {
                        oldSize += result;
                        size = oldSize;
                    }
                }
            }
        } finally {
            // ensureCapacity set size to the reserved end. Setting it back to the bytes actually
            // read keeps unfilled space out of the data, also when a read throws.
            size = oldSize;

            in.close();
        }
    }

    /**
     * Reads exactly {@code len} bytes from {@code in} into this buffer
     *
     * @param in stream to read from
     * @param len number of bytes to read
     * @throws IOException if EOF is reached before specified number of
     * bytes are read, or some other I/O error occurs
     */
    public void readFully(InputStream in, int len) throws IOException {
        // Appends to the current end. On EOF or an error, size still counts the bytes read before
        // it.
        int oldSize = size;
        int totalSize;
        int remaining;
        int n;
        byte[] data;

        try {
            totalSize = oldSize + len;

            ensureCapacity(totalSize);

            data = this.data;
            remaining = len;

            while (remaining > 0) {
                n = in.read(data, oldSize, remaining);

                // A read of 0 bytes is treated as EOF too, so a stream that keeps returning 0
                // can't loop forever.
                if (n <= 0) {
                    throw new EOFException();
                }

                oldSize += n;
                remaining -= n;
            }
        } finally {
            size = oldSize;
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, 0, size);
    }

    /**
     * Writes a 2-byte length, then the chars in modified UTF-8. NUL takes two bytes, chars from
     * 0x800 up take three, and each surrogate is encoded on its own. E.g. "é" (0xE9) gives 00 02
     * C3 A9.
     */
    public void writeUtf(String str) {
        int len = str.length();
        int utflen = len;

        for (int i = 0; i < len; ++i) {
            char c = str.charAt(i);

            if (c != 0 && c < 0x80) {
                continue;
            }

            // NUL also lands here and takes two bytes.
            utflen += c < 0x800 ? 1 : 2;
        }

        // Checked before anything is written, so a string that is too long leaves the buffer
        // unchanged.
        if (utflen > 0xffff) {
            throw new IllegalArgumentException();
        }

        //The length is written as a 2-byte unsigned value

        int oldSize = size;

        ensureCapacity(oldSize + utflen + 2);

        byte[] d = data;

        int pos = oldSize;

        d[pos++] = (byte) (utflen >> 8);
        d[pos++] = (byte) utflen;

        for (int i = 0; i < len; ++i) {
            char c = str.charAt(i);

            if (c != 0 && c < 0x80) {
                d[pos++] = (byte) c;
            } else if (c < 0x800) {
                d[pos++] = (byte) ((c >> 6) & 0x1F | 0xC0);
                d[pos++] = (byte) ((c) & 0x3F | 0x80);
            } else {
                d[pos++] = (byte) ((c >> 12) & 0xF | 0xE0);
                d[pos++] = (byte) ((c >> 6) & 0x3F | 0x80);
                d[pos++] = (byte) ((c) & 0x3F | 0x80);
            }
        }
    }

    /**
     * Reads (and writes into this buffer) bytes from {@code in} until a
     * zero-byte is reached
     *
     * @param in input stream
     * @throws IOException if an I/O error occurs
     */
    public void readCString(BufferedInput in) throws IOException {
        // Appends bytes up to and including the next NUL, then leaves the NUL out of size. The NUL
        // byte stays in the array just past size.
        int oldSize = size;

        try {
            int bytesToBeRead;
            byte[] data;
            int n;

            do {
                // The +1 takes the NUL along. With no NUL buffered it asks for one byte more than
                // is buffered, so the read comes back short. The next pass finds the buffer empty,
                // and its 1-byte read refills it.
                bytesToBeRead = in.bytesBeforeNul() + 1;

                ensureCapacity(oldSize + bytesToBeRead);

                data = this.data;
                n    = in.read(data, oldSize, bytesToBeRead);

                if (n < 0) {
                    throw new EOFException();
                }

                oldSize += n;
            } while (n != bytesToBeRead || data[oldSize - 1] != 0);
        } catch (Throwable e) {
            // Drops the unfilled part of the reservation, so size counts only the bytes actually
            // read.
            size = oldSize;

            throw e;
        }

        //Don't include the NUL byte in the count

        size = oldSize - 1;
    }

    public void append(DataBuffer fromBuffer) {
        writeBytesRange(fromBuffer.data, 0, fromBuffer.size);
    }

    /**
     * Room for count bytes is reserved, and already counted in size, before readFully fills it.
     */
    public void writeFrom(BufferedFileStream in, int count) throws IOException {
        int oldSize = size;

        ensureCapacity(oldSize + count);

        in.readFully(data, oldSize, count);
    }

    public void writeFlagged(BufferedFileStream out, boolean flag) throws IOException {
        out.writeSynced(data, size, flag);
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public void writeBytes(byte[] data) {
        writeBytesRange(data, 0, data.length);
    }

    /**
     * @param data bytes to write
     * @param offset start position
     * @param len number of bytes to write
     */
    public void writeBytesRange(byte[] data, int offset, int len) {
        // Bounds are checked before growing, so a bad range leaves the buffer unchanged.
        if (offset < 0 || len < 0 || (offset + len) > data.length) {
            throw new IndexOutOfBoundsException();
        }

        int oldSize = size;

        ensureCapacity(oldSize + len);

        System.arraycopy(data, offset, this.data, oldSize, len);
    }

    public int getSize() {
        return size;
    }

    /**
     * Reads into the byte array {@code buf} at position {@code off}, up
     * to {@code len} bytes.
     *
     * @param buf byte array to read bytes into
     * @param off position to start reading bytes at
     * @param len maximum number of bytes to read
     * @return the number of bytes read, or -1 if EOF is reached
     */
    public int readBytesRange(byte[] buf, int off, int len) {
        // Works like InputStream.read: len 0 gives 0 even at the end, and -1 comes only when
        // nothing is left to read.
        if (off < 0 || len < 0 || (off + len) > buf.length) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        int remaining = size - readPosition;

        if (remaining <= 0) {
            return -1;
        }

        int n = Math.min(len, remaining);

        System.arraycopy(data, readPosition, buf, off, n);

        readPosition += n;

        return n;
    }

    /**
     * Sets the size of this buffer to {@code newSize}.
     *
     * @param newSize the desired number of bytes
     */
    public void setSize(int newSize) {
        if (newSize < 0) {
            throw new IllegalArgumentException();
        }

        // Growing keeps whatever the array already holds past the old size. That is zeros in a
        // newly allocated array, but the earlier contents after a shrink.
        if (newSize > size) {
            ensureCapacity(newSize);
        } else {
            size = newSize;

            //Adjust the read position so there's no
            //way to read past `size` bytes

            if (readPosition > size) {
                readPosition = size;
            }
        }
    }

    /**
     * Writes each character in {@code str} to
     * {@code this} buffer as its low byte,
     * e.g., {@code 'A' == (char) 0x41}
     * @param str string to write
     */
    public void writeRawString(String str) {
        int oldSize   = size;
        int strLength = str.length();

        ensureCapacity(oldSize + strLength);

        byte[] d = this.data;

        for (int i = 0, off = oldSize; i < strLength; ++i, ++off) {
            d[off] = (byte) str.charAt(i);
        }
    }

    /**
     * Treats a non-empty store as holding record id 1 and overwrites it; an empty store gets a new
     * record.
     */
    public void sendWithFlag(RecordStore rs) throws RecordStoreException {
        if (rs.getNumRecords() > 0) {
            rs.setRecord(1, this.data, 0, size);
        } else {
            rs.addRecord(this.data, 0, size);
        }
    }

    /**
     * Reads {@code buf.length} bytes into {@code buf} from
     * {@code this} buffer or throws an {@code EOFException}
     * when there are not enough bytes in the buffer
     *
     * @param buf byte array to read into
     * @throws EOFException if the end of the data is reached
     */
    public void readFully(byte[] buf) throws EOFException {
        int n = buf.length;
        // The end position after this read, not a count.
        int available = readPosition + n;

        if (available > this.size) {
            throw new EOFException();
        }

        System.arraycopy(this.data, readPosition, buf, 0, n);

        // Update read position

        readPosition = available;
    }

    public int getReadPosition() {
        return readPosition;
    }

    /**
     * Only the low 8 bits of b are kept.
     */
    public void writeByte(int b) {
        int oldSize = size;

        ensureCapacity(oldSize + 1);

        data[oldSize] = (byte) b;
    }

    public int remaining() {
        return size - readPosition;
    }

    public void writeByteValue(int value) {
        writeByte(value);
    }

    public int readInt() throws EOFException {
        // The check comes before the read, so readPosition is unchanged on EOF. readUnsignedShort
        // and readLong work the same way.
        if (readPosition + 4 > this.size) {
            throw new EOFException();
        }

        int result = BigEndianCodec.readInt(data, readPosition);

        readPosition += 4;

        return result;
    }

    public void writeInt(int v) {
        int oldSize = size;

        ensureCapacity(oldSize + 4);

        BigEndianCodec.writeInt(data, v, oldSize);
    }

    public int readUnsignedShort() throws EOFException {
        if (readPosition + 2 > size) {
            throw new EOFException();
        }

        int result = BigEndianCodec.readShort(data, readPosition);

        readPosition += 2;

        return result;
    }

    public void writeShort(int value) {
        int oldSize = size;

        ensureCapacity(oldSize + 2);
        BigEndianCodec.writeShort(data, value, oldSize);
    }

    public short readShort() throws EOFException {
        return (short) readUnsignedShort();
    }

    public String readUtf() throws EOFException {
        int len = readUnsignedShort();

        int available = readPosition + len;
        String result;

        if (available > size) {
            // Step back over the length just read, so a failed call leaves the read position where
            // it started.
            readPosition -= 2;
            throw new EOFException();
        }

        result = MiscUtil.decodeUtf8(data, readPosition, len);
        readPosition = available;

        return result;
    }

    /**
     * Reads 8 bytes from {@code this} buffer and returns the corresponding {@code long} value
     *
     * @return a long value constructed from the next 8 bytes in this buffer
     * @throws EOFException if fewer than 8 bytes remain in {@code this} buffer before EOF
     */
    public long readLong() throws EOFException {
        if (readPosition + 8 > size) {
            throw new EOFException();
        }

        long result = BigEndianCodec.readLong(data, readPosition);

        readPosition += 8;

        return result;
    }

    /**
     * Reads one byte from {@code this} buffer
     * @return the contents of the next byte in {@code this} buffer, or
     * -1 if the end of the data has been reached
     */
    public int readUnsignedByte() {
        // End of data gives -1 here. readByte and readBoolean turn it into an EOFException.
        if (readPosition + 1 > size) {
            return -1;
        }

        return data[readPosition++] & 0xff;
    }

    public boolean readBoolean() throws EOFException {
        return readByte() != 0;
    }

    public byte readByte() throws EOFException {
        int b = readUnsignedByte();

        if (b < 0) {
            throw new EOFException();
        }

        return (byte) b;
    }

    /**
     * Returns the bytes added to {@code this} buffer
     * and sets the {@link #data} field to {@code null}
     *
     * @return the bytes added to {@code this} buffer
     */
    public byte[] takeBytes() {
        // Returns the internal array itself when it is exactly full, otherwise a trimmed copy.
        // Either way data becomes null, so later writes throw NullPointerException until reset().
        int oldSize = size;
        byte[] result;

        if (oldSize == data.length) {
            result = data;
        } else {
            result = new byte[oldSize];

            System.arraycopy(data, 0, result, 0, oldSize);
        }

        data = null;

        return result;
    }

    /**
     * @return a new {@link ByteArrayInputStream} containing all of the bytes
     * written so far, and sets the value of {@link #data} to {@code null}
     */
    public ByteArrayInputStream toInputStream() {
        // The stream reads the internal array directly. data is then set to null, so this buffer
        // no longer writes into that array.
        ByteArrayInputStream result = new ByteArrayInputStream(data, 0, size);

        data = null;

        return result;
    }

    /**
     * @return a {@link String} constructed from the bytes written so far
     */
    public String toAsciiString() {
        return MiscUtil.toString2(this.data, 0, this.size);
    }

    /**
     * @return a UTF-8 {@link String} constructed from the bytes written so far
     */
    public String toUtf8String() {
        return MiscUtil.decodeUtf8(data, 0, size);
    }
}
