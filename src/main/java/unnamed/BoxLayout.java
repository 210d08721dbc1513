/*
 * Lays visible children out one after another along a main axis, vertical or horizontal, with
 * optional separator strips between them. onLayout finds the first and last visible child, sizes
 * the children either in sequence or with equal shares, and allocates breaks to hold as many
 * separators as that pass counted. onBoundsChanged then walks the same range with the same
 * separator rules, positioning children and filling breaks, and onDrawContent paints the recorded
 * separators that meet the clip. onLayout must run before onBoundsChanged and drawing for the
 * range and array to hold.
 */
package unnamed;

public class BoxLayout extends Container {

    private boolean vertical;

    /**
     * Gap between consecutive visible children; setLineSpacing keeps it at zero or above.
     */
    private short lineSpacing;

    /**
     * Main-axis thickness of a separator, reserved during layout and used as the strip size when
     * drawing.
     */
    private short spacing;

    /**
     * When true, a separator is counted wherever canBreakBetween allows one.
     */
    private boolean wrap;

    /**
     * Adds a separator after the last visible child while wrap is on.
     */
    private boolean fillEnd;

    /**
     * Chooses layoutJustified, which gives every visible child the same main size, instead of
     * layoutVertical.
     */
    private boolean justify;

    /**
     * Lets the last visible child grow so the main extent reaches the minimum in layoutVertical.
     */
    private boolean autoSize;

    /**
     * Main-axis separator positions; null until a layout counts a separator, then filled in order
     * by onBoundsChanged.
     */
    private int[] breaks;

    private Drawable2 adapter;

    /**
     * Visible range [startIndex, endIndex) from the last onLayout; both are 0 when no child is
     * visible.
     */
    private short startIndex;

    private short endIndex;

    /**
     * Allows a separator before the first visible child, checked against a null previous child.
     */
    private boolean fillStart;

    public BoxLayout() {
        this(true);
    }

    public BoxLayout(final boolean vertical) {
        this.vertical = vertical;
    }

    // Places the visible children in [from, to) one after another; returns the number of separators.
    private int layoutVertical(final int mainMin, final int mainMax, final int crossMin, final int crossMax, final int from, final int to) {
        final Container[] children = super.children;
        final short lineSpacing = this.lineSpacing;
        final short spacing = this.spacing;
        final boolean wrap = this.wrap;
        int breakCount = 0;
        int crossSize = 0;
        int position = 0;
        Container previous = null;
        for(int i = from; i < to; ++i) {
            final Container child = children[i];
            if(!child.isHidden()) {
                // Gaps come only before a child that follows another visible one, though fillStart
                // allows a leading separator while previous is still null; the first child never
                // gets line spacing.
                if(i > from || this.fillStart) {
                    if(wrap && this.canBreakBetween(previous, child)) {
                        ++breakCount;
                        position += spacing;
                    }
                    if(i > from) {
                        position += lineSpacing;
                    }
                }
                int extra;
                // Only the last visible child gets a non-zero main minimum, since to is one past
                // it.
                if(i != to - 1) {
                    extra = 0;
                }
                else {
                    // The trailing separator is added first so that the last child's minimum
                    // leaves room for it.
                    if(wrap && this.fillEnd && this.canBreakBetween(child, null)) {
                        position += spacing;
                        ++breakCount;
                    }
                    if(this.autoSize && mainMin > 0) {
                        // Example: mainMin 100 with 70 already used by children, gaps and
                        // separators gives the last child a minimum of 30, so the total reaches
                        // 100.
                        extra = Math.max(mainMin - position, 0);
                    }
                    else {
                        extra = 0;
                    }
                }
                // The child's main maximum comes from shrinkBy applied to mainMax and the space
                // used so far.
                this.placeChild(child, extra, shrinkBy(mainMax, position), crossMin, crossMax);
                final int layoutLeft = child.getLayoutLeft();
                final int layoutTop = child.getLayoutTop();
                // In a vertical box the child's top value advances the main position and its left
                // value widens the cross size; a horizontal box swaps them.
                if(this.vertical) {
                    crossSize = Math.max(crossSize, layoutLeft);
                    position = layoutTop + position;
                }
                else {
                    crossSize = Math.max(crossSize, layoutTop);
                    position = layoutLeft + position;
                }
                previous = child;
            }
        }
        if(this.vertical) {
            this.setLayoutOrigin(crossSize, position);
        }
        else {
            this.setLayoutOrigin(position, crossSize);
        }
        // onLayout sizes breaks from this count, so it has to match what onBoundsChanged records.
        return breakCount;
    }

    // Gives the visible children in [from, to) equal main sizes; returns the number of separators.
    private int layoutJustified(final int mainMin, int mainMax, final int crossMin, final int crossMax, final int from, final int to) {
        final Container[] children = super.children;
        final short lineSpacing = this.lineSpacing;
        final short spacing = this.spacing;
        final boolean wrap = this.wrap;
        int breakCount = 0;
        // An unbounded maximum cannot be shared out, so the minimum becomes the total; it must be
        // positive or IllegalArgumentException is thrown.
        if(mainMax >= Integer.MAX_VALUE) {
            if(mainMin <= 0) {
                throw new IllegalArgumentException();
            }
            mainMax = mainMin;
        }
        int visibleCount = 0;
        Container previous = null;
        int available = mainMax;
        // First pass removes every separator and line gap from the space and counts visible
        // children, using the same rules as the placing pass.
        for(int i = from; i < to; ++i) {
            final Container child = children[i];
            if(!child.isHidden()) {
                if(i > from || this.fillStart) {
                    if(wrap && this.canBreakBetween(previous, child)) {
                        available -= spacing;
                    }
                    if(i > from) {
                        available -= lineSpacing;
                    }
                }
                ++visibleCount;
                previous = child;
            }
        }
        final int shared = wrap && this.fillEnd && this.canBreakBetween(previous, null) ? available - spacing : available;
        // visibleCount is at least 1 because onLayout always passes a visible child as from.
        final int size = shared / visibleCount;
        // Example: 100 shared by 3 children gives size 33 and remainder 1, so the last child gets
        // 34.
        final int remainder = shared - size * visibleCount;
        int crossSize = 0;
        int position = 0;
        previous = null;
        for(int j = from; j < to; ++j) {
            final Container child = children[j];
            if(!child.isHidden()) {
                if(j > from || this.fillStart) {
                    if(wrap && this.canBreakBetween(previous, child)) {
                        ++breakCount;
                        position += spacing;
                    }
                    if(j > from) {
                        position += lineSpacing;
                    }
                }
                final int childSize = size + ((j == to - 1) ? remainder : 0);
                // Equal minimum and maximum fix the child's main size.
                this.placeChild(child, childSize, childSize, crossMin, crossMax);
                final int layoutLeft = child.getLayoutLeft();
                final int layoutTop = child.getLayoutTop();
                if(this.vertical) {
                    crossSize = Math.max(crossSize, layoutLeft);
                    position = layoutTop + position;
                }
                else {
                    crossSize = Math.max(crossSize, layoutTop);
                    position = layoutLeft + position;
                }
                previous = child;
            }
        }
        // Here the trailing separator is counted after placing, while layoutVertical counts it
        // before the last child; the totals agree.
        if(wrap && this.fillEnd && this.canBreakBetween(previous, null)) {
            position += spacing;
            ++breakCount;
        }
        if(this.vertical) {
            this.setLayoutOrigin(crossSize, position);
        }
        else {
            this.setLayoutOrigin(position, crossSize);
        }
        return breakCount;
    }

    public final boolean isVertical() {
        return this.vertical;
    }

    public final int getLineSpacing() {
        return this.lineSpacing;
    }

    public final boolean isWrap() {
        return this.wrap;
    }

    public final boolean isFillEnd() {
        return this.fillEnd;
    }

    /**
     * Places the child within bounds at the given main position; onBoundsChanged adds the return
     * value to that position. A vertical box calls placeHorizontal and a horizontal one
     * placeVertical.
     */
    protected int measureChild(final Container child, final Rect2 bounds, final int position) {
        if(this.vertical) {
            return this.placeHorizontal(child, bounds, position);
        }
        return this.placeVertical(child, bounds, position);
    }

    /**
     * The adapter is read only when separators are drawn, so a change calls invalidate rather than
     * markDirty; passing the current adapter does nothing.
     */
    public final void setAdapter(final Drawable2 adapter) {
        if(adapter != this.adapter) {
            this.adapter = adapter;
            this.invalidate();
        }
    }

    @Override
    protected void onDrawContent(final Canvas2 graphics, final Rect2 clip) {
        // breaks is non-null only when the last layout counted at least one separator.
        if(this.adapter != null && this.breaks != null) {
            this.drawBreaks(graphics, this.getContentRect(), clip);
        }
    }

    /**
     * Draws the recorded separators that meet the clip along the main axis, each a strip spacing
     * thick across the content's cross extent.
     */
    protected void drawBreaks(final Canvas2 graphics, final Rect2 content, final Rect2 clip) {
        final int left = content.left;
        final int top = content.top;
        final int width = content.width;
        int start;
        int end;
        if(this.vertical) {
            // Starting spacing before the clip keeps a strip that begins outside the clip but
            // reaches into it: clip top 100 and spacing 4 give start 96, so a break at 97 is drawn
            // and one at 96 is not.
            start = clip.top - this.spacing;
            end = clip.getBottom();
        }
        else {
            start = clip.left - this.spacing;
            end = clip.getRight();
        }
        for(int i = 0; i < this.breaks.length; ++i) {
            final int position = this.breaks[i];
            // Positions are recorded while onBoundsChanged walks forward, so the first one at or
            // past the clip end ends the scan.
            if(position >= end) {
                break;
            }
            if(position > start) {
                if(this.vertical) {
                    this.adapter.draw(graphics, left, position, width, this.spacing);
                }
                else {
                    this.adapter.draw(graphics, position, top, this.spacing, content.getBottom() - top);
                }
            }
        }
    }

    /**
     * Uses the same separator and gap rules as the layout pass over [startIndex, endIndex) to
     * place each child from the bounds' main edge and record separator positions.
     */
    @Override
    protected void onBoundsChanged(final Rect2 bounds) {
        final Container[] children = super.children;
        final short startIndex = this.startIndex;
        final short endIndex = this.endIndex;
        final short spacing = this.spacing;
        final int halfLineSpacing = this.lineSpacing >> 1;
        // Positions are stored only when onLayout allocated breaks, and that array's size is the
        // same count, which keeps breakIndex inside it.
        final boolean recordBreaks = this.wrap && this.breaks != null;
        int position;
        if(this.vertical) {
            position = bounds.top;
        }
        else {
            position = bounds.left;
        }
        Container previous = null;
        int breakIndex = 0;
        for(int i = startIndex; i < endIndex; ++i) {
            final Container child = children[i];
            if(!child.isHidden()) {
                if(i > startIndex || this.fillStart) {
                    if(recordBreaks && this.canBreakBetween(previous, child)) {
                        // Between two children the separator sits in the middle of the gap:
                        // position 50, lineSpacing 4 and spacing 2 record 52, the strip covers 52
                        // to 54, and the next child starts at 56.
                        this.breaks[breakIndex] = position + halfLineSpacing;
                        position += spacing;
                        ++breakIndex;
                    }
                    if(i > startIndex) {
                        position += this.lineSpacing;
                    }
                }
                position += this.measureChild(child, bounds, position);
                previous = child;
            }
        }
        if(recordBreaks && this.fillEnd && this.canBreakBetween(previous, null)) {
            this.breaks[breakIndex] = position + halfLineSpacing;
        }
    }

    /**
     * Puts main and cross limits into setBounds' width-first order; in a vertical box the cross
     * axis is the width.
     */
    protected void placeChild(final Container child, final int mainMin, final int mainMax, final int crossMin, final int crossMax) {
        if(this.vertical) {
            child.setBounds(crossMin, crossMax, mainMin, mainMax);
        }
        else {
            child.setBounds(mainMin, mainMax, crossMin, crossMax);
        }
    }

    /**
     * Returns true for every pair, including a null previous (leading) or null next (trailing)
     * child, so with wrap on every gap gets a separator; counting, sizing and positioning all
     * consult it.
     */
    protected boolean canBreakBetween(final Container previous, final Container next) {
        return true;
    }

    /**
     * Clears the old range and separators, then sizes the visible range along the main axis with a
     * cross minimum of 0.
     */
    @Override
    protected void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        final Container[] children = super.children;
        final int childCount = super.childCount;
        int first = 0;
        this.endIndex = (this.startIndex = 0);
        this.breaks = null;
        while (true) {
            // first becomes -1 when every child is hidden.
            if (first >= childCount) {
                first = -1;
                break;
            }
            if (!children[first].isHidden()) {
                break;
            }
            ++first;
        }
        if (first == -1) {
            // With nothing visible the box measures 0 by 0 and the range stays empty, so
            // onBoundsChanged places nothing.
            this.setLayoutOrigin(0, 0);
            return;
        }
        int end = -1;
        for (int j = childCount - 1; j >= 0; --j) {
            if (!children[j].isHidden()) {
                end = j + 1;
                break;
            }
        }
        int mainMin;
        int mainMax;
        int crossMax;
        if (this.vertical) {
            mainMin = minHeight;
            mainMax = maxHeight;
            crossMax = maxWidth;
        }
        else {
            mainMin = minWidth;
            mainMax = maxWidth;
            crossMax = maxHeight;
        }
        int breakCount;
        if (this.justify) {
            breakCount = this.layoutJustified(mainMin, mainMax, 0, crossMax, first, end);
        }
        else {
            breakCount = this.layoutVertical(mainMin, mainMax, 0, crossMax, first, end);
        }
        if (breakCount > 0) {
            // Entries are written later by onBoundsChanged; with no separators breaks stays null
            // and nothing is drawn.
            this.breaks = new int[breakCount];
        }
        this.startIndex = (short)first;
        this.endIndex = (short)end;
    }

    public final void setLineSpacing(final int lineSpacing) {
        if (lineSpacing != this.lineSpacing) {
            // A negative argument is stored as 0.
            this.lineSpacing = (short)Math.max(lineSpacing, 0);
            this.markDirty();
        }
    }

    public final void setSpacing(final int spacing) {
        if (spacing != this.spacing) {
            this.spacing = (short)spacing;
            this.markDirty();
        }
    }

    public final void setVertical(final boolean vertical) {
        if (this.vertical != vertical) {
            this.vertical = vertical;
            this.markDirty();
        }
    }

    public final void setJustify(final boolean justify) {
        if (this.justify != justify) {
            this.justify = justify;
            this.markDirty();
        }
    }

    public final void setAutoSize(final boolean autoSize) {
        if (this.autoSize != autoSize) {
            this.autoSize = autoSize;
            this.markDirty();
        }
    }

    public final void setWrap(final boolean wrap) {
        if (this.wrap != wrap) {
            this.wrap = wrap;
            this.markDirty();
        }
    }

    public final void setFillEnd(final boolean fillEnd) {
        if (this.fillEnd != fillEnd) {
            this.fillEnd = fillEnd;
            this.markDirty();
        }
    }

    /**
     * Falls back to the current settings; wrap and fillEnd are set first because the adapter and
     * spacing (default 1) load only when either is on.
     */
    @Override
    protected void applyStyle() {
        super.applyStyle();
        this.setWrap(this.style.getFlag(69, this.isWrap()));
        this.setFillEnd(this.style.getFlag(133, this.isFillEnd()));
        if (this.isWrap() || this.isFillEnd()) {
            this.setAdapter(this.style.buildPaintRange(68, 81));
            this.setSpacing(this.style.getIntFor(80, false, 1));
        }
        this.setLineSpacing(this.style.getIntFor(15, true, this.getLineSpacing()));
    }
}
