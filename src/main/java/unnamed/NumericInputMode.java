/*
 * Input mode that inserts each printable key code as text at once, with no multi-tap cycle or
 * timer, and sends control codes to the send methods. At level 0 only digits are inserted.
 */
package unnamed;

public class NumericInputMode extends InputHandler
{
    private static InputHandler instance;

    /**
     * Level 0 accepts only digits, so '7' is inserted and 'a' is silently dropped; any other level
     * inserts every character.
     */
    private void appendChar(char c)
    {
        if(level != 0 || Character.isDigit(c))
        {
            sink.insertText(String.valueOf(c));
        }
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static InputHandler getInstance()
    {
        // Created on the first call; the same object is returned afterwards.
        if(instance == null)
        {
            instance = new RenderTask();
        }

        return instance;
    }

    @Override
    public final void onEvent(InputEvent evt)
    {
        int code = evt.getCount();

        switch(code)
        {
            // Property 4 receives the current text length for -10009 and 0 for -10008.
            case -10009:
                sink.setProperty(4, new Integer(sink.getText().length()));
                break;

            case -10008:
                sink.setProperty(4, new Integer(0));
                break;

            case -10004:
                sendStart(evt);
                break;

            case -8:
            case 8:
                sendMessage(evt);
                break;

            case -5:
            case 10:
            case 13:
            {
                sendUp(evt);
                break;
            }

            case -4:
            {
                sendDown(evt);
                break;
            }

            case -3:
                sendCancel(evt);
                break;

            case -2:
            {
                sendBack(evt);
                break;
            }

            case -1:
                sendSelect(evt);
                break;

            default:
            {
                char c = (char)code;

                // Printable characters are inserted; everything else is
                // forwarded.
                if((~0xffff & code) == 0 &&
                   c >= 32)
                {
                    appendChar(c);
                }
                else
                {
                    forward(evt);
                }
            }
        }
    }

    @Override
    public final void onKey(InputEvent evt)
    {
        int keyCode = evt.getCount();

        // Uses the same non-character test as onEvent and reports such keys to the sink as
        // property 7.
        if((~0xffff & keyCode) != 0 ||
           keyCode < 32)
        {
            sink.setProperty(7, evt);
        }
    }

    @Override
    public final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean isActive()
    {
        // Active for preference 2 or 4, values that MultiTapHandler's isActive does not accept.
        switch(getPrefsValue())
        {
            case 2:
            case 4:
            {
                return true;
            }
        }

        return false;
    }
}
