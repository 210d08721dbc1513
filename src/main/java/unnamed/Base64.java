package unnamed;

/**
 * Utility for encoding binary data using MIME Base64
 */
public final class Base64 {
    /** Encoding path (data -&gt; text) */
    private static final byte[] encodeTable;

    /** Decoding path (text -&gt; data) */
    private static final byte[] decodeTable;

    static {
        //The MIME Base64 alphabet
        byte[] table = new byte[64];

        // c is the next free slot. After A-Z, a-z and 0-9 it is 62, so '+' takes slot 62 and '/'
        // takes slot 63.
        int c = 0;

        for (byte b = 'A'; b <= 'Z'; b++) {
            table[c++] = b;
        }

        for (byte b = 'a'; b <= 'z'; b++) {
            table[c++] = b;
        }

        for (byte b = '0'; b <= '9'; b++) {
            table[c++] = b;
        }

        table[c++] = '+';

        table[c] = '/';

        encodeTable = table;

        // Indexed by character code. The highest code in the alphabet is 'z', so every alphabet
        // character has a slot; every other slot keeps -1.
        table = new byte[123]; // 'z' + 1

        for (int i = 0; i < table.length; ++i) {
            table[i] = -1;
        }

        for (byte i = 0; i < encodeTable.length; i++) {
            table[encodeTable[i]] = i;
        }

        decodeTable = table;
    }

    /** Prohibit instantiation */
    private Base64() {
    }

    /**
     * Returns the number of characters needed to encode {@code nbytes}
     * into MIME Base64
     *
     * @param nbytes desired input size
     * @return number of output characters
     */
    public static int encodedLength(int nbytes) {
        // 3 bytes are encoded into 4 chars with 4 chars of overhead
        // for the incomplete block

        return ((nbytes + 2) / 3) * 4;
    }

    /**
     * Base64 encodes all of the bytes in {@code bytes}
     * @param bytes data to encode
     * @return corresponding MIME-Base64 {@code String}
     */
    public static String encode(byte[] bytes) {
        return encodeRange(bytes, 0, bytes.length);
    }

    /**
     * Returns a MIME Base64 {@code String} representing the byte
     * range {@code [offset,offset+nbytes)}
     * @param bytes data to encode
     * @param offset start offset
     * @param nbytes number of bytes to encode
     * @return MIME-Base64 {@code String}
     */
    public static String encodeRange(byte[] bytes, int offset, int nbytes) {
        // Only nbytes is checked here. A bad offset fails later, as an
        // ArrayIndexOutOfBoundsException from the array reads.
        if (nbytes < 0) {
            throw new IndexOutOfBoundsException();
        }

        int limit = offset + nbytes;
        int index = 0;
        char[] result = new char[encodedLength(nbytes)];
        // These bytes don't fill a 3-byte group. E.g. nbytes 5: the full group gives 4 chars and
        // the 2 leftover bytes give 4 more, 8 in all, as encodedLength(5) says.
        int leftover = nbytes % 3;
        int stoplimit = limit - leftover;

        while (offset < stoplimit) {
            // The mask stops sign extension, so a byte such as 0x80 can't spill ones into the
            // upper bits of tmp.
            int a = bytes[offset++] & 0xff;
            int b = bytes[offset++] & 0xff;
            int c = bytes[offset++] & 0xff;

            int tmp = (a << 16) | (b << 8) | (c);

            // tmp holds 24 bits, so a shift by 18 already leaves 0..63 and needs no mask.
            result[index++] = (char) encodeTable[tmp >>> 18];
            result[index++] = (char) encodeTable[(tmp >>> 12) & 0x3f];
            result[index++] = (char) encodeTable[(tmp >>> 6) & 0x3f];
            result[index++] = (char) encodeTable[tmp & 0x3f];
        }

        if (leftover > 0) {
            int a = bytes[offset] & 0xff;
            result[index++] = (char) encodeTable[a >>> 2];

            if (leftover == 1) {
                // One leftover byte yields two chars. This '=' and the one after the branch make
                // two pads; two leftover bytes get only the final pad.
                result[index++] = (char) encodeTable[(a << 4) & 0x3f];
                result[index++] = '=';
            } else {
                int b = bytes[offset + 1] & 0xff;
                result[index++] = (char) encodeTable[((a << 4) | (b >>> 4)) & 0x3f];
                result[index++] = (char) encodeTable[(b << 2) & 0x3f];
            }

            // Add the padding

            result[index++] = '=';
        }

        return new String(result);
    }
}
