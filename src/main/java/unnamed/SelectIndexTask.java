package unnamed;

final class SelectIndexTask implements Runnable {
   final BrowserController host;
   final BrowserView2 source;
   final int index;


   SelectIndexTask(BrowserController host, BrowserView2 source, int index) {
      this.host = host;
      this.source = source;
      this.index = index;
   }

   @Override
   public void run() {
      // Exceptions from showPage are passed to reportError rather than thrown out of run.
      try {
         this.host.showPage(this.source, this.index);
      } catch (Exception ex) {
         this.host.reportError((Throwable)ex);
      }

   }
}
