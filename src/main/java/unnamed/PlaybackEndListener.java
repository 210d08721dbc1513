/*
 * Alert listener that acts on a type-5 choice: it exits the app when no page is showing, ends the
 * busy state and cancels any pending load.
 */
package unnamed;

final class PlaybackEndListener implements AlertListener {
   final BrowserController host;


   PlaybackEndListener(BrowserController host) {
      this.host = host;
   }

   @Override
   public final void onAlertChoice(AlertDialog2 dialog, int index, Object data) {
      MenuItemModel item = (MenuItemModel)dialog.getMenu().get(index);
      // A null item or any type other than 5 does nothing.
      if(item != null && item.getType() == 5) {
         if(this.host.currentPage == null) {
            BaseApp.getInstance().exit();
         }

         this.host.endBusy();
         // The reference is dropped after cancel, so later code sees no load pending.
         if(this.host.pendingLoad != null) {
            this.host.pendingLoad.cancel();
            this.host.pendingLoad = null;
         }
      }

   }
}
