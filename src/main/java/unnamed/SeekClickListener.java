/*
 * Click handler that restarts the video when its position exceeds 6000 and otherwise asks the
 * loader for the previous link, then shows the controller.
 */
package unnamed;

import android.view.View;

import com.altarel.android.app.video.VideoActivity;

public final class SeekClickListener implements View.OnClickListener {
   final VideoActivity activity;


   public SeekClickListener(VideoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if(VideoActivity.getVideoView(this.activity).getCurrentPosition() > 6000) {
         VideoActivity.getVideoView(this.activity).seekTo(0);
      } else if(VideoActivity.getLoader(this.activity).showPreviousLink()) {
         VideoActivity.getController(this.activity).setPrevNextListeners((View.OnClickListener)null, (View.OnClickListener)null);
         VideoActivity.getController(this.activity).show(Integer.MAX_VALUE);
         return;
      }

      VideoActivity.getController(this.activity).show();
   }
}
