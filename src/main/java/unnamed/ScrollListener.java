/*
 * Callbacks for scroll begin, progress, end and animation state of a ScrollPane.
 */
package unnamed;

public interface ScrollListener {
    void onScrollBegin(ScrollPane panel);

    void onScroll(ScrollPane panel);

    void onScrollEnd(ScrollPane panel);

    void onScrollAnimated(ScrollPane panel, boolean active);
}
