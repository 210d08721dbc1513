package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Builds a stream of one-byte codes in a growing buffer: a fixed header,
 * codes grouped in pages, inline strings and {@code 0x01} end markers.
 */
public final class ProtoWriter {

    /** Backing buffer; bytes are appended to it. */
    private final DataBuffer buffer;

    /** Current page of the codes written by {@link #writeStringField}. */
    private int stringHigh;

    /** Current page of the codes written by {@link #writeBoolField}. */
    private int boolHigh;

    /** Whether a {@code 0x01} byte is owed before the next write. */
    private boolean pending;

    /** Creates an empty writer and emits the header. */
    public ProtoWriter() {
        this.buffer = new DataBuffer();
        this.pending = false;
        this.boolHigh = 0;
        this.stringHigh = 0;
        // The header must come first. Every later write appends after it.
        writeHeader();
    }

    /**
     * Writes {@code value} in 7-bit groups, most significant first, with
     * {@code 0x80} set on every group but the last.
     */
    private void writeVarint(int value) {
        // Example: 300 gives 0x82 (300 >>> 7 = 2, with 0x80 set), then 0x2C (300 & 0x7F = 44).
        // Zero writes a single 0x00.
        int shift = 7;
        while ((value >>> shift) != 0) {
            shift += 7;
        }
        while (true) {
            shift -= 7;
            int byteVal;
            if (shift == 0) {
                byteVal = value & 0x7F;
            } else {
                byteVal = ((value >>> shift) & 0x7F) | 0x80;
            }
            buffer.writeByte(byteVal);
            if (shift <= 0) {
                return;
            }
        }
    }

    /** Writes {@code 0x03}, the UTF-8 bytes of {@code s} and a terminating zero. */
    private void writeStringBody(String s) {
        try {
            buffer.writeByte(3);
            buffer.writeBytes(s.getBytes("UTF-8"));
            buffer.writeByte(0);                    // null terminator
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support.
            throw new RuntimeException();
        }
    }

    /** Writes the owed {@code 0x01} byte, if any. */
    private void flushPending() {
        if (pending) {
            buffer.writeByte(1);
            pending = false;
        }
    }

    /** Writes the fixed header bytes. */
    private void writeHeader() {
        buffer.writeByte(1);
        writeVarint(1);
        writeVarint(106);
        writeVarint(0);
    }

    /**
     * Writes the low seven bits of {@code fieldNum}, preceded by {@code 0x00}
     * and the page {@code fieldNum >>> 7} when that page differs from the
     * current one, then {@code value} as an inline string.
     */
    public void writeStringField(int fieldNum, String value) {
        // Unlike the other writers, this does not write an owed 0x01 first, so the byte stays owed
        // across string fields.
        int low = fieldNum & 0x7F;
        int high = fieldNum >>> 7;
        // Example: field 200 is page 1, low 72, and writes 0x00 0x01 0x48. A following field 130
        // (page 1, low 2) writes only 0x02.
        if (stringHigh != high) {
            stringHigh = high;
            buffer.writeByte(0);
            buffer.writeByte(high);
        }
        buffer.writeByte(low);
        writeStringBody(value);
    }

    /**
     * Writes the low six bits of {@code fieldNum}, preceded by {@code 0x00}
     * and the page {@code fieldNum >>> 6} when that page differs from the
     * current one. {@code value} adds {@code 0x80} and owes a {@code 0x01}
     * byte before the next write; {@code flush} adds {@code 0x40}.
     */
    public void writeBoolField(int fieldNum, boolean value, boolean flush) {
        // An owed 0x01 from an earlier true value goes out before any page switch.
        flushPending();
        int low = fieldNum & 0x3F;
        // Boolean pages are tracked separately from string pages. Example: field 70 with value and
        // flush true is page 1, low 6, and writes 0x00 0x01 0xC6.
        int high = fieldNum >>> 6;
        if (boolHigh != high) {
            boolHigh = high;
            buffer.writeByte(0);
            buffer.writeByte(high);
        }
        if (value) {
            pending = true;
            low |= 0x80;
        }
        int out = flush ? (low | 0x40) : low;
        buffer.writeByte(out);
    }

    /** Writes an inline string without a code before it. */
    public void writeStringValue(String value) {
        flushPending();
        writeStringBody(value);
    }

    /** Writes any owed {@code 0x01} byte and returns the buffer's bytes. */
    public byte[] toBytes() {
        flushPending();
        return buffer.takeBytes();
    }

    /** Writes any owed {@code 0x01} byte, then a {@code 0x01} end marker. */
    public void finish() {
        flushPending();
        buffer.writeByte(1);
    }
}
