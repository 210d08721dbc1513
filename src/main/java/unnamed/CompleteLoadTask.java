/*
 * Runnable that makes the BasePanel the BrowserView3's delegate and adds that view to the
 * GroupItem. Only then does it show the BrowserView2 page with index -1.
 */
package unnamed;

final class CompleteLoadTask implements Runnable {
   final BrowserController owner;
   final BrowserView3 response;
   final BasePanel request;
   final GroupItem playlist;
   final BrowserView2 source;


   CompleteLoadTask(BrowserController owner, BrowserView3 response, BasePanel request, GroupItem playlist, BrowserView2 source) {
      this.owner = owner;
      this.response = response;
      this.request = request;
      this.playlist = playlist;
      this.source = source;
   }

   @Override
   public void run() {
      this.response.setDelegate(this.request);
      this.playlist.addItem(this.response);
      this.owner.showPage(this.source, -1);
   }
}
