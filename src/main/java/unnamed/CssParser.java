/*
 * Turns stylesheet text into a Stylesheet. parse loads the text into a char array and calls
 * parseRules, which reads rule sets one after another; each rule's declarations fill a
 * PropertyBlock that is stored in the sheet under an id encoded from its selector. A hand-written
 * tokenizer (readToken, with a one-token lookahead in peekToken and nextToken) leaves each token's
 * payload in shared fields such as identifier, intValue and stringValue, which the value parsers
 * read right after taking a token. Each declaration's property id selects a value type from
 * propertyHandlers, and parseValueForType dispatches on that type; most value parsers map keywords
 * from a static table to small integer codes. Errors raise ErrorCodeException2 with the current
 * line; outside strict mode the failing declaration or rule is dropped and parsing continues.
 */
package unnamed;

import java.util.Hashtable;

/**
 * CssParser is responsible for parsing stylesheets and creating {@link Stylesheet}
 * objects.
 *
 */
public final class CssParser {
    /**
     * Indexed by CssProperties.getIndex of a property id (see parseDeclaration). Each entry is a
     * value type code that parseValueForType maps to a specific value parser, so every code used
     * here needs a case there.
     */
    private static final byte[] propertyHandlers = {
        0, 13, 25, 8, 13, 25, 2, 6, 7, 4, 4, 4, 4, 9, 5, 4,
        1, 1, 3, 3, 3, 3, 4, 3, 3, 3, 3, 10, 1, 2, 14, 29,
        20, 13, 13, 13, 15, 1, 13, 25, 13, 25, 4, 0, 10, 4, 4, 2,
        2, 25, 25, 25, 16, 17, 17, 17, 12, 25, 13, 10, 10, 3, 4, 4,
        4, 4, 13, 25, 13, 16, 3, 3, 3, 13, 25, 16, 2, 2, 16, 4,
        4, 25, 16, 11, 17, 3, 3, 3, 3, 4, 4, 16, 3, 3, 3, 3,
        3, 3, 3, 3, 18, 11, 16, 25, 19, 21, 22, 3, 3, 4, 23, 4,
        2, 24, 4, 4, 4, 4, 28, 4, 4, 22, 4, 26, 27, 26, 27, 2,
        10, 4, 30, 16, 10, 16
    };

    /**
     * The text being tokenized; position is the next unread char and end is the exclusive limit,
     * and parse resets both.
     */
    private char[] input;
    private Stylesheet sheet;
    /**
     * Block receiving the declarations of the rule being parsed; parseRuleSet sets it, and
     * parseDeclaration and parseSideProperties write into it, so they can only run inside a rule.
     */
    private PropertyBlock currentRule;
	/**
	 * Static and shared by all parser instances: maps keyword and function names to codes, and the
	 * public registerFunction adds to it.
	 */
	private static Hashtable keywords;
	/**
	 * Maps a function keyword code (already offset by 57) to the value types of its arguments;
	 * parseFunction reads it.
	 */
	private static IntObjectMap functions;
    /**
     * Payload fields of the most recently read token, including a peeked one; a peekToken call
     * overwrites them, so callers copy a value before looking ahead.
     */
    private String stringValue;
    private int intValue;
    private int decimalValue;
    private int decimalScale;
    private String identifier;
    private int position;
    private int end;
    /**
     * Current 1-based line, advanced by the tokenizer and the block comment skipper and attached
     * to every ErrorCodeException2.
     */
    private int line;
    /**
     * One-token lookahead: while hasPeeked is true, peekedToken has been read but not yet
     * consumed.
     */
    private int peekedToken;
    private boolean hasPeeked;
    /**
     * When true, the first error aborts parse; otherwise errors drop only the failing declaration
     * or rule.
     */
    private boolean strictMode;
    /**
     * Out parameter for Alignment.parseHex, which receives the position just after the hex color.
     */
    private int[] endOut = new int[1];
    private boolean lenient;
    /**
     * Substituted into context selectors by parseSelector.
     */
    private int contextLevel;
    /**
     * Orientation bits (0x40, 0x80) collected by parseQualifiers for the property being read;
     * parsePropertyId resets it to 0 before each property.
     */
    private int qualifierFlags;
    /**
     * Named rules defined as ':name { ... }' during one parse, keyed by name; parse clears it when
     * it finishes.
     */
    private Hashtable pseudoClasses = new Hashtable();
    /**
     * Reused buffer for up to three dot-separated selector names; a null after the last name marks
     * the end when fewer are read.
     */
    private String[] selectors = new String[3];

    static {
        // Builds the keyword and function tables once, when the class loads, before any instance
        // exists or registerFunction is called.
        initKeywords();
    }
    
    /**
	 * Parses property "orientation".
	 */
	private CssValue parseOrientation() throws ErrorCodeException2 {
		// Accepts only horizontal (0) and vertical (1), stored as type 12.
		expectToken(nextToken(), 1000, "orientation");
		int value;
		switch (currentKeywordCode()) {
		case 20: // horizontal
			value = 0;
			break;
		case 21: // vertical
			value = 1;
			break;
		default:
			throw new ErrorCodeException2(line);
		}
		return CssValue.ofInt(12, value);
	}
	
    /**
     * Reads one, two or four lengths: one sets all sides, two set top/bottom and then right/left,
     * and a third number commits to a fourth, because left is then read without a check. '1 2 3 4'
     * gives top 1, right 2, bottom 3, left 4; '5 8' gives 5, 8, 5, 8. The four values are returned
     * in a type 19 value in the order top, right, bottom, left.
     */
    private CssValue parseFourSides() throws ErrorCodeException2 {
        CssValue top = parseLength(false);
        CssValue right = top;
        CssValue bottom = top;
        CssValue left = top;
        if (isNumberToken(peekToken())) {
            // Second value sets right and left sides.
            right = parseLength(false);
            left = right;
            if (isNumberToken(peekToken())) {
                // Bottom and left sides.
                bottom = parseLength(false);
                left = parseLength(false);
            }
        }
        return CssValue.ofValues(19,
                new CssValue[]{top, right, bottom, left});
    }

    /**
     * Reads one or two lengths as a pair; a single value is duplicated, so '4' yields [4, 4].
     */
    private CssValue parseTwoSides() throws ErrorCodeException2 {
        CssValue[] values = new CssValue[2];
        CssValue value = parseLength(false);
        values[0] = value;
        int count = 1;
        if (isNumberToken(peekToken())) {
            // Second value can be omitted.
            value = parseLength(false);
            values[1] = value;
            count++;
        }
        if (count != 2) {
            // Fill the remaining values.
            values[1] = values[0];
        }
        return CssValue.ofValues(19, values);
    }

    /**
     * Accepts exactly one or four of the keywords none (0) and solid (1), stopping early at ';' or
     * '}'. Zero, two or three values are errors; one value is copied to all four slots.
     */
    private CssValue parseBorderStyle() throws ErrorCodeException2 {
        CssValue[] values = new CssValue[4];
        int i;
        for (i = 0; i < 4; i++) {
            int t = peekToken();
            if (t == ';' || t == '}') {
                break;
            }
            expectToken(nextToken(), 1000, "border style");
            CssValue v;
            switch (currentKeywordCode()) {
                case 4: // none
                    v = CssValue.ofInt(11, 0);
                    break;
                case 22: // solid
                    v = CssValue.ofInt(11, 1);
                    break;
                default:
                    throw new ErrorCodeException2(line);
            }
            values[i] = v;
        }
        if (i != 1 && i != 4) {
            throw new ErrorCodeException2(line);
        }
        if (i == 1) {
            // If one value is given, it's used for all sides
            values[1] = values[0];
            values[2] = values[0];
            values[3] = values[0];
        }
        return CssValue.ofValues(19, values);
    }

    /**
     * Same one-or-four rule as parseBorderStyle but for lengths, e.g. '2 4 6 8'. With '2 4 6;' the
     * loop ends at i = 3 and the check below throws.
     */
    private CssValue parseFourNumbers() throws ErrorCodeException2 {
        CssValue[] values = new CssValue[4];
        int i;
        for (i = 0; i < 4; i++) {
            int t = peekToken();
            if (t == ';' || t == '}') {
                break;
            }
            values[i] = parseLength(false);
        }
        if (i != 1 && i != 4) {
            throw new ErrorCodeException2(line);
        }
        if (i == 1) {
            // If one value is given, it's used for all sides
            values[1] = values[0];
            values[2] = values[0];
            values[3] = values[0];
        }
        return CssValue.ofValues(19, values);
    }

    /**
     * Same one-or-four rule, but each value is a color or a call to a registered function.
     */
    private CssValue parseFourValues() throws ErrorCodeException2 {
        CssValue[] values = new CssValue[4];
        int i;
        for (i = 0; i < 4; i++) {
            int t = peekToken();
            if (t == ';' || t == '}') {
                break;
            }
            values[i] = parseColorOrFunction();
        }
        if (i != 1 && i != 4) {
            throw new ErrorCodeException2(line);
        }
        if (i == 1) {
            // If one value is given, it's used for all sides
            values[1] = values[0];
            values[2] = values[0];
            values[3] = values[0];
        }
        return CssValue.ofValues(19, values);
    }

    /**
     * Maps directory to 1 and archive to 0, as type 14.
     */
    private CssValue parseImagePackType() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "image pack type");
        int pt;
        switch (currentKeywordCode()) {
            case 23: // directory
                pt = 1;
                break;
            case 24: // archive
                pt = 0;
                break;
            default:
                throw new ErrorCodeException2(line);
        }

        CssValue v = CssValue.ofInt(14, pt);
        return v;
    }

    /**
     * Reads a percentage written as an integer from 0 to 100 followed by '%', stored unscaled as
     * type 21. '50%' yields 50, while '150%' or a missing '%' is an error, and a decimal fails
     * because the token must be an integer.
     */
    private CssValue parseInteger() throws ErrorCodeException2 {
        expectToken(nextToken(), 1002, "integer");
        int value = intValue;
        if (value < 0 || value > 100) {
            throw new ErrorCodeException2(line);
        }
        if (peekToken() != '%') {
            throw new ErrorCodeException2(line);
        }
        nextToken();
        return CssValue.ofInt(21, value);
    }

    /**
     * Reads two integers with nothing between them, e.g. '3 7', and returns them as a type 19
     * pair.
     */
    private CssValue parseIntegerPair() throws ErrorCodeException2 {
        CssValue a = parseIntegerValue();
        CssValue b = parseIntegerValue();
        return CssValue.ofValues(19,
                new CssValue[]{a, b});
    }

    /**
     * Maps top, bottom, center and stretch to 16, 32, 48 and 64; center equals top | bottom.
     */
    private CssValue parseVerticalAlignment() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "vertical alignment");
        int v;
        switch (currentKeywordCode()) {
            case 11: // center
                v = 48;
                break;
            case 25: // top
                v = 16;
                break;
            case 26: // bottom
                v = 32;
                break;
            case 49: // stretch
                v = 64;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(22, v);
    }

    /**
     * Maps left, right, center and stretch to 1, 2, 3 and 4; center equals left | right.
     */
    private CssValue parseHorizontalAlignment() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "horizontal alignment");
        int h;
        switch (currentKeywordCode()) {
            case 10: // left
                h = 1;
                break;
            case 11: // center
                h = 3;
                break;
            case 12: // right
                h = 2;
                break;
            case 49: // stretch
                h = 4;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(23, h);
    }
    
    /**
     * Returns the next token without consuming it. The first call reads it and sets the payload
     * fields; later calls return the stored code without reading again.
     */
    private int peekToken() throws ErrorCodeException2 {
        int t;
        if (hasPeeked) {
            t = peekedToken;
        } else {
            t = readToken();
            peekedToken = t;
            hasPeeked = true;
        }
        return t;
    }

    /**
     * Consumes the next token, taking the peeked one when present, so the payload fields that
     * peekToken set stay valid.
     */
    private int nextToken() throws ErrorCodeException2 {
        int t;
        if (hasPeeked) {
            hasPeeked = false;
            t = peekedToken;
        } else {
            t = readToken();
        }
        return t;
    }

    /**
     * Returns 1000 for an identifier, 1001 for a string, 1002 for an integer,
     * 1003 for a decimal number, 1004 for a hash color, -1 at the end of input
     * and the character code for any other character.
     */
    private int readToken() throws ErrorCodeException2 {
        // Whitespace, line breaks and comments are skipped inside the loop; every other case
        // yields one token and returns at once.
        int c;
        while (position < end) {
            c = input[position];
            switch (c) {
                case '\t':
                case ' ':
                    {
                        position++;
                        continue;
                    }
                case '\n':
                    {
                        position++;
                        line++;
                        continue;
                    }
                // A CR LF pair counts as one line.
                case '\r':
                    {
                        position++;
                        line++;
                        if (position < end && input[position] == '\n') {
                            position++;
                        }
                        continue;
                    }
                // Strings have no escapes: the opening quote is skipped here, and readString reads
                // up to the next quote.
                case '"':
                    {
                        position++;
                        stringValue = readString();
                        c = 1001;
                        break;
                    }
                // position still points at '#' here; readHashColor moves it past the color.
                case '#':
                    {
                        intValue = readHashColor();
                        c = 1004;
                        break;
                    }
                // A leading '+' or '-' always starts a number token.
                case '+':
                case '-':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    {
                        c = readNumber();
                        break;
                    }
                // A '/' that does not start a comment is returned as its own character token,
                // already consumed.
                case '/':
                    {
                        position++;
                        if (position < end && input[position] == '*') {
                            position++;
                            skipBlockComment();
                            continue;
                        }
                        if (position < end && input[position] == '/') {
                            position++;
                            skipLineComment();
                            continue;
                        }
                        break;
                    }
                // Identifiers start with a letter, '_' or '@'; any other character is consumed and
                // returned as its own code, e.g. ':' yields 58.
                default:
                    {
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                                || c == '_' || c == '@') {
                            identifier = readIdentifier();
                            c = 1000;
                            break;
                        }
                        position++;
                        break;
                    }
            }
            return c;
        }
        // Returned once position reaches end; because nothing is consumed, later reads keep
        // returning -1.
        return -1;
    }

    private void skipBlockComment() throws ErrorCodeException2 {
        while (position < end) {
            switch (input[position]) {
                case '*':
                    {
                        position++;
                        if (position < end && input[position] == '/') {
                            position++;
                            return;
                        }
                        break;
                    }
                case '\n':
                    {
                        position++;
                        line++;
                        break;
                    }
                case '\r':
                    {
                        position++;
                        line++;
                        if (position < end && input[position] == '\n') {
                            position++;
                        }
                        break;
                    }
                default:
                    {
                        position++;
                        break;
                    }
            }
        }
        checkNotEnd();
    }

    /**
     * Stops before the line break so readToken sees it and advances line; reaching end is allowed,
     * so a final '//' comment needs no line break.
     */
    private void skipLineComment() throws ErrorCodeException2 {
        while (position < end) {
            switch (input[position]) {
                case '\r':
                case '\n':
                    {
                        return;
                    }
                default:
                    {
                        position++;
                        break;
                    }
            }
        }
    }

    /**
     * Scans letters, '-', '_', '@' and digits; a digit stops the scan only as the first char,
     * which readToken never passes here. For 'px@VGA;' it returns 'px@VGA' and leaves position at
     * ';'.
     */
    private String readIdentifier() {
        int start = position;
        int limit = end;
        char[] arr = input;
        int pos = start;
        int c;
        while (pos < limit) {
            c = arr[pos];
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')
                    && c != '-' && c != '_' && c != '@'
                    && (pos == start || c < '0' || c > '9')) {
                break;
            }
            pos++;
        }
        position = pos;
        return new String(arr, start, pos - start);
    }

    /**
     * Returns the text up to the next double quote and moves past that quote. Without a closing
     * quote, position is set to end and checkNotEnd throws, so the null return is never reached.
     */
    private String readString() throws ErrorCodeException2 {
        int start = position;
        int limit = end;
        char[] arr = input;
        int pos = start;
        int c;
        while (pos < limit) {
            c = arr[pos];
            if (c == '"') {
                position = pos + 1;
                return new String(arr, start, pos - start);
            }
            pos++;
        }
        position = limit;
        checkNotEnd();
        return null;
    }

    /**
     * Reads an optional sign and digits into intValue and returns 1002, or, when a '.' follows the
     * digits, fills decimalValue and decimalScale and returns 1003.
     */
    private int readNumber() {
        int limit = end;
        int value = 0;
        int sign = 1;
        int pos = position;
        char c = input[pos];
        int scale = 1;
        if (c == '-') {
            sign = -1;
            pos++;
        } else if (c == '+') {
            pos++;
        }

        // Read int part.
        while (pos < limit) {
            c = input[pos];
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + c - '0';
            pos++;
        }
        // c holds the char that ended the digit loop, so only a '.' right after the digits starts
        // the fraction.
        if (c == '.') {
            // Read decimal fraction.
            pos++;
            int frac = 0;
            scale = 1;
            while (pos < limit) {
                c = input[pos];
                if (c < '0' || c > '9') {
                    break;
                }
                pos++;
                // Further digits are skipped once the value would overflow.
                if ((value + 1) * scale * 10 >= 32767) {
                    continue;
                }
                scale *= 10;
                frac = frac * 10 + c - '0';
            }
            // The decimal is kept as an integer plus a scale: '1.25' gives value 1, frac 25 and
            // scale 100, so MathUtil.toFixed(125) is stored with decimalScale 100, and parseLength
            // divides by that scale. For '3276.5' the guard computes (3276 + 1) * 1 * 10 = 32770,
            // which is at least 32767, so the digit is skipped and the scale stays 1.
            decimalValue = MathUtil.toFixed(scale * value + frac) * sign;
            decimalScale = scale;
            position = pos;
            return 1003;
        }
        intValue = value * sign;
        position = pos;
        return 1002;
    }

    /**
     * Hands the rest of the input to Alignment.parseHex, which reports where the color ends
     * through endOut.
     */
    private int readHashColor() throws ErrorCodeException2 {
        try {
            int value = Alignment.parseHex(input, position,
                    end - position, endOut);
            position = endOut[0];
            return value;
        } catch (Exception e) {
            // Any failure while parsing the color is a syntax error.
            throw new ErrorCodeException2(line);
        }
    }

    /**
     * Throws once the input has run out inside a string or a block comment.
     */
    private void checkNotEnd() throws ErrorCodeException2 {
        if (position >= end) {
            throw new ErrorCodeException2(line);
        }
    }
    
    /**
     * Looks up the identifier of the last token read, which may be a peeked one. Any identifier
     * missing from the table throws, so callers never handle unknown names themselves.
     */
    private int currentKeywordCode() throws ErrorCodeException2 {
        Integer integer = (Integer) keywords.get(identifier);
        if (integer == null) {
            throw new ErrorCodeException2(line);
        }
        return integer.intValue();
    }
    
    /**
     * Codes are not unique per word: playing and stopped share 18 and 19 with on and off, so
     * parseQualifiers treats each pair the same. The plain keywords use codes up to 56, and
     * registerFunction's offset of 57 keeps function codes above them.
     */
    private static void initKeywords() {
        keywords = new Hashtable();
        functions = new IntObjectMap();
        keywords.put("url", new Integer(0));
        keywords.put("px", new Integer(1));
        keywords.put("px@QVGA", new Integer(50));
        keywords.put("px@HVGA", new Integer(51));
        keywords.put("px@VGA", new Integer(52));
        keywords.put("px@WVGA", new Integer(53));
        keywords.put("em", new Integer(2));
        keywords.put("transparent", new Integer(3));
        keywords.put("none", new Integer(4));
        keywords.put("scroll", new Integer(5));
        keywords.put("fixed", new Integer(6));
        keywords.put("normal", new Integer(7));
        keywords.put("italic", new Integer(8));
        keywords.put("bold", new Integer(9));
        keywords.put("left", new Integer(10));
        keywords.put("center", new Integer(11));
        keywords.put("right", new Integer(12));
        keywords.put("small", new Integer(13));
        keywords.put("medium", new Integer(14));
        keywords.put("large", new Integer(15));
        keywords.put("highlighted", new Integer(16));
        keywords.put("disabled", new Integer(17));
        keywords.put("on", new Integer(18));
        keywords.put("off", new Integer(19));
        keywords.put("horizontal", new Integer(20));
        keywords.put("vertical", new Integer(21));
        keywords.put("solid", new Integer(22));
        keywords.put("directory", new Integer(23));
        keywords.put("archive", new Integer(24));
        keywords.put("top", new Integer(25));
        keywords.put("bottom", new Integer(26));
        keywords.put("portrait", new Integer(27));
        keywords.put("landscape", new Integer(28));
        keywords.put("playing", new Integer(18));
        keywords.put("stopped", new Integer(19));
        keywords.put("play", new Integer(29));
        keywords.put("play-native", new Integer(30));
        keywords.put("play-prelisten", new Integer(31));
        keywords.put("pause", new Integer(32));
        keywords.put("skip", new Integer(33));
        keywords.put("seek", new Integer(34));
        keywords.put("skip-seek", new Integer(35));
        keywords.put("pressed", new Integer(36));
        keywords.put("word", new Integer(37));
        keywords.put("character", new Integer(38));
        keywords.put("clip", new Integer(39));
        keywords.put("truncate-head", new Integer(40));
        keywords.put("truncate-tail", new Integer(41));
        keywords.put("truncate-middle", new Integer(42));
        keywords.put("marquee-scroll", new Integer(43));
        keywords.put("success", new Integer(44));
        keywords.put("failed", new Integer(45));
        keywords.put("to-buy", new Integer(46));
        keywords.put("paused", new Integer(47));
        keywords.put("downloading", new Integer(48));
        keywords.put("stretch", new Integer(49));
        keywords.put("sip", new Integer(54));
        keywords.put("dip", new Integer(55));
        keywords.put("pt", new Integer(56));

        // Both function arguments are colors.
        int[] grad_args = new int[]{2, 2};
        // All four functions share the same argument array.
        registerFunction("h-gradient", 0, grad_args);
        registerFunction("v-gradient", 1, grad_args);
        registerFunction("r-gradient", 2, grad_args);
        registerFunction("two-line", 3, grad_args);
    }
    
    /**
     * Throws ErrorCodeException2 with the current line when the token codes differ.
     */
    private void expectToken(int found, int expected, String name)
            throws ErrorCodeException2 {

        if (found != expected) {
            throw new ErrorCodeException2(line);
        }
    }

    /**
     * Public and static, so it changes the tables for every parser. The id passed in is stored
     * offset by 57, and parseFunction subtracts 57 again; args gives each argument's value type as
     * understood by parseValueForType. Registering a name that already exists replaces its keyword
     * code.
     */
    public static void registerFunction(String name, int id, int[] args) {
        // Function keywords are numbered after the plain keywords.
        id += 57;
        keywords.put(name, new Integer(id));
        functions.put(id, args);
    }

    /**
     * Maps a value type code, from propertyHandlers or from a function's argument list, to its
     * parser. Types 9 and 28 write four side properties directly (ids 9 to 12 and 114 to 117) and
     * return null, as does an unknown type; parseDeclaration then stores nothing and parseFunction
     * stores CssValue.EMPTY.
     */
    private CssValue parseValueForType(int type) throws ErrorCodeException2 {
        switch (type) {
            case 0:
                return parseUrlValue();
            case 1:
                return parseStringValue();
            case 2:
                return parseColor();
            case 3:
                return parseOptionalUrl();
            case 4:
                return parseLength(false);
            case 5:
                return parseTextAlign();
            case 6:
                return parseFontSize();
            case 7:
                return parseFontStyle();
            case 8:
                return parseAttachment();
            case 9:
                parseSideProperties(9);
                return null;
            case 10:
                return parseIntegerValue();
            case 11:
                return parseOrientation();
            case 12:
                return parseImageList(false);
            case 13:
                return parseColorOrFunction();
            case 14:
                return parseBorderStyle();
            case 15:
                return parseImagePackType();
            case 16:
                return parseBoolean();
            case 17:
                return parseImageAlignment();
            case 18:
                return parseTextWrap();
            case 19:
                return parseFourNumbers();
            case 20:
                return parseFourValues();
            case 21:
                return parseVerticalTextAlign();
            case 22:
                return parseInteger();
            case 23:
                return parseTwoSides();
            case 24:
                return parseIntegerPair();
            case 25:
                return parseImageList(true);
            case 26:
                return parseVerticalAlignment();
            case 27:
                return parseHorizontalAlignment();
            case 28:
                parseSideProperties(114);
                return null;
            case 29:
                return parseFourSides();
            case 30:
                return parseStringList();
            default:
                return null;
        }
    }
    
    /**
     * Reads rule sets until the end of input. Outside strict mode a failing rule never reaches
     * putBlock and is dropped, and the loop resumes wherever that rule stopped reading.
     */
    private void parseRules() throws ErrorCodeException2 {
        while (peekToken() != -1) {
            try {
                parseRuleSet();
            } catch (ErrorCodeException2 e) {
                if (strictMode) {
                    throw e;
                }
            }
        }
    }
    
    /**
     * Same check as expectToken, applied to keyword codes rather than token codes.
     */
    private void expectValue(int found, int expected, String name)
            throws ErrorCodeException2 {
        if (found != expected) {
            throw new ErrorCodeException2(line);
        }
    }

    /**
     * Reads ':name' for a named rule; each name can be defined only once per parse.
     */
    private String parsePseudoName() throws ErrorCodeException2 {
        expectToken(nextToken(), ':', ":");
        expectToken(nextToken(), 1000, "identifier");
        String name = identifier;
        if (pseudoClasses.containsKey(name)) {
            throw new ErrorCodeException2(line);
        }
        return name;
    }

    /**
     * Reads a comma-separated list in which each item is none (stored as CssValue.EMPTY) or
     * url("..."), plus hash colors when lodUrl is true. Any other token reaches expectToken with a
     * code other than 1000 and throws. For 'url("a"), none' the list holds a url value and then
     * EMPTY.
     */
    private CssValue parseImageList(boolean lodUrl) throws ErrorCodeException2 {
        ObjectList values = new ObjectList();
        while (true) {
            CssValue value;
            int i = peekToken();
            switch (i) {
                case 1000: {
                    // "none" adds an empty value.
                    if (currentKeywordCode() == 4) {
                        nextToken();
                        values.add(CssValue.EMPTY);
                    } else {
                        // parseUrlValue consumes the last token.
                        value = parseUrlValue();
                        values.add(value);
                    }
                    break;
                }
                case 1004: {
                    if (!lodUrl) {
                        // Always throws here, because i is 1004.
                        expectToken(i, 1000, "none, url or lod-url");
                    }
                    // parseColor consumes the last token.
                    value = parseColor();
                    values.add(value);
                    break;
                }
                default:
                    expectToken(i, 1000, "none, url or lod-url");
            }
            if (peekToken() != ',') {
                break;
            }
            nextToken();
        }
        return CssValue.ofList(19, values);
    }

    /**
     * Stores top, right, bottom and left under four consecutive property ids starting at
     * propertyId, using the same one, two or four value rule as parseFourSides. For '2 4' with
     * propertyId 9, ids 9, 10, 11 and 12 receive 2, 4, 2 and 4.
     */
    private void parseSideProperties(int propertyId) throws ErrorCodeException2 {
        // Each side is stored as its own property.
        CssValue top = parseLength(false);
        CssValue right = top;
        CssValue bottom = top;
        CssValue left = top;
        if (isNumberToken(peekToken())) {
            // Second value sets right and left sides.
            right = parseLength(false);
            left = right;
            if (isNumberToken(peekToken())) {
                // Bottom and left sides.
                bottom = parseLength(false);
                left = parseLength(false);
            }
        }

        currentRule.putValue(propertyId, top);
        currentRule.putValue(propertyId + 1, right);
        currentRule.putValue(propertyId + 2, bottom);
        currentRule.putValue(propertyId + 3, left);
    }

    /**
     * Reads an optional ':name' after a selector and returns the named rule defined under that
     * name earlier in the same parse; an undefined name is an error, so a named rule must come
     * before its first use.
     */
    private PropertyBlock parsePseudoClass() throws ErrorCodeException2 {
        PropertyBlock extRule = null;
        if (peekToken() == ':') {
            nextToken();
            expectToken(nextToken(), 1000, "pseudo class");
            extRule = (PropertyBlock) pseudoClasses.get(identifier);
            if (extRule == null) {
                throw new ErrorCodeException2(line);
            }
        }

        return extRule;
    }

    /**
     * Reads a number and an optional unit as an int value with a type code. An integer goes
     * through MathUtil.toFixed before any division, while a decimal is already fixed-point and
     * carries its scale n. Units with a divisor d > 0 divide by n * d; px, sip, dip, pt and a
     * missing unit keep the number as read and reject fraction digits.
     */
    private CssValue parseLength(boolean forFontSize) throws ErrorCodeException2 {
        int number;
        int n;
        boolean isDecimal;
        switch (nextToken()) {
            case 1002: {
                number = intValue;
                n = 1;
                isDecimal = false;
                break;
            }
            case 1003: {
                number = decimalValue;
                n = decimalScale;
                isDecimal = true;
                break;
            }
            default: {
                throw new ErrorCodeException2(line);
            }
        }
        int type;
        int d;
        int t = peekToken();
        // '%' divides by 100 with type 6, and '%%' keeps that divisor but gives type 17. '50%'
        // gives MathUtil.divide(MathUtil.toFixed(50), 100), and '12.5%' gives
        // MathUtil.divide(decimalValue, 10 * 100).
        if (t == '%') {
            nextToken();
            type = 6;
            if (peekToken() == '%') {
                nextToken();
                type = 17;
            }
            d = 100;

        } else if (t == 1000) {
            // Unit keyword.
            nextToken();
            // Only a unit keyword is accepted: an identifier missing from the keyword table, or a
            // keyword that is not a unit, throws, so a number can never be followed directly by
            // some other identifier.
            switch (currentKeywordCode()) {
                case 1: { // px
                    type = 5;
                    d = 0;
                    break;
                }
                case 2: { // em
                    // em is rejected in font sizes, while sip below is accepted only there.
                    if (forFontSize) {
                        throw new ErrorCodeException2(line);
                    }
                    type = 7;
                    d = 1;
                    break;
                }
                // The four screen-qualified pixel units share type 17 and differ only in their
                // divisor.
                case 50: { // px@QVGA
                    d = 560;
                    type = 17;
                    break;
                }
                case 51: { // px@HVGA
                    d = 800;
                    type = 17;
                    break;
                }
                case 52: { // px@VGA
                    d = 1120;
                    type = 17;
                    break;
                }
                case 53: { // px@WVGA
                    d = 1280;
                    type = 17;
                    break;
                }
                case 54: { // sip
                    if (!forFontSize) {
                        throw new ErrorCodeException2(line);
                    }
                    type = 25;
                    d = 0;
                    break;
                }
                case 55: { // dip
                    type = 26;
                    d = 0;
                    break;
                }
                case 56: { // pt
                    type = 24;
                    d = 0;
                    break;
                }
                default:
                    throw new ErrorCodeException2(line);
            }

        } else {
            // Default unit is pixel.
            type = 5;
            d = 0;
        }
        // n > 1 only for a decimal that kept fraction digits, so '1.5px' (n = 10) fails while
        // '3px' (n = 1) passes unchanged.
        if (d > 0) {
            number = MathUtil.divide(isDecimal ? number : MathUtil.toFixed(number), n * d);
        } else if (n > 1) {
            // Unscaled units take no fraction digits.
            throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(type, number);
    }

    private static boolean isNumberToken(int token) {
        return token == 1002 || token == 1003;
    }
    
    /**
     * Reads up to three identifiers joined by '.' and encodes them with ClassIds.encode; any
     * exception from the encoding becomes a parse error at the current line. 'button.label' fills
     * the buffer with ['button', 'label', null].
     */
    private int parseSelector() throws ErrorCodeException2 {
        int count;
        String[] names = selectors;
        int len = names.length;
        int i = 0;
        while (true) {
            if (i >= len) {
                count = len;
                break;
            }
            expectToken(nextToken(), 1000, "selector");
            names[i] = identifier;
            if (peekToken() != '.') {
                count = i + 1;
                break;
            }
            nextToken();
            i++;
        }
        // Ends the name list when fewer than three names were read; with three names the array is
        // full and needs no terminator.
        if (count < len) {
            names[count] = null;
        }
        int id;
        try {
            id = ClassIds.encode(names);
        } catch (Exception e) {
            throw new ErrorCodeException2(line);
        }

        if (ClassIds.getPart(id, 0) == 54) {
            // Context selectors are only accepted in lenient mode.
            if (!lenient) {
                throw new ErrorCodeException2(line);
            }
            // The first part is replaced by contextLevel, while the group and the other two parts
            // are kept.
            id = ClassIds.pack(ClassIds.getGroup(id), contextLevel, ClassIds.getPart(id, 1), ClassIds.getPart(id, 2));
        }
        return id;
    }
    
    /**
     * Reads one rule: either ':name' (a named rule) or a selector, then an optional ':base', then
     * a braced list of declarations. The block is built from the base rule when one is given. A
     * selector rule is stored only if it holds at least one value, while a named rule is always
     * kept for later ':name' references.
     */
    private void parseRuleSet() throws ErrorCodeException2 {
        String ruleName = null;
        int ruleId = 0;
        boolean namedRule = false;

        if (peekToken() == ':') {
            ruleName = parsePseudoName();
            namedRule = true;

        } else {
            ruleId = parseSelector();
        }
        PropertyBlock baseRule = parsePseudoClass();
        if (baseRule != null) {
            currentRule = new PropertyBlock(baseRule);
        } else {
            currentRule = new PropertyBlock();
        }

        expectToken(nextToken(), '{', "{");
        // The loop also stops at the end of input, after which the expected '}' is missing and an
        // error is thrown.
        while (peekToken() != '}' && peekToken() != -1) {
            try {
                if (peekToken() == ';') {
                    // Skip empty declarations.
                    nextToken();
                    continue;
                }
                parseDeclaration();
                // The ';' is optional before '}', so 'a: 1 }' is accepted.
                if (peekToken() != '}') {
                    expectToken(nextToken(), ';', ";");
                }
            } catch (ErrorCodeException2 e) {
                if (strictMode) {
                    throw e;
                }
            }
        }
        expectToken(nextToken(), '}', "}");
        if (!namedRule) {
            if (!currentRule.isEmpty()) {
                sheet.putBlock(ruleId, currentRule);
            }
        } else {
            pseudoClasses.put(ruleName, currentRule);
        }
        currentRule = null;
    }

    /**
     * Reads 'name(qualifiers): value'. The property id picks the value parser through
     * propertyHandlers, and a null result (side shorthands, or none for an optional url) stores
     * nothing under this id.
     */
    private void parseDeclaration() throws ErrorCodeException2 {
        int propertyId = parsePropertyId();
        expectToken(nextToken(), ':', ":");
        CssValue value = parseValueForType(propertyHandlers[CssProperties.getIndex(propertyId)]);
        if (value != null) {
            currentRule.putValue(propertyId, value);
        }
    }
    
    /**
     * The identifier is copied before peeking for '(', because peekToken would overwrite it.
     */
    private int parsePropertyId() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "property");
        String name = identifier;
        qualifierFlags = 0;
        int qualifiers = 0;
        if (peekToken() == '(') {
            qualifiers = parseQualifiers();
        }
        // CssProperties.packByName combines the orientation flags, the name and the qualifier
        // byte; a result of 0 is rejected as an error.
        int id = CssProperties.packByName(qualifierFlags, name, qualifiers);
        if (id == 0) {
            throw new ErrorCodeException2(line);
        }
        
        return id;
    }

    /**
     * Reads a comma-separated keyword list in parentheses. State keywords OR bits into states
     * (highlighted 0x10, disabled 0x20, pressed 0x40), and normal clears those bits; the other
     * keywords set value, with the last one winning, and orientation keywords change only
     * qualifierFlags. '(highlighted, on)' returns 0x10 | 1 = 0x11, while '(vertical)' returns 0
     * and sets bit 0x40 in qualifierFlags.
     */
    private int parseQualifiers() throws ErrorCodeException2 {
        expectToken(nextToken(), '(', "qualifier");
        int value = 0;
        int states = 0;
        while (true) {
            expectToken(nextToken(), 1000, "qualifier");
            switch (currentKeywordCode()) {
                case 7: // normal
                    states = 0;
                    break;
                case 16: // highlighted
                    states |= 0x10;
                    break;
                case 17: // disabled
                    states |= 0x20;
                    break;
                case 18: // on, playing
                    value = 1;
                    break;
                case 19: // off, stopped
                    value = 0;
                    break;
                case 20: // horizontal
                    qualifierFlags &= ~0x40;
                    break;
                case 21: // vertical
                    qualifierFlags |= 0x40;
                    break;
                case 27: // portrait
                    qualifierFlags &= ~0x80;
                    break;
                case 28: // landscape
                    qualifierFlags |= 0x80;
                    break;
                case 29: // play
                    value = 0;
                    break;
                case 30: // play-native
                    value = 1;
                    break;
                case 31: // play-prelisten
                    value = 2;
                    break;
                case 32: // pause
                    value = 3;
                    break;
                case 33: // skip
                    value = 0;
                    break;
                case 34: // seek
                    value = 1;
                    break;
                case 35: // skip-seek
                    value = 2;
                    break;
                case 36: // pressed
                    states |= 0x40;
                    break;
                case 44: // success
                    value = 3;
                    break;
                case 45: // failed
                    value = 5;
                    break;
                case 46: // to-buy
                    value = 1;
                    break;
                case 47: // paused
                    value = 4;
                    break;
                case 48: // downloading
                    value = 2;
                    break;
                default:
                    throw new ErrorCodeException2(line);
            }
            if (peekToken() != ',') {
                expectToken(nextToken(), ')', ")");
                // The result is masked to one byte.
                return (value | states) & 0xff;
            }
            nextToken();
        }
    }

    /**
     * Wraps the url text as a type 2 value.
     */
    private CssValue parseUrlValue() throws ErrorCodeException2 {
        return CssValue.ofString(2, parseUrlString());
    }
    
    /**
     * Requires exactly url("...") with the keyword url (code 0) and a double-quoted string; an
     * unquoted url is an error.
     */
    private String parseUrlString() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "url");
        expectValue(currentKeywordCode(), 0, "url");
        expectToken(nextToken(), '(', "(");
        expectToken(nextToken(), 1001, "string");
        String url = stringValue;
        expectToken(nextToken(), ')', ")");
        return url;
    }
    
    private CssValue parseStringValue() throws ErrorCodeException2 {
        expectToken(nextToken(), 1001, "string");
        return CssValue.ofString(1, stringValue);
    }

    /**
     * Any integer, negatives included, stored as type 11 with no range check.
     */
    private CssValue parseIntegerValue() throws ErrorCodeException2 {
        expectToken(nextToken(), 1002, "integer");
        return CssValue.ofInt(11, intValue);
    }

    /**
     * Compares the identifier text directly, because true and false are not in the keyword table.
     */
    private CssValue parseBoolean() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "boolean");
        CssValue c;
        if (identifier.equals("true")) {
            c = CssValue.TRUE;
        } else if (identifier.equals("false")) {
            c = CssValue.FALSE;
        } else {
            throw new ErrorCodeException2(line);
        }
        return c;
    }

    /**
     * A hash color keeps the value from readHashColor; the only keyword accepted is transparent,
     * stored as color 0.
     */
    private CssValue parseColor() throws ErrorCodeException2 {
        CssValue value;
        switch (nextToken()) {
            case 1004:
                value = CssValue.ofInt(3, intValue);
                break;
            case 1000:
                expectValue(currentKeywordCode(), 3, "color");
                value = CssValue.ofInt(3, 0);
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return value;
    }

    /**
     * A keyword other than transparent must name a registered function; anything else is read as a
     * color. An identifier missing from the keyword table throws in currentKeywordCode.
     */
    private CssValue parseColorOrFunction() throws ErrorCodeException2 {
        return peekToken() == 1000
                && currentKeywordCode() != 3
                ? parseFunction() : parseColor();
    }

    /**
     * Parses name(arg, ...) with exactly as many comma-separated arguments as the registered type
     * list has entries. 'h-gradient(transparent, transparent)' reads both arguments through
     * parseColor, and the entry stores id 0 again after the offset 57 is subtracted.
     */
    private CssValue parseFunction() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, " function identifier");
        int id = currentKeywordCode();
        int[] types = (int[]) functions.get(id);
        if (types == null) {
            throw new ErrorCodeException2(line);
        }
        expectToken(nextToken(), '(', "'('");
        CssValue[] values = new CssValue[types.length];
        for (int i = 0; i < types.length; i++) {
            CssValue p = parseValueForType(types[i]);
            if (p != null) {
                values[i] = p;
            } else {
                // A null argument is stored as CssValue.EMPTY, so every slot is filled.
                values[i] = CssValue.EMPTY;
            }
            if (i < types.length - 1) {
                expectToken(nextToken(), ',', "','");
            }
        }
        expectToken(nextToken(), ')', "')'");

        return CssValue.ofFunction(13, new StyleEntry(id - 57, values));
    }

    private CssValue parseOptionalUrl() throws ErrorCodeException2 {
        // "none" yields a null url.
        
        CssValue value;
        // peekToken has set identifier, so currentKeywordCode here checks the token that has not
        // yet been consumed.
        if (peekToken() == 1000 && currentKeywordCode() == 4) {
            nextToken();
            value = null;
        } else {
            // parseUrlValue consumes the last token.
            value = parseUrlValue();
        }
        return value;
    }

    /**
     * Maps left, right and center to 0, 1 and 2, which differ from the bit codes of
     * parseHorizontalAlignment.
     */
    private CssValue parseTextAlign() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "text alignment");
        int p;
        switch (currentKeywordCode()) {
            case 10: // left
                p = 0;
                break;
            case 11: // center
                p = 2;
                break;
            case 12: // right
                p = 1;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(10, p);
    }

    /**
     * Maps top, bottom and center to 1, 2 and 3, as type 20.
     */
    private CssValue parseVerticalTextAlign() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "vertical text alignment");
        int p;
        switch (currentKeywordCode()) {
            case 11: // center
                p = 3;
                break;
            case 25: // top
                p = 1;
                break;
            case 26: // bottom
                p = 2;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(20, p);
    }

    /**
     * marquee-scroll maps to 9; the other modes take 0 to 5 in keyword order.
     */
    private CssValue parseTextWrap() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "text wrap mode");
        int wrap;
        switch (currentKeywordCode()) {
            case 37: // word
                wrap = 0;
                break;
            case 38: // character
                wrap = 1;
                break;
            case 39: // clip
                wrap = 2;
                break;
            case 40: // truncate-head
                wrap = 3;
                break;
            case 41: // truncate-tail
                wrap = 4;
                break;
            case 42: // truncate-middle
                wrap = 5;
                break;
            case 43: // marquee-scroll
                wrap = 9;
                break;
            default:
                throw new ErrorCodeException2(line);
        }

        return CssValue.ofInt(18, wrap);
    }

    /**
     * Reads a vertical keyword, then an optional horizontal one, and ORs their bits: 'top right'
     * gives 16 | 2 = 18, and 'bottom' alone gives 32 | 3 = 35.
     */
    private CssValue parseImageAlignment() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "image alignment");
        int i;
        switch (currentKeywordCode()) {
            case 11: // center
                i = 48;
                break;
            case 25: // top
                i = 16;
                break;
            case 26: // bottom
                i = 32;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        if (peekToken() == 1000) {
            expectToken(nextToken(), 1000, "image alignment");
            switch (currentKeywordCode()) {
                case 10: // left
                    i |= 1;
                    break;
                case 11: // center
                    i |= 3;
                    break;
                case 12: // right
                    i |= 2;
                    break;
                default:
                    throw new ErrorCodeException2(line);
            }
        } else {
            // Horizontal alignment defaults to center.
            i |= 3;
        }

        return CssValue.ofInt(16, i);
    }
    
    /**
     * small, medium and large map to 8, 0 and 16. A number is passed to parseLength with
     * forFontSize set, which allows sip and rejects em.
     */
    private CssValue parseFontSize() throws ErrorCodeException2 {
        if (peekToken() == 1000) {
            expectToken(nextToken(), 1000, "font size");

            int size;
            switch (currentKeywordCode()) {
                case 13: // small
                    size = 8;
                    break;
                case 14: // medium
                    size = 0;
                    break;
                case 15: // large
                    size = 16;
                    break;
                default:
                    throw new ErrorCodeException2(line);
            }
            return CssValue.ofInt(8, size);

        } else {
            return parseLength(true);
        }
    }
    
    private CssValue parseFontStyle() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "font style");

        int s;
        switch (currentKeywordCode()) {
            case 7: // normal
                s = 0;
                break;
            case 8: // italic
                s = 2;
                break;
            case 9: // bold
                s = 1;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(9, s);
    }

    /**
     * One or more double-quoted strings separated by commas; an empty list or a trailing comma is
     * an error.
     */
    private CssValue parseStringList() throws ErrorCodeException2 {
        ObjectList values = new ObjectList();
        while (true) {
            switch (peekToken()) {
                case 1001:
                    nextToken();
                    values.add(CssValue.ofString(1, stringValue));
                    if (peekToken() == ',') {
                        nextToken();
                    } else {
                        return CssValue.ofList(19, values);
                    }
                    break;
                default:
                    throw new ErrorCodeException2(line);
            }
        }
    }

    /**
     * Maps scroll to 0 and fixed to 1, as type 4.
     */
    private CssValue parseAttachment() throws ErrorCodeException2 {
        expectToken(nextToken(), 1000, "attachment");
        int type;
        switch (currentKeywordCode()) {
            case 5: // scroll
                type = 0;
                break;
            case 6: // fixed
                type = 1;
                break;
            default:
                throw new ErrorCodeException2(line);
        }
        return CssValue.ofInt(4, type);
    }

    /**
     * Resets the tokenizer over content and parses every rule. Returning sheet inside try hands
     * back the built object even though finally clears the field afterwards. In non-strict mode an
     * error that escapes parseRules, such as an unterminated comment found while peeking between
     * rules, makes parse return null. Named rules are cleared in finally, so they never carry over
     * into the next parse.
     */
    public Stylesheet parse(String content) throws ErrorCodeException2 {
        sheet = new Stylesheet();
        input = content.toCharArray();
        position = 0;
        end = content.length();
        line = 1;
        hasPeeked = false;

        try {
            parseRules();
            return sheet;

        } catch (ErrorCodeException2 e) {
            if (strictMode) {
                throw e;
            }
        } finally {
            pseudoClasses.clear();
            sheet = null;
            currentRule = null;
            stringValue = null;
        }
        return null;
    }

    /**
     * Read by parseSelector for context selectors, so set it before calling parse.
     */
    public void setContextLevel(int level) {
        this.contextLevel = level;
    }

    /**
     * @param strict the strictMode to set
     */
    public void setStrictMode(boolean strict) {
        // In strict mode the first ErrorCodeException2 propagates out of parse.
        this.strictMode = strict;
    }

    /**
     * Sets the lenient mode. If true CssParser assumes that
     * {@link #setContextLevel(int)} is called before parsing.
     * Otherwise parsing aborts when in-line contexts are found.
     * Default is false.
     * @param lenient the lenient to set
     */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
	}
}
