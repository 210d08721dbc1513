/*
 * Runnable that shows the controller's go-online dialog with the status text captured at
 * construction.
 */
package unnamed;

final class ReportStatusTask implements Runnable {
   final BrowserController host;
   final String status;


   ReportStatusTask(BrowserController host, String status) {
      this.host = host;
      this.status = status;
   }

   @Override
   public void run() {
      this.host.showGoOnlineDialog(this.status);
   }
}
