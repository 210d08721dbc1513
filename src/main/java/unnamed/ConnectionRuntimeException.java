/*
 * Unchecked exception that carries an optional detail message.
 */
package unnamed;

final public class ConnectionRuntimeException extends RuntimeException {

  
  public ConnectionRuntimeException() {
  }

  
  public ConnectionRuntimeException(String s) {
    super(s);
  }
}
