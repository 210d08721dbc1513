/*
 * Lays out card labels as one vertical column for a scroll viewport. The column has top and bottom
 * padding of four normal line heights, each label is one line tall in its font, and a gap of one
 * normal line separates labels; the selected label uses its own font and colour. onLayout,
 * drawContent, indexAtPosition and positionOf all walk this same geometry, so a spacing change
 * must be made in all four.
 */
package unnamed;

final class CardFlowIndicator extends LabelLayout {
    private int normalColor;
    private int selectedColor;
    /**
     * Label index last hit by onPointerChanged; CardFlowView reads it through getTouchedIndex when
     * handling its click action.
     */
    private int touchedIndex;
    private int textMode = 0;
    private ObjectList labels = new ObjectList();
    private int selectedIndex = -1;
    private Font normalFont = Font.getSystemFont(0, 0);
    private Font selectedFont = Font.getSystemFont(0, 16);

    public CardFlowIndicator() {
    }

    public void setCurrentIndex(int index, boolean animate) {
        // A current selection of -1 counts as 0, so asking for index 0 while nothing is selected
        // changes nothing.
        int current = Math.max(this.selectedIndex, 0);
        int delta = index - current;
        if (delta != 0) {
            this.selectedIndex = index;
            Point point = new Point();
            // selectedIndex is set first, so the label is measured at its selected height.
            // Example: normal 10, selected 16, padding 40, index 3 gives a centre of 108; a
            // 60-pixel scroller then targets 78, centring the label.
            int positionOf = positionOf(index);
            point.y = positionOf;
            int labelHeight = getScroller().getHeight() / 2;
            point.y -= labelHeight;
            scrollToPoint(point, animate);
            invalidate();
        }
    }

    @Override
    protected void onPointerChanged(InputEvent hitInfo, Point point, boolean item) {
        // Points outside every label's hit range are ignored; a hit records the index and fires
        // this widget's action.
        int indexAt = indexAtPosition(point.y);
        if (indexAt != -1) {
            this.touchedIndex = indexAt;
            dispatchAction();
        }
    }

    public void setNormalFont(Font style) {
        if (this.normalFont != style) {
            this.normalFont = style;
            invalidate();
        }
    }

    public void setTextMode(int value) {
        this.textMode = value;
    }

    @Override
    protected void onLayout(int width, int maxHeight, int align, int y) {
        int count = this.labels.size();
        int labelWidth = 0;
        for (int i = 0; i < count; i++) {
            String value = (String) this.labels.get(i);
            int normalWidth = this.normalFont.measureWidth(value);
            int selectedWidth = this.selectedFont.measureWidth(value);
            labelWidth = Math.max(labelWidth, Math.max(normalWidth, selectedWidth));
        }
        // Width fits the widest label in either font, so a change of selection never changes the
        // width. The height counts one selected label, count - 1 normal labels with a gap each,
        // and both paddings: 5 labels at 10 and 16 give 80 + 16 + 80 = 176.
        int cardsHeight = this.normalFont.getHeight() * 2 * Math.max(count - 1, 0)
                + this.selectedFont.getHeight() + getLinePadding() * 2;
        setLayoutOrigin(labelWidth, cardsHeight);
    }

    public void scrollByCards(int count, boolean animate) {
        Point offset = new Point();
        int lineHeight = this.normalFont.getHeight();
        // One card step is a normal label plus its gap, so 1 card at 10 pixels a line scrolls 20;
        // the label snapping in CardFlowScroller and CardFlowView then centres the nearest label.
        int value = count * 2;
        int scroll = lineHeight * value;
        offset.x = 0;
        offset.y = scroll;
        scrollByPoint(offset, animate);
    }

    @Override
    protected void drawContent(Canvas2 canvas, Rect2 screenBounds) {
        int count = this.labels.size();
        Rect2 bounds = getContentRect();
        int padding = getLinePadding();
        int normalHeight = this.normalFont.getHeight();
        int selectedHeight = this.selectedFont.getHeight();
        int width = bounds.width;
        int left = bounds.left;
        int textY = bounds.top + padding;
        int i = 0;
        while (i < count) {
            String value = (String) this.labels.get(i);
            int i2 = this.selectedIndex;
            int color = i == i2 ? this.selectedColor : this.normalColor;
            Font font = i == i2 ? this.selectedFont : this.normalFont;
            int height = i == i2 ? selectedHeight : normalHeight;
            canvas.setColor(color);
            TextDrawing.drawWholeText(value, left, textY, width, canvas, font, 1, this.textMode);
            i++;
            // Advances by this label's own height plus a normal-height gap, the same walk that
            // layout and hit testing use.
            textY = textY + height + normalHeight;
        }
    }

    public void setNormalColor(int color) {
        if (color != this.normalColor) {
            this.normalColor = color;
            invalidate();
        }
    }

    public Font getNormalFont() {
        return this.normalFont;
    }

    public void setSelectedColor(int color) {
        if (color != this.selectedColor) {
            this.selectedColor = color;
            invalidate();
        }
    }

    /**
     * Takes a y position, not an index; a miss keeps the old selection, and the view is repainted
     * either way.
     */
    public void setSelectedIndex(int y) {
        int indexOf = indexAtPosition(y);
        if (indexOf != -1) {
            this.selectedIndex = indexOf;
        }
        invalidate();
    }

    // Labels are separated by gaps of one normal line height; half a line of slack either side.
    public int indexAtPosition(int scrollPos) {
        Rect2 bounds = getContentRect();
        int normalHeight = this.normalFont.getHeight();
        int selectedHeight = this.selectedFont.getHeight();
        int count = this.labels.size();
        int padding = getLinePadding();
        // The slack overlaps neighbouring ranges, and the first match, the upper label, wins.
        // Example: normal 10, selected 16, padding 40, label 0 selected: label 0 covers 34..61 and
        // label 1 covers 60..81.
        int fudge = normalHeight / 2 + 1;
        int tempY = bounds.top + padding - 1;
        for (int i = 0; i < count; i++) {
            tempY++;
            int nextY;
            if (i == this.selectedIndex) {
                nextY = tempY + selectedHeight - 1;
            } else {
                nextY = tempY + normalHeight - 1;
            }
            if (scrollPos >= tempY - fudge && scrollPos <= nextY + fudge) {
                return i;
            }
            tempY = nextY + 1 + normalHeight - 1;
        }
        return -1;
    }

    // Returns the vertical centre of the label at the given index.
    public int positionOf(int index) {
        Rect2 bounds = getContentRect();
        int padding = getLinePadding();
        int normalHeight = this.normalFont.getHeight();
        int selectedHeight = this.selectedFont.getHeight();
        int top = bounds.top + 0 + padding;
        int y;
        // The selected label lies above index only in this branch. Example: normal 10, selected
        // 16, padding 40, selection 1, index 3: 40 + 16 + 20 + 30 = 106, plus half a line gives
        // 111.
        if (this.selectedIndex < index) {
            y = top + selectedHeight + Math.max(index - 1, 0) * normalHeight + index * normalHeight;
        } else {
            y = top + index * normalHeight + index * normalHeight;
        }
        return index != this.selectedIndex ? y + normalHeight / 2 : y + selectedHeight / 2;
    }

    public int getTouchedIndex() {
        return this.touchedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getLinePadding() {
        int lineHeight = this.normalFont.getHeight();
        return Math.max(lineHeight * 4, 0);
    }
}
