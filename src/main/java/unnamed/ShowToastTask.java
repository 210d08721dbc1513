/*
 * Runnable that shows its message as a toast over MidletActivity.getCurrent(); a duration of 0 is
 * Toast.LENGTH_SHORT.
 */
package unnamed;

import android.widget.Toast;

final class ShowToastTask implements Runnable {
   final String message;


   ShowToastTask(String message) {
      this.message = message;
   }

   @Override
   public void run() {
      Toast.makeText(MidletActivity.getCurrent(), this.message, 0).show();
   }
}
