/*
 * Stacked container that shows one owner panel at a time in response to the selectionDidChange
 * event, which it listens for only while attached. registerOwner keys an owner by its content.
 * When the event carries a registered content, every child is hidden and that owner shown; any
 * other parameter changes nothing. Every child gets the full bounds, and the preferred size is
 * that of the largest owner in the map.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shows one child at a time. selectionMap maps content to owner. Focusable, and paints its
 * background; it paints nothing while none is set.
 */
public final class SelectionPanel extends Panel implements MessageListener {
    private Hashtable selectionMap = new Hashtable();
    private Drawable2 listener;

    public SelectionPanel() {
        this.setFocusable(true);
    }

    public void setListener(Drawable2 listener) {
        if (this.listener != listener) {
            this.listener = listener;
            invalidate();
        }
    }

    protected void onDrawContent(Canvas2 g, Rect2 docBounds) {
        if (listener != null) {
            listener.draw(g, getContentRect());
        }
    }

    protected void applyStyle() {
        super.applyStyle();

        // setListener repaints only when the built paint differs from the current one.
        setListener(style.buildPaintFor(73, 74, 0));
    }

    @Override
    public void onEvent(String event, Object param, Object other) {
        // Compared by reference, so the sender must pass the same String instance; equal literals
        // are interned to one.
        if (event == "mobile.browser.pc.selectionDidChange") {
            Container match = (Container) this.selectionMap.get(param);
            if (match != null) {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Container c = getChild(i);
                    c.setHiddenState(true);
                }
                match.setHiddenState(false);
            }
        }
    }

    public void addPanel(Panel content) {
        content.setHiddenState(true);
        addChild(content);
    }

    public void registerOwner(Panel owner, Panel content) {
        // Being a Hashtable, registering the same content again replaces its owner, and a null
        // content or owner throws NullPointerException.
        this.selectionMap.put(content, owner);
    }

    @Override
    protected void onBoundsChanged(Rect2 newBounds) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            Container container = getChild(i);
            // Every child must be a Panel, or this cast fails.
            Panel p = (Panel) container;
            p.setLayoutRect(newBounds);
        }
    }

    @Override
    protected void onLayout(int style, int p2, int p3, int p4) {
        // Only owners in the map are measured, not children added only through addPanel.
        Enumeration e = this.selectionMap.elements();
        int bgWidth = 0;
        int bgHeight = 0;
        while (true) {
            boolean canceled = e.hasMoreElements();
            if (!canceled) {
                setLayoutOrigin(bgWidth, bgHeight);
                return;
            }
            Object value = e.nextElement();
            Panel p = (Panel) value;
            p.setBounds(0, p2, 0, Integer.MAX_VALUE);
            int pw = p.getLayoutLeft();
            int pt = p.getLayoutTop();
            bgWidth = Math.max(bgWidth, pw);
            bgHeight = Math.max(bgHeight, pt);
        }
    }

    @Override
    protected void onAttached() {
        ListenerRegistry b = ListenerRegistry.getInstance();
        b.register(this, "mobile.browser.pc.selectionDidChange");
    }

    @Override
    protected void onDetached() {
        ListenerRegistry b = ListenerRegistry.getInstance();
        b.unregister(this, "mobile.browser.pc.selectionDidChange");
    }
}
