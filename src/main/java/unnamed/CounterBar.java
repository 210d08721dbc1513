/*
 * Lays out four children in a row from left to right: the previous image, the count label, the
 * next image and the index label. onLayout measures each child with no width limit, stores half of
 * the tallest height, and reports the summed widths and the tallest height. onBoundsChanged then
 * places each child so that its middle sits that half height above the bottom edge. setCount and
 * setIndex show their number in brackets and skip the update when the value has not changed.
 */
package unnamed;

public final class CounterBar extends Container {
    /**
     * Half of the tallest child height. onLayout sets it and onBoundsChanged reads it, and it
     * stays 0 until the first layout.
     */
    private int halfHeight;
    /**
     * Starts at 0, so a first setCount(0) leaves the label untouched; index behaves the same way.
     */
    private int count = 0;
    private int index = 0;
    private final LabelView countLabel = new LabelView();
    private final LabelView indexLabel;
    private final ImageView2 prevButton;
    private final ImageView2 nextButton;

    public CounterBar() {
        addChild(this.countLabel);
        this.indexLabel = new LabelView();
        addChild(this.indexLabel);
        this.prevButton = new ImageView2();
        this.prevButton.setAutoSize(true);
        addChild(this.prevButton);
        this.nextButton = new ImageView2();
        this.nextButton.setAutoSize(true);
        addChild(this.nextButton);
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        int x;
        int baseline;
        // Bottom edge of the bounds; each child's top is measured upward from here.
        int startY = bounds.top + bounds.height;
        int prevX = bounds.left;
        int prevW = this.prevButton.getLayoutLeft();
        int prevH = this.prevButton.getLayoutTop();
        // Centres the child on the row's middle line. Example: top 10, height 40, halfHeight 20
        // and child height 16 give 50 − (20 + 8) = 22, so the child spans 22 to 38 around the
        // middle at 30.
        int prevY = startY - (this.halfHeight + (prevH / 2));
        // A result of 0 or less falls back to the top of the bounds.
        if (prevY > 0) {
            baseline = prevY;
        } else {
            baseline = bounds.top;
        }
        // Each child's height is capped at the bounds height, and its width is the value measured
        // in onLayout.
        this.prevButton.applyBounds(prevX, baseline, prevW, Math.min(prevH, bounds.height));
        x = prevX + prevW;
        int countW = this.countLabel.getLayoutLeft();
        int countH = this.countLabel.getLayoutTop();
        prevY = startY - (this.halfHeight + (countH / 2));
        if (prevY > 0) {
            baseline = prevY;
        } else {
            baseline = bounds.top;
        }
        this.countLabel.applyBounds(x, baseline, countW, Math.min(countH, bounds.height));
        x += countW;
        int nextW = this.nextButton.getLayoutLeft();
        int nextH = this.nextButton.getLayoutTop();
        prevY = startY - (this.halfHeight + (nextH / 2));
        if (prevY > 0) {
            baseline = prevY;
        } else {
            baseline = bounds.top;
        }
        this.nextButton.applyBounds(x, baseline, nextW, Math.min(nextH, bounds.height));
        // prevY is reused here to hold the index label's width.
        prevY = this.indexLabel.getLayoutLeft();
        int indexH = this.indexLabel.getLayoutTop();
        startY -= this.halfHeight + (indexH / 2);
        if (startY <= 0) {
            startY = bounds.top;
        }
        // The index label comes last, at x plus the next image's width.
        this.indexLabel.applyBounds(x + nextW, startY, prevY, Math.min(indexH, bounds.height));
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            // Example: a count of 3 is shown as "(3)".
            this.countLabel.matchesPrefix("(" + String.valueOf(count) + ")");
        }
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        // Each child is measured with Integer.MAX_VALUE in the second argument and b in the
        // fourth. Its getLayoutLeft and getLayoutTop values are then used as its width and height.
        this.prevButton.setBounds(0, Integer.MAX_VALUE, 0, b);
        int prevW = this.prevButton.getLayoutLeft();
        int prevH = this.prevButton.getLayoutTop();
        this.nextButton.setBounds(0, Integer.MAX_VALUE, 0, b);
        int nextW = this.nextButton.getLayoutLeft();
        int nextH = this.nextButton.getLayoutTop();
        this.countLabel.setBounds(0, Integer.MAX_VALUE, 0, b);
        int countW = this.countLabel.getLayoutLeft();
        int countH = this.countLabel.getLayoutTop();
        this.indexLabel.setBounds(0, Integer.MAX_VALUE, 0, b);
        int indexW = this.indexLabel.getLayoutLeft();
        // The row height is the tallest of the four children, and halfHeight is half of it rounded
        // down.
        int indexH = Math.max(prevH, Math.max(nextH, Math.max(countH, this.indexLabel.getLayoutTop())));
        this.halfHeight = indexH / 2;
        // Example: widths 16, 16, 30 and 30 with a tallest height of 20 give a reported size of 92
        // by 20.
        setLayoutOrigin((((prevW + nextW) + countW) + indexW), indexH);
    }

    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            this.indexLabel.matchesPrefix("(" + String.valueOf(index) + ")");
        }
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        super.onStyleIdChanged(styleId);
        // Each child's style id is resolved from the new id, and both labels resolve with the same
        // fixed id.
        this.prevButton.setStyleId(ClassIds.resolveId(styleId, 116));
        this.nextButton.setStyleId(ClassIds.resolveId(styleId, 117));
        this.countLabel.setStyleId(ClassIds.resolveId(styleId, 62));
        this.indexLabel.setStyleId(ClassIds.resolveId(styleId, 62));
    }
}
