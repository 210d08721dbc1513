/*
 * Parses JSON text into Java objects by recursive descent over one string with a single character
 * cursor. Each public parse call builds its own parser, so the cursor is never shared between
 * inputs. nextToken skips whitespace and classifies the next character, and peekToken does the
 * same but then restores the cursor. The parseX methods consume tokens and call one another for
 * nested values. Only integer numbers are produced, and the top level must be an object or array
 * followed by nothing but whitespace.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Implements a JSON parser.
 *
 * <p>Values are represented as follows:</p>
 * <table border='1'>
 * <tr><th>JSON</th><th>Java type</th></tr>
 * <tr><td>string</td><td>String</td></tr>
 * <tr><td>number</td><td>Integer</td></tr>
 * <tr><td>true</td><td>Boolean.TRUE</td></tr>
 * <tr><td>false</td><td>Boolean.FALSE</td></tr>
 * <tr><td>null</td><td>NULL_VALUE</td></tr>
 * <tr><td>object</td><td>java.util.Hashtable</td></tr>
 * <tr><td>array</td><td>ObjectList</td></tr>
 * </table>
 *
 * <p>Note: only objects and arrays can be parsed by this class. You need
 * to enclose any other types inside an object or array.</p>
 */
public final class JsonParser {
    /** Mapped to JSON null value. */
    public static final Object NULL_VALUE = new Object();

    private final String json;
    /**
     * Index of the next unread character. nextToken, expectLiteral, parseString and parseNumber
     * all advance it, while peekToken puts it back after looking ahead.
     */
    private int pos = 0;

    private JsonParser(String json) {
        this.json = json;
    }

    /**
     * Parses the stream into an object.
     *
     * @param in stream to read data from
     * @param charset charset used from the stream
     * @return parsed data
     */
    public static Object parse(InputStream in, String charset)
            throws IOException, JsonException {
        DataBuffer buf = new DataBuffer();
        buf.readFrom(in);

        String content;
        // The whole text becomes one String before parsing begins. A charset name other than UTF-8
        // or UTF8 in any letter case, including null, takes the ASCII conversion.
        if (!"UTF-8".equalsIgnoreCase(charset) && !"UTF8".equalsIgnoreCase(charset)) {
            content = buf.toAsciiString();
        } else {
            content = buf.toUtf8String();
        }

        return parse(content);
    }

    /**
     * Parses a JSON string into an object.
     *
     * @param s input JSON string
     * @return parsed data
     */
    public static Object parse(String s) throws JsonException {
        JsonParser parser = new JsonParser(s);
        // The top level goes through parseContainer, so a bare string, number or literal is
        // rejected.
        return parser.parseContainer();
    }

    /**
     * Skips tab, LF, CR and space (codes 9, 10, 13, 32). Quote, comma, colon, brackets and braces
     * come back as their own char code. A minus sign or digit gives -2, null, true and false give
     * -3, -4 and -5 once the whole word is matched, and the end of input gives -1. Any other
     * character comes back as its own code for the caller to reject. A number's first character is
     * consumed here, so callers must step back one.
     */
    private int nextToken() throws JsonException {
        while (this.pos < this.json.length()) {
            int ch = this.json.charAt(this.pos++);
            switch (ch) {
                case 9:
                case 10:
                case 13:
                case 32:
                    continue;
                case 34:
                case 44:
                case 58:
                case 91:
                case 93:
                case 123:
                case 125:
                    return ch;
                case 45:
                    ch = -2;
                    return ch;
                case 102:
                    // The leading letter is already consumed, so only the rest of the word is
                    // matched; a mismatch throws instead of returning a code.
                    this.expectLiteral("alse");
                    ch = -5;
                    return ch;
                case 110:
                    this.expectLiteral("ull");
                    ch = -3;
                    return ch;
                case 116:
                    this.expectLiteral("rue");
                    ch = -4;
                    return ch;
                default:
                    if (ch >= 48 && ch <= 57) {
                        ch = -2;
                        return ch;
                    }
                    return ch;
            }
        }

        return -1;
    }

    /**
     * Consumes one token and throws on any other; expectToken(-1) asserts that only whitespace
     * remains.
     */
    private void expectToken(int t) throws JsonException {
        if (this.nextToken() != t) {
            throw new JsonException();
        }
    }

    private int peekToken() throws JsonException {
        int p = this.pos;
        int token = this.nextToken();
        this.pos = p;
        return token;
    }

    /**
     * Case-sensitive match at the cursor, and the cursor moves past the literal only on success.
     * regionMatches is false when too few characters remain, so a truncated "tru" throws.
     */
    private void expectLiteral(String literal) throws JsonException {
        int len = literal.length();
        if (!this.json.regionMatches(false, this.pos, literal, 0, len)) {
            throw new JsonException();
        } else {
            this.pos += len;
        }
    }

    private Object parseContainer() throws JsonException {
        Object container;
        switch (this.nextToken()) {
            case 91:
                container = this.parseArray();
                break;
            case 123:
                container = this.parseObject();
                break;
            default:
                throw new JsonException();
        }

        // Trailing content after the container, such as "{}x" or "[][]", fails here.
        this.expectToken(-1);
        return container;
    }

    private Object parseValue() throws JsonException {
        switch (this.nextToken()) {
            case -5:
                return Boolean.FALSE;
            case -4:
                return Boolean.TRUE;
            case -3:
                return NULL_VALUE;
            case -2:
                // Steps back onto the sign or digit that nextToken consumed, so parseNumber sees
                // the whole number.
                --this.pos;
                return this.parseNumber();
            case 34:
                return this.parseString();
            case 91:
                return this.parseArray();
            case 123:
                return this.parseObject();
            default:
                throw new JsonException();
        }
    }

    /**
     * Entered with the opening brace already consumed. A comma is required before every entry
     * except the first, and a duplicate key replaces the earlier value. NULL_VALUE stands in for
     * null because Hashtable rejects null values. Example: {"a":1,} fails because after the comma
     * a quote is expected but a brace is found.
     */
    private Hashtable parseObject() throws JsonException {
        Hashtable table = new Hashtable();

        while (this.peekToken() != 125) {
            if (!table.isEmpty()) {
                this.expectToken(44);
            }

            this.expectToken(34);
            String key = this.parseString();
            this.expectToken(58);
            Object value = this.parseValue();
            table.put(key, value);
        }

        this.expectToken(125);
        return table;
    }

    private ObjectList parseArray() throws JsonException {
        ObjectList array;
        // Runs until a closing bracket is peeked, with the opening bracket already consumed; a
        // comma must precede each element once one has been added.
        for(array = new ObjectList(); this.peekToken() != 93; array.add(this.parseValue())) {
            if (!array.isEmpty()) {
                this.expectToken(44);
            }
        }

        this.expectToken(93);
        return array;
    }

    /**
     * Entered just past the opening quote and returns with the cursor after the closing quote. Raw
     * characters below space are rejected. Reaching the end without a closing quote throws,
     * including a backslash as the last character, which breaks out of the loop.
     */
    private String parseString() throws JsonException {
        StringBuffer sb = new StringBuffer();

        while (this.pos < this.json.length()) {
            char ch = this.json.charAt(this.pos++);
            if (ch == '"') {
                return sb.toString();
            }

            if (ch < ' ') {
                throw new JsonException();
            }

            if (ch != '\\') {
                sb.append(ch);
            } else {
                if (this.pos >= this.json.length()) {
                    break;
                }

                ch = this.json.charAt(this.pos++);
                char m;
                int q;
                switch (ch) {
                    case '"':
                    case '\\':
                    case '/':
                        m = ch;
                        break;
                    case 'b':
                        m = '\b';
                        break;
                    case 'f':
                        m = '\f';
                        break;
                    case 'n':
                        m = '\n';
                        break;
                    case 'r':
                        m = '\r';
                        break;
                    case 't':
                        m = '\t';
                        break;
                    case 'u':
                        q = this.pos;
                        this.pos += 4;
                        if (this.pos > this.json.length()) {
                            throw new JsonException();
                        }

                        String m2 = this.json.substring(q, this.pos);
                        // Integer.parseInt accepts a leading sign, so one is rejected here. Any
                        // non-hex character makes parseInt fail, which becomes a JsonException.
                        if (m2.charAt(0) == '+' || m2.charAt(0) == '-') {
                            throw new JsonException();
                        }

                        try {
                            m = (char)Integer.parseInt(m2, 16);
                        } catch (NumberFormatException e) {
                            throw new JsonException();
                        }
                        break;
                    default:
                        throw new JsonException();
                }

                sb.append(m);
            }
        }

        throw new JsonException();
    }

    /**
     * Starts at the sign or first digit and takes every digit that follows; the first character is
     * taken unchecked, so a '-' is included. A '.' or exponent stops the scan and is left for the
     * caller. Example: "-12," gives s = "-12" with the cursor on the comma.
     */
    private Object parseNumber() throws JsonException {
        int q = this.pos;
        int p = q;

        char ch;
        do {
            ++p;
            if (p >= this.json.length()) {
                break;
            }

            ch = this.json.charAt(p);
        }
        while (ch >= '0' && ch <= '9');

        this.pos = p;
        String s = this.json.substring(q, p);
        // Rejects a leading zero followed by more digits: "0" and "-0" pass, "01" and "-01" fail.
        // A lone "-" passes this test but fails in parseInt, as does any value outside the int
        // range.
        if ((p - q <= 1 || s.charAt(0) != '0') && (p - q <= 2 || !s.startsWith("-0"))) {
            int value;
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new JsonException();
            }

            return new Integer(value);
        } else {
            throw new JsonException();
        }
    }
}
