/*
 * Exit policy whose onExitCheck always answers 1 and which ignores every event.
 */
package unnamed;

public final class DefaultListener
        implements MessageListener, ExitPolicy
{

    @Override
    public int onExitCheck(BaseApp app)
    {
        return 1;
    }

    @Override
    public void onEvent(String eventType, Object area, Object param)
    {
    }
}
