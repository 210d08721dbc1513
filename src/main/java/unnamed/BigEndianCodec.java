/*
 * Static helpers that read and write big-endian 16, 32 and 64-bit values in a byte array at a
 * given offset. The caller must leave room: 2, 4 or 8 bytes from offset, or an
 * ArrayIndexOutOfBoundsException is thrown.
 */
package unnamed;

public final class BigEndianCodec {
    public static final byte[] SEED_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] MASK_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private BigEndianCodec() {
    }

    /**
     * Unsigned result in 0..65535: bytes 0x12, 0x34 give 0x1234.
     */
    public static int readShort(byte[] buffer, int offset) {
        return (buffer[offset] & 255) << 8 | (buffer[offset + 1] & 255);
    }

    /**
     * Only the low 16 bits of value are stored; higher bits are dropped.
     */
    public static void writeShort(byte[] buffer, int value, int offset) {
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
    }

    /**
     * Fills offset+7 down to offset, low int first: 0x0102030405060708 is stored as 01 02 03 04 05
     * 06 07 08.
     */
    public static void writeLong(byte[] buffer, long value, int offset) {
        int lo = (int) value;
        int hi = (int) (value >> 32);
        int i = offset + 7;
        int i2 = i - 1;
        buffer[i] = (byte) lo;
        int lo2 = lo >> 8;
        int i3 = i2 - 1;
        buffer[i2] = (byte) lo2;
        int lo3 = lo2 >> 8;
        int i4 = i3 - 1;
        buffer[i3] = (byte) lo3;
        int i5 = i4 - 1;
        buffer[i4] = (byte) (lo3 >> 8);
        int i6 = i5 - 1;
        buffer[i5] = (byte) hi;
        int hi2 = hi >> 8;
        int i7 = i6 - 1;
        buffer[i6] = (byte) hi2;
        int hi3 = hi2 >> 8;
        buffer[i7] = (byte) hi3;
        buffer[i7 - 1] = (byte) (hi3 >> 8);
    }

    /**
     * Signed result: a first byte of 0x80 or more gives a negative int.
     */
    public static int readInt(byte[] buffer, int offset) {
        int b0 = buffer[offset] & 255;
        int i = offset + 1;
        int b1 = ((b0 | 0) << 8) | (buffer[i] & 255);
        int i2 = i + 1;
        int b2 = ((b1 << 8) | (buffer[i2] & 255)) << 8;
        return b2 | (buffer[i2 + 1] & 255);
    }

    public static void writeInt(byte[] buffer, int value, int offset) {
        int i = offset + 3;
        int i2 = i - 1;
        buffer[i] = (byte) value;
        int value2 = value >> 8;
        int i3 = i2 - 1;
        buffer[i2] = (byte) value2;
        int value3 = value2 >> 8;
        buffer[i3] = (byte) value3;
        buffer[i3 - 1] = (byte) (value3 >> 8);
    }

    /**
     * Built from the first three bytes shifted by 40, the next three by 16 and the last two. Each
     * group is masked and non-negative, so no sign extension leaks into the long.
     */
    public static long readLong(byte[] buffer, int offset) {
        long hi = ((long) (((buffer[offset] & 255) << 16) | ((buffer[offset + 1] & 255) << 8) | (buffer[offset + 2] & 255))) << 40;
        return hi | (((long) (((buffer[offset + 3] & 255) << 16) | ((buffer[offset + 4] & 255) << 8) | (buffer[offset + 5] & 255))) << 16) | ((buffer[offset + 6] & 255) << 8) | (buffer[offset + 7] & 255);
    }
}
