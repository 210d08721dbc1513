/*
 * Runnable that registers the controller's timeoutTimer with the BaseApp. It reads the field when
 * run rather than at construction, and skips it when null.
 */
package unnamed;

final class SyncTrackTask implements Runnable {
   final BrowserController host;
   final BaseApp service;


   SyncTrackTask(BrowserController host, BaseApp service) {
      this.host = host;
      this.service = service;
   }

   @Override
   public void run() {
      ScheduledEvent timer = this.host.timeoutTimer;
      if(timer != null) {
         this.service.addTimer(timer);
      }

   }
}
