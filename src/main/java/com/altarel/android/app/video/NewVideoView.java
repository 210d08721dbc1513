package com.altarel.android.app.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.altarel.mobile.android.Keep;

import unnamed.MusicProxyServer;

public final class NewVideoView extends VideoView implements Keep {

	private String localProxyUrl;
	
	public NewVideoView(Context context) {
		super(context);
	}
	
    public NewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NewVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    public void notifyPlaybackState(int state) {
    	// Nothing happens unless the current URI was a loopback URL and a proxy instance is
    	// running.
    	if (localProxyUrl != null) {
    		MusicProxyServer proxyServer = MusicProxyServer.getRunningInstance();
    		
    		if (proxyServer != null) {
    			proxyServer.setAccess(localProxyUrl, state);
    		}
    	}
    }
    
    @Override
	public void seekTo(int msec) {
		notifyPlaybackState(2);
		super.seekTo(msec);
	}

	@Override
	public void setVideoURI(Uri uri) {
		String urlString = uri.toString();
		// Any other URI clears the field, so later notifications for that video do nothing.
		localProxyUrl = urlString.startsWith("http://127.0.0.1:") ? urlString : null;
		super.setVideoURI(uri);
	}

	@Override
	public void start() {
		notifyPlaybackState(2);
		super.start();
	}
	
}
