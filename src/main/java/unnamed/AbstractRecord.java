package unnamed;

import java.io.IOException;

/**
 * Base for records whose fields are addressed by position and all stored in one DataBuffer.
 */
public abstract class AbstractRecord {
    /** Buffer */
    protected final DataBuffer buffer;

    protected AbstractRecord() {
        this.buffer = new DataBuffer();
    }

    /**
     * Constructs a record backed by the given bytes
     *
     * @param src construct a new AbstractRecord from this buffer
     */
    protected AbstractRecord(byte[] src) {
        // Wraps src without copying, with size equal to src.length.
        this.buffer = new DataBuffer(src);
    }

    /**
     * Returns the number of bytes needed to store {@code numBits} number of bits
     *
     * @param numBits number of bits to be stored
     * @return number of bytes needed to accurately store {@code numBits} bits
     */
    protected static int bytesForBits(int numBits) {
        // We round to get the next whole byte. This is
        // accomplished by adding 7 (eight minus one) and
        // dividing by the number of bits in a byte.

        return (numBits + 7) / 8;
    }

    /**
     * Returns the integer value of the field identified by {@code position}
     * @param position field index
     * @param def default value (returned if field is uninitialized)
     * @return the integer value of the specified field
     * @throws IOException if an I/O error occurs
     */
    public abstract int getInt(int position, int def) throws IOException;

    public abstract long getLong(int position, long def) throws IOException;

    public abstract String getString(int position, String def) throws IOException;

    public abstract void setBytes(int position, byte[] bytes);

    /**
     * takeBytes() assigns buffer.data to null
     *
     * @return {@link #buffer}.takeBytes()
     */
    public final byte[] toBytes() {
        // Hands the array over. After this the buffer throws on writes until reset().
        return buffer.takeBytes();
    }

    public abstract String[] getStrings(int position, String[] def) throws IOException;

    public final DataBuffer getBuffer() {
        return buffer;
    }

    protected final void writeHeader(int fieldCount) {
        // The top bit marks the header byte, so fieldCount must fit in 7 bits. E.g. 3 is written
        // as 0x83.
        buffer.writeByteValue(fieldCount | 0x80);
    }

    public abstract void setInt(int position, int value);

    public abstract void setLong(int position, long value);

    public abstract void setString(int position, String value);

    public abstract void setStrings(int position, String[] values);

    public abstract byte[] getBytes(int position, byte[] def) throws IOException;

    /**
     * Needs at least one byte in the buffer, otherwise seek throws IndexOutOfBoundsException.
     */
    protected final void writeTrue() {
        //Move the read position past the first byte

        buffer.seek(1);
    }
}
