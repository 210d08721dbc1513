package unnamed;

/**
 * Callback that ListenerRegistry.dispatch calls with the type, sender and argument.
 */
public interface MessageListener
{
	void onEvent(String eventType, Object sender, Object arg);
}
