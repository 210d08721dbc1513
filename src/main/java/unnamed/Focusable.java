/*
 * Base for focusable UI elements whose input callbacks bubble upward: each on* handler passes the
 * event to getParent(), so an event climbs the chain until a node has no parent or overrides the
 * handler. Item clicks and commands report unhandled by returning false. Activity follows
 * isEnabled and focusability follows isVisible.
 */
package unnamed;

public abstract class Focusable implements ItemListener {

    public boolean onCommand(String command) {
        return false;
    }

    public boolean isBlocked() {
        return false;
    }

    /**
     * Defaults to false because isEnabled defaults to false, so a subclass must override isEnabled
     * to become active.
     */
    public boolean isActive() {
        return isEnabled();
    }

    public boolean isFocusable() {
        return isVisible();
    }

    @Override
    public boolean onItemClick(String screenKey, ListItem item) {
        return false;
    }

    @Override
    public boolean onItemLongClick(String screenKey, ListItem item) {
        return false;
    }

    /**
     * A null parent stops the bubbling in the on* handlers below.
     */
    public Focusable getParent() {
        return null;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return false;
    }

    public void onPress(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onPress(e);
        }
    }

    public void onRelease(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onRelease(e);
        }
    }

    public void onRepeat(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onRepeat(e);
        }
    }

    public void onLongPress(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onLongPress(e);
        }
    }

    public void onFocusIn(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onFocusIn(e);
        }
    }

    public void onFocusOut(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onFocusOut(e);
        }
    }

    public void onSoftLeft(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onSoftLeft(e);
        }
    }

    public void onSoftRight(InputEvent e) {
        Focusable parent = getParent();
        if (parent != null) {
            parent.onSoftRight(e);
        }
    }
}
