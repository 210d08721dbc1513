/*
 * Plays a video full-screen. onCreate reads intent extras for the splash, loading message, live
 * flag, overlay and either a single video url or a playlist, and routes the video view's prepared,
 * error and completion callbacks back into the activity. resolveAndPlay, reached through the
 * static startPlayback, follows redirects and serves HTTP-engine sources through the local
 * MusicProxyServer. It then posts a PlayVideoTask to the UI thread with the final url. The shared
 * lock guards urlQueue, pendingRequest, currentUrl and finished, which both background and UI
 * threads touch. Playback errors retry once per position, and a second error at the same position
 * ends playback through finishPlayback.
 */
package com.altarel.android.app.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.pv.android.verizon.avod.R;
import com.altarel.mobile.android.AndroidApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.FacebookLinkService;
import unnamed.AbstractMediaSource;
import unnamed.ChapterMediaController;
import unnamed.ConfigService;
import unnamed.PageFetcher;
import unnamed.StyleSource;
import unnamed.EventListener;
import unnamed.Flag;
import unnamed.HttpMediaStream;
import unnamed.IconSource;
import unnamed.ObjectList;
import unnamed.LinkService;
import unnamed.MediaException;
import unnamed.MediaResult;
import unnamed.MediaSource;
import unnamed.MediaSourceHandle;
import unnamed.MediaUrl;
import unnamed.MusicProxyServer;
import unnamed.ObjectList2;
import unnamed.ControlsToggleListener;
import unnamed.MemoryCache;
import unnamed.ThumbnailPanelTask;
import unnamed.PhoneStateReceiver;
import unnamed.HdmiOutputGuard;
import unnamed.ErrorCodeException;
import unnamed.PlayVideoTask;
import unnamed.PopupPlaylist;
import unnamed.PopupPrompt;
import unnamed.SeekClickListener;
import unnamed.RmmlError;
import unnamed.ResultListener2;
import unnamed.LoadingMessageTask;
import unnamed.StorageAwareBase;
import unnamed.StreamHandler;
import unnamed.MiscUtil;
import unnamed.TokenProvider;
import unnamed.CloseActivityTask;
import unnamed.BrowserController;
import unnamed.BaseApp;
import unnamed.AppConfig;
import unnamed.DataBuffer;
import unnamed.DownloadRequest;
import unnamed.RequestJob;
import unnamed.Url;
import unnamed.InvalidUrlException;
import unnamed.VideoPlaybackThread;

public class VideoActivity extends Activity implements ResultListener2, MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
	DialogInterface.OnCancelListener, EventListener, View.OnTouchListener, StreamHandler {
	private PopupPrompt popupDialog;

	private PopupPlaylist playlist;

	private ChapterMediaController mediaController;

	private NewVideoView videoView;

	private ImageView splashImage;

	private ProgressDialog progressDlg;

	private BroadcastReceiver phoneReceiver;

	/**
	 * Created in onCreate and released in onDestroy; resolveAndPlay enables its primary mode and
	 * resumePlayback disables it.
	 */
	private HdmiOutputGuard tracker = null;

	/**
	 * Null until getProxyPorts first parses the config, then cached for the activity's lifetime.
	 */
	private int[] proxyPorts = null;

	/**
	 * Guards urlQueue, finished, pendingRequest and currentUrl, which the resolving thread and the
	 * UI thread both read and write.
	 */
	private final Object lock = new Object();

	/**
	 * Every url tried while resolving, in order; a repeated url aborts resolution, and onError
	 * reads its first or last entry to choose a retry.
	 */
	private final ObjectList urlQueue = new ObjectList();

	/**
	 * Set by finishPlayback or onDestroy; handleError and resolveAndPlay check it so late
	 * background work does nothing.
	 */
	private boolean finished = false;

	/**
	 * True only when the "isLive" extra is exactly "true"; pausePlayer will not pause then.
	 */
	private boolean isLive;

	/**
	 * Url requested once after the player is prepared; cleared once the request is queued.
	 */
	private String intentUrl;

	/**
	 * -1 means no saved position; onPause saves the current position, onResume seeks back to it,
	 * and onError uses it when the player reports 0.
	 */
	private int seekPosition = -1;

	/**
	 * For live streams the start position is deferred here and applied by onBufferingUpdate,
	 * because resolveAndPlay starts those streams at 0.
	 */
	private int seekOnStart = 0;

	/**
	 * Position of the previous error; a second error at the same position gives up instead of
	 * retrying.
	 */
	private int lastErrorPosition = -1;

	/**
	 * When true, onResume restarts the player; onResume clears it every time.
	 */
	private boolean pendingAction = false;

	/**
	 * Null means restart unconditionally; a false value stored by recordPlaybackState stops
	 * onResume from restarting.
	 */
	private Boolean conditionalAction = null;

	/**
	 * Source opened by the resolving thread; releaseRequest closes it.
	 */
	private MediaSource pendingRequest = null;

	/**
	 * Proxy url registered for pendingRequest; releaseRequest unregisters it.
	 */
	private String currentUrl = null;

	private final View.OnClickListener prevClickListener = new SeekClickListener( this );

	private final View.OnClickListener nextClickListener = new ControlsToggleListener( this );

	public static String readExtra( VideoActivity activity, String key )
	{
		return activity.getExtra( key );
	}

	public static PopupPlaylist getLoader( VideoActivity activity )
	{
		return activity.playlist;
	}

	public static void startPlayback( VideoActivity activity, String targetUrl, int position, AtomicBoolean dialog )
	{
		activity.resolveAndPlay( targetUrl, position, dialog );
	}

	/**
	 * Returns the value it stored, so callers can use the call inline as a condition.
	 */
	public static boolean setPendingAction( VideoActivity activity, boolean pending )
	{
		activity.pendingAction = pending;
		return pending;
	}

	public static ChapterMediaController getController( VideoActivity activity )
	{
		return activity.mediaController;
	}

	public static void showProgress( VideoActivity activity, String message )
	{
		activity.showProgressDlg( message );
	}

	public static NewVideoView getVideoView( VideoActivity activity )
	{
		return activity.videoView;
	}

	public static PopupPrompt getPopupDialog( VideoActivity activity )
	{
		return activity.popupDialog;
	}

	public static boolean isFinished( VideoActivity activity )
	{
		return activity.finished;
	}

	public static ProgressDialog getProgressDlg( VideoActivity activity )
	{
		return activity.progressDlg;
	}

	public static HdmiOutputGuard getTracker( VideoActivity activity )
	{
		return activity.tracker;
	}

	/**
	 * Parses the comma-separated config value once, e.g. the default "0,500,1000" gives {0, 500,
	 * 1000}. A missing or empty value uses that default, and a non-numeric entry gives the empty
	 * array. Either result is cached.
	 */
	private int[] getProxyPorts()
	{
		if ( proxyPorts == null )
		{
			String portsList = AppConfig.getInstance().getString( "player.video.connection.delays" );
			if ( !MiscUtil.isNotEmpty( portsList ) ) 
			{
				portsList = "0,500,1000";
			}
			try 
			{
				proxyPorts = MiscUtil.parseIntArray( portsList );
			}
			catch ( NumberFormatException excp ) 
			{
				proxyPorts = MiscUtil.EMPTY_INTS;
			}
		}
		return proxyPorts;
	}

	private ConfigService getConfigService() 
	{
		return ( ConfigService ) MemoryCache.getCached( 15 );
	}

	private String getExtra( String key )
	{
		return getIntent().getStringExtra( key );
	}

	public final void setPendingUrl( String url )
	{
		intentUrl = url;
	}

	/**
	 * Stops the current player first, then resolves again on a new thread. Passing clearUrls as
	 * false keeps the visited list, so loop detection also covers the retried url.
	 */
	public final void restartPlayback( final String intentUrl, boolean clearUrls, final int position, final AtomicBoolean dialog )
	{
		videoView.stopPlayback();
		if ( clearUrls )
		{
			synchronized ( lock )
			{
				urlQueue.clear();
			}
		}
		VideoPlaybackThread thread =
			new VideoPlaybackThread( VideoActivity.this, intentUrl, position, dialog );
		thread.start();
	}

	/**
	 * Takes and nulls both fields under the lock, then unregisters and closes outside it, so a
	 * slow close never holds the lock. A second call finds nulls and does nothing.
	 */
	private void releaseRequest()
	{
		MediaSource mediaRequest;
		String streamUrl;
		synchronized ( lock )
		{
			mediaRequest = pendingRequest;
			pendingRequest = null;
			streamUrl = currentUrl;
			currentUrl = null;
		}
		if ( streamUrl != null )
		{
			MusicProxyServer proxyServer = MusicProxyServer.getRunningInstance();
			if ( proxyServer != null )
			{
				proxyServer.unregisterResource( streamUrl );
			}
		}
		if ( mediaRequest != null )
		{
			mediaRequest.close();
		}
	}

	// Sends a one-off request to the pending url once playback is prepared
	private void sendPendingUrl()
	{
		try
		{
			// Only a non-empty url is sent, and clearing it afterwards means each url is requested
			// once.
			if ( MiscUtil.isNotEmpty( intentUrl ) )
			{
				DownloadRequest downloadRequest = new DownloadRequest( intentUrl, null, false, 4 );
				downloadRequest.setCacheable( false );
				downloadRequest.setBufferIfUnknown( false );
				downloadRequest.setPriority( 0 );
				( ( RequestJob ) MemoryCache.getCached( 1 ) ).setDependency( downloadRequest );
				intentUrl = null;
			}
		}
		catch ( RuntimeException ex )
		{
		}
	}

	public final void hideSplash()
	{
		dismissProgress();
		splashImage.setVisibility( View.INVISIBLE );
	}

	@Override
	public final boolean handle( InputStream stream, AbstractMediaSource media )
	{
		return renderStream( stream, media.getSourceUrl(), media.getRedirectUrl() );
	}

	@Override
	public final void onFetchResult( PageFetcher request, MediaResult resultList )
	{
		ObjectList2 results = resultList.getEntries();
		if ( !results.isEmpty() )
		{
			runOnUiThread( new ThumbnailPanelTask( this, results ) );
		}
	}

	@Override
	public final void onFetchError( PageFetcher request, Exception ex )
	{
	}

	@Override
	public final void onEvent( int eventId, Flag aborted, Object args1, Object args2 )
	{
		// Only one event id is acted on: it marks the player to be restarted at the next onResume.
		switch ( eventId )
		{
			case 1600:
				pendingAction = true;
				break;
			default:
				break;
		}
	}

	public final void finishPlayback()
	{
		// Set under the lock before the close task is posted, so the resolving thread sees it at
		// its next check.
		synchronized ( lock )
		{
			finished = true;
		}
		runOnUiThread( new CloseActivityTask( this ) );
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		finish();
	}

	public final void showError()
	{
		runOnUiThread( new LoadingMessageTask( this ) );
	}

	private void showProgressDlg( String message )
	{
		// Back-cancelling the dialog reaches onCancel, which finishes the activity; touches
		// outside it are ignored.
		ProgressDialog progressDlg = new ProgressDialog( this );
		progressDlg.setMessage( message );
		progressDlg.setIndeterminate( true );
		progressDlg.setCancelable( true );
		progressDlg.setCanceledOnTouchOutside( false );
		progressDlg.setOnCancelListener( this );
		// The previous dialog reference is overwritten, so showReconnectMsg dismisses first.
		this.progressDlg = progressDlg;
		progressDlg.show();
	}

	private void dismissProgress()
	{
		if ( progressDlg != null )
		{
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	private void showSplash( String splashUrl )
	{
		// If the image cannot be loaded, the splash view stays as it is.
		IconSource image = IconSource.load( splashUrl );
		if ( image != null )
		{
			ImageView view = splashImage;
			view.setImageBitmap( ( Bitmap ) image.getNative() );
			view.setAdjustViewBounds( true );
			view.setScaleType( ImageView.ScaleType.FIT_CENTER );
			view.setVisibility( View.VISIBLE );
			view.bringToFront();
		}
	}

	public final void startPlayer()
	{
		videoView.start();
	}

	public final boolean pausePlayer()
	{
		boolean isPaused;
		// Live streams are never paused and report false; otherwise the result is true only if the
		// view actually stopped playing.
		if ( isLive )
		{
			isPaused = false;
		}
		else
		{
			videoView.pause();

			isPaused = !videoView.isPlaying();
		}
		return isPaused;
	}

	public final boolean isPlayerPlaying()
	{
		return videoView.isPlaying();
	}

	public final void recordPlaybackState( )
	{
		// Stored for onResume, which restarts the player only if it was playing here.
		conditionalAction = videoView.isPlaying();
	}

	final void showReconnectMsg()
	{
		String reconnectMessage = getExtra( "reconnectingMessage" );
		dismissProgress();
		showProgressDlg( reconnectMessage );
		videoView.setVisibility( View.INVISIBLE );
	}

	final void handlePlaybackError()
	{
		handleError( null );
	}

	public final void handleError( Exception ex )
	{
		// Once finished, errors are ignored, so several failures end playback only once.
		synchronized ( lock )
		{
			if ( finished )
			{
				return;
			}
		}
		ConfigService configService = getConfigService();
		if ( configService != null )
		{
			// When the config service is present, the given exception is not reported; an error
			// built from the error info for the "videoUrl" extra is reported instead.
			StyleSource errorInfo = configService.getErrorInfo( getExtra( "videoUrl" ) );
			BaseApp runtimeCache = BaseApp.getInstance();
			runtimeCache.handleError( new MediaException( 29999, errorInfo ) );
		}
		else if ( ex != null )
		{
			BaseApp runtimeCache = BaseApp.getInstance();
			runtimeCache.handleError( ex );
		}
		// Reached on every path past the finished check, so any error closes the activity.
		finishPlayback();
	}

	public final void resumePlayback()
	{
		// Does nothing unless the tracker reports a pending resume.
		if ( tracker.isResumePending() )
		{
			popupDialog.startCountdown();
			mediaController.setChapterText( playlist.getPositionLabel() );
			videoView.start();
			mediaController.show();
			// The splash is hidden only if start actually got the video playing.
			if ( videoView.isPlaying() )
			{
				hideSplash();
			}
			tracker.disablePrimaryMode();
		}
	}

	public final boolean shouldShowPopup()
	{
		boolean isPlaying;
		// No popup while paused or while the controls are visible.
		if ( !videoView.isPlaying() || mediaController.isShowing() )
		{
			isPlaying = false;
		}
		else
		{
			// With the 60000 ms default, a 600000 ms video at position 550000 has 50000 ms left,
			// less than the grace time, so no popup. A grace time of 0 or less, or an unknown
			// duration of 0 or less, allows it.
			long graceTime = AppConfig.getInstance().getLong( "player.video.popup.gracetime", 60000L );
			if ( graceTime > 0 )
			{
				int position = videoView.getCurrentPosition();
				int duration = videoView.getDuration();

				if ( duration > 0 && duration - position < graceTime )
				{
					isPlaying = false;
				}
				else
				{
					isPlaying = true;
				}
			}
			else
			{
				isPlaying = true;
			}
		}
		return isPlaying;
	}

	public final boolean renderStream( InputStream inputStream, String sourceUrl, String redirectUrl )
	{
		boolean rendered = false;
		BaseApp runtimeCache = BaseApp.getInstance();
		// Only applications of this type can render the stream; any other type returns false
		// without reading it.
		if ( runtimeCache instanceof StorageAwareBase )
		{
			DataBuffer contentBuffer = new DataBuffer();
			try
			{
				// The whole stream is buffered first; a read failure returns false and leaves
				// playback running.
				contentBuffer.readFrom( inputStream );
			}
			catch ( IOException ex )
			{
				return false;
			}
			BrowserController context = ( ( StorageAwareBase ) BaseApp.getInstance() ).initRuntime();
			context.onStreamLoaded( contentBuffer.toInputStream(), sourceUrl, null, -1, redirectUrl );
			// The content has been handed to the browser controller, so the player closes.
			finishPlayback();
			rendered = true;
		}
		return rendered;
	}

	private void copyHeaders( Hashtable headers, HttpMediaStream contentStream )
	{
		// Copies the stream's response headers into the accumulating table; a key seen again
		// overwrites the earlier value, and a null table adds nothing.
		Hashtable cachedReport = contentStream.getHeaders();
		if ( cachedReport != null )
		{
			Enumeration reportKeys = cachedReport.keys();
			while ( reportKeys.hasMoreElements() )
			{
				String key = ( String ) reportKeys.nextElement();
				headers.put( key, ( String ) cachedReport.get( key ) );
			}
		}
	}

	/**
	 * Loops until a playable url is found. Engine 0 plays the url directly. Engine 1 opens it
	 * through HttpMediaStream and the proxy. Any other engine leaves playUrl null. An
	 * InvalidUrlException follows its request url while keeping the headers gathered so far.
	 */
	private void resolveAndPlay( final String targetUrl, int position, final AtomicBoolean dialog )
	{
		try
		{
			tracker.enablePrimaryMode();
			Hashtable headers = new Hashtable();
			String playUrl = null;
			seekOnStart = 0;
			boolean dynamicStream = AppConfig.getInstance().getBoolean( "player.engine.helixDNA", false );
			String streamUrl = targetUrl;
			boolean isLiveStream;
			while ( true )
			{
				// Closes the source from the previous pass before a redirect opens a new one.
				releaseRequest();
				synchronized ( lock )
				{
					// A url seen before means a redirect loop
					if ( urlQueue.contains( streamUrl ) )
					{
						throw new Exception();
					}
					urlQueue.add( streamUrl );
				}
				MediaUrl mediaUrl = MediaUrl.parse( streamUrl );
				String contentUrl = mediaUrl.url;

				// Live handling applies only when the helixDNA option is on and the scheme is
				// httpls: or httpsls:.
				isLiveStream = dynamicStream && ( streamUrl.startsWith( "httpls:" ) || streamUrl.startsWith( "httpsls:" ) );
				if ( mediaUrl.getEngine() == 0 )
				{
					playUrl = contentUrl;
					break;
				}
				if ( mediaUrl.getEngine() != 1 )
				{
					break;
				}
				HttpMediaStream contentStream = new HttpMediaStream( contentUrl, true );
				MediaSourceHandle sourceHandle;
				try
				{
					contentStream.setPreferHls( true );
					contentStream.setVerifyOrigin( false );
					contentStream.setListener( this );
					contentStream.setRetryDelays( getProxyPorts() );
					sourceHandle = new MediaSourceHandle( contentStream );
					synchronized ( lock )
					{
						// Published before open so that releaseRequest, for example from
						// onDestroy, can reach and close a source still being opened.
						pendingRequest = sourceHandle;
					}
					sourceHandle.open();
					sourceHandle.prepare();
					copyHeaders( headers, contentStream );
				}
				catch ( InvalidUrlException ex )
				{
					streamUrl = ex.getRequestUrl();
					copyHeaders( headers, contentStream );
					continue;
				}
				catch ( RmmlError ex )
				{
					// Error code 12 ends resolution silently; any other code propagates to the
					// catch blocks below.
					if ( ex.getCode() != 12 )
					{
						throw ex;
					}
					return;
				}
				MusicProxyServer server = MusicProxyServer.getInstance();
				server.setPortMap( getProxyPorts() );
				String proxyUrl = server.registerResource( sourceHandle, mediaUrl.rewriteMode, mediaUrl.helixRewrite, headers );
				server.setAccess( proxyUrl, 2 );
				boolean stopped;
				synchronized ( lock )
				{
					currentUrl = proxyUrl;
					stopped = finished;
				}
				// The activity finished while the source was opening, so the new proxy
				// registration is undone instead of played.
				if ( stopped )
				{
					releaseRequest();
					return;
				}
				// With a rewrite prefix set, the proxy url's scheme is replaced by that prefix.
				playUrl = mediaUrl.rewritePrefix != null ? Url.replaceScheme( proxyUrl, mediaUrl.rewritePrefix ) : proxyUrl;
				break;
			}

			tracker.applyParameters( headers );
			// Example: a live stream asked to start at 90000 plays from 0, and the seek to 90000
			// happens once buffering starts.
			if ( isLiveStream )
			{
				seekOnStart = position;
				position = 0;
			}
			runOnUiThread( new PlayVideoTask( this, playUrl, position, dialog ) );
		}
		catch ( ErrorCodeException ex )
		{
			// Reported directly, skipping handleError's config lookup.
			BaseApp runtimeCache = BaseApp.getInstance();
			runtimeCache.handleError( ex );
			finishPlayback();
		}
		catch ( Exception e )
		{
			handleError( e );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only this request code is forwarded, and only when the cached handler exists.
		if ( requestCode == 32665 )
		{
			FacebookLinkService activityResultHandler = ( FacebookLinkService ) MemoryCache.getCached( 27 );
			if ( activityResultHandler != null )
			{
				activityResultHandler.onActivityResult( requestCode, resultCode, data );
			}
		}
	}

	@Override
	public final boolean onTouch( View view, MotionEvent event )
	{
		MediaController mediaController = this.mediaController;
		if ( mediaController != null )
		{
			// A press keeps the controls visible with the largest int timeout; release or cancel
			// restarts the default timeout. Returning false lets the view still handle the touch.
			switch ( event.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					mediaController.show( 0x7fffffff );
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mediaController.show();
					break;
				default:
					break;
			}
		}
		return false;
	}

	@Override
	public final void onBufferingUpdate( MediaPlayer player, int percent )
	{
		// Playback has resumed, so the position saved by onPause is no longer needed.
		if ( seekPosition >= 0 && videoView.isPlaying() )
		{
			seekPosition = -1;
		}
		// The deferred live seek runs on the first update with a partly filled buffer, then is
		// cleared so it runs once.
		if ( seekOnStart > 0 && percent > 0 && percent < 100 )
		{
			videoView.seekTo( seekOnStart );
			seekOnStart = 0;
		}
	}

	@Override
	public final void onPrepared( MediaPlayer player )
	{
		sendPendingUrl();
		if ( player != null )
		{
			// Buffering updates are wired only after prepare because the deferred seek needs a
			// prepared player.
			player.setOnBufferingUpdateListener( this );
		}
		hideSplash();
		popupDialog.startCountdown();
		// Previous and next buttons appear only for playlists of two or more entries; previous
		// stays empty when there is no earlier entry.
		if ( playlist.getCount() > 1 )
		{
			mediaController.setPrevNextListeners( playlist.hasPrevious() ? prevClickListener : null, nextClickListener );
		}
	}

	@Override
	public final void onCompletion( MediaPlayer player )
	{
		playlist.advance();
	}

	@Override
	public final boolean onError( MediaPlayer player, int what, int extra )
	{
		// Always returns true, so MediaPlayer does not also fire onCompletion and advance the
		// playlist after an error.
		if ( !isFinishing() )
		{
			int position = player.getCurrentPosition();
			// A player that reports 0 after a pause falls back to the position saved in onPause.
			if ( position <= 0 && seekPosition > 0 )
			{
				position = seekPosition;
				seekPosition = -1;
			}
			if ( lastErrorPosition == position )
			{
				handlePlaybackError();
			}
			else
			{
				lastErrorPosition = position;
				String advanceUrl;
				if ( position == 0 )
				{
					synchronized ( lock )
					{
						advanceUrl = ( String ) urlQueue.peekLast();
					}
					// Retry the same url with the alternate scheme
					if ( advanceUrl.startsWith( "http:" ) )
					{
						advanceUrl = Url.replaceScheme( advanceUrl, "httpv:" );
					}
					else if ( advanceUrl.startsWith( "https:" ) )
					{
						advanceUrl = Url.replaceScheme( advanceUrl, "httpsv:" );
					}
					else if ( advanceUrl.startsWith( "httpv:" ) )
					{
						advanceUrl = Url.replaceScheme( advanceUrl, "http:" );
					}
					else if ( advanceUrl.startsWith( "httpsv:" ) )
					{
						advanceUrl = Url.replaceScheme( advanceUrl, "https:" );
					}
					else
					{
						handlePlaybackError();
						return true;
					}
				}
				else
				{
					// A mid-stream error restarts from the first queued url, the one resolution
					// began with. Clearing the queue lets it be resolved again without tripping
					// loop detection.
					synchronized ( lock )
					{
						advanceUrl = ( String ) urlQueue.get( 0 );
						urlQueue.clear();
					}

					showReconnectMsg();
				}
				// The queue is kept here, so after a scheme flip, a redirect back to an already
				// visited url counts as a loop.
				restartPlayback( advanceUrl, false, position, null );
			}
		}
		return true;
	}

	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		( ( AndroidApplication ) getApplication() ).registerActivity( getClass().getName(), this );
		// The sensor-landscape constant is requested only on SDK 9 or later.
		if ( Build.VERSION.SDK_INT >= 9 )
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		}
		setContentView( R.layout.videoview );
		videoView = ( NewVideoView ) findViewById( R.id.videoView );
		splashImage = ( ImageView ) findViewById( R.id.imageView );
		intentUrl = null;
		String splashUrl = getExtra( "splashUrl" );
		if ( MiscUtil.isNotEmpty( splashUrl ) )
		{
			showSplash( splashUrl );
		}
		String progressMsg = getExtra( "loadingMessage" );
		if ( MiscUtil.isNotEmpty( progressMsg ) )
		{
			showProgressDlg( progressMsg );
		}
		String intentVal = getExtra( "isLive" );
		isLive = Boolean.TRUE.toString().equals( intentVal );
		// Navigation is hidden only for a live stream without a playlist.
		boolean hideNavigation = isLive && getExtra( "playlist" ) == null;
		ChapterMediaController mediaController =
			new ChapterMediaController( this, hideNavigation );
		mediaController.setMediaPlayer( videoView );
		this.mediaController = mediaController;
		videoView.setMediaController( mediaController );
		videoView.setOnCompletionListener( this );
		videoView.setOnErrorListener( this );
		videoView.setOnPreparedListener( this );
		tracker = new HdmiOutputGuard( this );
		phoneReceiver = new PhoneStateReceiver( this );
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction( "android.intent.action.PHONE_STATE" );
		registerReceiver( phoneReceiver, intentfilter );
		String overlayUrl = getExtra( "overlayUrl" );
		if ( MiscUtil.isNotEmpty( overlayUrl ) )
		{
			BaseApp runtimeCache = BaseApp.getInstance();
			BrowserController context = ( ( StorageAwareBase ) runtimeCache ).initRuntime();
			PageFetcher request = new PageFetcher( overlayUrl, context );
			request.setListener( this );
			request.submit();
		}
		popupDialog = new PopupPrompt( this );
		String confirmUrl = getExtra( "confirmUrl" );
		playlist = new PopupPlaylist( this );
		String singleUrl = getExtra( "videoUrl" );
		// A single videoUrl takes precedence over a playlist; with neither, the activity finishes,
		// though the rest of onCreate still runs.
		if ( MiscUtil.isNotEmpty( singleUrl ) )
		{
			playlist.setSingleEntry( singleUrl, confirmUrl );
		}
		else
		{
			String listUrl = getExtra( "playlist" );
			if ( MiscUtil.isNotEmpty( listUrl ) )
			{
				playlist.load( listUrl, confirmUrl );
			}
			else
			{
				finish();
			}
		}
		LinkService linkService = ( LinkService ) MemoryCache.getCached( 27 );
		linkService.registerListener( this );
	}

	@Override
	public final void onDestroy()
	{
		// Set first so the resolving thread stops before more work, then its source is released.
		synchronized ( lock )
		{
			finished = true;
		}
		releaseRequest();
		dismissProgress();
		popupDialog.reset();
		tracker.release();
		unregisterReceiver( phoneReceiver );
		LinkService linkService = ( LinkService ) MemoryCache.getCached( 27 );
		linkService.unregisterListener( this );
		super.onDestroy();
	}

	@Override
	public final void onPause()
	{
		videoView.pause();
		popupDialog.reset();
		// Saved so onResume can seek back and onError can use it if the player later reports 0.
		seekPosition = videoView.getCurrentPosition();
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		TokenProvider.getInstance().refresh();
		videoView.notifyPlaybackState( 2 );
		// Seeks only forward, so a player already past the saved position is not rewound.
		if ( seekPosition >= 0 && seekPosition > videoView.getCurrentPosition() )
		{
			videoView.seekTo( seekPosition );
		}
		if ( pendingAction )
		{
			// A restart is requested only if it was unconditional or playback was recorded as
			// running.
			if ( conditionalAction == null || conditionalAction.booleanValue() )
			{
				startPlayer();
			}
		}
		pendingAction = false;
		conditionalAction = null;
		if ( !mediaController.isEnabled() )
		{
			mediaController.setEnabled( true );
		}
		mediaController.show();
		popupDialog.startCountdown();
		super.onResume();
	}
}
