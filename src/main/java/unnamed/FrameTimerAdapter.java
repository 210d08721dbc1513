/*
 * Timer listener that forwards every firing to its AppFrame's fire method, which drives the item
 * cycle.
 */
package unnamed;

final class FrameTimerAdapter implements TimerListener {
   final AppFrame frame;

   FrameTimerAdapter(AppFrame frame) {
      this.frame = frame;
   }

   @Override
   public void fire(ScheduledEvent event, long time) {
      this.frame.fire(event, time);
   }
}
