/*
 * Keeps root and pending components behind a private lock and posts Runnables to the current
 * activity's root layout.
 */
package unnamed;

final public class UiHost {

  private UiComponent rootComponent = null;
  private UiComponent pendingComponent = null;
  private final Object lock = new Object();
  
  public static UiHost fromContext(MidletBase app) {
    // The app's navigator serves as its UiHost.
    return app.getNavigator();
  }
  
  public UiComponent getRootComponent() {
    Object obj = this.lock;
    synchronized (obj) {
      UiComponent cmp = this.rootComponent;
      return cmp;
    }
  }
  
  public void post2(Runnable r) {
    MidletActivity.getCurrent().getRootLayout().post(r);
  }
}
