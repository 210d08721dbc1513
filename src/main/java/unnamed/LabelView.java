/*
 * Shows a single line of text, caching the string actually drawn for the current content width.
 * When the text does not fit, mode picks a truncated form or, for mode 9, a doubled scrolling
 * string whose window advance moves one character per step once the label registers with its root
 * as a Steppable. Font, text and root changes, and mode changes while text is cut, clear the cache
 * so the next draw rebuilds it. The preferred size comes from the hint rather than the text.
 */
package unnamed;

public final class LabelView extends Label {
    private String text;
    private String hint;
    /**
     * String for width cacheIndex; null or cacheIndex -1 forces getCachedText to rebuild.
     */
    private String cachedText;
    /**
     * First character of the scrolling window in mode 9.
     */
    private short offset;
    /**
     * Number of characters of the doubled string that fit the width.
     */
    private short maxLength;
    private int cacheIndex;
    /**
     * Bit 0x1 marks registration with root for stepping; bit 0x2 marks text that did not fit the
     * cached width.
     */
    private byte stateFlags;

    public LabelView() {
        this.cacheIndex = -1;
        this.setFocusable(true);
        this.text = "";
        this.hint = "";
        this.cachedText = "";
        this.mode = 2;
        this.padding3 = 0;
        this.setVerticalAlign(16);
    }

    // Builds the scrolling text (label, three spaces, label) and registers for stepping.
    private String truncateText(final String label, final int width) {
        final StringBuffer sb = new StringBuffer(label.length() * 2 + 3);
        sb.append(label);
        for (int i = 0; i < 3; ++i) {
            sb.append(' ');
        }
        final String s = sb.append(label).toString();
        this.offset = 0;
        this.maxLength = (short) this.font.breakText(s, true, width);
        // Registration needs a root, and bit 0x1 records it so onFontChange can undo it.
        if (this.root != null) {
            this.root.addItem((Steppable) this);
            this.stateFlags |= 0x1;
        }
        return s;
    }

    /**
     * At offset 0 it draws the first maxLength characters, otherwise a clipped window from offset.
     */
    private void drawLine(final String s, final Canvas2 graphics, final int x, final int y, final int width) {
        if (this.maxLength <= 0) {
            return;
        }
        final short offset = this.offset;
        if (offset == 0) {
            graphics.drawTextAligned(s, offset, this.maxLength, x, y, 0);
            return;
        }
        // Example: maxLength 20, a 25-character string and offset 10 give min(24, 15) = 15
        // characters.
        final int min = Math.min(this.maxLength * 6 / 5, s.length() - offset);
        graphics.getPixel(2);
        graphics.clipRect(x, y, width, this.height);
        graphics.drawTextAligned(s, offset, min, x, y, 0);
        graphics.flush();
    }

    private void drawWrappedLine(final String label, final Canvas2 graphics, final int x, final int y, final int width, final int height) {
        graphics.getPixel(2);
        graphics.clipRect(x, y, width, height);
        graphics.drawText(label, x, y, 0);
        graphics.flush();
    }

    /**
     * Anchors x at the right edge, centre or left edge for padding3 of 1, 2 or anything else, and
     * passes padding3 on to drawText.
     */
    private void drawAligned(final Canvas2 graphics, final String label, final Rect2 bounds, final int y) {
        int x;
        switch (this.padding3) {
            case 1: {
                x = bounds.getRight();
                break;
            }
            case 2: {
                x = bounds.getCenterX();
                break;
            }
            default: {
                x = bounds.left;
                break;
            }
        }
        graphics.drawText(label, x, y, this.padding3);
    }

    /**
     * Rebuilds when the cache was cleared or the width changed; text that fits is kept whole with
     * bit 0x2 cleared, otherwise bit 0x2 is set and mode picks truncation (0 to 5), scrolling (9)
     * or the full text.
     */
    private String getCachedText(final int width) {
        String label = this.cachedText;
        if (label == null || width != this.cacheIndex) {
            final String displayed = this.getDisplayedLabel();
            if (this.font.breakText(displayed, true, width) == displayed.length()) {
                this.stateFlags &= 0xFFFFFFFD;
                label = displayed;
            }
            else {
                this.stateFlags |= 0x2;
                switch (this.mode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        label = TextLayoutUtils.truncate(displayed, this.font, width, this.mode);
                        break;
                    }
                    case 9: {
                        label = this.truncateText(displayed, width);
                        break;
                    }
                    default: {
                        label = displayed;
                        break;
                    }
                }
            }
            this.cachedText = label;
            this.cacheIndex = width;
        }
        return label;
    }

    /**
     * Draws text that did not fit: mode 9 as the scroll window, mode 2 clipped to bounds, modes 0,
     * 1, 3, 4 and 5 at the left edge, other modes not at all.
     */
    private void drawStyled(final Canvas2 graphics, final String s, final Rect2 bounds, final int y) {
        final int left = bounds.left;
        final int width = bounds.width;
        switch (this.mode) {
            case 9: {
                this.drawLine(s, graphics, left, y, width);
                break;
            }
            case 0:
            case 1:
            case 3:
            case 4:
            case 5: {
                graphics.drawText(s, left, y, 0);
                break;
            }
            case 2: {
                this.drawWrappedLine(s, graphics, left, y, width, bounds.height);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Clears the cache and scroll offset and ends stepping registration; when the cache is already
     * null it does nothing.
     */
    @Override
    protected final void onFontChange() {
        if (this.cachedText != null) {
            if ((this.stateFlags & 0x1) != 0x0) {
                if (this.root != null) {
                    this.root.removeItem((Steppable) this);
                }
                this.stateFlags &= 0xFFFFFFFE;
            }
            this.cachedText = null;
            this.cacheIndex = -1;
            this.offset = 0;
        }
    }

    /**
     * Example: label "abc" is scrolled as "abc   abc"; at offset 6 the window shows the second
     * copy, which looks like offset 0, so offset resets and true is returned.
     */
    @Override
    public boolean advance() {
        this.invalidate();
        ++this.offset;
        final boolean b = this.offset == this.getDisplayedLabel().length() + 3;
        if (b) {
            this.offset = 0;
        }
        return b;
    }

    /**
     * Only a cut or scrolling string depends on mode, so the cache is cleared just when bit 0x2 is
     * set.
     */
    @Override
    protected final void onModeChanged(final int oldValue, final int newValue) {
        if ((this.stateFlags & 0x2) != 0x0) {
            this.onFontChange();
            this.invalidate();
        }
    }

    /**
     * Nothing is drawn when the colour in width4 is transparent or the cached string is empty;
     * align 48 centres one font line, 32 puts it at the bottom, any other value at the top.
     */
    @Override
    protected final void onDrawContent(final Canvas2 graphics, final Rect2 clip) {
        final int color = this.width4;
        if (Alignment.isTransparent(color)) {
            return;
        }
        final Rect2 bounds = this.getContentRect();
        final String cachedText = this.getCachedText(bounds.width);
        if (cachedText.length() == 0) {
            return;
        }
        graphics.setFont(this.font);
        graphics.setColor(color);
        int top;
        switch (this.getLayoutVerticalAlign()) {
            default: {
                top = bounds.top;
                break;
            }
            case 48: {
                top = bounds.top + (bounds.height - this.font.getHeight()) / 2;
                break;
            }
            case 32: {
                top = bounds.getBottom() - this.font.getHeight();
                break;
            }
        }
        // Text that fits follows padding3 alignment; text that did not fit is drawn by mode.
        if ((this.stateFlags & 0x2) == 0x0) {
            this.drawAligned(graphics, cachedText, bounds, top);
        }
        else {
            this.drawStyled(graphics, cachedText, bounds, top);
        }
    }

    /**
     * Leaving the root clears the cache and stepping registration.
     */
    @Override
    protected final void onRootChanged(final AppFrame appFrame) {
        if (appFrame == null) {
            this.onFontChange();
        }
    }

    /**
     * Where min is below max, width is the hint's width and height is one font line, or 0 for an
     * empty hint; otherwise the max is used.
     */
    @Override
    protected void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        int width;
        if (minWidth < maxWidth) {
            width = this.font.measureWidth(this.hint);
        }
        else {
            width = maxWidth;
        }
        int height;
        if (minHeight < maxHeight) {
            height = 0;
            if (this.hint.length() > 0) {
                height = this.font.getHeight();
            }
        }
        else {
            height = maxHeight;
        }
        this.setLayoutOrigin(width, height);
    }

    @Override
    public final boolean matchesPrefix(final String s) {
        // The non-short-circuit | makes both setters run; true if either changed.
        return this.setHint(s) | this.setText(s);
    }

    public final boolean setHint(String hint) {
        if (hint == null) {
            hint = "";
        }
        if (this.hint == hint) {
            return false;
        }
        // onLayout sizes from the hint, so layout is redone when the fixed width is negative, or
        // when the fixed height is negative and the hint switches between empty and non-empty.
        if (this.getFixedWidth() < 0 || (this.getFixedHeight() < 0 && (this.hint.length() == 0) != (hint.length() == 0))) {
            this.markDirty();
        }
        this.hint = hint;
        return true;
    }

    public final boolean setText(String text) {
        if (text == null) {
            text = "";
        }
        // Compared by reference, so an equal but distinct string still clears the cache and
        // repaints.
        if (this.text == text) {
            return false;
        }
        this.text = text;
        this.onFontChange();
        this.invalidate();
        return true;
    }

    public int measureText(final String label) {
        final int measureWidth = this.font.measureWidth(label);
        // Insets and frame amounts are added only for positive width, so empty text measures 0.
        if (measureWidth > 0) {
            return measureWidth + (this.getInsetBounds().getVertical() + this.getFrame().getVertical());
        }
        return measureWidth;
    }

    @Override
    public int getFlags() {
        // Left fills bits 0-15 and top bits 16-31, so the root steps labels from the top down.
        return this.left | this.top << 16;
    }

    /**
     * Rebuilds the cached string for the current inner width, which in mode 9 also registers for
     * stepping.
     */
    @Override
    public final void refresh() {
        this.getCachedText(this.getInnerWidth());
    }

    @Override
    protected final void onDetached() {
        this.onFontChange();
    }

    @Override
    public final String getLabel() {
        return this.text;
    }
}
