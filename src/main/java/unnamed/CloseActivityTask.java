/*
 * Wraps a finish() call on one VideoActivity in a Runnable, so closing the activity can be posted
 * to run later.
 */
package unnamed;

import com.altarel.android.app.video.VideoActivity;

/**
 * Runnable that finishes the given VideoActivity.
 */
public final class CloseActivityTask implements Runnable {
   final VideoActivity activity;

   public CloseActivityTask(VideoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.finish();
   }
}
