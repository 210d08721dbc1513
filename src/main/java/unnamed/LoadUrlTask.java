/*
 * Runnable that hands its stored url string to BrowserController.gotoPageById when run.
 */
package unnamed;

final class LoadUrlTask implements Runnable {
   final BrowserController host;
   final String url;


   LoadUrlTask(BrowserController host, String url) {
      this.host = host;
      this.url = url;
   }

   @Override
   public void run() {
      this.host.gotoPageById(this.url);
   }
}
