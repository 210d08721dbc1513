/*
 * Adds a delayed auto-submit to an editable browser panel. While refresh is enabled, each text
 * change cancels the pending timer and schedules a new one, so the command is dispatched only
 * after typing pauses for delayMillis. The timer is dropped when a child is added, the editor
 * closes, the panel detaches or refresh is turned off, and empty input ignores the select and
 * newline actions.
 */
package unnamed;

public final class TimedRefreshPanel extends BrowserPanel
    implements TimerListener
{
    private ScheduledEvent timer;

    /**
     * Pause, 800 ms by default, that must pass after the last text change before the command
     * fires.
     */
    private long           delayMillis = 800;

    private boolean refreshEnabled;

    public TimedRefreshPanel()
    {
        setCollapsedLines(3);
    }

    private void startRefreshTimer()
    {
        timer = new ScheduledEvent(delayMillis, this);

        BaseApp.getInstance().addTimer(timer);
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void fire(ScheduledEvent event, long time)
    {
        // Only the current timer dispatches; other scheduled events go to the base class.
        if (event == timer)
        {
            dispatchCommand(getTitle(), getTarget(), this);
        }
        else
        {
            super.fire(event, time);
        }
    }

    protected void onChildAdded(Container child)
    {
        super.onChildAdded(child);
        cancelTimer();
        
    }

    public boolean onItemClick(String name, ListItem source)
    {
        // Select and newline on an empty field are consumed without any action.
        if (("com.altarel.browser.newline" == name || "com.altarel.browser.select" == name)
            && !MiscUtil.isNotEmpty(this.getLabel()))
        {
            // ignore on empty field
            return true;
        }

        return super.onItemClick(name, source);
    }

    public void layoutChildren(Rect2 area)
    {
        editor.setForcedBounds(area);
    }

    public void onEditorClosed(TextEditor3 editor)
    {
        super.onEditorClosed(editor);
        
        cancelTimer();
    }

    public void onTextChanged(TextEditor3 editor, String prefix)
    {
        super.onTextChanged(editor, prefix);

        if (refreshEnabled)
        {
            // Restarting the timer on each change means a fast typist triggers a single dispatch
            // after the last keystroke.
            cancelTimer();
            startRefreshTimer();
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled)
    {
        if (this.refreshEnabled == refreshEnabled)
        {
            return;
        }

        this.refreshEnabled = refreshEnabled;

        // Turning refresh off drops any pending timer so no dispatch arrives later.
        if (!refreshEnabled)
        {
            cancelTimer();
        }
    }

    protected void applyStyle()
    {
        super.applyStyle();

        setIconSet(style.getColorArray(18, 1));
    }

    protected void onDetached()
    {
        super.onDetached();
        cancelTimer();
    }

    public ObjectList2 createDefaultAttributes()
    {
        ObjectList result = new ObjectList(1);

        // The single default soft key sends the select action, which onItemClick ignores while the
        // field is empty.
        MenuItemModel left = new MenuItemModel(getResourceManager().getSoftKeyLabel(
            -4), 6,
            0, "com.altarel.browser.select", null);
        left.setFlags(0, 2);
        result.add(left);

        return result;
    }
}
