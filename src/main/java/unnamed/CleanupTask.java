/*
 * Runnable that calls refreshCurrentPage on its BrowserController when run.
 */
package unnamed;

final class CleanupTask implements Runnable {
   final BrowserController host;


   CleanupTask(BrowserController host) {
      this.host = host;
   }

   @Override
   public void run() {
      this.host.refreshCurrentPage();
   }
}
