/*
 * Click handler that asks the activity's loader to show the next link and then displays the
 * activity's controller.
 */
package unnamed;

import android.view.View;

import com.altarel.android.app.video.VideoActivity;

public final class ControlsToggleListener implements View.OnClickListener {
   final VideoActivity activity;


   public ControlsToggleListener(VideoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // If a next link was shown, the prev/next listeners are removed and show receives
      // Integer.MAX_VALUE; otherwise show() runs with no argument.
      if(VideoActivity.getLoader(this.activity).showNextLink()) {
         VideoActivity.getController(this.activity).setPrevNextListeners((View.OnClickListener)null, (View.OnClickListener)null);
         VideoActivity.getController(this.activity).show(Integer.MAX_VALUE);
      } else {
         VideoActivity.getController(this.activity).show();
      }

   }
}
