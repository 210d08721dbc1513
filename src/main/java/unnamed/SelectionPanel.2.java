package unnamed;

/**
 * Focusable widget that paints only its background; it paints nothing while none is set.
 */
public final class SelectionPanel extends Panel
{
    private Drawable2 listener;

    public SelectionPanel()
    {
        this.setFocusable(true);
    }

    public void setListener(Drawable2 listener)
    {
        // Repaints only when the background reference actually changes.
        if (this.listener != listener)
        {
            this.listener = listener;
            invalidate();
        }
    }

    protected void onDrawContent(Canvas2 g, Rect2 docBounds)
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
