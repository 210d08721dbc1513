/*
 * Hides the start-up overlay once its remaining time has passed.
 */
package unnamed;

final class TimerExpiredCallback implements TimerListener {
	final BaseApp owner;

	TimerExpiredCallback(BaseApp a) {
		this.owner = a;
	}

	@Override
	public void fire(ScheduledEvent e, long now) {
		this.owner.scheduleExpiry(false);
	}
}
