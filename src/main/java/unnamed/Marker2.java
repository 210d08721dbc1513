package unnamed;

/**
 * Hears a player's events (EventDispatcher hands them on).
 *
 */
public interface Marker2 {
  /**
   * One event of player: "started", "stopped", "endOfMedia", "error", "closed",
   * "bufferingStarted", "bufferingStopped", "deviceUnavailable", "deviceAvailable".
   */
  void playerUpdate(AbstractMediaPlayer player, String event, Object data);
}
