/*
 * Scroll viewport holding the CardFlowIndicator; fling targets and the resting point after a drag
 * snap so that the nearest label's centre sits at mid-height.
 */
package unnamed;

final class CardFlowScroller extends ScrollLayout {
    public CardFlowScroller() {
    }

    // When flinging, snaps the target so that a label sits in the middle of the view.
    @Override
    public Point clampPoint(Point point, boolean fling) {
        if (fling) {
            Point f = super.clampPoint(point, fling);
            CardFlowIndicator indicator = (CardFlowIndicator) getPrimaryChild();
            int scrollMid = getHeight() / 2;
            int index = indicator.indexAtPosition(f.y + scrollMid);
            int indicatorMid = indicator.positionOf(index);
            // Clamped twice: first to find where the fling lands, then again so that the snapped
            // target stays in range.
            return super.clampPoint(new Point(f.x, indicatorMid - scrollMid), fling);
        }
        return super.clampPoint(point, fling);
    }

    @Override
    protected void clampToBounds() {
        endDrag();
        Point f = getScrollOffset();
        Point b = clampPoint(f, true);
        setScrollOffsetPoint(b);
        findWindow().onContentChanged(this);
    }
}
