/*
 * Static helpers used across the program. They cover string search, splitting and replacement,
 * byte-to-character conversion including a small UTF-8 decoder, hex and time formatting, and XML
 * escaping. Others skip stream bytes, read lines, and build file names from arbitrary text. The
 * class keeps no mutable state, since its fields are constant arrays. toFileName reads its
 * character set and length limit from AppConfig on every call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Provides miscellaneous static utility methods.
 */
public final class MiscUtil {
    /**
     * Shared zero-length arrays that callers can return instead of allocating new empty ones.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final int[] EMPTY_INTS = new int[0];
    public static final float[] EMPTY_FLOATS = new float[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Rejected by toFileName in every mode except alphanum. The underscore is included, so an
     * underscore already in the input is handled like any other invalid character.
     */
    private static final char[] INVALID_FILENAME_CHARS = {
            '%',  '/', '\\',  ':',  '"',  '|',  '<',  '>',  '?',  '*', '_'
    };

    private MiscUtil() {
    }

    /**
     * Counts decimal digits by raising a long limit by powers of ten. Using a long keeps limit*10
     * from overflowing near Integer.MAX_VALUE. Zero and negative values give 1. Example: 100
     * passes limits 10 and 100, so the count is 3.
     */
    public static int digitCount(int n) {
        int dcount = 1;
        for (long limit = 10; n >= limit; limit *= 10) {
            ++dcount;
        }
        return dcount;
    }

    /**
     * Returns the index of needle within haystack, or -1 when either is null or empty. Letter case
     * is folded only when bit 0 of flags is set.
     */
    public static int indexOfIgnoreCase(String needle, String haystack, int flags) {
        if (!isNotEmpty(needle)) {
            return -1;
        }
        if (!isNotEmpty(haystack)) {
            return -1;
        }
        if ((flags & 1) != 0) {
            needle = needle.toLowerCase();
            haystack = haystack.toLowerCase();
        }
        return haystack.indexOf(needle);
    }

    public static int indexOf3(String s, String[] items, int start) {
        return indexOf2(s, items, start, true);
    }

    /**
     * Scans from start. With exactCompare it returns the first item equal to s; otherwise it
     * returns the first item that contains s as a substring. Returns -1 when none match or start
     * is past the end.
     */
    public static int indexOf2(String s, String[] items, int start, boolean exactCompare) {
        int i = start;
        while (true) {
            if (i >= items.length) {
                return -1;
            }
            if (!exactCompare || !items[i].equals(s)) {
                if (!exactCompare && items[i].indexOf(s) >= 0) {
                    return i;
                }
                ++i;
            } else {
                return i;
            }
        }
    }

    public static int hashCodeOf(Object[] items) {
        return items == null ? 0 : hashCodeOf(items, items.length);
    }

    /**
     * Uses the 31-multiplier formula, with null items counting as 0, over only the first count
     * items; count must not exceed the array length.
     */
    public static int hashCodeOf(Object[] items, int count) {
        int hashCode = 1;
        for (int i = 0; i < count; ++i) {
            Object item = items[i];
            hashCode = hashCode * 31 + (item == null ? 0 : item.hashCode());
        }
        return hashCode;
    }

    /**
     * A request of zero or less returns 0. When skip is preferred, or the stream is a
     * ByteArrayInputStream or SkippingInputStream, skip is tried first, and any shortfall goes to
     * SkippingInputStream.skipStream. The result adds both amounts.
     */
    public static long skipBytes(InputStream in, long n, boolean preferSkip) throws IOException {
        if (n <= 0L) {
            return 0L;
        } else {
            long skipped = 0L;
            long remaining = n;
            if (preferSkip || in instanceof ByteArrayInputStream || in instanceof SkippingInputStream) {
                skipped = in.skip(remaining);
                remaining -= skipped;
                if (remaining <= 0L) {
                    return n;
                }
            }
            return skipped + SkippingInputStream.skipStream(in, remaining);
        }
    }

    public static DataInputStream toDataInputStream(InputStream in) {
        return in instanceof DataInputStream ? (DataInputStream)in : new DataInputStream(in);
    }

    public static Boolean toBoolean(boolean b) {
        return b ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * t is seconds, and values below zero are clamped to 0. Slot 0 holds '-' only when negative;
     * otherwise the offset of 1 drops it. More than 99 minutes prints "--:--". Example: t=125
     * gives 2 minutes and 5 seconds, so "02:05", or "-02:05" when negative.
     */
    public static String formatTime(long t, boolean negative) {
        char[] buf = new char[6];
        if (t < 0L) {
            t = 0L;
        }

        int minutes = (int)(t / 60L);
        int seconds = (int)(t % 60L);
        int offset = 1;
        if (negative) {
            buf[0] = '-';
            offset = 0;
        }

        if (minutes > 99) {
            buf[1] = 45;
            buf[2] = 45;
        } else {
            buf[1] = (char)(minutes / 10 + 48);
            buf[2] = (char)(minutes % 10 + 48);
        }

        buf[3] = 58;
        if (minutes > 99) {
            buf[4] = 45;
            buf[5] = 45;
        } else {
            buf[4] = (char)(seconds / 10 + 48);
            buf[5] = (char)(seconds % 10 + 48);
        }

        return new String(buf, offset, buf.length - offset);
    }

    /**
     * A CR is dropped wherever it appears, and an LF ends the line without being included. At end
     * of stream the collected text is returned, or null if nothing was collected, so an empty line
     * before EOF still yields "".
     */
    public static String readLine(Reader in) throws IOException {
        StringBuffer buf = new StringBuffer();

        while (true) {
            int ch = in.read();
            if (ch < 0) {
                if (buf.length() <= 0) {
                    return null;
                }
                break;
            }

            if (ch != 13) {
                if (ch == 10) {
                    break;
                }

                buf.append((char)ch);
            }
        }

        return buf.toString();
    }

    /**
     * Throws for a limit of zero or less.
     */
    public static String truncate(String str, int maxLen) {
        if (maxLen <= 0) {
            throw new IllegalArgumentException();
        } else {
            return str.length() > maxLen ? str.substring(0, maxLen) : str;
        }
    }

    /**
     * Only the part of the filename.charset setting before the first comma is used, and an unknown
     * name selects alphanum. Each run of rejected characters becomes a single '_' only when a
     * valid character follows, so trailing rejects vanish. Leading spaces, underscores and dots
     * are then stripped. The text is cut to the smaller of maxLen and max.filename.length (default
     * 22), and trailing spaces and underscores are removed. Example in alphanum mode: "a: b?"
     * becomes "a_b".
     */
    public static String toFileName(String str, int maxLen, AppConfig settings) {
        String charset = settings.getString("filename.charset");
        if (charset == null) {
            charset = "alphanum";
        }

        int ch = charset.indexOf(44);
        if (ch >= 0) {
            charset = charset.substring(0, ch);
        }

        int maxCh;
        boolean alphanumOnly;
        if (charset.equals("unicode")) {
            alphanumOnly = false;
            maxCh = '\uffff';
        } else if (charset.equals("latin1")) {
            alphanumOnly = false;
            maxCh = 255;
        } else if (charset.equals("ascii")) {
            alphanumOnly = false;
            maxCh = 126;
        } else {
            alphanumOnly = true;
            maxCh = 122;
        }

        boolean prevRepl = false;
        StringBuffer buf = new StringBuffer(str.length());

        char c;
        for(int i = 0; i < str.length(); ++i) {
            c = str.charAt(i);
            boolean valid;
            if (alphanumOnly) {
                valid = c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '-';
            } else if (c < ' ' || c >= 127 && c <= 159 || c > maxCh) {
                valid = false;
            } else {
                valid = true;

                for(int j = 0; j < INVALID_FILENAME_CHARS.length; ++j) {
                    if (c == INVALID_FILENAME_CHARS[j]) {
                        valid = false;
                        break;
                    }
                }
            }

            if (valid) {
                if (prevRepl) {
                    buf.append('_');
                    prevRepl = false;
                }

                buf.append(c);
            } else {
                prevRepl = true;
            }
        }

        str = buf.toString();

        for(ch = 0; ch < str.length(); ++ch) {
            c = str.charAt(ch);
            if (c != ' ' && c != '_' && c != '.') {
                break;
            }
        }

        if (ch > 0) {
            str = str.substring(ch);
        }

        // Truncation runs before trailing cleanup, so a cut that ends on '_' or space is trimmed
        // further. A maxLen of zero or less makes truncate throw.
        str = truncate(str, Math.min(maxLen, settings.getInt("max.filename.length", 22)));

        for(ch = str.length() - 1; ch >= 0; --ch) {
            c = str.charAt(ch);
            if (c != ' ' && c != '_') {
                break;
            }
        }

        if (ch < str.length() - 1) {
            str = str.substring(0, ch + 1);
        }

        return str;
    }

    /**
     * Replaces every non-overlapping occurrence, scanning left to right. An empty source returns
     * the input unchanged. Example: replace("aaa", "aa", "b") gives "ba".
     */
    public static String replace(String str, String source, String target) {
        int i = str.indexOf(source);
        if (source.length() == 0) {
            return str;
        } else if (i < 0) {
            return str;
        } else {
            StringBuffer buf = new StringBuffer();

            int j = 0;
            do {
                buf = buf.append(str.substring(j, i)).append(target);
                j = i + source.length();
                i = str.indexOf(source, j);
            } while (i >= 0);

            buf.append(str.substring(j));
            return buf.toString();
        }
    }

    public static String toString3(byte[] buf) {
        return toString2(buf, 0, buf.length);
    }

    /**
     * Maps each byte to the char with the same unsigned value (0 to 255), with no charset
     * decoding.
     */
    public static String toString2(byte[] buf, int offset, int length) {
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            chars[i] = (char)(buf[offset + i] & 255);
        }

        return new String(chars);
    }

    /**
     * Returns null for null input. Otherwise the result has one more item than there are
     * separators, keeping empty pieces. Example: "a,,b," gives "a", "", "b", "".
     */
    public static ObjectList split(String s, char separator) {
        if (s == null) {
            return null;
        } else {
            ObjectList items = new ObjectList();
            int last = 0;
            int i;
            while ((i = s.indexOf(separator, last)) >= last) {
                items.add(s.substring(last, i));
                last = i + 1;
            }

            items.add(s.substring(last));
            return items;
        }
    }

    public static void pause() {
        sleep(8L);
    }

    /**
     * An interruption ends the sleep early and is not reported to the caller.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }

    }

    public static void appendHex(StringBuffer out, int val, int minChars) {
        appendHex(out, val, minChars, true);
    }

    /**
     * Integer.toHexString shows negative values as unsigned 32-bit hex. Zeros are padded in front
     * up to minChars, and longer output is never cut. Example: 10 with minChars 4 gives "000A".
     */
    public static void appendHex(StringBuffer out, int val, int minChars, boolean uppercase) {
        String str = Integer.toHexString(val);
        if (uppercase) {
            str = str.toUpperCase();
        }

        for(int i = str.length(); i < minChars; ++i) {
            out.append('0');
        }

        out.append(str);
    }

    /**
     * An empty string counts as all digits and returns true.
     */
    public static boolean isDigits(String s) {
        for(int i = s.length() - 1; i >= 0; --i) {
            char ch = s.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }

        return true;
    }

    public static boolean equalsNullSafe(String a, String b) {
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    public static String[] toArray(ObjectList list) {
        String[] array = new String[list.size()];
        list.copyInto(array);
        return array;
    }

    /**
     * Null, empty or unparsable input returns defval.
     */
    public static int parseIntOrDefault(String s, int defval) {
        if (isNotEmpty(s)) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
        }

        return defval;
    }

    /**
     * Subtracts MemoryCache.getMemorySize() from StorageRoots.getRootFreeSpace(false) and clamps a
     * negative difference to 0.
     */
    public static long elapsedMillis() {
        long storageInfoStart = MemoryCache.getMemorySize();
        long diff = StorageRoots.getRootFreeSpace(false) - storageInfoStart;
        return diff < 0L ? 0L : diff;
    }

    /**
     * Decodes one-, two- and three-byte sequences by the top three bits of each lead byte. The
     * char array sized to byteCount is always large enough, since each char uses at least one
     * byte. Stray continuation bytes (0x80 to 0xBF) match no case and are skipped, and a sequence
     * cut off at the limit is dropped. Example: C3 A9 gives (3<<6)|0x29 = 0xE9.
     */
    public static String decodeUtf8(byte[] buffer, int byteOffset, int byteCount) {
        int byteLimit = byteOffset + byteCount;
        char[] chars = new char[byteCount];
        int charCount = 0;

        while(byteOffset < byteLimit) {
            byte b = buffer[byteOffset];
            switch (b & 224) {
                case 0:
                case 32:
                case 64:
                case 96:
                    chars[charCount++] = (char)b;
                    break;
                case 192:
                    ++byteOffset;
                    if (byteOffset < byteLimit) {
                        byte b2 = buffer[byteOffset];
                        chars[charCount++] = (char)((b & 31) << 6 | b2 & 63);
                    }
                    break;
                case 224:
                    if (byteOffset + 2 < byteLimit) {
                        byte b2 = buffer[++byteOffset];
                        byte b3 = buffer[++byteOffset];
                        chars[charCount++] = (char)((b & 15) << 12 | (b2 & 63) << 6 | b3 & 63);
                    }
            }

            ++byteOffset;
        }

        return new String(chars, 0, charCount);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * regionMatches is false when prefix is longer than str, so that case returns false.
     */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Keeps only the low 8 bits of each char, reversing toString2 for chars up to 255.
     */
    public static byte[] getBytes(String str) {
        int len = str.length();
        byte[] bytes = new byte[len];

        for(int i = 0; i < len; ++i) {
            bytes[i] = (byte)str.charAt(i);
        }

        return bytes;
    }

    public static void noop() {
    }

    /**
     * Splits on commas and trims each piece. An empty piece, such as one from "1,,2", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int[] parseIntArray(String str) {
        ObjectList tokens = split(str, ',');
        int size = tokens.size();
        int[] array = new int[size];

        for(int i = 0; i < size; ++i) {
            String token = ((String)tokens.get(i)).trim();
            int n = Integer.parseInt(token);
            array[i] = n;
        }

        return array;
    }

    /**
     * Only the max.filename.length setting limits the length, because maxLen is Integer.MAX_VALUE.
     */
    public static String toSafeFileName(String s) {
        return toFileName(s, Integer.MAX_VALUE, AppConfig.getInstance());
    }

    public static InputStream openResource(String name) {
        return MidletActivity.getCurrent().openAsset(name);
    }

    /**
     * null gives "". CR and LF are kept literally. Other characters below space, and 127 to 160,
     * become hex character references, e.g. tab gives "&#x9;".
     */
    public static String escapeXml(String s) {
        String xml;
        if (s == null) {
            xml = "";
        } else {
            int len = s.length();
            StringBuffer sb = new StringBuffer(len);

            for(int i = 0; i < len; ++i) {
                char ch = s.charAt(i);
                // Quote, ampersand, apostrophe and angle brackets become named entities, so the
                // result can sit in attribute values delimited by either quote character.
                switch (ch) {
                    case '\n':
                    case '\r':
                        sb.append(ch);
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '\'':
                        sb.append("&apos;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    default:
                        if (ch >= ' ' && (ch < 127 || ch > 160)) {
                            sb.append(ch);
                        } else {
                            sb.append("&#x").append(Integer.toHexString(ch)).append(';');
                        }
                }
            }

            xml = sb.toString();
        }

        return xml;
    }
}
