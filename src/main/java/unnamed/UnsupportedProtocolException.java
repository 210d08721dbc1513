package unnamed;

import java.io.IOException;

/**
 * Thrown by ConnectionManager.open when the name starts with no known scheme prefix.
 */
final public class UnsupportedProtocolException extends IOException {

  
  public UnsupportedProtocolException() {
  }

  
  public UnsupportedProtocolException(String s) {
    super(s);
  }
}
