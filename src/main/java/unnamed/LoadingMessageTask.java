package unnamed;

import com.altarel.android.app.video.VideoActivity;

/**
 * Shows the loading message, unless the activity is finished, a progress dialog
 * is already shown or the tracker is tracking.
 */
public final class LoadingMessageTask implements Runnable{

	final VideoActivity activity;

	public LoadingMessageTask(VideoActivity activity){
		this.activity=activity;
	}
	
	public void run() {
		if (!VideoActivity.isFinished(activity))
			if (VideoActivity.getProgressDlg(activity)==null)
				if(!VideoActivity.getTracker(activity).isHdmiConnected()){
					VideoActivity.showProgress(activity, VideoActivity.readExtra(activity, "loadingMessage"));
				}
	}
}
