/*
 * Storage change callback; StorageMonitor passes state 0 or 1 with the root name sdcard/.
 */
package unnamed;

public interface StorageListener {

  public void onStorageChanged(int state, String name);
}
