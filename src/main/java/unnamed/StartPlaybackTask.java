/*
 * Runnable that enables the controller's current page when run, and does nothing if there is none.
 */
package unnamed;

final class StartPlaybackTask implements Runnable {
   final BrowserController host;


   StartPlaybackTask(BrowserController host) {
      this.host = host;
   }

   @Override
   public void run() {
      BrowserView2 page = this.host.getCurrentPage();
      if(page != null) {
         page.setEnabled(true);
      }

   }
}
