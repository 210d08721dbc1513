package unnamed;

// Takes the queued playback events off the queue.
final class EventDispatcher implements Runnable {
  private Marker2 callback;
  private RingBuffer queue;
  AbstractMediaPlayer player;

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
      synchronized (queue) {
        try {
          event = (String) queue.take();
          queue.take();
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
      } catch (final Exception e) {
        // Ignore
      }
    }
  }
}
