package unnamed;

/**
 * A scrollable pane moved by SoftKeyDispatcher; moveBy receives true for a fling.
 */
public interface Draggable {

    public boolean canScrollVertical();

    HitTarget getPosition2();

    boolean isDragging();

    void setDragging(boolean flag);

    boolean canScrollHorizontal();

    void beginDrag();

    boolean moveBy(HitTarget pos, boolean force);

    void endDrag();
}
