package unnamed;

/**
 * A ScheduledEvent is an TimerListener callback that will occur at a given time
 * or at regular intervals starting at a given time. The event can be canceled.
 * ScheduledEvents are managed by TaskScheduler2.
 */
public final class ScheduledEvent
{
	/**
	 * Absolute time in milliseconds since the epoch, as System.currentTimeMillis returns.
	 */
	long time;
	long period;
	TimerListener listener;
	TaskScheduler2 owner;
	ScheduledEvent next;
	boolean queued;
	boolean active;

	/**
	 * Creates a new ScheduledEvent with the specified values. The event will
	 * recur at a fixes interval after the specified delay.
	 */
	public ScheduledEvent(long delay, long period, TimerListener listener)
	{
		// Negative delays are clamped to 0, so the event is never due before its creation time.
		this.time = System.currentTimeMillis() + Math.max(delay, 0);
		this.period = period;
		this.listener = listener;
		this.active = true;
	}

	/**
	 * Creates a new ScheduledEvent with the specified values. The event will
	 * only run once, not recur.
	 */
	public ScheduledEvent(long delay, TimerListener listener)
	{
		this.time = System.currentTimeMillis() + Math.max(delay, 0);
		this.listener = listener;
		this.active = true;
	}

	/**
	 * Creates a new ScheduledEvent with the specified values. The event will
	 * run once at the specified time.
	 */
	public ScheduledEvent(long time, TimerListener listener, boolean dummy)
	{
		this.time = time;
		this.listener = listener;
		this.active = true;
	}

	/**
	 * Cancels this event. It will be removed from the TaskScheduler2, if it is
	 * scheduled.
	 */
	public void cancel()
	{
		// Cleared before removal, and also when no owner is set.
		active = false;
		if (owner != null)
		{
			owner.removeTask(this);
		}
	}
}
