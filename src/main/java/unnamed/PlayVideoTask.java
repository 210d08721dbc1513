/*
 * Loads a URL into a VideoActivity's video view, shows it, optionally seeks, resumes playback and
 * starts the popup dialog's countdown, all in one Runnable.
 */
package unnamed;

import android.net.Uri;

import com.altarel.android.app.video.VideoActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayVideoTask implements Runnable {
   final AtomicBoolean firstPlayFlag;
   final VideoActivity activity;
   final String url;
   final int seekPosition;

   public PlayVideoTask(VideoActivity activity, String url, int seekPosition, AtomicBoolean firstPlayFlag) {
      this.activity = activity;
      this.url = url;
      this.seekPosition = seekPosition;
      this.firstPlayFlag = firstPlayFlag;
   }

   @Override
   public void run() {
      VideoActivity.getVideoView(this.activity).setVideoURI(Uri.parse(this.url));
      VideoActivity.getVideoView(this.activity).setVisibility(0);
      // Positions of zero or less skip the seek.
      if (this.seekPosition > 0) {
         VideoActivity.getVideoView(this.activity).seekTo(this.seekPosition);
      }

      // Tasks sharing one firstPlayFlag skip resumePlayback only on the first run, when
      // compareAndSet flips it from false to true; later runs, and any task with a null flag,
      // resume.
      boolean resumePlayback = this.firstPlayFlag == null || !this.firstPlayFlag.compareAndSet(false, true);
      if (resumePlayback) {
         this.activity.resumePlayback();
      }

      VideoActivity.getPopupDialog(this.activity).startCountdown();
   }
}
