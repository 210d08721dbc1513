package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.microedition.media.control.VolumeControl;

/*****************************************************************************
 *
 * Base class for media playback.
 *
 ****************************************************************************/
public abstract class AbstractMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
  MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
  MediaPlayer.OnVideoSizeChangedListener, Closeable {
  private static final int PLAYER_CLOSED = 0;
  private static final int PLAYER_UNREALIZED = 100;
  private static final int PLAYER_REALIZED = 200;
  private static final int PLAYER_PAUSED = 300;
  private static final int PLAYER_STARTED = 400;

  private final Semaphore semaphore;
  private static final Vector spareList = new Vector(2);
  private final ArrayList listeners;

  private static VolumeControl volumeControl;
  protected String mimeType;
  private SurfaceView surfaceView;
  private MediaPlayer player;
  private int currentState;
  private int targetState;
  private PhoneCallListener phoneListener;
  private boolean available;
  private boolean resumeOnAvailable;
  private final Object lock;
  private long lastPosition;
  private int openCount;
  private int closeCount;
  final MidletActivity context = MidletActivity.getCurrent();

  /**
   * Creates a new player instance.
   */
  protected AbstractMediaPlayer() {
    super();
    mimeType = "audio/3gpp";
    surfaceView = null;
    currentState = PLAYER_UNREALIZED;
    targetState = PLAYER_UNREALIZED;
    listeners = new ArrayList();
    semaphore = new Semaphore(0);
    phoneListener = new PhoneCallListener(this);
    telephony().listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    available = true;
    lock = new Object();
    lastPosition = 0L;
    openCount = 1;
    closeCount = 1;
  }

  private TelephonyManager telephony() {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  /**
   * Adds a listener; the player's events go to it in order, on its own thread.
   */
  public final void addPlayerListener(final EventDispatcher listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  protected final void notifyListeners(final String event, final Object data) {
    synchronized (listeners) {
      for (Iterator i = listeners.iterator(); i.hasNext(); ) {
        final EventDispatcher listener = (EventDispatcher) i.next();
        listener.enqueue(event, data);
      }
    }
  }

  private void setState(final int state) {
    currentState = state;
    targetState = state;
  }

  /**
   * Sets the state the player is moving to.
   *
   * @param state The target state.
   */
  private void setTargetState(final int state) {
    // This method must be called with synchronized (this).
    targetState = state;
  }

  public static synchronized void clearDevice() {
    volumeControl = null;
  }

  private synchronized void syncTargetToCurrent() {
    targetState = currentState;
    notifyAll();
  }

  private synchronized void syncCurrentToTarget() {
    currentState = targetState;
    notifyAll();
  }

  private void checkPrepared() {
    switch (currentState) {
      case PLAYER_UNREALIZED:
      case PLAYER_CLOSED:
        throw new IllegalStateException();
    }
  }

  private void waitForState() {
    for (; currentState != targetState;) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new RuntimeException();
      }
    }
  }

  /**
   * Stops the playback and returns the player to the realized state.
   */
  public final synchronized void stop() {
    waitForState();
    checkOpen();
    if (currentState > PLAYER_REALIZED) {
      if (currentState == PLAYER_STARTED) {
        try {
          pause();
        } catch (ContentException e) {
          // Ignore
        }
      }
      setState(PLAYER_REALIZED);
    }
  }

  synchronized void onPhoneState(int state) {
    boolean isAvailable = state == TelephonyManager.CALL_STATE_IDLE;
    if (isAvailable != available) {
      available = isAvailable;
      if (isAvailable) {
        notifyListeners("deviceAvailable", "");
        if (resumeOnAvailable && currentState == PLAYER_REALIZED) {
          start();
        }
        resumeOnAvailable = false;
      } else {
        // Playback the call stopped starts again once the call is over.
        resumeOnAvailable = currentState == PLAYER_STARTED;
        if (currentState >= PLAYER_PAUSED) {
          stop();
        }
        notifyListeners("deviceUnavailable", "");
      }
    }
  }

  public final long getPosition() {
    checkPrepared();
    int ms = player.getCurrentPosition();
    return ms < 0 ? -1L : (long) ms * 1000L;
  }

  /**
   * Return the state of the player
   *
   * @return Return the enumerated state of the player instance.
   *
   */
  public final synchronized int getState() {
    return currentState;
  }

  /**
   * Pauses a started player and waits up to a second for playback to stop.
   */
  public final void pause()
    throws ContentException {
    final MediaPlayer mp;
    synchronized (this) {
      waitForState();
      checkPrepared();
      if (currentState != PLAYER_STARTED) {
        // Cannot pause
        return;
      }
      setTargetState(PLAYER_PAUSED);
      mp = player;
    }
    try {
      mp.pause();
      // Wait up to a second for the pause to complete
      long timeout = System.currentTimeMillis() + 1000L;
      while (getState() != PLAYER_CLOSED && mp.isPlaying()) {
        long now = System.currentTimeMillis();
        if (now >= timeout) {
          syncTargetToCurrent();
          throw new ContentException();
        }
        try {
          // Ensure we don't wait for too long
          Thread.sleep(Math.min(timeout - now, 100L));
        } catch (InterruptedException e) {
          // Ignore
        }
      }
      synchronized (this) {
        if (currentState == PLAYER_CLOSED) {
          throw new ContentException();
        }
        final long position = getPosition();
        syncCurrentToTarget();
        // Notify any other listeners about this
        notifyListeners("stopped", Long.valueOf(position));
      }
    } catch (RuntimeException ex) {
      syncTargetToCurrent();
      throw ex;
    }
  }

  /**
   * Loads url into a new MediaPlayer and prepares it (blocking), replacing the media loaded
   * before; the player is then realized, ready to start.
   */
  protected final void realize(final String url) throws IOException {
    final MediaPlayer mp = new MediaPlayer();
    synchronized (this) {
      waitForState();
      checkOpen();
      if (player != null) {
        player.release();
        player = null;
      }
      setState(PLAYER_UNREALIZED);
    }
    mp.setOnBufferingUpdateListener(this);
    mp.setOnCompletionListener(this);
    mp.setOnErrorListener(this);
    mp.setOnInfoListener(this);
    mp.setOnSeekCompleteListener(this);
    mp.setOnVideoSizeChangedListener(this);
    try {
      mp.setDataSource(url);
      mp.prepare();
    } catch (IOException | RuntimeException e) {
      mp.release();
      throw e;
    }
    synchronized (this) {
      if (currentState == PLAYER_CLOSED) {
        mp.release();
        throw new IOException("closed");
      }
      player = mp;
      setState(PLAYER_REALIZED);
    }
  }

  /**
   * Starts or resumes playback; listeners hear "started" with the position.
   */
  public final synchronized void start() {
    waitForState();
    checkPrepared();
    if (currentState != PLAYER_STARTED) {
      player.start();
      setState(PLAYER_STARTED);
      notifyListeners("started", Long.valueOf(getPosition()));
    }
  }

  /**
   * Moves playback to the time in microseconds.
   */
  public final synchronized void setMediaTime(final long time) {
    checkPrepared();
    player.seekTo((int) (time / 1000L));
  }

  /**
   * The length of the loaded media in microseconds, -1 when unknown or nothing is loaded.
   */
  public final synchronized long getDuration() {
    int ms = player != null && currentState >= PLAYER_REALIZED ? player.getDuration() : -1;
    return ms < 0 ? -1L : (long) ms * 1000L;
  }

  /**
   * Sets the playback volume, 0 (silent) to 1.
   */
  protected final synchronized void setVolume(final float volume) {
    if (player != null) {
      player.setVolume(volume, volume);
    }
  }

  /**
   * Releases the MediaPlayer and stops listening to calls; the player cannot be used again.
   */
  @Override
  public final synchronized void close() {
    if (currentState != PLAYER_CLOSED) {
      telephony().listen(phoneListener, PhoneStateListener.LISTEN_NONE);
      if (player != null) {
        player.release();
        player = null;
      }
      setState(PLAYER_CLOSED);
      notifyAll();
      notifyListeners("closed", null);
    }
  }

  @Override
  public void onCompletion(final MediaPlayer mp) {
    synchronized (this) {
      if (mp != player || currentState != PLAYER_STARTED) {
        return;
      }
      setState(PLAYER_REALIZED);
    }
    notifyListeners("endOfMedia", Long.valueOf(mp.getDuration() * 1000L));
  }

  @Override
  public boolean onError(final MediaPlayer mp, final int what, final int extra) {
    synchronized (this) {
      if (mp != player) {
        return true;
      }
      player.release();
      player = null;
      setState(PLAYER_UNREALIZED);
    }
    notifyListeners("error", what + "/" + extra);
    return true;
  }

  @Override
  public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
      notifyListeners("bufferingStarted", null);
    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
      notifyListeners("bufferingStopped", null);
    }
    return false;
  }

  @Override
  public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
    // How much is downloaded: nothing listens to it.
  }

  @Override
  public void onSeekComplete(final MediaPlayer mp) {
    // Seeks finish without an event.
  }

  @Override
  public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
    // In-page playback shows no video surface.
  }

  final void checkOpen() {
    switch (currentState) {
      case PLAYER_CLOSED:
        throw new IllegalStateException();
      default:
        break;
    }
  }
}
