/*
 * Callback receiving an event type, a flag, and the old and new values.
 */
package unnamed;

public interface EventListener
{
	void onEvent(int type, Flag evt, Object oldVal, Object newVal);
}
