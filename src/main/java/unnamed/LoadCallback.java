/*
 * Told when a downloaded locale bundle is applied; receives the loader's flushPageCache flag.
 */
package unnamed;

public interface LoadCallback {

  public void onDone(boolean success);
}
