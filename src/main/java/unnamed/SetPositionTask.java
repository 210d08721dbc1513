/*
 * Runnable that calls goBack on the controller with the position given at construction.
 */
package unnamed;

final class SetPositionTask implements Runnable {
   final BrowserController host;
   final int position;


   SetPositionTask(BrowserController host, int position) {
      this.host = host;
      this.position = position;
   }

   @Override
   public void run() {
      this.host.goBack(this.position);
   }
}
