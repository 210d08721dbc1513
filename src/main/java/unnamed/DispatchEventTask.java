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
      // Forwards the captured event through the static BrowserController.handleEvent.
      BrowserController.handleEvent(this.host, this.event);
   }
}
