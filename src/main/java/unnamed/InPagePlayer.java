package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.control.VideoControl;

/**
 * The in-page player, the service of MemoryCache slot 6: plays an item's media URL (the item's
 * name) through Android's MediaPlayer and tells the page's player widgets what happens, with the
 * event ids they take: 600 buffering, 601 started (data: the duration in microseconds), 602
 * paused (the position), 603 resumed, 606 stopped (ended, failed or unloaded) and 607 every
 * second while it plays. Its volume, 0 to 100, is the setting player.volume; a volume control's
 * command "com.altarel.browser.volume" sets it. The controls of slot 5 own it: releasing slot 6
 * only stops playback.
 */
public final class InPagePlayer extends AbstractMediaPlayer implements VideoPlayer, Marker2, ItemListener {
  private final EventDispatcher2 listeners = new EventDispatcher2();
  private final Timer timer = new Timer("player ticks", true);
  private TimerTask tick;
  private StyleSource source;
  private boolean buffering;
  private boolean resumed;

  InPagePlayer() {
    addPlayerListener(new EventDispatcher(this, this));
    context.registerCloseable(this);
  }

  /**
   * Loads the item's media URL and starts it, on a thread of its own (loading blocks); the item
   * paused in the player starts again where it was. Either way listeners hear 601.
   */
  void play(final StyleSource item) {
    synchronized (this) {
      resumed = false;
      if (item == source && getMode() == 3) {
        start();
        return;
      }
      source = item;
      buffering = true;
    }
    fire(600, null);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          realize(item.getName());
          setVolume(getVolume() / 100f);
          if (getSource() == item) {
            start();
          }
        } catch (Exception e) {
          AppLog.log(3, "player: " + e);
          notifyListeners("error", e.toString());
        }
      }
    }, "player load").start();
  }

  /**
   * Stops playback and forgets the item.
   */
  void unload() {
    if (getState() != 0) {
      stop();
    }
    notifyListeners("unloaded", null);
  }

  private void fire(final int id, final Object data) {
    listeners.fire(id, null, data, this, 0);
  }

  private synchronized void setTicking(final boolean on) {
    if (tick != null) {
      tick.cancel();
      tick = null;
    }
    if (on) {
      tick = new TimerTask() {
        @Override
        public void run() {
          fire(607, null);
        }
      };
      timer.schedule(tick, 1000L, 1000L);
    }
  }

  @Override
  public void playerUpdate(final AbstractMediaPlayer player, final String event, final Object data) {
    if ("started".equals(event) || "bufferingStopped".equals(event)) {
      final boolean again;
      synchronized (this) {
        buffering = false;
        again = resumed && "started".equals(event);
        resumed = true;
      }
      setTicking(true);
      fire(again ? 603 : 601, again ? data : Long.valueOf(getDuration()));
    } else if ("bufferingStarted".equals(event)) {
      synchronized (this) {
        buffering = true;
      }
      fire(600, null);
    } else if ("stopped".equals(event)) {
      setTicking(false);
      fire(602, data);
    } else if ("endOfMedia".equals(event) || "error".equals(event) || "unloaded".equals(event)
        || "closed".equals(event)) {
      setTicking(false);
      synchronized (this) {
        source = null;
        buffering = false;
      }
      fire(606, data);
      if ("closed".equals(event)) {
        timer.cancel();
      }
    }
  }

  /**
   * 0 idle, 1 buffering, 2 playing, 3 paused.
   */
  @Override
  public synchronized int getMode() {
    if (source == null) {
      return 0;
    }
    if (buffering) {
      return 1;
    }
    return getState() == 400 ? 2 : 3;
  }

  @Override
  public synchronized Object getSource() {
    return source;
  }

  /**
   * In-page playback shows no video: there is no control for a video surface.
   */
  @Override
  public VideoControl getVideoControl(final UiComponent component) {
    return null;
  }

  @Override
  public void addListener(final EventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(final EventListener listener) {
    listeners.remove(listener);
  }

  public int getVolume() {
    return AppConfig.getInstance().getInt("player.volume", 100);
  }

  /**
   * A volume control's command: its value (or its slider's), 0 to 100, becomes the volume.
   */
  @Override
  public boolean onItemClick(final String command, final ListItem item) {
    if ("com.altarel.browser.volume" != command) {
      return false;
    }
    final float value = item instanceof VolumeControl2 ? ((VolumeControl2) item).getVolume() : ((Slider) item).getValue();
    final int level = Math.max(0, Math.min(100, Math.round(value)));
    AppConfig.getInstance().setValue("player.volume", String.valueOf(level));
    setVolume(level / 100f);
    return true;
  }

  /** A volume control's command is always available: the page keeps the control enabled. */
  @Override
  public boolean onItemLongClick(final String command, final ListItem item) {
    return "com.altarel.browser.volume" == command;
  }

  /**
   * Released from slot 6 (the slot-5 controls keep it): playback stops.
   */
  @Override
  public void onSortChanged(final boolean fatal) {
    if (getState() != 0) {
      stop();
    }
  }
}
