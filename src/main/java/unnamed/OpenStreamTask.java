/*
 * Runnable that calls openSearch on the controller with its stored url, MIME type, offset and
 * options.
 */
package unnamed;

final class OpenStreamTask implements Runnable {
   final BrowserController owner;
   final String url;
   final String mimeType;
   final long offset;
   final ObjectList options;


   OpenStreamTask(BrowserController owner, String url, String mimeType, long offset, ObjectList options) {
      this.owner = owner;
      this.url = url;
      this.mimeType = mimeType;
      this.offset = offset;
      this.options = options;
   }

   @Override
   public void run() {
      // Any Exception is passed to reportError, so no Exception leaves run.
      try {
         this.owner.openSearch(this.url, this.mimeType, this.offset, this.options);
      } catch (Exception ex) {
         this.owner.reportError((Throwable)ex);
      }

   }
}
