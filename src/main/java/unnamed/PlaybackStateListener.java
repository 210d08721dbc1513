/*
 * Alert listener that, on a type-5 choice, flags the controller as cancelled and wakes the threads
 * waiting on its waitLock. It then exits the app if no page is showing.
 */
package unnamed;

final class PlaybackStateListener implements AlertListener {
   final BrowserController host;


   PlaybackStateListener(BrowserController host) {
      this.host = host;
   }

   @Override
   public final void onAlertChoice(AlertDialog2 dialog, int index, Object data) {
      MenuItemModel item = (MenuItemModel)dialog.getMenu().get(index);
      if(item != null && item.getType() == 5) {
         // The flag is set inside the lock before notifyAll, so a thread waiting on waitLock reads
         // cancelled as true once it wakes.
         synchronized(this.host.waitLock) {
            this.host.cancelled = true;
            this.host.waitLock.notifyAll();
         }

         if(this.host.currentPage == null) {
            BaseApp.getInstance().exit();
         }
      }

   }
}
