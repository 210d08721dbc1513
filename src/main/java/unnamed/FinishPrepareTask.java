/*
 * Final step queued by PrepareSourceTask: it attaches the loaded view to its delegate and layer,
 * then shows the page through the owner's controller.
 */
package unnamed;

final class FinishPrepareTask implements Runnable {
   final PrepareSourceTask owner;
   final BrowserView3 response;
   final BasePanel request;
   final GroupItem playlist;
   final BrowserView2 source;


   FinishPrepareTask(PrepareSourceTask owner, BrowserView3 response, BasePanel request, GroupItem playlist, BrowserView2 source) {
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
      this.owner.host.showPage(this.source, -1);
      // The pending load is cleared only after showPage has returned.
      this.owner.host.clearPendingLoad();
   }
}
