/*
 * Runnable for the main thread that shows the first page header in the view's top layer when that
 * header has a page view.
 */
package unnamed;

final class PageMenuOpener implements Runnable {
   final BrowserHomeFrame host;
   final BrowserView2 frame;

   PageMenuOpener(BrowserHomeFrame host, BrowserView2 frame) {
      this.host = host;
      this.frame = frame;
   }

   @Override
   public void run() {
      BrowserPageHeader header = this.host.findWebPage(this.frame.getTopLayer());
      if(header != null && header.hasPageView()) {
         header.showPage(true);
      }

   }
}
