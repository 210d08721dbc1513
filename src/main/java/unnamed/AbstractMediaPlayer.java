package unnamed;

import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import java.io.Closeable;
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
    phoneListener = null;
    available = true;
    lock = new Object();
    lastPosition = 0L;
    openCount = 1;
    closeCount = 1;
  }

  private void notifyListeners(final String event, final Object data) {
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
      if (isAvailable) {
        notifyListeners("deviceAvailable", "");
      } else {
        if (currentState >= PLAYER_PAUSED) {
          stop();
        }
        notifyListeners("deviceUnavailable", "");
      }
      available = isAvailable;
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

  final void checkOpen() {
    switch (currentState) {
      case PLAYER_CLOSED:
        throw new IllegalStateException();
      default:
        break;
    }
  }
}
