/*
 * Thread that runs VideoActivity.startPlayback with the activity, URL, mode and cancel flag
 * captured at construction. The AtomicBoolean is shared by reference with whoever created the
 * thread.
 */
package unnamed;

import com.altarel.android.app.video.VideoActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoPlaybackThread extends Thread {
    final VideoActivity activity;
    final String videoUrl;
    final int mode;
    final AtomicBoolean cancelFlag;

    public VideoPlaybackThread(VideoActivity activity, String videoUrl, int mode, AtomicBoolean cancelFlag) {
        this.activity = activity;
        this.videoUrl = videoUrl;
        this.mode = mode;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public void run() {
        VideoActivity.startPlayback(this.activity, this.videoUrl, this.mode, this.cancelFlag);
    }
}
