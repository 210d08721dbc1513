package unnamed;

/**
 * The player controls, the service of MemoryCache slot 5: they hold the item that plays (the
 * playlist) and drive the in-page player of slot 6, which they own. While they live, the media
 * buttons reach the app (MediaButtonReceiver, unregistered through its ReceiverGuard on release).
 * Listeners hear 1204 when a new item is loaded.
 */
public final class InPagePlayerControls implements MediaPlayerControls {
  private final EventDispatcher2 listeners = new EventDispatcher2();
  private final InPagePlayer player = new InPagePlayer();
  private final ReceiverGuard buttons;
  private StyleSource playlist;

  InPagePlayerControls() {
    final MediaButtonReceiver receiver = new MediaButtonReceiver();
    receiver.register(MidletActivity.getCurrent());
    buttons = new ReceiverGuard(receiver);
  }

  InPagePlayer getPlayer() {
    return player;
  }

  /**
   * Plays the item (InPagePlayer.play); listeners hear 1204 when it is another item.
   */
  @Override
  public void prepare(final StyleSource item) {
    if (item != player.getSource()) {
      listeners.fire(1204, null, null, this, 0);
    }
    playlist = item;
    player.play(item);
  }

  @Override
  public void stop() {
    player.unload();
  }

  @Override
  public StyleSource getPlaylist() {
    return playlist;
  }

  @Override
  public boolean isStopped() {
    return player.getMode() == 0;
  }

  @Override
  public boolean isBuffering() {
    return player.getMode() == 1;
  }

  @Override
  public boolean isPlaying() {
    return player.getMode() == 2;
  }

  @Override
  public boolean isPaused() {
    return player.getMode() == 3;
  }

  @Override
  public void addListener(final EventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(final EventListener listener) {
    listeners.remove(listener);
  }

  /**
   * Released: the media buttons are let go and the player closes.
   */
  @Override
  public void onSortChanged(final boolean fatal) {
    buttons.onSortChanged(fatal);
    player.close();
  }
}
