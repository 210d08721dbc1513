/*
 * On an intent, takes the RhythmVideoView registered in IpcRegistry under the "ipckey" extra, then
 * creates a web view. It applies the "backgroundColor" extra (black by default) to itself, the
 * container and the web view, loads the "url" extra, and keeps the channel and content numbers (0
 * by default). If nothing is registered under the key, it only logs an error and builds no web
 * view.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.rhythmnewmedia.sdk.video.RhythmVideoView;

/**
 * Browser view which shows the landing page of a video.
 */
public final class VideoLandingPage extends BrowserView {

	RhythmVideoView videoView;
	int channelNum,	contentNum;

	public VideoLandingPage(Activity activity, String cancelText, String backText) {
		super(activity, cancelText, backText);
	}

	@Override
	protected final boolean isVideoLandingPage() {
		return true;
	}
	
	public final void handleIntent(Intent intent) {
		Object[] objects = IpcRegistry.get(intent.getStringExtra("ipckey"));
		
		
		if (objects != null && objects.length > 0) {
			// Only the first registered object is used, and it is cast directly to
			// RhythmVideoView.
			videoView = (RhythmVideoView)objects[0];
			webView = createWebView();
			
			int bgColor = intent.getIntExtra("backgroundColor", Color.BLACK);
			this.setBackgroundColor(bgColor);
			container.setBackgroundColor(bgColor);
			webView.setBackgroundColor(bgColor);
			
			container.addView(webView);
			String url = intent.getStringExtra("url");
			webView.loadUrl(url);
			channelNum = intent.getIntExtra("channelNum", 0);
			contentNum = intent.getIntExtra("contentNum", 0);
		} else {
			Logger.logError("video landing page expected 1 parameter");
		}
	}
}
