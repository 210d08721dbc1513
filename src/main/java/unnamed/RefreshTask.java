/*
 * Runnable whose run calls goHome on the stored BrowserController.
 */
package unnamed;

final class RefreshTask implements Runnable {
   final BrowserController host;


   RefreshTask(BrowserController host) {
      this.host = host;
   }

   @Override
   public void run() {
      this.host.goHome();
   }
}
