package unnamed;

/**
 * TimerListeners are notified when a timer event fires.
 */
public interface TimerListener
{
	/**
	 * Fired when the timer expires.
	 * 
	 * @param caller
	 *            the event that caused this event to fire
	 * @param param
	 *            an application dependent parameter value
	 */
	public void fire(ScheduledEvent caller, long param);
}
