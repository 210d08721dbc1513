/*
 * Unchecked exception that carries an optional detail message.
 */
package unnamed;

final public class StorageRuntimeException extends RuntimeException {

  
  public StorageRuntimeException() {
  }

  
  public StorageRuntimeException(String s) {
    super(s);
  }
}
