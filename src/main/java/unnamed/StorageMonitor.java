/*
 * Tracks whether external storage is usable and maps storage root names to directories. install
 * must run first: it creates the singleton, registers it for media broadcasts and reads the
 * current state, and getInstance returns null until then. Each broadcast re-checks the state.
 * Listeners are told only when the mounted flag flips, with 0 for mounted and 1 for unmounted, and
 * they are called outside the lock. getRoots lists system/ always and sdcard/ only while mounted,
 * and getFile resolves a root name plus a relative path to a File.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public final class StorageMonitor extends BroadcastReceiver {

  private static StorageMonitor instance;
  private File systemRoot;
  private File sdCardRoot;
  private final ArrayList listeners = new ArrayList();
  private boolean sdCardMounted = false;
  private final File rootDirectory = new File("/");
  /**
   * Returned for unknown or unusable roots, so callers get a fixed path instead of null.
   */
  private final File invalidDirectory = new File("/xxxinvalid/noexistent");

  private StorageMonitor(Context c) {
    IntentFilter f = new IntentFilter();
    // Media broadcasts carry a file: URI, and a filter without a data scheme would not match them.
    f.addDataScheme("file");
    f.addAction("android.intent.action.MEDIA_MOUNTED");
    f.addAction("android.intent.action.MEDIA_UNMOUNTED");
    f.addAction("android.intent.action.MEDIA_EJECT");
    f.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
    c.registerReceiver(this, f);
    // Reads the starting state. The listener list is still empty, so nobody is told.
    this.updateState(false);
  }

  
  public static synchronized StorageMonitor getInstance() {
    return instance;
  }

  
  public static synchronized void install(Context c) {
    instance = new StorageMonitor(c);
  }

  /**
   * e true forces the unmounted state without asking Environment and leaves sdCardRoot as it was.
   */
  private void updateState(boolean e) {
    int event = 0;
    ArrayList copy = null;
    synchronized (this) {
      boolean mounted = false;
      if (!e) {
        String cls = Environment.getExternalStorageState();
        File f = Environment.getExternalStorageDirectory();
        this.sdCardRoot = f;
        // Read-only media also counts as mounted, but the directory must exist.
        mounted = ("mounted".equals(cls) || "mounted_ro".equals(cls)) && f != null
                && f.exists();
      }

      boolean wasMounted = this.sdCardMounted;
      this.sdCardMounted = mounted;
      if (wasMounted != mounted) {
        // Example: a change from unmounted to mounted gives event 0, and a forced removal while
        // mounted gives 1. With no flip, no one is called.
        event = mounted ? 0 : 1;
        // The list is copied under the lock and the listeners are called after it is released. A
        // RuntimeException from one listener is swallowed so the rest still run.
        copy = new ArrayList(this.listeners);
      }
    }

    if (copy != null) {
      for (Object item : copy) {
        StorageListener listener = (StorageListener) item;

        try {
          listener.onStorageChanged(event, "sdcard/");
        } catch (RuntimeException ignored) {
        }
      }
    }
  }

  
  /**
   * Needs install first, since synchronizing on a null instance throws NullPointerException.
   * Returns false for a listener already present, compared with equals.
   */
  public static boolean addListener(StorageListener l) {
    boolean res = false;
    StorageMonitor obj = getInstance();
    synchronized (obj) {
      if (!obj.listeners.contains(l)) {
        obj.listeners.add(l);
        res = true;
      }

      return res;
    }
  }

  
  public static Enumeration getRoots() {
    return getInstance().listRoots();
  }

  private synchronized Enumeration listRoots() {
    // Builds a new Vector on each call, so a later mount change leaves an already returned
    // enumeration as it was.
    Vector items = new Vector(2);
    items.add("system/");
    if (this.sdCardMounted) {
      items.add("sdcard/");
    }

    return items.elements();
  }

  /**
   * On first use it creates root and root/private under the app's files directory and caches root.
   * It returns null on SecurityException and throws RuntimeException when root cannot be created.
   */
  private File getSystemRoot() {
    File ret = null;

    try {
      if (this.systemRoot == null) {
        MidletActivity activity = MidletActivity.getCurrent();
        this.systemRoot = new File(activity.getFilesDir(), "root");
        if (!this.systemRoot.exists() && !this.systemRoot.mkdirs()) {
          throw new RuntimeException();
        }

        File privateStorage = new File(this.systemRoot, "private");
        if (!privateStorage.exists()) {
          privateStorage.mkdirs();
        }
      }

      ret = this.systemRoot;
    } catch (SecurityException e) {
    }

    return ret;
  }

  
  /**
   * system/ and root/ must match exactly, while sdcard/ ignores case. Example: sdcard/ with a.txt
   * gives the sdcard root plus a.txt. An empty rootDir while unmounted gives the invalid
   * directory, but a non-empty one still resolves under the last known sdcard root.
   */
  public synchronized File getFile(String cls, String rootDir) {
    File f;
    if ("system/".equals(cls)) {
      f = this.getSystemRoot();
    } else if ("root/".equals(cls)) {
      f = this.rootDirectory;
    } else {
      if (!"sdcard/".equalsIgnoreCase(cls) || this.sdCardRoot == null) {
        return this.invalidDirectory;
      }

      if (rootDir.length() == 0 && !this.sdCardMounted) {
        return this.invalidDirectory;
      }

      f = this.sdCardRoot;
    }

    return new File(f, rootDir);
  }

  
  /**
   * Clears the listeners and unregisters the receiver, but instance still refers to this object.
   */
  public synchronized void uninstall(Context c) {
    this.listeners.clear();
    c.unregisterReceiver(this);
  }

  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    boolean f = false;
    // A mount broadcast passes false, so updateState reads the real state again.
    if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
      f = false;
    } else {
      if (!"android.intent.action.MEDIA_UNMOUNTED".equals(action)
        && !"android.intent.action.MEDIA_EJECT".equals(action)
        && !"android.intent.action.MEDIA_BAD_REMOVAL".equals(action)) {
        // Any other action is ignored.
        return;
      }

      String rootDir = intent.getDataString();
      if (rootDir.startsWith("file://")) {
        rootDir = rootDir.substring("file://".length());
      }

      File mountPoint = Environment.getExternalStorageDirectory();
      File removedPoint = new File(rootDir);
      // Only removal of the primary external storage forces the unmounted state; any other volume
      // passes false and the state is read again.
      f = mountPoint.equals(removedPoint);
    }

    this.updateState(f);
  }
}
