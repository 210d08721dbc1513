/*
 * Container base that adds an index value, an optional property table and helpers that walk the
 * parent chain to pages, forms and the browser container. getContainer climbs through Panel
 * parents, and getRenderStyle and notifyParentChanged both depend on it. The default active, timer
 * and attribute queries report nothing, and BaseWidget overrides them.
 */
package unnamed;

import java.util.Hashtable;

public class Panel extends Container {
    /**
     * Stored by setMaxSize and returned by getIndex.
     */
    private int maxSize;
    private Hashtable properties;

    public Panel() {
        setGravity(20);
    }

    public boolean isActiveState() {
        return false;
    }

    public boolean hasTimer() {
        return false;
    }

    public void clearTimer() {
    }

    @Override
    public final int getIndex() {
        return this.maxSize;
    }

    public ObjectList2 getAttributes() {
        return null;
    }

    public final Hashtable getProperties() {
        return this.properties;
    }

    public final void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    public void onScaleChanged(boolean addr, float positionX) {
    }

    public final GroupItem getParentPage() {
        // Null when the direct parent is not a page.
        return (this.parent instanceof GroupItem) ? (GroupItem) this.parent : null;
    }

    public final FormRequest getParentForm() {
        return (this.parent instanceof FormRequest) ? (FormRequest) this.parent : null;
    }

    public final GroupItem getRootPage() {
        Container parent = this.parent;
        Container child = this;
        // climb while the ancestors are pages; the last page reached is the root
        while (parent != null && (parent instanceof GroupItem)) {
            Container next = parent.getParentContainer();
            child = parent;
            parent = next;
        }
        // Example: this widget in page A, inside page B, inside a non-page gives B. With a
        // non-page parent, the widget itself is returned only when it is a page, otherwise null.
        if (child instanceof GroupItem) {
            return (GroupItem) child;
        }
        return null;
    }

    public final BrowserController getRenderStyle() {
        BrowserView2 container = getContainer();
        if (container != null) {
            // Null while the widget is outside any container.
            return container.getWindow();
        }
        return null;
    }

    protected final void notifyParentChanged() {
        BrowserView2 container = getContainer();
        if (container != null) {
            container.handleNodeRemoved(this);
        }
    }

    @Override
    public Object getProperty(String path) {
        // "$name" reads from the local property table
        if (path.charAt(0) == '$' && this.properties != null) {
            return this.properties.get(path.substring(1));
        }
        // Paths without a leading $, or with one but no table, use the superclass lookup; an empty
        // path throws StringIndexOutOfBoundsException at charAt.
        return super.getProperty(path);
    }

    public void onIndexChanged(int index) {
    }

    public final void setMaxSize(int index) {
        this.maxSize = index;
    }

    @Override
    public final boolean setHiddenState(boolean hidden) {
        // Nothing happens unless the superclass reports a change.
        if (!super.setHiddenState(hidden)) {
            return false;
        }
        if (isHidden()) {
            // A hidden widget in the timer state is reported as removed; the parent page is marked
            // dirty on both hide and show.
            if (hasTimer()) {
                notifyParentChanged();
            }
            if (this.parent instanceof GroupItem) {
                this.parent.markDirty();
            }
        } else if (this.parent instanceof GroupItem) {
            this.parent.markDirty();
        }
        return true;
    }

    public BrowserView2 getContainer() {
        // Recurses through Panel parents and returns null unless some ancestor overrides this
        // method.
        if (this.parent instanceof Panel) {
            return ((Panel) this.parent).getContainer();
        }
        return null;
    }

    public boolean isEmbedded() {
        return false;
    }
}
