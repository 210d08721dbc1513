/*
 * Parses cookie header text into Cookie objects and turns them back into request header text. A
 * one-element int array is the cursor shared by all parse helpers: each reads from startIndex[0]
 * and moves it forward over what it consumed, so the helpers must run in turn on the same array.
 * parseHeader splits cookies at commas, and parseCookie reads the name, the value and the ';'
 * attributes. Invalid text throws out of the helpers uncaught. Each Cookie then answers
 * matchesRequest and isExpired, and toString formats it for a request.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class Cookie {
  /**
   * Lowercase three-letter names whose index, 0 to 11, is set directly as the Calendar.MONTH
   * value.
   */
  private static final String[] MONTHS = {
    "jan", "feb", "mar", "apr", 
    "may", "jun", "jul", "aug", 
    "sep", "oct", "nov", "dec"};

  /**
   * parseCookie sets it from the isNotEmpty check on the parsed domain, and toString writes
   * $Domain only when it is true.
   */
  private boolean discard;

  private String name;

  private String value;

  private String domain;

  private String path;

  private int version;
  
  /**
   * Lifetime in seconds counted from creationTime; parseCookie uses Integer.MAX_VALUE when neither
   * max-age nor expires is given.
   */
  private int maxAge;

  private long creationTime;

  public Cookie(String name, String value, String domain, String path, int version, int maxAge) {
    discard = true;
    this.name = name;
    this.value = value;
    this.domain = domain;
    this.path = path;
    this.version = version;
    this.maxAge = maxAge;
    creationTime = System.currentTimeMillis();
  }

  /**
   * Returns the next attribute name after a ';'. It returns null at the end, at a ',' that ends
   * this cookie, or when the ';' is followed only by whitespace or by an empty name. Any other
   * character throws: for "a=b c" the value stops at the space, the space is skipped, and 'c'
   * throws.
   */
  private static String parseAttribute(String header, int[] startIndex) {
    int idx = startIndex[0];
    int len = header.length();
    if (idx >= len) {
      return null;
    }
    skipWhitespace(header, startIndex);
    idx = startIndex[0];
    if (idx < len && header.charAt(idx) != ',') {
      if (idx < len && header.charAt(idx) == ';') {
        startIndex[0]++;
        skipWhitespace(header, startIndex);
        return startIndex[0] < len ? parseName(header, startIndex) : null;
      } else {
        throw new IllegalArgumentException();
      }
    }
    return null;
  }

  /**
   * Reads one cookie at a time and continues only past a ','; any other leftover text stops the
   * loop and is never read. An empty header returns an empty list, and "a=1, b=2" gives two
   * cookies.
   */
  public static ObjectList parseHeader(String header, Url url) {
    ObjectList cookies = new ObjectList();
    int len = header.length();
    int[] startIndex = new int[]{0};
    while(startIndex[0] < len) {
      cookies.add(parseCookie(header, startIndex, url));
      skipWhitespace(header, startIndex);
      if (startIndex[0] < len && header.charAt(startIndex[0]) == ',') {
        startIndex[0]++;
        skipWhitespace(header, startIndex);
      } else {
        break;
      }
    }
    return cookies;
  }

  private static Cookie parseCookie(String header, int[] startIndex, Url url) {
    String domain = "";
    String name = parseName(header, startIndex);
    // Skips the '=' that parseName stopped on. A name without '=' leaves the index on the next ';'
    // or ',', or at the end, where parseToken then throws.
    startIndex[0]++;
    String value = parseToken(header, startIndex);
    String path = "";
    int version = 0;
    int maxAge = Integer.MAX_VALUE;
    while(true) {
      String attr = parseAttribute(header, startIndex);
      if (attr == null) {
        break;
      }
      attr = attr.toLowerCase();
      // Skips the '=' after the attribute name, if there is one.
      if (startIndex[0] < header.length() && header.charAt(startIndex[0]) == '=') {
        startIndex[0]++;
      }
      skipWhitespace(header, startIndex);
      if ("domain".equals(attr)) {
        domain = parseToken(header, startIndex);
      } else if ("path".equals(attr)) {
        path = parseToken(header, startIndex);
      } else if ("version".equals(attr)) {
        // A non-numeric version or max-age throws NumberFormatException out of parseHeader.
        version = Integer.parseInt(parseToken(header, startIndex));
      } else if ("max-age".equals(attr)) {
        maxAge = Integer.parseInt(parseToken(header, startIndex));
      } else if ("expires".equals(attr)) {
        long expires = parseExpires(header, startIndex);
        long now =  System.currentTimeMillis();
        // A past date gives 0. An expiry 90 s ahead gives 90; one past the int range gives the
        // largest int.
        maxAge = (int) Math.min(Integer.MAX_VALUE, Math.max(0, (expires - now) / 1000));
      }
    }
    // When the check rejects the parsed domain, the request host is stored instead and discard is
    // false.
    boolean discard = MiscUtil.isNotEmpty(domain);
    domain = !discard ? url.getHost() : domain;
    Cookie cookie = new Cookie(name, value, domain, path, version, maxAge);
    cookie.setDiscard(discard);
    return cookie;
  }

  /**
   * A value starting with '"' runs to the next '"' and may contain spaces and separators; the
   * cursor ends past the closing quote. A bare value stops at ';', ',', space or tab. Reaching the
   * end, or a missing closing quote, throws, and an empty value returns "". For x="a b"; the
   * result is a b with the cursor on ';'.
   */
  private static String parseToken(String header, int[] startIndex) {
    int idx = startIndex[0];
    int len = header.length();
    if (idx >= len) {
      throw new IllegalArgumentException();
    }
    int start;
    boolean quote;
    if (header.charAt(idx) == '"') {
      start = ++idx;
      quote = true;
    } else {
      start = idx;
      quote = false;
    }
    while(idx < len) {
      char ch = header.charAt(idx);
      if (quote && ch == '\"') {
        break;
      } else if (!quote && (ch == ';' || ch == ',' || ch == ' ' || ch == '\t')) {
        break;
      } else {
        idx++;
      }
    }
    int end = idx;
    if (quote) { // expect the closing quote
      if (idx == len) {
        throw new IllegalArgumentException();
      }
      char ch = header.charAt(idx);
      if (ch == '\"') {
        idx++; // move to the next char after closing "
      } else {
        throw new IllegalArgumentException();
      }
    }
    startIndex[0] = idx;
    return (end - start) > 0 ? header.substring(start, end) : "";
  }

  // expects "Wdy, DD-Mon-YYYY HH:MM:SS GMT", or spaces in place of the dashes
  private static long parseExpires(String header, int[] startIndex) {
    // Reads fixed positions: three weekday letters, ", ", a two-digit day, a separator, a month
    // name, a separator, a four-digit year and one unchecked character. Then come hours, minutes
    // and seconds split by ':', and finally four unchecked characters are skipped. Fields are set
    // on a GMT calendar that starts at the current time, so the unset millisecond field is carried
    // over from now. Non-digits throw from Integer.parseInt.
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    int idx = startIndex[0];
    int len = header.length();
    // At the end of the header the expiry is 0, which parseCookie clamps to a maxAge of 0.
    if (idx >= len) {
      return 0;
    }
    idx += 3;
    char ch = header.charAt(idx);
    if (ch == ',' && header.charAt(idx + 1) == ' ') {
      idx += 2;
    } else {
      throw new IllegalArgumentException();
    }
    int month, year;
    String part;
    part = header.substring(idx, idx + 2);
    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(part));
    idx += 2;
    ch = header.charAt(idx);
    if (ch != '-' && ch != ' ') {
      throw new IllegalArgumentException();
    }
    idx++;
    part = header.substring(idx, idx + 3).toLowerCase();
    month = MiscUtil.indexOf3(part, MONTHS, 0);
    if (month < 0) {
      throw new IllegalArgumentException();
    }
    c.set(Calendar.MONTH, month);
    idx += 3;
    ch = header.charAt(idx);
    if (ch != '-' && ch != ' ') {
      throw new IllegalArgumentException();
    }
    idx++;
    part = header.substring(idx, idx + 4);
    year = Integer.parseInt(part);
    c.set(Calendar.YEAR, year);
    idx += 5;
    part = header.substring(idx, idx + 2);
    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(part));
    idx += 2;
    ch = header.charAt(idx);
    if (ch != ':') {
      throw new IllegalArgumentException();
    }
    idx++;
    part = header.substring(idx, idx + 2);
    c.set(Calendar.MINUTE, Integer.parseInt(part));
    idx += 2;
    ch = header.charAt(idx);
    if (ch != ':') {
      throw new IllegalArgumentException();
    }
    idx++;
    part = header.substring(idx, idx + 2);
    c.set(Calendar.SECOND, Integer.parseInt(part));
    idx += 2;  // seconds
    idx += 1;  // space
    idx += 3;  // GMT
    startIndex[0] = idx;
    return c.getTime().getTime();
  }

  /**
   * Reads up to '=', ';' or ',' and leaves the index on it, or at the end if none. Returns null for
   * an empty name.
   */
  private static String parseName(String header, int[] startIndex) {
    int idx = startIndex[0];
    int len = header.length();
    if (idx >= len) {
      throw new IllegalArgumentException();
    }
    int start = idx;
    while(idx < len) {
      char ch = header.charAt(idx);
      if (ch == '=' || ch == ';' || ch == ',') {
        break;
      }
      idx++;
    }
    startIndex[0] = idx;
    return (idx - start) > 0 ? header.substring(start, idx) : null;
  }

  /**
   * Advances past spaces and tabs only; any other character, newlines included, stops it.
   */
  private static void skipWhitespace(String header, int[] startIndex) {
    int idx = startIndex[0];
    int len = header.length();
    while(true) {
      if (idx >= len) {
        break;
      }
      char ch = header.charAt(idx);
      if (ch != ' ' && ch != '\t') {
        break;
      }
      idx++;
    }
    startIndex[0] = idx;
  }

  public String getName() {
    return name;
  }

  public void setDiscard(boolean discard) {
    this.discard = discard;
  }

  /**
   * Matches a host suffix on a dot boundary and a path prefix. An empty path matches every path.
   */
  public boolean matchesRequest(Url url) {
    String host = url.getHost();
    // With domain b.c, host x.b.c matches while xb.c does not; an empty domain matches any host.
    boolean hostMatches = domain.length() == 0 || host.equals(domain)
        || host.endsWith(domain.startsWith(".") ? domain : "." + domain);
    return hostMatches && url.getPath().startsWith(path);
  }

  public String getDomain() {
    return domain;
  }

  public String getPath() {
    return path;
  }

  public int getMaxAge() {
    return maxAge;
  }

  /**
   * Compares whole seconds of age with maxAge strictly, so a cookie with maxAge 0 expires once a
   * full second has passed.
   */
  public boolean isExpired() {
    long now =  System.currentTimeMillis();
    return ((now - creationTime) / 1000) > maxAge;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    boolean useQuotes = version > 0;
    if (version != 0) {
      buffer.append("$Version=");
      if (useQuotes) {
        buffer.append('"');
      }
      buffer.append(version);
      if (useQuotes) {
        buffer.append('"');
      }
      buffer.append("; ");
    }
    buffer.append(name);
    buffer.append('=');
    if (useQuotes) {
      buffer.append('"');
    }
    buffer.append(value);
    if (useQuotes) {
      buffer.append('"');
    }
    if (path.length() > 0) {
      buffer.append("; $Path=");
      if (useQuotes) {
        buffer.append('"');
      }
      buffer.append(path);
      if (useQuotes) {
        buffer.append('"');
      }
    }
    if (domain.length() > 0 && discard) {
      buffer.append("; $Domain=");
      if (useQuotes) {
        buffer.append('"');
      }
      buffer.append(domain);
      if (useQuotes) {
        buffer.append('"');
      }
    }
    return buffer.toString();
  }
}
