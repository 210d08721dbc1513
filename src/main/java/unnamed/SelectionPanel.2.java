package unnamed;

/**
 * Focusable widget that paints only its background; it paints nothing while none is set.
 */
public final class SelectionPanel extends AttributedWidget
{
    private Background listener;

    public SelectionPanel()
    {
        this.setFocusable(true);
    }

    public void setListener(Background listener)
    {
        // Repaints only when the background reference actually changes.
        if (this.listener != listener)
        {
            this.listener = listener;
            invalidate();
        }
    }

    protected void onDrawContent(Graphics g, Rect2 docBounds)
    {
        if (listener != null)
        {
            listener.draw(g, getEmptyRect());
        }
    }

    protected void applyStyle()
    {
        super.applyStyle();

        setListener(messages.getBackground(73, 74, 0));
    }
}
