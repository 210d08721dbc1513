/*
 * Contract for a pane scrolled by dragging: begin a drag, move it to a position, and end it.
 */
package unnamed;

public interface Draggable {

    public boolean canScrollVertical();

    Point getPosition2();

    boolean isDragging();

    void setDragging(boolean flag);

    boolean canScrollHorizontal();

    void beginDrag();

    boolean moveBy(Point pos, boolean force);

    void endDrag();
}
