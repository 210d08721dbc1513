package unnamed;

import java.io.IOException;

/**
 * HTTP connection: request method and headers, response code, indexed and named response
 * headers, expiry and date.
 */
public interface StoreAccess extends FileMetadata {

  public String getHeaderValue(int index) throws IOException;

  public void setRequestMethod(String key) throws IOException;

  public void setRequestHeader(String key, String value) throws IOException;

  public String getHeaderName(int index) throws IOException;

  public String getRequestHeader(String key);

  public String getHeaderField(String key) throws IOException;

  public String getHost();

  public String getProtocol();

  public int getResponseCode() throws IOException;

  public long getExpiration() throws IOException;

  public long getDate() throws IOException;
}
