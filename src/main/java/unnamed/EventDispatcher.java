package unnamed;

// Takes the queued playback events off the queue.
final class EventDispatcher implements Runnable {
  private Marker2 callback;
  private RingBuffer queue;
  AbstractMediaPlayer player;

  /**
   * Hands player's events to callback, in order, on a thread of its own that ends after "closed".
   */
  EventDispatcher(final AbstractMediaPlayer player, final Marker2 callback) {
    this.player = player;
    this.callback = callback;
    this.queue = new RingBuffer();
    final Thread thread = new Thread(this, "player events");
    thread.setDaemon(true);
    thread.start();
  }

  public void enqueue(final String event, final Object data) {
    final RingBuffer buffer = queue;
    synchronized (buffer) {
      buffer.put(event);
      buffer.put(data);
    }
  }

  @Override
  public void run() {
    for (; ; ) {
      final String event;
      final Object data;
      synchronized (queue) {
        try {
          event = (String) queue.take();
          data = queue.take();
        } catch (final InterruptedException e) {
          break;
        }
      }
      if (event == null) {
        break;
      }
      try {
        final Marker2 callback = this.callback;
        final AbstractMediaPlayer player = this.player;
        callback.playerUpdate(player, event, data);
      } catch (final Exception e) {
        // Ignore
      }
      if ("closed".equals(event)) {
        break;
      }
    }
  }
}
