/*
 * Holds one cached HTTP response record: URI, status, expiry values, size, content encoding,
 * conditional-request validators and response headers. serialize writes the fields into a
 * WbxmlCodec record under numeric keys 0 to 9. deserialize reads them back and uses defaults for
 * absent keys, so both methods must keep the same key numbering. Headers travel as a flat key,
 * value string array under key 8. buildRequestHeaders turns the stored validators into conditional
 * request headers.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

final public class HttpCacheEntry {

  private String uri;
  private Hashtable headers;
  /**
   * -1 means no status; deserialize uses the same default when key 0 is missing.
   */
  private int status = -1;
  private long expires;
  private String contentEncoding;
  private long lastModified;
  private long size;
  private String ifModifiedSince;
  private String ifNoneMatch;
  /**
   * -1 marks an unset expiry time and matches the deserialize default for key 9.
   */
  private long expiryTime = -1L;

  
  public HttpCacheEntry() {
  }

  
  public void setStatus(int status) {
    this.status = status;
  }

  
  public void setExpires(long expires) {
    this.expires = expires;
  }

  
  public void setUri(String uri) {
    this.uri = uri;
  }

  
  /**
   * Stores the given table itself, so later changes made by the caller show up in this entry.
   */
  public void setHeaders(Hashtable headers) {
    this.headers = headers;
  }

  
  /**
   * Absent keys get defaults: -1 for status and expiryTime, 0 for the other longs and null for
   * strings. When key 8 is absent or empty, headers is left untouched, so a reused entry keeps its
   * earlier headers.
   */
  public void deserialize(byte[] data) throws IOException {
    AbstractRecord l = new WbxmlCodec(data);
    this.status = l.getInt(0, -1);
    this.uri = l.getString(1, (String) null);
    this.expires = l.getLong(2, 0L);
    // Goes through the setter so the encoding string is interned.
    this.setContentEncoding(l.getString(3, (String) null));
    this.lastModified = l.getLong(4, 0L);
    this.size = l.getLong(5, 0L);
    this.ifModifiedSince = l.getString(6, (String) null);
    this.ifNoneMatch = l.getString(7, (String) null);
    this.expiryTime = l.getLong(9, -1L);
    String[] pairs = l.getStrings(8, (String[]) null);
    if (pairs != null && pairs.length > 0) {
      // An odd count means a key without a value. The exception comes after the scalar fields have
      // already been overwritten.
      if (pairs.length % 2 != 0) {
        throw new IllegalArgumentException();
      }

      this.headers = new Hashtable();

      // Example: ["ETag","x","Age","5"] yields two entries. A repeated key keeps its later value.
      for (int i = 0; i < pairs.length; i += 2) {
        String key = pairs[i];
        String value = pairs[i + 1];
        this.headers.put(key, value);
      }
    }
  }

  
  /**
   * status, uri, expires, lastModified, size and expiryTime are always written. The optional
   * strings and the headers are written only when present, so deserialize treats the missing ones
   * as absent.
   */
  public byte[] serialize() {
    AbstractRecord l = new WbxmlCodec();
    l.setInt(0, this.status);
    l.setString(1, this.uri);
    l.setLong(2, this.expires);
    if (this.contentEncoding != null) {
      l.setString(3, this.contentEncoding);
    }

    l.setLong(4, this.lastModified);
    l.setLong(5, this.size);
    l.setLong(9, this.expiryTime);
    if (this.ifModifiedSince != null) {
      l.setString(6, this.ifModifiedSince);
    }

    if (this.ifNoneMatch != null) {
      l.setString(7, this.ifNoneMatch);
    }

    if (this.headers != null && !this.headers.isEmpty()) {
      // Each header takes two slots: the key at an even index and its value at the next odd index.
      String[] a = new String[this.headers.size() * 2];
      int idx = 0;

      String key;
      String value;
      // The body stores the key and the loop's update step then stores the value, so each pair
      // lands key first and idx advances by two per header. The casts require String keys and
      // values.
      for (Enumeration keys = this.headers.keys(); keys.hasMoreElements(); a[idx++] = value) {
        key = (String) keys.nextElement();
        value = (String) this.headers.get(key);
        a[idx++] = key;
      }

      l.setStrings(8, a);
    }

    return l.toBytes();
  }

  
  public long getExpires() {
    return this.expires;
  }

  
  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  
  /**
   * Interning lets equal encoding strings share one instance.
   */
  public void setContentEncoding(String contentEncoding) {
    this.contentEncoding = contentEncoding != null ? contentEncoding.intern()
            : null;
  }

  
  public int getStatus() {
    return this.status;
  }

  
  public void setSize(long size) {
    this.size = size;
  }

  
  public void setIfModifiedSince(String ifModifiedSince) {
    this.ifModifiedSince = ifModifiedSince;
  }

  
  public String getUri() {
    return this.uri;
  }

  
  public void setExpiryTime(long time) {
    this.expiryTime = time;
  }

  
  public void setIfNoneMatch(String ifNoneMatch) {
    this.ifNoneMatch = ifNoneMatch;
  }

  
  public String getContentEncoding() {
    return this.contentEncoding;
  }

  
  /**
   * Returns the live table, so changes made by a caller alter this entry.
   */
  public Hashtable getHeaders() {
    return this.headers;
  }

  
  public long getLastModified() {
    return this.lastModified;
  }

  
  public long getSize() {
    return this.size;
  }

  
  public long getExpiryTime() {
    return this.expiryTime;
  }

  
  /**
   * Builds a fresh table on each call; it is empty when neither validator is set.
   */
  public Hashtable buildRequestHeaders() {
    Hashtable ret = new Hashtable();
    if (this.ifModifiedSince != null) {
      ret.put("If-Modified-Since", this.ifModifiedSince);
    }

    if (this.ifNoneMatch != null) {
      ret.put("If-None-Match", this.ifNoneMatch);
    }

    return ret;
  }
}
