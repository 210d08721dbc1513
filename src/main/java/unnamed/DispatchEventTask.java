/*
 * Runnable that holds one Event together with its BrowserController, so the release happens
 * whenever the task is run.
 */
package unnamed;

final class DispatchEventTask implements Runnable {
   final BrowserController host;
   final Event event;


   DispatchEventTask(BrowserController host, Event event) {
      this.host = host;
      this.event = event;
   }

   @Override
   public void run() {
      // Hands the captured event to BrowserController.releaseEvent.
      this.host.releaseEvent(this.event);
   }
}
