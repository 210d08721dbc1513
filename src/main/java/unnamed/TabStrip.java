/*
 * Draws a horizontally scrolling strip of tabs. Each tab can have an image with a cached reflected
 * copy and up to two text lines. itemWidths drives drawing, hit testing, centring and measurement,
 * and all of these begin at getStartOffset, so the first and last items can sit at the scroller's
 * centre. As a ScrollListener it selects the item under the centre when scrolling begins and snaps
 * to the nearest item centre after a manual scroll. Image loading follows the clipped state and is
 * cancelled on detach.
 */
package unnamed;

final class TabStrip extends LabelLayout implements ScrollListener {

    private ObjectList items = new ObjectList();
    private int selectedIndex = -1, hoverIndex;
    private int[] itemWidths = new int[8];
    private IconSource[] itemIcons = new IconSource[8];
    private int tint, edgePadding = 8, itemSpacing = 8, labelGap;
    private Font textStyle = Font.getSystemFont(0, 0);

    public TabStrip() {
    }

    /**
     * Half the scroller width minus half the first item's width, so the first item can be centred.
     * Example: scroller 200 and first width 60 give 70. With no scroller it is 0.
     */
    private int getStartOffset() {
        int v = 0;
        ScrollLayout panel = getScroller();
        int n = items.size();
        if (panel != null) {
            v = panel.getLayoutLeft() / 2;
            if (n > 0) {
                v -= (itemWidths[0] / 2);
            }
        }
        return v;
    }

    /**
     * The same padding for the last item, added after it by onLayout.
     */
    private int getEndOffset() {
        int v = 0;
        ScrollLayout panel = getScroller();
        int n = items.size();
        if (panel != null) {
            v = panel.getLayoutLeft() / 2;
            if (n > 0) {
                v -= (itemWidths[n - 1] / 2);
            }
        }
        return v;
    }

    public void setSelectedIndex(int index, boolean instant) {
        if (selectedIndex != index) {
            selectedIndex = index;
            // The index is stored even when no scroll happens, i.e. before layout or for -1.
            // Example: item centre 300 and scroller width 200 scroll to x 100.
            if ((getWidth() > 0) && (getHeight() > 0) && (index != -1)) {
                int v = getScroller().getWidth() / 2;
                Point p = new Point();
                p.x = getItemCenter(index);
                p.x -= v;
                scrollToPoint(p, instant);
            }
        }
    }

    @Override
    protected void onPointerChanged(InputEvent evt, Point p, boolean down) {
        int itemIndex = indexAt(p.x, p.y);
        // Pointer changes outside every item leave the hover index unchanged and dispatch nothing.
        if (itemIndex != -1) {
            hoverIndex = itemIndex;
            dispatchAction();
        }
    }

    public void setTextStyle(Font f) {
        if (textStyle != f) {
            textStyle = f;
            markDirty();
        }
    }

    @Override
    protected void onDrawContent(Canvas2 g, Rect2 clip) {
        Rect2 r = getContentRect();
        int n = items.size();
        int h = textStyle.getHeight();
        int overLap = getStartOffset();
        int x = r.left + overLap;
        for (int i = 0; i < n; ++i) {
            TabItem item = (TabItem) items.get(i);
            ImageRequest component = item.component;
            String lineA = item.topText;
            String lineB = item.bottomText;
            int w = itemWidths[i];
            int y0 = r.top;
            int y = y0;
            // The image is drawn so it ends at labelGap. The colour filled over it has alpha 0, so
            // the image still shows. Text starts 4 pixels below the gap, where the reflected icon
            // also goes.
            if (component != null) {
                int ch = component.getHeight();
                y0 = y + labelGap - ch;
                component.draw(g, x, y0);
                g.setColor(0x9cc4e1);
                g.fillRect(x, y0, w, ch);
                y += labelGap;
                IconSource iconImage = itemIcons[i];
                if (iconImage != null) {
                    g.drawImage(iconImage, x, y + 4);
                }
                // Text starts 4 px below the gap even when no reflected icon has been made yet.
                y += 4;
            }
            g.setColor(tint);
            if (lineA != null) {
                TextDrawing.drawWholeText(lineA, x, y, w, g, textStyle, 4, 0);
                y += h;
            }
            // Without a top line, the bottom line is drawn at the top line's position.
            if (lineB != null) {
                TextDrawing.drawWholeText(lineB, x, y, w, g, textStyle, 4, 0);
            }
            x += (w + itemSpacing);
        }
    }

    @Override
    public void onLoaded(ImageRequest content) {
        super.onLoaded(content);
        // Searches from the end and caches the reflection for only the last item that uses this
        // request.
        for (int i = items.size() - 1; i >= 0; --i) {
            if (((TabItem) items.get(i)).component == content) {
                itemIcons[i] = ImageUtils.reflect(content.getBitmap(), 20);
                break;
            }
        }
    }

    @Override
    public void onScroll(ScrollPane src) {
    }

    @Override
    public void onScrollAnimated(ScrollPane src, boolean auto) {
        // Automatic scrolls are ignored. Example: scrollX 100 and width 200 give centre 200; an
        // item centred at 230 scrolls by 30. With no item at the centre, dx is 0 and nothing
        // moves.
        if (!auto) {
            ScrollLayout panel = src.getContent();
            int center = panel.getScrollX() + (panel.getWidth() / 2);
            int index = indexAt(center, 0);
            int p = (index != -1) ? getItemCenter(index) : center;
            int dx = p - center;
            if (dx != 0) {
                scrollByPoint(new Point(dx, 0), true);
            }
        }
    }

    public int indexAt(int x, int y) {
        Rect2 bounds = getLocalBounds();
        int n = items.size();
        // Each slot is the item width plus the whole itemSpacing, split as gap0 and gap1. For
        // example, spacing 7 gives 3 and 4. y is not used, and positions past the last slot return
        // -1.
        int gap0 = itemSpacing / 2;
        int gap1 = itemSpacing - gap0;
        int overLap = getStartOffset();
        int n1 = bounds.left + overLap;
        for (int i = 0; i < n; ++i) {
            int n2 = (n1 + gap0) + itemWidths[i] + gap1;
            if ((x >= n1) && (x < n2)) {
                return i;
            }
            n1 = n2;
        }
        return -1;
    }

    public TabItem getItem(int i) {
        return (TabItem) items.get(i);
    }

    @Override
    protected void onLayout(int x, int y, int w, int h) {
        // Example: two imaged items 60 and 80 wide with spacing 8 give L 156. A scroller 200 wide
        // adds 70 and 60, for a width of 286.
        int minH = textStyle.getHeight();
        int L = 0, H = 0;
        for (int i = items.size() - 1; i >= 0; --i) {
            TabItem item = ((TabItem) items.get(i));
            ImageRequest component = item.component;
            String lineA = item.topText;
            String lineB = item.bottomText;
            int contentH, w0;
            if (component != null) {
                w0 = itemWidths[i];
                contentH = labelGap;
                int D = w0 + itemSpacing;
                // The image area is labelGap plus the 4 px gap before the text. Items without an
                // image count as 64 px wide.
                w0 = contentH + 4;
                contentH = 0 + w0;
                L += D;
            } else {
                L += (64 + itemSpacing);
                contentH = 0;
            }
            if (lineA != null) {
                contentH += minH;
            }
            if (lineB != null) {
                contentH += minH;
            }
            H = Math.max(H, contentH);
        }
        w = L + getStartOffset() + getEndOffset();
        h = H;
        setLayoutOrigin(w, h);
    }

    @Override
    public void onScrollBegin(ScrollPane src) {
        ScrollLayout pane = src.getContent();
        int center = pane.getScrollX() + (pane.getWidth() / 2);
        // The selection follows the item under the scroller centre without scrolling.
        selectAtPosition(center);
        invalidate();
    }

    @Override
    protected void onClippedChanged(boolean clipped) {
        int i = 0, n = items.size();
        if (n == 0) {
            return;
        }

        boolean needsRepaint = false;
        for (; i < n; ++i) {
            TabItem item = ((TabItem) items.get(i));
            if (item.component == null) {
                continue;
            }
            item.component.setAutoLoad(clipped);
            // A repaint is requested only when clipped is true and at least one image reports
            // state 0.
            if (item.component.getState() == 0) {
                needsRepaint |= true;
            }
        }
        if (clipped && needsRepaint) {
            invalidate();
        }
    }

    public void selectAtPosition(int pos) {
        int i = indexAt(pos, 0);
        // Positions outside every item keep the previous selection.
        if (i != -1) {
            selectedIndex = i;
        }
    }

    @Override
    public void onScrollEnd(ScrollPane src) {
    }

    public int getCount() {
        return items.size();
    }

    public int getItemCenter(int i) {
        Rect2 r = getLocalBounds();
        int overLap = getStartOffset();
        int x = r.left + overLap;
        // Example: start offset 70, widths 60 and 80, and spacing 8 give item 1 a centre of 70 +
        // 68 + 40 = 178.
        for (int j = 0; j < i; ++j) {
            x += (itemWidths[j] + itemSpacing);
        }
        return x + (itemWidths[i] / 2);
    }

    public void setTint(int c) {
        if (c != tint) {
            tint = c;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getHoverIndex() {
        return hoverIndex;
    }

    @Override
    protected void onDetached() {
        resetItems();
    }

    public void resetItems() {
        // Only cancels pending loads; the items stay in the list.
        for (int i = items.size() - 1; i >= 0; --i) {
            ImageRequest component = ((TabItem) items.get(i)).component;
            if (component != null) {
                component.cancelLoad();
            }
        }
    }

}
