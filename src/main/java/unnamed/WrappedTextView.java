/*
 * Keeps one cached layout of getDisplayedLabel in lines, rebuilt by layoutLines whenever the width
 * differs or onFontChange has cleared it; font, mode, word-wrap and text changes all clear it.
 * layoutLines also stores lineOffset and contentHeight, which alignX and alignY read, so the
 * position queries lay out first and align second. positionAt and offsetOf convert between
 * character offsets and (column, row) points. charAtPoint, charOffset, pointAt and getCharRects
 * build on them to map between pixels and characters. onLayout sizes the view from line counts and
 * can search for widths near the ratio set by setRatio.
 */
package unnamed;

/**
 * Lays the label out as a cached array of TextLine lines and answers position queries against
 * them. mode picks wrapping or truncation, padding3 the horizontal alignment and gravity2 the
 * vertical alignment.
 */
public class WrappedTextView extends Label {
    /**
     * Returned by getLabel and replaced by matchesPrefix; null is stored as an empty string.
     */
    private String text = "";
    /**
     * The cached layout is valid only for layoutWidth; -1 there, or null lines, forces the next
     * layoutLines call to rebuild.
     */
    private TextLine[] lines;

    private int layoutWidth = -1;
    /**
     * lineOffset is the layout width minus the smallest line start, and contentHeight is the line
     * count times the font height; both come from the last layout.
     */
    private int lineOffset;
    private int contentHeight;

    private byte gravity2;
    /**
     * -1 means no limit; only onLayout uses it, to cap the measured height.
     */
    private int maxLines;
    private boolean wordWrap;
    /**
     * Desired width-to-height ratio from setRatio; 0 or less disables the ratio search in
     * onLayout.
     */
    private float scaleRatio;

    public WrappedTextView() {
        mode = 0;
        padding3 = 0;
        gravity2 = 0;
        maxLines = -1;
    }

    /**
     * Mode 0 wraps with the flag true, and any mode other than 0, 3, 4 or 5 wraps with it false;
     * 3, 4 and 5 truncate at the start, end or middle. Each line's start holds its x offset, its
     * end holds its top y and its length holds its measured width. Line i sits at y = i * font
     * height.
     */
    private TextLine[] layoutLines(int maxWidth) {
        TextLine[] current = lines;
        if (current == null || layoutWidth != maxWidth) {
            String label = getDisplayedLabel();
            String[] parts;
            switch (mode) {
            case 0:
                parts = TextLayoutUtils.wrapText(label, font, maxWidth, true, wordWrap);
                break;
            case 3:
                parts = TextLayoutUtils.truncateStartAsArray(label, font, maxWidth);
                break;
            case 4:
                parts = TextLayoutUtils.truncateEndAsArray(label, font, maxWidth);
                break;
            case 5:
                parts = TextLayoutUtils.truncateMiddleAsArray(label, font, maxWidth);
                break;
            default:
                parts = TextLayoutUtils.wrapText(label, font, maxWidth, false, wordWrap);
                break;
            }
            byte align = padding3;
            int lineHeight = font.getHeight();
            int count = parts.length;
            current = new TextLine[count];
            int y = 0;
            int minX = Integer.MAX_VALUE;
            int idx = 0;
            while (idx < count) {
                String frag = parts[idx];
                int w = font.measureWidth(frag);
                TextLine span = new TextLine(frag);
                int offset;
                switch (align) {
                case 1:
                    // right alignment
                    offset = maxWidth - w;
                    break;
                case 2:
                    // center alignment
                    offset = (maxWidth - w) / 2;
                    break;
                default:
                    // left alignment
                    offset = 0;
                    break;
                }
                span.setStart(offset);
                span.setEnd(y);
                span.setLength(w);
                if (offset < minX) {
                    minX = offset;
                }
                y += lineHeight;
                current[idx] = span;
                idx++;
            }
            // Example with right alignment at width 100 and a widest line of 80: minX is 20, so
            // lineOffset is 80.
            lineOffset = maxWidth - minX;
            contentHeight = lineHeight * count;
            lines = current;
            layoutWidth = maxWidth;
        }
        return current;
    }

    @Override
    protected final void onFontChange() {
        // Clearing both fields forces the next layoutLines call at any width to rebuild.
        lines = null;
        layoutWidth = -1;
    }

    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected final void onModeChanged(int newMode, int oldMode) {
        // Both mode values are ignored; any change drops the layout and repaints.
        onFontChange();
        invalidate();
    }

    @Override
    protected void onDrawContent(Canvas2 g, Rect2 clip) {
        Rect2 contentBox = getContentRect();
        // The layout is taken at the content rect's width, and drawLines places lines from the
        // rect's top-left corner.
        TextLine[] spans = layoutLines(contentBox.width);
        if (spans.length == 0) {
            return;
        }
        g.setFont(font);
        g.setColor(width4);
        drawLines(spans, g, contentBox.left, contentBox.top, contentBox.height, clip);
    }

    protected void drawLines(TextLine[] spans, Canvas2 g, int originX, int originY, int height, Rect2 clip) {
        int lineHeight = font.getHeight();
        int clipTop = clip.top;
        int startIdx = 0;
        int delta = clipTop - originY;
        if (delta >= lineHeight) {
            startIdx = delta / lineHeight;
        }
        // A line is drawn only if its top is within the clip and it fits whole inside height. With
        // height 50 and 20-pixel lines the limit is originY + 30, so the lines at 0 and 20 are
        // drawn and the one at 40 is not.
        int drawBottom = Math.min(clipTop + clip.height - 1, originY + height - lineHeight);
        int count = spans.length;
        for (int i = startIdx; i < count; i++) {
            TextLine span = spans[i];
            String text = span.getText();
            int absX = span.getStart() + originX;
            int absY = span.getEnd() + originY;
            if (absY > drawBottom) {
                break;
            }
            g.drawText(text, absX, absY, 0);
        }
    }

    /**
     * Depends on lineOffset from the last layoutLines call, so callers lay out before aligning.
     */
    protected final int alignX(Rect2 ownerRect) {
        switch (padding3) {
        case 1:
            // right alignment
            return ownerRect.getRight() - lineOffset;
        case 2:
            // center alignment
            return ownerRect.left + (ownerRect.width - lineOffset) / 2;
        default:
            // left alignment
            return ownerRect.left;
        }
    }

    /**
     * Returns (column, row) for the line whose band contains pt, or null when pt is outside every
     * line or outside the bounds horizontally. A point past the end of a line gives the line's
     * length; otherwise font.breakText picks the column from the distance past the line's left
     * edge.
     */
    protected Point charAtPoint(Point pt) {
        Rect2 bounds = getLocalBounds();
        TextLine[] spans = layoutLines(bounds.width);
        int count = spans.length;
        int lineHeight = font.getHeight();
        int alignXVal = alignX(bounds);
        int alignYVal = alignY(bounds);
        int left = bounds.getLeft();
        int right = bounds.getRight();

        int line = 0;
        while (line < count) {
            TextLine lineSpan = spans[line];
            String lineText = lineSpan.getText();
            int y = lineSpan.getEnd() + alignYVal;
            if (pt.y >= y && pt.y < y + lineHeight && pt.x >= left && pt.x < right) {
                int lineLeft = lineSpan.getStart() + alignXVal;
                int lineWidth = lineSpan.getLength();
                int relative = pt.x - lineLeft;
                int charIdx;
                if (relative >= lineWidth) {
                    charIdx = lineText.length();
                } else {
                    charIdx = font.breakText(lineText, true, relative);
                }
                return new Point(charIdx, line);
            }
            line++;
        }
        return null;
    }

    /**
     * Example: 400 by 300 stores about 1.333, and a zero or negative side stores 0. The stored
     * ratio is only read by the next onLayout.
     */
    public final void setRatio(int width, int height) {
        if (width > 0 && height > 0) {
            scaleRatio = (float) width / height;
        } else {
            scaleRatio = 0;
        }
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        String label = getDisplayedLabel();
        int lineHeight = font.getHeight();
        int finalWidth = maxWidth;
        int finalHeight = maxHeight;
        // Without a ratio, height is derived only when it is not fixed. An unbounded width counts
        // as one line; otherwise the wrapped line count is used, capped by maxLines when set. An
        // empty label gets height 0.
        if (scaleRatio <= 0) {
            int lineCount = -1;
            if (minHeight < maxHeight) {
                if (label.length() > 0) {
                    if (maxWidth == Integer.MAX_VALUE) {
                        lineCount = 1;
                    } else {
                        lineCount = lineLength(maxWidth);
                    }
                    if (maxLines != -1 && maxLines < lineCount) {
                        finalHeight = lineHeight * maxLines;
                    } else {
                        finalHeight = lineHeight * lineCount;
                    }
                } else {
                    finalHeight = 0;
                }
            }
            // The width shrinks to the label's measured width only when width is flexible, at most
            // one line was counted (or none, when height was fixed) and the label's character
            // count is below maxWidth.
            if (minWidth < maxWidth && lineCount <= 1 && label.length() < maxWidth) {
                finalWidth = font.measureWidth(label);
            }
        } else if (minWidth != maxWidth) {
            // try six widths between min and max and keep the one closest to the ratio
            int step = (maxWidth - minWidth) / 5;
            float closestRatio = Float.MAX_VALUE;
            finalHeight = 0;
            finalWidth = 0;
            // Example: min 100 and max 600 give a step of 100 and candidates from 100 to 600,
            // while a minimum of 0 skips the zero-width candidate. The search stops at the first
            // candidate that is no closer than the best so far. A candidate with no lines gives an
            // infinite or NaN difference, which also stops it.
            int iterate = minWidth == 0 ? 1 : 0;
            for (; iterate <= 5; iterate++) {
                int candidateWidth = iterate * step + minWidth;
                int candidateHeight = lineLength(candidateWidth) * lineHeight;
                float diff = Math.abs((float) candidateWidth / candidateHeight - scaleRatio);
                if (!(diff < closestRatio)) {
                    break;
                }
                closestRatio = diff;
                finalWidth = candidateWidth;
                finalHeight = candidateHeight;
            }
        } else {
            // With a ratio but a fixed width, only the height follows from the line count.
            finalHeight = lineLength(maxWidth) * lineHeight;
        }
        setLayoutOrigin(finalWidth, finalHeight);
    }

    protected int lineLength(int width) {
        // Lays out at the given width, replacing the cache, and counts the lines.
        return layoutLines(width).length;
    }

    protected int charOffset(Point pt) {
        // -1 when the point hits no line.
        Point loc = charAtPoint(pt);
        if (loc != null) {
            return offsetOf(loc.y, loc.x);
        }
        return -1;
    }

    /**
     * Depends on contentHeight from the last layoutLines call. Example for the default case: a
     * 100-pixel rect with 60 pixels of text gives top + 20, and text taller than the rect aligns
     * to the top.
     */
    protected final int alignY(Rect2 ownerRect) {
        switch (gravity2) {
        case 1:
            // top-align
            return ownerRect.top;
        case 2:
            // bottom-align
            return ownerRect.top + ownerRect.height - contentHeight;
        case 3:
            // center-align
            return (ownerRect.height - contentHeight) / 2 + ownerRect.top;
        default:
            // default: centered when clip height larger than content
            if (ownerRect.height > contentHeight) {
                return (ownerRect.height - contentHeight) / 2 + ownerRect.top;
            }
            return ownerRect.top;
        }
    }

    @Override
    public boolean matchesPrefix(String value) {
        if (value == null) {
            value = "";
        }
        // The comparison is by reference, so an equal string in another instance still counts as a
        // change; a change drops the layout, marks the view dirty and returns true.
        if (text != value) {
            text = value;
            onFontChange();
            markDirty();
            return true;
        }
        return false;
    }

    /**
     * Returns one rect per line touched by the count characters from start. Example with lines
     * "hello " and "world": start 3 and count 5 give positions (3,0) to (2,1), a rect over "lo "
     * on the first line and one over "wo" on the second. A zero count or no lines gives an empty
     * array.
     */
    protected Rect2[] getCharRects(int start, int count) {
        Rect2 rect = getLocalBounds();
        TextLine[] spans = layoutLines(rect.width);
        if (count == 0 || spans.length == 0) {
            return new Rect2[0];
        }
        int alignXValue = alignX(rect);
        int alignYValue = alignY(rect);
        int lineHeight = font.getHeight();

        Point startPos = positionAt(start);
        Point endPos = positionAt(start + count);
        // An end at column 0 of a line is moved to the end of the previous line, so a range ending
        // at a line break adds no empty rect on the next line.
        if (endPos.x == 0) {
            endPos.y -= 1;
            TextLine prev = spans[endPos.y];
            endPos.x = prev.getText().length();
        }

        int rectCount = (endPos.y - startPos.y) + 1;
        Rect2[] results = new Rect2[rectCount];

        TextLine firstSpan = spans[startPos.y];
        String firstText = firstSpan.getText();
        int baseX = firstSpan.getStart();
        int baseY = firstSpan.getEnd();
        int endIndex = endPos.y == startPos.y ? endPos.x : firstText.length();

        int pre = font.measureWidthRange(firstText, 0, startPos.x);
        int width = font.measureWidthRange(firstText, startPos.x, endIndex - startPos.x);
        results[0] = new Rect2(baseX + alignXValue + pre, baseY + alignYValue, width, lineHeight);

        // Whole lines between the first and the last get their full measured width.
        for (int i = 1; i < rectCount - 1; i++) {
            TextLine mid = spans[startPos.y + i];
            int midX = mid.getStart() + alignXValue;
            int midY = mid.getEnd() + alignYValue;
            results[i] = new Rect2(midX, midY, mid.getLength(), lineHeight);
        }

        if (rectCount > 1) {
            TextLine lastSpan = spans[endPos.y];
            String lastText = lastSpan.getText();
            int lastX = lastSpan.getStart();
            int lastY = lastSpan.getEnd();
            int lastEnd = endPos.x;
            int lastWidth = font.measureWidthRange(lastText, 0, lastEnd);
            Rect2 lastRect = new Rect2(lastX + alignXValue, lastY + alignYValue, lastWidth, lineHeight);
            results[results.length - 1] = lastRect;
        }

        return results;
    }

    /**
     * Sums the lengths of earlier rows, then adds the column. Past the end of a row, the last row
     * maps to the end of the text and any other row to its last character, since the position
     * after it belongs to the next row. For rows "ab" and "cd", row 0 column 5 gives 1 and row 1
     * column 5 gives 4; row must be a valid index.
     */
    protected int offsetOf(int row, int col) {
        TextLine[] spans = layoutLines(getInnerWidth());
        int rows = spans.length;
        int offset = 0;
        for (int i = 0; i < row; i++) {
            offset += spans[i].getText().length();
        }
        int rowLen = spans[row].getText().length();
        if (col < rowLen) {
            return offset + col;
        }
        if (row == rows - 1) {
            return offset + rowLen;
        }
        int adjusted = Math.max(rowLen - 1, 0);
        return offset + adjusted;
    }

    /**
     * Subtracts line lengths until the offset lands inside a line. An offset exactly at a line end
     * moves to the start of the next line unless that line is the last. For lines "ab" and "cd", 2
     * gives (0,1), 4 gives (2,1) and 9 is clamped to (2,1); with no lines the result is (0,0).
     */
    protected Point positionAt(int offset) {
        TextLine[] spans = layoutLines(getInnerWidth());
        int linesCount = spans.length;
        int row = 0;
        while (row < linesCount) {
            String text = spans[row].getText();
            int len = text.length();
            offset -= len;
            if (offset > 0) {
                row++;
                continue;
            }
            int col;
            if (offset == 0 && row < linesCount - 1) {
                row++;
                col = 0;
            } else {
                col = offset + len;
            }
            return new Point(col, row);
        }
        int charCount = 0;
        int row0 = row;
        if (linesCount > 0 && row0 == linesCount) {
            row0 -= 1;
            String last = spans[row0].getText();
            charCount = last.length();
        }
        return new Point(charCount, row0);
    }

    public final void setWordWrap(boolean value) {
        // Wrapping changes line breaks, so the layout is dropped as well as marked dirty.
        if (wordWrap != value) {
            wordWrap = value;
            onFontChange();
            markDirty();
        }
    }

    protected Point pointAt(int offset) {
        Rect2 bounds = getLocalBounds();
        TextLine[] spans = layoutLines(bounds.width);
        // With no lines the origin is returned; otherwise the result is the top-left of the
        // character cell at offset, including both alignment offsets.
        if (spans.length == 0) {
            return new Point(0, 0);
        }
        Point pos = positionAt(offset);
        TextLine span = spans[pos.y];
        String text = span.getText();
        int baseX = span.getStart();
        int baseY = span.getEnd();
        int extra = font.measureWidthRange(text, 0, pos.x);
        int offsetX = alignX(bounds);
        int offsetY = alignY(bounds);
        return new Point(baseX + extra + offsetX, baseY + offsetY);
    }

    public void setMaxLines(int lines) {
        // Only marks dirty: maxLines caps the measured height but does not change the cached
        // lines.
        if (maxLines != lines) {
            maxLines = lines;
            markDirty();
        }
    }

    public final void setGravity2(int value) {
        // Vertical alignment does not change line breaks, so only a repaint is requested; the
        // value is stored as a byte.
        if (gravity2 != value) {
            gravity2 = (byte) value;
            invalidate();
        }
    }

    @Override
    public final boolean needsCustomLayout() {
        return true;
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setMaxLines(style.getIntOr(132, getMaxLines()));
    }

    @Override
    public String getLabel() {
        return text;
    }
}
