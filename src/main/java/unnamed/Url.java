/*
 * Static string helpers for URLs and paths, plus a small parser for absolute URLs. Query helpers
 * find a key=value pair after ? or &, decode it and convert it, falling back to a default.
 * encodeUrlComponent and decodeUrlComponent convert between text and form-style escaping, writing
 * non-ASCII as UTF-8 bytes and spaces as +. Other helpers expand ##name## placeholders, strip
 * file, res: and theme: prefixes, join and trim paths and guess MIME types from extensions, while
 * the constructor runs parse once to fill protocol, host, port, path, query and fragment or throw
 * IllegalArgumentException.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Routines for parsing and manipulating URLs. UTF-8 is the default encoding.
 */
public final class Url
{

    private String protocol = "";
    private String host = null;
    private String path = "";
    /**
     * fragment and query stay empty unless parse finds # or ? after the scheme.
     */
    private String fragment = "";
    private String query = "";
    /**
     * Stays 80 when the authority has no colon or the text after its last colon is not a number.
     */
    private int port = 80;

    private Hashtable paramCache = null;

    /**
     * A missing key or a value that is not a decimal int keeps defaultValue: ?n=12 with key n
     * gives 12, ?n=abc the default. Malformed escapes in the value still throw
     * IllegalArgumentException from decoding.
     */
    public static int getIntParam(String query, String key, int defaultValue)
            throws IllegalArgumentException
    {
        String param = getParam(query, key);
        if (param != null)
        {
            try
            {
                defaultValue = Integer.parseInt(param);
            }
            catch (NumberFormatException nfe)
            {
                // Ignored
            }
        }
        return defaultValue;
    }



    /**
     * Returns a URL pointing to the file at path. If the specified file name is
     * already a URL, this method returns the specified string instead.
     */
    public static String toFileUrl(String path)
    {
        return path.startsWith("file://") ? path : "file://" + '/' + path;
    }

    public static String getParam(String query, String key)
    {
        // Get the index of the start of the parameter.
        int start = query.indexOf("&" + key + "=");
        if (start < 0)
        {
            start = query.indexOf("?" + key + "=");
            if (start < 0)
            {
                return null;
            }
        }
        // Skips the separator, key and equals sign: for ?a=1&b=22 and key b, start moves from 4 to
        // 7 and the value is 22.
        start += key.length() + 2; // Adjust for key.
        int end = query.indexOf('&', start);
        if (end < 0)
        {
            end = query.length();
        }
        // Decode the parameter
        return decodeUrlComponent(query.substring(start, end));
    }

    public static String expandPlaceholders(String url, Hashtable defaultParams)
    {
        return expandPlaceholdersWithDefault(url, defaultParams, null);
    }

    /**
     * Replaces each ##key## pair with resolveVariable's value, copying the text between pairs
     * unchanged: x##LANGUAGE##y becomes x, the language code, then y. A key neither computed nor
     * in defaultParams throws IllegalArgumentException when def is null.
     */
    public static String expandPlaceholdersWithDefault(String url, Hashtable defaultParams, String def)
    {
        int pos = 0;
        int qmlen = "##".length();
        int start = url.indexOf("##");
        if (start != -1)
        {
            StringBuffer sb = new StringBuffer();
            for (; start != -1; start = url.indexOf("##", pos))
            {
                int end = url.indexOf("##", start + qmlen);
                // An opening ## without a closing one ends the scan; everything from pos onward is
                // appended as plain text.
                if (end == -1)
                {
                    break;
                }
                sb.append(url.substring(pos, start));
                pos = end + qmlen;
                String key = url.substring(start + qmlen, end);
                sb.append(resolveVariable(key, defaultParams, def));
            }
            url = sb.append(url.substring(pos)).toString();
        }
        return url;
    }

    /**
     * Maps each key to the text after its first =, or to an empty string when there is none; keys
     * are always decoded, values only when decode is true. Empty segments are skipped, a repeated
     * key keeps its last value, and a leading ? is not stripped, so it stays part of the first
     * key.
     */
    public static Hashtable parseQuery(String query, boolean decode)
    {
        Hashtable params = new Hashtable();
        if (MiscUtil.isNotEmpty(query))
        {
            for (Tokenizer tokenizer = new Tokenizer(query, '&');;)
            {
                query = tokenizer.nextToken();
                if (query == null)
                {
                    break;
                }
                else if (query.length() != 0)
                {
                    String key = query;
                    String val = "";
                    int equal = query.indexOf('=');
                    if (equal >= 0)
                    {
                        key = query.substring(0, equal);
                        val = query.substring(equal + 1);
                        if (decode)
                        {
                            val = decodeUrlComponent(val);
                        }
                    }
                    params.put(decodeUrlComponent(key), val);
                }
            }
        }
        return params;
    }

    private static void appendEscapedByte(StringBuffer buffer, int b)
    {
        buffer.append('%');
        MiscUtil.appendHex(buffer, b, 2);
    }

    public static void appendParam(StringBuffer buffer, String key, String value)
    {
        appendParamWithSeparator(buffer, false, key, value);
    }

    /**
     * A separator is added only when buffer already holds text, so the first pair gets none; qFlag
     * picks ? over &. Key and value are encoded, and an empty value still writes key=.
     */
    public static void appendParamWithSeparator(StringBuffer buffer, boolean qFlag, String key, String value)
    {
        if (buffer.length() > 0)
        {
            buffer.append(qFlag ? '?' : '&');
        }
        key = encodeUrlComponent(key);
        buffer.append(key);
        buffer.append('=');
        if (MiscUtil.isNotEmpty(value))
        {
            buffer.append(encodeUrlComponent(value));
        }
    }

    /**
     * Accepts true and false in any case and 1 and 0; any other value, such as yes, keeps the
     * default.
     */
    public static boolean getBooleanParam(String query, String key,
            boolean defaultValue) throws IllegalArgumentException
    {
        String param = getParam(query, key);
        if (param != null)
        {
            if (param.equalsIgnoreCase("true") || param.equals("1"))
            {
                defaultValue = true;
            }
            else if (param.equalsIgnoreCase("false") || param.equals("0"))
            {
                defaultValue = false;
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup as getIntParam but parses a long, so a value such as 5000000000 beyond int range
     * is returned as is.
     */
    public static long getLongParam(String query, String key,
            int defaultValue) throws IllegalArgumentException
    {
        long lval = (long) defaultValue;
        String param = getParam(query, key);
        if (param != null)
        {
            try
            {
                lval = Long.parseLong(param);
            }
            catch (NumberFormatException nfe)
            {
                // Ingore errors.
            }
        }
        return lval;
    }

    /**
     * Strips the sessionid from urls which have it if the format is
     * <url>;jsessionid= where <url> must not contain any query parameters. If
     * there are any query parameters the urls are concatenated before/after the
     * query.
     */
    public static String stripSessionId(String url)
    {
        String strippedUrl = null;
        if (url == null)
            strippedUrl = null;
        else
        {
            int sessionIdIndex = url.indexOf(";jsessionid");
            if (sessionIdIndex != -1)
            {
                int queryParamIndex = url.indexOf("?");
                // With a query, the text from ;jsessionid up to the ? is dropped:
                // a;jsessionid=X?q=1 becomes a?q=1.
                if (queryParamIndex == -1)
                {
                    strippedUrl = url.substring(0, sessionIdIndex);
                }
                else
                {
                    strippedUrl = new StringBuffer(url.length())
                            .append(url.substring(0, sessionIdIndex))
                            .append(url.substring(queryParamIndex, url.length()))
                            .toString();
                }
            }
            else
                strippedUrl = url;
        }
        return strippedUrl;
    }

    /**
     * Drops an extension found after the last slash, then appends ext with a dot unless ext starts
     * with one or the stem ends with one: a/b.txt with png or .png gives a/b.png. An empty ext
     * only strips, and an empty stem such as from .txt stays empty.
     */
    public static String replaceExtension(String url, String ext)
    {
        String str = url;
        int index = url.lastIndexOf('.');
        if (index != -1 && index > url.lastIndexOf('/'))
        {
            str = url.substring(0, index);
        }
        int len = str.length();
        int elen = ext.length();
        if (len > 0 && elen > 0)
        {
            char echar = ext.charAt(0);
            char schar = str.charAt(len - 1);
            if (echar == '.' || schar == '.')
            {
                str += ext;
            }
            else
            {
                str += "." + ext;
            }
        }
        return str;
    }

    public static String resolveVariable(String key, Hashtable defaultParams, String def)
    {
        String value = null;
        if ("LANGUAGE".equals(key))
        {
            value = LocaleSupport.getLanguage();
        }
        else if ("diskspace".equals(key))
        {
            value = Long.toString(MiscUtil.elapsedMillis());
        }
        else if ("serverUrl".equals(key))
        {
            value = AppConfig.getInstance().getString("server.url");
            if (MiscUtil.isNotEmpty(value) && value.startsWith("http://"))
            {
                value = value.substring("http://".length());
            }
        }
        else
        {
            if (defaultParams != null)
            {
                value = (String) defaultParams.get(key);
            }
            if (value == null)
            {
                if (def == null)
                    throw new IllegalArgumentException();
                value = def;
            }
        }
        return value;
    }

    public static String toResourcePath(String url)
    {
        if (isFileUrl(url))
        {
            int schemeLen = "file://".length();
            int slash2 = url.indexOf('/', schemeLen);
            if (slash2 == -1)
            {
                slash2 = schemeLen - 1;
            }
            return url.substring(slash2 + 1);
        }
        if (url.startsWith("res:"))
        {
            return url.substring("res:".length() + 1);
        }
        if (url.startsWith("theme:"))
        {
            return url.substring("theme:".length() + 2);
        }
        return url;
    }

    public static String replaceScheme(String url, String newScheme)
    {
        int delimPos = url.indexOf(':');
        char lastSchemeChar = newScheme.charAt(newScheme.length() - 1);
        return newScheme + url.substring(lastSchemeChar == ':' ? delimPos + 1 : delimPos);
    }

    public static String getParentDir(String url)
    {
        int start = url.length() - 1;
        int slashIndex = url.charAt(start) == '/' ? start - 1 : start;
        slashIndex = url.lastIndexOf('/', slashIndex);
        if (slashIndex >= 0)
        {
            slashIndex++;
            String parentPath = url.substring(0, slashIndex);
            int startPos = -1;
            if (parentPath.startsWith("file://"))
            {
                startPos = parentPath.indexOf('/', "file://".length());
            }
            else if (parentPath.startsWith("res://"))
            {
                startPos = parentPath.indexOf('/', "res://".length());
            }
            if (startPos != -1 &&
                    parentPath.indexOf('/', startPos + 1) != -1)
            {
                return parentPath;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * url must be strictly longer than prefix, so two equal strings return false.
     */
    public static boolean startsWithIgnoreCase(String url, String prefix)
    {
        int prefixLen = prefix.length();
        return url.length() > prefixLen && url.substring(0, prefixLen).equalsIgnoreCase(prefix);
    }

    public static String getFileRootPrefix(String fileUrl)
    {
        if (!fileUrl.startsWith("file://"))
            throw new IllegalArgumentException();
        int firstSlash = fileUrl.indexOf('/', "file://".length());
        if (firstSlash == -1)
            throw new IllegalArgumentException();
        int secondSlash = fileUrl.indexOf('/', firstSlash + 1);
        if (secondSlash == -1)
            throw new IllegalArgumentException();
        return fileUrl.substring(0, secondSlash + 1);
    }

    /**
     * When def is given, 3gp and mp4 become def plus /3gpp or /mp4 before MIME_TYPES is consulted,
     * so a.mp4 with video gives video/mp4. Otherwise the table decides, and an unlisted extension
     * falls back to def or unknown, a slash, and the extension if it has 1 to 4 chars: x.ogg with
     * def null gives unknown/ogg, and no extension gives unknown/unknown.
     */
    public static String getMimeType(String urlPath, String def)
    {
        String ext = getExtension(urlPath);
        if ((def != null))
        {
            for (int i = 0; i < PATH_SUFFIXES.length; i++)
            {
                String[] pair = PATH_SUFFIXES[i];
                if (pair[0].equals(ext))
                {
                    return def + pair[1];
                }
            }
        }

        for (int i = 0; i < MIME_TYPES.length; i++)
        {
            String[] pair = MIME_TYPES[i];
            if (pair[0].equals(ext))
            {
                return pair[1];
            }
        }
        return (def == null ? "unknown" : def) + '/' +
                (ext.length() > 0 && ext.length() <= 4 ? ext : "unknown");
    }

    public static String getFileName(String path)
    {
        int nameIndex = path.lastIndexOf('/');
        return (nameIndex >= 0) ? path.substring(nameIndex + 1) : path;
    }

    /**
     * Adds a slash only when both parts are non-empty and neither supplies one at the joint: a
     * with b, and a/ with b, both give a/b.
     */
    public static String joinPath(String dir, String path)
    {
        int dirLen = dir.length();
        int pathLen = path.length();
        StringBuffer sb = new StringBuffer(dirLen + 1 + pathLen);
        sb.append(dir);
        if ((dirLen > 0 && dir.charAt(dirLen - 1) != '/') &&
                (pathLen > 0 && path.charAt(0) != '/'))
        {
            sb.append('/');
        }
        sb.append(path);
        return sb.toString();
    }

    /**
     * A dot at index 0 or inside a directory name gives no extension, so .profile and a.d/x both
     * return an empty string; the result is lowercased.
     */
    public static String getExtension(String path)
    {
        String ext = "";
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex > 0 && dotIndex > path.lastIndexOf('/'))
            ext = path.substring(dotIndex + 1).toLowerCase();
        return ext;
    }

    public static boolean isResourceUrl(String url)
    {
        return url.startsWith("res:") || url.startsWith("theme:");
    }

    public static boolean isFileUrl(String url)
    {
        return url.startsWith("file:");
    }

    public static boolean isHttpUrl(String url)
    {
        return url.startsWith("http:") || url.startsWith("https:");
    }

    /**
     * Letters, digits and the unreserved marks pass through, space becomes +, and every other char
     * is written as UTF-8 bytes in %XX form, one to three per char: é (U+00E9) takes the two-byte
     * branch, giving bytes C3 and A9.
     */
    public static String encodeUrlComponent(String input)
    {
        String result;
        int len = input.length();
        int b = 0;
        StringBuffer buffer = new StringBuffer(len);
        for (int i = 0; i < len; i++)
        {
            char c = input.charAt(i);
            if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') ||
                    ('0' <= c && c <= '9') ||
                    (c == '-' || c == '_' || c == '.' || c == '!' ||
                    c == '~' || c == '*' || c == '\'' || c == '(' || c == ')'))
            {
                buffer.append(c);
            }
            else if (c == ' ')
            {
                buffer.append('+');
            }
            else if (c <= 0x007F)
            {
                appendEscapedByte(buffer, c);
            }
            else if (c <= 0x07FF)
            {
                b = (c >> 6) | 0xC0;
                appendEscapedByte(buffer, b);
                b = (c & 0x3F) | 0x80;
                appendEscapedByte(buffer, b);
            }
            else
            {
                b = (c >> 12) | 0xE0;
                appendEscapedByte(buffer, b);
                b = ((c >> 6) & 0x3F) | 0x80;
                appendEscapedByte(buffer, b);
                b = (c & 0x3F) | 0x80;
                appendEscapedByte(buffer, b);
            }
        }
        result = buffer.toString();
        return result;
    }

    /**
     * Returns the input itself when it has no + or %; otherwise copies the text before the first
     * of them and walks the rest. Each run of adjacent %XX escapes is collected into one byte
     * buffer and decoded as UTF-8 together, so a character spread over several escapes, like
     * %C3%A9 for é, comes out whole.
     */
    public static String decodeUrlComponent(String value)
    {
        int length = value.length();
        String result;
        int buf_pos = 0;
        int pos;
        int plus = value.indexOf('+');
        int percent = value.indexOf('%');
        if (plus < 0)
        {
            if (percent < 0)
            {
                return value;
            }
            pos = percent;
        }
        else
        {
            pos = (percent >= 0) ? Math.min(percent, plus) : plus;
        }
        StringBuffer buffer = new StringBuffer(length);
        byte[] buf = null;
        buffer.append(value.substring(0, pos));
        while (pos < length)
        {
            char c = value.charAt(pos);
            switch (c)
            {
                case '+':
                    buffer.append(' ');
                    pos++;
                    break;
                case '%':
                    try
                    {
                        if (buf == null)
                        {
                            // A run starting at pos holds at most (length - pos) / 3 escapes, and
                            // pos only grows, so this first allocation also fits every later run.
                            int capacity = (length - pos) / 3;
                            buf = new byte[capacity];
                        }
                        buf_pos = 0;
                        // pos + 2 < length checks that two characters follow the %; text that is
                        // not hex makes parseInt throw NumberFormatException, turned into
                        // IllegalArgumentException below.
                        while (((pos + 2) < length) && (c == '%'))
                        {
                            buf[buf_pos++] = (byte) Integer.parseInt(
                                    value.substring(pos + 1, pos + 3), 16);
                            pos += 3;
                            if (pos < length)
                            {
                                c = value.charAt(pos);
                            }
                        }
                        // A % with fewer than two characters after it, as in ab%4, is rejected.
                        if ((pos < length) && (c == '%'))
                        {
                            throw new IllegalArgumentException();
                        }
                        buffer.append(MiscUtil.decodeUtf8(buf, 0, buf_pos));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new IllegalArgumentException();
                    }
                    break;
                default:
                    buffer.append(c);
                    pos++;
                    break;
            }
        }
        result = buffer.toString();
        return result;
    }

    /**
     * Searched in order by the lowercase extension; the first match wins.
     */
    private static final String[][] MIME_TYPES =
    {
            {
                "aac", "audio/3gpp"
            },
            {
                "m4a", "audio/mp4"
            },
            {
                "m4v", "video/mp4"
            },
            {
                "mp3", "audio/mpeg"
            },
            {
                "dcf", "application/vnd.oma.drm.dcf"
            },
            {
                "odf", "application/vnd.oma.drm.dcf"
            },
            {
                "wav", "audio/x-wav"
            },
            {
                "wma", "audio/x-ms-wma"
            },
            {
                "wmv", "video/x-ms-wmv"
            },
            {
                "3gp", "audio/3gpp"
            },
            {
                "mp4", "audio/mp4"
            },
            {
                "jpg", "image/jpeg"
            },
            {
                "jpeg", "image/jpeg"
            },
            {
                "png", "image/png"
            },
            {
                "wbxml", "application/vnd.wap.wbxml"
            },
    };

    /**
     * Consulted only when getMimeType receives a def, to which the suffix is appended.
     */
    private static final String[][] PATH_SUFFIXES =
    {
            {
                "3gp", "/3gpp"
            },
            {
                "mp4", "/mp4"
            },
    };

    /**
     * Trims characters up to space at both ends and an optional url: prefix, then takes the
     * scheme, lowercased, up to the first colon met before any slash. The scheme must be followed
     * by //, the authority runs to the next slash, and its last colon splits host from port;
     * fragment and query are cut from the end before the path is taken.
     */
    private void parse(String url)
    {
        int last = url.length();
        while ((last > 0) && (url.charAt(last - 1) <= ' '))
        {
            last--;
        }
        int first = 0;
        while ((first < last) && (url.charAt(first) <= ' '))
        {
            first++;
        }
        // Handle 'url:' scheme prefix.
        if (url.regionMatches(true, first, "url:", 0, 4))
        {
            first += 4;
        }
        int index = first;
        int pathMark = first;
        int i = index;
        String prot = null;
        // A slash before any colon means there is no scheme, so prot stays null and the exception
        // below follows.
        while (i < last)
        {
            char c = url.charAt(pathMark = i++);
            if (c == '/')
            {
                pathMark = index;
                break;
            }
            else if (c == ':')
            {
                prot = url.substring(index, pathMark).toLowerCase();
                // Adjust the path mark for further index.
                pathMark++;
                break;
            }
        }
        this.protocol = prot;
        if (this.protocol == null)
        {
            throw new IllegalArgumentException("no protocol: " + url);
        }
        // The fragment ends at last, which excludes trailing whitespace; ri then marks where the
        // text before # ends.
        int ri = url.indexOf('#', pathMark);
        if (ri >= 0)
        {
            this.fragment = url.substring(ri + 1, last);
        }
        else
        {
            ri = last;
        }
        int qi = url.indexOf('?', pathMark);
        // A ? after the # belongs to the fragment and fails the qi < ri test.
        if (qi > 0 && qi < ri)
        {
            this.query = url.substring(qi + 1, ri);
            ri = qi;
        }
        // Exactly two slashes must follow the colon, so mailto:x is rejected here.
        for (int j = 0; j < 2; j++)
        {
            char c = url.charAt(pathMark++);
            if (c != '/')
            {
                throw new IllegalArgumentException("illegal scheme format: " + url);
            }
        }
        index = pathMark;
        int es = pathMark;
        while (index < ri)
        {
            char c = url.charAt(index);
            if (c == ':')
            {
                this.host = url.substring(pathMark, index);
                es = index;
            }
            else if (c == '/')
            {
                break;
            }
            index++;
        }
        if (this.host != null)
        {
            try
            {
                this.port = Integer.parseInt(url.substring(es + 1, index));
            }
            catch (NumberFormatException x)
            {
                MiscUtil.noop();
            }
        }
        else
        {
            this.host = url.substring(pathMark, index);
        }
        this.path = url.substring(index, ri);
    }

    public Url(String url)
    {
        parse(url);
    }

    public String getPath()
    {
        return path;
    }

    public String getHost()
    {
        return host;
    }

    public String getProtocol()
    {
        return protocol;
    }
}
