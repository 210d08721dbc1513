/*
 * Single-line text field that keeps its content in a StringBuffer. It tracks a caret index, a
 * selection of selectionLength characters starting at the caret, and viewStart, the first
 * character drawn. Pointer events, key events and setProperty commands move the caret or edit the
 * buffer. Edits notify the ElementListener and, when enabled, ask the ElementResolver for
 * suggestions shown in a PopupMenu. Key input goes to an InputHandler session started and stopped
 * with focus, while two ScheduledEvents blink the caret and end the brief display of the last
 * typed character in masked text. Most boolean state lives as bits in flags21.
 */
package unnamed;

public final class TextEditor3 extends LabelLayout implements MessageListener, TimerListener, TextEditor, MenuStateListener {

    private ElementListener editorListener;
    private ElementResolver suggestionProvider;
    private PopupMenu itemList;
    private int listColor;
    private int itemColor;

    /**
     * Replaced rather than cleared by setText3; insertText and deleteBackward edit it in place.
     */
    private StringBuffer text;
    /**
     * Drawn instead of the text when the buffer is empty; setHint turns null into an empty string,
     * so it is never null.
     */
    private String hint;

    /**
     * Held within 0..text.length() by moveCaret; when a selection exists, it marks the selection's
     * first character.
     */
    private int caret;          // cursor position
    /**
     * Count of selected characters from the caret onward; every move through moveCaret resets it
     * to 0, and setText selects the inserted string this way.
     */
    private int selectionLength;
    /**
     * Recomputed by updateScrollPosition so the caret and the selection end stay inside
     * textBounds; caret and selection pixel offsets are measured from it.
     */
    private int viewStart;       // first visible character

    /**
     * Added after the viewBox area only when viewBox has a positive layout width; applyStyle reads
     * it from style value 129, with 4 as the default.
     */
    private int prefixWidth;        // left padding inside textbox

    /**
     * Used by drawContent as the draw color when the buffer is empty and the hint is drawn; set
     * from style value 29.
     */
    private int alignment;
    /**
     * Per-state values keyed by frame flags: drawContent uses them as the text color, and
     * getGlyphValue(0) and getGlyphValue(256) supply the caret color.
     */
    private PairTable glyphMap;

    private char maskChar;

    /**
     * drawContent uses this as the selection fill color; applyStyle takes style value 127, or a
     * fixed fallback when that value is absent.
     */
    private int borderPadding;

    /**
     * Child measured in onLayout; its layout width and height reserve the leading area before the
     * text and set a minimum height.
     */
    private final Indicator viewBox = new Indicator();
    private final Paint2 styleMap = new Paint2(1);

    private Drawable2 focusStyle;
    /**
     * Icon images keyed by input mode 0..3, OR'ed with 0x100 for the selected state;
     * setInputSession rebuilds it, and its largest image sizes iconBounds.
     */
    private final Paint2 decorationSlots;
    private final Rect2 textBounds = new Rect2();
    /**
     * One pixel wide and rebuilt by updateCaretRect; it also serves as the repaint area for caret
     * changes.
     */
    private final Rect2 caretBounds = new Rect2();
    private final Rect2 iconBounds = new Rect2();

    private Font font;

    /**
     * Returned unchanged by getCursor.
     */
    private byte inputType;
    /**
     * Input mode 0..3 kept separately for portrait (keyboardMode) and landscape (touchMode);
     * getInputMode and setMode2 pick the slot by orientation.
     */
    private byte keyboardMode;
    private byte touchMode;

    private byte textAlign;

    /**
     * Bits: 1 focus (isFocused), 2 isSingleLine, 4 set by setDirty and keeps the caret solid, 8
     * blink phase, 0x10 isEditable (set by setMasked), 0x20 enables the mode icon, 0x40
     * isAutoPopup, 0x80 isInputActive, 0x100 set once a pointer leaves anchorRect, 0x200
     * isSuggestionsShown, 0x400 set by activate and cleared by most input.
     */
    private short flags21;

    private ScheduledEvent caretTimer;
    /**
     * True from a masked insert until the commit timer fires or commitPending runs; while true,
     * the character just before the caret is shown unmasked.
     */
    private boolean pendingCommit = false;
    private ScheduledEvent commitTimer;
    /**
     * When non-null, the suggestion popup is placed inside its intersection with the primary
     * screen rect instead of below or above the field.
     */
    private Rect2 forcedBounds = null;
    private InputHandler inputSession;
    /**
     * Set around the press point by onPointerMoved and cleared by onPointerHeld; onPointerUp moves
     * the caret only while it is non-null.
     */
    private Rect2 anchorRect;

    // -------------------------------------------------------------------------
    // Construction & layout
    // -------------------------------------------------------------------------

    public TextEditor3() {
        addChild(viewBox);

        text = new StringBuffer();
        hint = "";

        // Starts as single-line (bit 2) with auto-popup (bit 0x40).
        flags21 |= 2;
        flags21 |= 0x40;

        decorationSlots = new Paint2(4);
        textAlign = 2;
        glyphMap = newState();
        maskChar = '\u2022';

        inputType = 0;
        keyboardMode = 1;
        touchMode = 1;

        // Needs decorationSlots to exist, because it clears and refills them; with null it falls
        // back to InputHandler.pickActive(). The field is not focused yet, so no input starts
        // here.
        setInputSession(null);

        font = Font.getSystemFont(0, 0);

        // onEvent compares the event type with == against the same string literal, which matches
        // because Java interns identical literals.
        ListenerRegistry.getInstance().register(this, "mobile.ui.screen.bounds.didChange");
    }

    @Override
    protected void onDetached() {
        // Ends an active editing session when the field is detached; deleteChar does nothing if
        // the field is not focused.
        deleteChar();
    }

    @Override
    protected void onLayout(int i, int i1, int i2, int i3) {
        // Measures viewBox without limits so that its layout size is its natural size.
        viewBox.setBounds(0, 0x7FFFFFFF, 0, 0x7FFFFFFF);
        int aN = viewBox.getLayoutLeft();
        int aO = viewBox.getLayoutTop();
        // When i < i1, the width is the viewBox area (plus prefixWidth if that area is non-empty),
        // the display text, the icon and a 4 px gap, e.g. 10 + 4 + 50 + 16 + 4 = 84; otherwise i1
        // is used as is.
        int textW = i < i1 ? (aN > 0 ? aN + prefixWidth : aN) + font.measureWidth(getDisplayedText()) + decorationSlots.getMaxWidth() + 4 : i1;
        int b = font.getHeight();
        int b1 = decorationSlots.getMaxHeight();
        // Height is the tallest of viewBox, one font line and the icon.
        setLayoutOrigin(textW, Math.max(Math.max(aO, b), b1));
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        // The popup was positioned from the old bounds, so it is closed on any resize.
        hideList();
        int aN = viewBox.getLayoutLeft();
        int aO = viewBox.getLayoutTop();
        int b = bounds.left;
        // Centers viewBox vertically: height 40, viewBox 20 and top 100 give 110.
        int i = (bounds.height - aO) / 2 + bounds.top;
        viewBox.applyBounds(b, i, aN, aO);
        iconBounds.width = decorationSlots.getMaxWidth();
        iconBounds.height = decorationSlots.getMaxHeight();
        // The icon sits at the right edge, never left of the field's origin, and is vertically centered.
        iconBounds.left = bounds.left + Math.max(bounds.width - iconBounds.width, 0);
        iconBounds.top = (bounds.height - iconBounds.height) / 2 + bounds.top;
        int d = bounds.width;
        if (iconBounds.width > 0) {
            // The icon width plus a 4 px gap is taken from the text area.
            d = d - iconBounds.width - 4;
        }
        // Example: width 200, icon 16, viewBox 10 and prefix 4 leave 200 - 20 - 14 = 166 px of
        // text width; a negative result is clamped to 0 below.
        int i1 = (aN > 0) ? d - aN - prefixWidth : d;
        textBounds.width = Math.max(i1, 0);
        textBounds.height = font.getHeight();
        textBounds.left = bounds.left;
        if (aN > 0) {
            Rect2 o = textBounds;
            o.left = (aN + o.left);
            textBounds.left += prefixWidth;
        }
        // Text is centered when there is room and pinned to the top otherwise.
        if (bounds.height > textBounds.height) {
            textBounds.top = (bounds.height - textBounds.height) / 2 + bounds.top;
        } else {
            textBounds.top = bounds.top;
        }
        // If resizing left the caret outside the visible text range, the field scrolls to it again
        // and restarts the input session so the session sees the new position.
        if (isFocused() && (caretBounds.left < textBounds.left || caretBounds.left >= textBounds.getRight())) {
            updateScrollPosition();
            if (isInputActive()) {
                inputSession.start();
            }
        }
        // Runs last because the caret x depends on the final textBounds and viewStart.
        updateCaretRect();
    }

    @Override
    protected void drawContent(Canvas2 canvas, Rect2 bounds) {
        int i = getFlags();
        boolean focused = isFocused();
        String text = getDisplayedText();
        // The mode icon is drawn only while focused with bit 0x20 set, and is chosen by input mode
        // OR frame flags.
        if ((flags21 & 0x20) != 0 && isFocused()) {
            ImageRequest icon = decorationSlots.getImage(getInputMode() | i, true);
            if (icon != null) {
                icon.drawInBounds(canvas, iconBounds, 51);
            }
        }
        // The selection fill is painted before the text so the glyphs stay on top; its color comes
        // from getBorderPadding.
        if (focused && selectionLength > 0) {
            Rect2 sel = computeSelectionRect();
            int ab = getBorderPadding();
            paintCaret(canvas, sel, ab);
        }
        int a;
        // Real text takes its color from glyphMap for the current flags; the hint uses alignment.
        if (this.text.length() > 0) {
            a = glyphMap.get(i, true);
        } else {
            a = alignment;
        }
        if (!Alignment.isTransparent(a)) {
            canvas.setColor(a);
            // Only characters from viewStart on are drawn, limited to textBounds.width.
            TextDrawing.drawText(text, viewStart, text.length() - viewStart, textBounds.left, textBounds.top, textBounds.width, canvas, font, textAlign, 0);
        }
        boolean numeric = (flags21 & 4) != 0;
        // The caret is drawn only without a selection, and only when bit 4 or isSingleLine holds.
        if (focused && selectionLength == 0 && (numeric || isSingleLine())) {
            int ab = getContentOffset();
            // Bits 4 and 8 together: while bit 4 is set the caret stays solid; otherwise it
            // follows the blink bit toggled by fire.
            boolean z1 = (flags21 & 0xc) != 0;
            paintCaretIf(canvas, caretBounds, ab, z1);
        }
    }

    protected void paintCaretIf(Canvas2 canvas, Rect2 bounds, int i, boolean visible) {
        if (visible) {
            paintCaret(canvas, bounds, i);
        }
    }

    protected void paintCaret(Canvas2 canvas, Rect2 bounds, int i) {
        canvas.setColor(i);
        canvas.fillRect(bounds);
    }

    @Override
    public final String getText() {
        return text.toString();
    }

    @Override
    public String getSelectedText() {
        return hint;
    }

    public String getText2() {
        return text.toString();
    }

    public void setText3(String text) {
        if (MiscUtil.isNotEmpty(text)) {
            this.text = new StringBuffer(text);
        } else {
            this.text = new StringBuffer();
        }
        selectionLength = 0;
        viewStart = 0;
        moveCaret(0);
        invalidate();
    }

    /**
     * Order of choice: masked text when isEditable holds, raw text otherwise, and the hint when
     * the buffer is empty.
     */
    protected final String getDisplayedText() {
        return (text.length() > 0)
                ? (isEditable() ? getMaskedText() : text.toString())
                : ((hint.length() > 0) ? hint : "");
    }

    // Keeps the selected characters and, while a commit is pending, the last typed one readable; masks the rest.
    private String getMaskedText() {
        char c = maskChar;
        StringBuffer v = text;
        int length = v.length();
        int m = caret;
        int n = selectionLength;
        // Clamps the selection start so that start + n never passes the end. Example: "abcd" with
        // caret 2 and one character selected gives "••c•"; with no selection and a pending commit
        // it gives "•b••".
        int min = Math.min(length - n, m);
        int i = n + min;
        StringBuffer buffer = new StringBuffer(length);
        for (int i1 = 0; i1 < length; i1++) {
            boolean inSelection = (i1 >= min) && (i1 < i);
            boolean isPending = pendingCommit && (i1 == m - 1);
            buffer.append((inSelection || isPending) ? v.charAt(i1) : c);
        }
        return buffer.toString();
    }

    protected void updateScrollPosition() {
        // Skipped until layout has given textBounds a width.
        if (textBounds.width != 0) {
            // Widths are measured on the displayed string, so mask characters or the hint set the
            // scroll, not the raw text.
            String text = getDisplayedText();
            int b = font.measureWidthRange(text, 0, viewStart);
            int b1 = font.measureWidthRange(text, 0, caret);
            int i = selectionLength > 0 ? font.measureWidthRange(text, 0, caret + selectionLength) : b1;
            int i1 = textBounds.width - 1;
            // Scrolls only when the caret lies left of the view or the selection end reaches the
            // right edge of the usable width.
            if (b1 < b || i >= b + i1) {
                int i2 = 0;
                while (true) {
                    // Walks the text in chunks that fit one text width, each at least one
                    // character long so the loop always advances, and stops at the first chunk
                    // that reaches caret + selectionLength. Example: ten-character chunks and
                    // caret 25 give i2 = 0, 10, 20, so viewStart becomes 20.
                    int a = Math.max(font.breakTextRange(text, i2, text.length() - i2, true, i1), 1);
                    if (i2 + a >= caret + selectionLength) {
                        break;
                    }
                    // A chunk that straddles the start of a selection restarts at the caret, so
                    // the selection begins at the left edge.
                    if (selectionLength > 0 && i2 < caret && i2 + a > caret) {
                        i2 = caret;
                        continue;
                    }
                    i2 = a + i2;
                }
                viewStart = i2;
                invalidateArea(textBounds);
            }
        }
    }

    public Rect2 computeSelectionRect() {
        String s = getDisplayedText();
        Rect2 r = new Rect2();
        r.top = textBounds.top + 1;
        r.left = textBounds.left;
        // When the selection starts after viewStart, the rect is offset by the text between them
        // and spans the selection itself; otherwise it starts at the left edge and runs to the
        // selection end. The rect is inset 1 px at top and bottom, like the caret.
        if (caret > viewStart) {
            r.left += font.measureWidthRange(s, viewStart, caret - viewStart);
            r.width = font.measureWidthRange(s, caret, selectionLength);
        } else {
            r.width = font.measureWidthRange(s, viewStart, caret + selectionLength - viewStart);
        }
        r.height = textBounds.height - 2;
        return r;
    }

    public final int findCaretIndex(Point point) {
        String s = getDisplayedText();
        // Adds the width of scrolled-off text so breakText works on the whole string: x 50, left
        // 20 and 100 px hidden give 130.
        int i = point.x - textBounds.left + (viewStart > 0 ? font.measureWidthRange(s, 0, viewStart) : 0);
        return font.breakText(s, true, i);
    }

    // -------------------------------------------------------------------------
    // Text & caret editing
    // -------------------------------------------------------------------------

    private void updateCaretRect() {
        Rect2 p = caretBounds;
        String s = getDisplayedText();
        p.top = textBounds.top + 1;
        p.left = textBounds.left;
        int b = p.left;
        // Caret x is the width of the displayed text from viewStart to the caret, so viewStart
        // must be current first.
        p.left = font.measureWidthRange(s, viewStart, caret - viewStart) + b;
        p.width = 1;
        p.height = textBounds.height - 2;
    }

    private void moveCaret(int m) {
        if (m < 0) {
            m = 0;
        } else if (m > text.length()) {
            m = text.length();
        }
        // Only a move to the same spot with no selection is ignored; a move to the same spot with
        // a selection still collapses it.
        if (selectionLength == 0 && caret == m) {
            return;
        }
        caret = m;
        // The old caret area is repainted before the rect moves and the new one after, so both
        // positions refresh.
        invalidateArea(caretBounds);
        selectionLength = 0;
        // Scrolls before rebuilding the caret rect, which depends on viewStart.
        updateScrollPosition();
        updateCaretRect();

        invalidateArea(caretBounds);

        if (isInputActive()) {
            inputSession.start();
        }
    }

    public boolean isFocused() {
        return (flags21 & 1) != 0;
    }

    public final boolean hasSelection() {
        return selectionLength > 0;
    }

    public void setCaretPosition(int i) {
        // Ends a pending masked character first; otherwise the character before the new caret
        // would be shown unmasked.
        commitPending();
        moveCaret(i);
        setDirty(true);
    }

    @Override
    public final int getCaretPosition() {
        return selectionLength;
    }

    @Override
    public void setText(String s) {
        // Inserts with commit = true: the string is selected at the caret, with no commit timer
        // and no listener call.
        insertText(s, true);
    }

    @Override
    public void insertText(String str) {
        insertText(str, false);
    }

    private void insertText(String str, boolean commit) {
        int length = str.length();
        // Nothing to insert and nothing to replace.
        if (length == 0 && selectionLength == 0) {
            return;
        }
        flags21 &= ~0x400;
        // A selection is replaced: it is deleted first, and the new text goes in at its start.
        if (selectionLength > 0) {
            text.delete(caret, caret + selectionLength);
            selectionLength = 0;
        }
        if (length > 0) {
            text.insert(caret, str);
            if (!commit) {
                // For typed text, pendingCommit is set before moveCaret so the character before
                // the caret shows unmasked in the redraw; the caret then moves past the insert,
                // and listeners and suggestions are updated.
                startCommitTimer();
                moveCaret(length + caret);
                notifyTextChanged(str);
            } else {
                // Committed text stays selected from the caret; moveCaret is not called, so the
                // caret does not move.
                selectionLength = length;
                updateScrollPosition();
            }
        }
        if (isInputActive()) {
            inputSession.start();
        }
        invalidateArea(textBounds);
    }

    public void clear2() {
        setText3(null);
    }

    @Override
    public final void clear() {
        if (selectionLength > 0) {
            // Collapses the selection to its end without deleting it: "hello" with caret 1 and
            // three characters selected reports "ell" and leaves the caret at 4.
            String s = text.toString().substring(caret, caret + selectionLength);
            moveCaret(caret + selectionLength);
            notifyTextChanged(s);
            invalidateArea(textBounds);
        }
    }

    public void deleteBackward() {
        // At the start, nothing is deleted; only bit 4 is cleared.
        if (caret == 0) {
            setDirty(false);
        } else {
            commitPending();
            text.deleteCharAt(caret - 1);
            // Resets viewStart if the deletion left it at or past the end; moveCaret then scrolls
            // again.
            if (viewStart >= text.length()) {
                viewStart = 0;
            }
            moveCaret(caret - 1);
            notifyTextChanged("");
            setDirty(true);
            invalidateArea(textBounds);
        }
    }

    @Override
    public final int getLength() {
        return caret;
    }

    @Override
    public final void deleteChar() {
        if (isFocused()) {
            // Clears focus (1), bit 4 and bit 0x400 before tearing down input, hiding the popup
            // and notifying the listener.
            flags21 &= ~0x405;
            commitPending();
            hideList();
            if (!inputSession.isEnabled()) {
                stopCaretBlink();
                stopTicker();
            }
            endInput();
            notifyHidden();
        }
    }

    private boolean isInputActive() {
        return (flags21 & 0x80) != 0;
    }

    private void beginInput() {
        // Guarded by bit 0x80 so the sink is attached and reset once per session; the level passed
        // is the current input mode.
        if (!isInputActive()) {
            inputSession.setSink(this);
            inputSession.setLevel(getInputMode());
            inputSession.reset();
            flags21 |= 0x80;
        }
    }

    private void endInput() {
        if (isInputActive()) {
            inputSession.stop();
            inputSession.setSink(null);
            flags21 &= ~0x80;
        }
    }

    public final void autoShowList() {
        PanelManager manager = BaseApp.getInstance().getSession();
        // Acts only for a focused, enabled field outside the wide layout whose input session is
        // not enabled.
        if (isFocused() && isEnabled() && !manager.isWideLayout() && !inputSession.isEnabled()) {
            if (isInputActive()) {
                inputSession.start();
            }
            manager.requestRedraw();
        }
    }

    public final void stopTicker() {
        BaseApp.getInstance().getSession().requestRedrawNow();
    }

    protected void startCaretBlink() {
        // Repeats every 600 ms; bit 8 starts set so the caret is first drawn visible.
        caretTimer = new ScheduledEvent(600L, 600L, this);
        BaseApp.getInstance().addTimer(caretTimer);
        flags21 |= 8;
    }

    protected void stopCaretBlink() {
        if (caretTimer != null) {
            caretTimer.cancel();
            caretTimer = null;
        }
        invalidateArea(caretBounds);
    }

    private void startCommitTimer() {
        // Only masked fields delay commits; a new keystroke cancels the previous 750 ms one-shot
        // timer, so only the latest one counts.
        if (isEditable()) {
            pendingCommit = true;
            cancelCommitTimer();
            ScheduledEvent timer = new ScheduledEvent(750L, this);
            commitTimer = timer;
            BaseApp.getInstance().addTimer(timer);
        }
    }

    private void commitPending() {
        if (isEditable()) {
            cancelCommitTimer();
            // Hiding the last character changes the displayed text, so the scroll and the caret
            // rect are recomputed.
            if (pendingCommit) {
                pendingCommit = false;
                updateScrollPosition();
                updateCaretRect();
                invalidateArea(textBounds);
            }
        }
    }

    private void cancelCommitTimer() {
        if (commitTimer != null) {
            commitTimer.cancel();
            commitTimer = null;
        }
    }

    // -------------------------------------------------------------------------
    // Suggestions / list handling
    // -------------------------------------------------------------------------

    public void refreshSuggestions() {
        updateSuggestions();
    }

    private void updateSuggestions() {
        String s = getText2();
        // Masked fields never show suggestions.
        if (isEditable()) {
            return;
        }
        if (s.length() == 0 || !isFocused()) {
            hideList();
            return;
        }
        ObjectList2 list;
        if (suggestionProvider != null) {
            list = suggestionProvider.getSuggestions(this, s);
        } else {
            list = null;
        }
        // A null result from the provider leaves an open popup as it was; an empty list closes it.
        if (list != null) {
            if (list.isEmpty()) {
                hideList();
            } else {
                showSuggestions(list);
            }
        }
    }

    public void hideList() {
        if (itemList != null) {
            itemList.hide();
        }
    }

    private PopupMenu createSuggestionList() {
        PopupMenu item = new PopupMenu();
        item.setStyleId(listColor);
        item.setWrapFlag(false);
        item.setSubmenuFlag(false);
        // The popup takes the field's width.
        item.setFixedSize(getWidth(), -1);
        item.setCallback(this);
        return item;
    }

    private void showSuggestions(ObjectList2 list) {
        int count = list.size();
        hideList();
        if (itemList == null) {
            itemList = createSuggestionList();
        }
        itemList.clearItems();
        int ao = itemColor;
        // Each entry must be a SuggestionItem; it becomes a cell with a name, a description and,
        // when a URL is present, an icon request of 100 by 75.
        for (int i = 0; i < count; i++) {
            SuggestionItem item = (SuggestionItem) list.get(i);
            String name = item.getName();
            String url = item.getIcon();
            TitledCell cell = new TitledCell();
            cell.setStyleId(ao);
            cell.setLabelAt(name, 0);
            cell.setSubtitleText(item.getDescription(), 0);
            if (MiscUtil.isNotEmpty(url)) {
                ImageRequest icon = ImageRequest.fromUrl(url, 100, 75, 1, 0);
                if (icon != null) {
                    cell.setIconAt(icon, 0);
                }
            }
            itemList.addItem(cell);
        }
        int i;
        Rect2 primary = ScreenLayout.getInstance().getPrimaryRect();
        Point point;
        if (forcedBounds == null) {
            int ay = getHeight();
            // Maps the field's bottom-left corner to screen coordinates.
            Point scroll = getScrollOffset();
            scroll.y += ay;
            point = mapPointTo(scroll, null);
            // The list goes below when the space under the field is at least 60% of the space
            // above it. Example: bottom at 300, height 40 and screen height 800 need 156 and have
            // 500, so the list goes below with height 492.
            int i1 = (point.y - ay) * 60 / 100;
            if (primary.height - point.y >= i1) {
                primary.top = point.y;
                primary.height = Math.max(primary.height - point.y, 0);
                if (primary.height > 32) {
                    primary.height -= 8;
                    i = 16;
                } else {
                    i = 16;
                }
            } else {
                // Above the field, the space is measured to the field's top, and the list is
                // pulled 8 px clear when more than 32 px are left.
                point.y -= ay;
                primary.height = point.y;
                if (primary.height > 32) {
                    primary.top += 8;
                    primary.height -= 8;
                }
                i = 32;
            }
            primary.left = point.x;
            primary.width = getWidth();
        } else {
            // Forced bounds are clipped to the screen rect, and the list starts at their top-left
            // corner.
            primary.intersect(forcedBounds);
            point = new Point(primary.left, primary.top);
            i = 16;
        }
        // No row starts selected, so handleSelect forwards to the list only after one is
        // highlighted.
        itemList.selectIndex(-1);
        itemList.showBounded(point, i, 35, primary);
    }

    private boolean isListVisible() {
        return (itemList != null) && itemList.isOpen();
    }

    private boolean forwardToList(InputEvent event) {
        boolean handled;
        // Events reach the popup only when suggestions are enabled and the popup is open; the
        // return value tells callers whether it took the event.
        if (isSuggestionsShown() && itemList != null && itemList.isOpen()) {
            itemList.onPress(event);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    // -------------------------------------------------------------------------
    // Event dispatch
    // -------------------------------------------------------------------------

    @Override
    public void onMenuChanged(PopupMenu menu, int i) {
        // Negative indexes are ignored.
        if (i >= 0) {
            String s = menu.getItem(i).getItemLabel(0);
            setText3(s);
            // After the text is replaced with the picked label, the title action is registered
            // unless the provider's handleKey consumed the pick or there is no title; in those
            // cases editing ends.
            if ((suggestionProvider == null || !suggestionProvider.handleKey(this, i, s)) && getTitle() != null) {
                registerAction(getTitle(), getListener(), this);
            } else {
                deleteChar();
            }
        }
    }

    @Override
    public void onMenuClosed(PopupMenu menu) {
    }

    @Override
    public void onEvent(String eventType, Object source, Object data) {
        if (eventType == "mobile.ui.screen.bounds.didChange") {
            onScreenBoundsChanged();
        }
    }

    private void onScreenBoundsChanged() {
        // Screen changes invalidate the popup position; auto-popup fields also switch to whichever
        // handler is now active.
        hideList();
        if (isAutoPopup()) {
            InputHandler handler = InputHandler.pickActive();
            if (handler != inputSession) {
                setInputSession(handler);
            }
        }
    }

    @Override
    public boolean isActive() {
        boolean z;
        if (isEnabled()) {
            activate(false);
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public boolean isFocusable() {
        boolean z;
        if (isVisible()) {
            deleteChar();
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public void fire(ScheduledEvent timer, long l) {
        if (timer == caretTimer) {
            // Blinking toggles bit 8; the caret area is repainted only without a selection, since
            // no caret is drawn over one.
            flags21 ^= 8;
            if (selectionLength == 0) {
                invalidateArea(caretBounds);
            }
        } else if (timer == commitTimer) {
            commitPending();
        }
    }

    @Override
    protected void onPointerChanged(InputEvent event, Point point, boolean z) {
        if (textBounds.containsPoint(point)) {
            if (inputSession.isEnabled()) {
                beginInput();
            } else {
                // A tap that did not drag collapses an existing selection to its end and pauses
                // the input session.
                if (((flags21 & 0x100) != 0 ? 1 : 0) == 0 && hasSelection()) {
                    clear();
                    inputSession.pause();
                }
                // The first tap focuses the field and shows the list; later taps only show the
                // list.
                if (!isFocused()) {
                    activate(true);
                } else {
                    autoShowList();
                }
            }
        }
    }

    @Override
    protected void onPointerHeld(InputEvent event, Point point, boolean z, boolean z1) {
        setDirty(false);
        setWindowFlag(true);
        // Clearing anchorRect makes a following onPointerUp leave the caret alone.
        anchorRect = null;
        if (z && !z1 && isFocused() && !inputSession.isEnabled() && textBounds.containsPoint(point)) {
            moveCaret(findCaretIndex(point));
        }
    }

    @Override
    protected void onPointerUp(InputEvent event, Point point, boolean z) {
        if (z && isFocused() && !inputSession.isEnabled() && anchorRect != null && textBounds.containsPoint(point)) {
            // The first release outside anchorRect sets bit 0x100 and turns the window flag off
            // again.
            if (((flags21 & 0x100) != 0 ? 1 : 0) == 0 && !anchorRect.containsPoint(point)) {
                flags21 |= 0x100;
                setWindowFlag(false);
            }
            moveCaret(findCaretIndex(point));
        }
    }

    @Override
    protected void onPointerMoved(InputEvent event, Point point) {
        if (isFocused() && textBounds.containsPoint(point) && !inputSession.isEnabled()) {
            int a = InputEvent.getSequence();
            // anchorRect is built around the point from the current event sequence value, and bit
            // 0x100 is cleared for the new gesture.
            anchorRect = new Rect2(point, a);
            flags21 &= ~0x100;
            commitPending();
            if (hasSelection()) {
                clear();
                inputSession.pause();
            }
            moveCaret(findCaretIndex(point));
            setDirty(true);
        }
    }

    @Override
    public void onPress(InputEvent event) {
        if (isFocused()) {
            if (inputSession.isEnabled()) {
                // With an enabled session, only text input or code -5 starts input; other keys go
                // to the container.
                if (event.isTextInput() || event.getCount() == -5) {
                    beginInput();
                } else {
                    super.onPress(event);
                    return;
                }
            } else {
                // Bit 0x400 is read before it is cleared; codes -3 and -4 keep it, so a -5 while
                // it is still set shows the list instead of reaching the session.
                boolean g = (flags21 & 0x400) != 0;
                int i1 = event.getCount();
                if (i1 != -3 && i1 != -4) {
                    flags21 &= ~0x400;
                }
                if (i1 == -5 && g && (getTitle() == null || inputSession.isHighQuality())) {
                    autoShowList();
                    return;
                }
            }
            inputSession.onEvent(event);
        } else {
            super.onPress(event);
        }
    }

    @Override
    public void onRelease(InputEvent event) {
        if (isFocused() && !inputSession.isEnabled()) {
            inputSession.onKey(event);
            setDirty(false);
        } else {
            super.onRelease(event);
        }
    }

    public void dispatchKey(InputEvent event) {
        switch (event.getType()) {
            case 0x01: {
                int i = event.getCount();
                // Type 1 codes -10004 and -10003 go to the open popup first; all other type 1
                // events reach the container. Types other than 1 and 2 are ignored.
                if ((i == -10004 || i == -10003) && forwardToList(event)) {
                } else {
                    super.onPress(event);
                }
                break;
            }
            case 0x02: {
                super.onRelease(event);
                break;
            }
        }
    }

    @Override
    public void dispatchAction() {
        if (inputSession.isEnabled()) {
            beginInput();
        } else if (!isFocused()) {
            activate(true);
        } else {
            autoShowList();
        }
    }

    public void handleSelect() {
        if (isEnabled()) {
            // With a highlighted popup row, a synthetic type 1, code -5 event is sent to the
            // popup; otherwise the title action is registered, or editing ends when there is no
            // title.
            if (isSuggestionsShown() && isListVisible() && itemList.getSelectedIndex() != -1) {
                forwardToList(new InputEvent(1, -5, 0, false));
            } else if (getTitle() != null) {
                registerAction(getTitle(), getListener(), this);
            } else {
                deleteChar();
            }
        }
    }

    public void moveLeft() {
        if (caret == 0) {
            setDirty(false);
        } else {
            commitPending();
            moveCaret(caret - 1);
            setDirty(true);
        }
    }

    public void moveRight() {
        int length = text.length();
        // At the end of the text, or with empty text, nothing moves and bit 4 is cleared.
        if (length != 0 && caret != length) {
            commitPending();
            moveCaret(caret + 1);
            setDirty(true);
        } else {
            setDirty(false);
        }
    }

    public void navigateUp() {
        InputEvent event = new InputEvent(1, -1, 0, false);
        if (!forwardToList(event)) {
            super.onPress(event);
        }
    }

    public void navigateDown() {
        InputEvent event = new InputEvent(1, -2, 0, false);
        if (!forwardToList(event)) {
            super.onPress(event);
        }
    }

    public void cycleMode() {
        int i = getInputMode() + 1;
        // Wraps after 3, so mode 3 becomes 0.
        setMode2((i >= 4) ? 0 : i);
    }

    public void activate(boolean z) {
        if (isEnabled() && !isFocused()) {
            // Sets focus and bit 0x400 and clears bit 4 before anything else, so setInputSession
            // below already sees the field as focused.
            flags21 |= 0x401;
            flags21 &= ~4;
            if ((flags21 & 0x40) != 0) {
                setInputSession(InputHandler.pickActive());
            }
            // Focus puts the caret after the last character.
            moveCaret(text.length());
            // Input and the caret blink start only when the session is not enabled; with an
            // enabled session, neither starts here.
            if (!inputSession.isEnabled()) {
                beginInput();
                startCaretBlink();
                if (z) {
                    autoShowList();
                }
            }
            notifyShown();
        }
    }

    protected void notifyShown() {
        if (editorListener != null) {
            editorListener.onEditorOpened(this);
        }
    }

    protected void notifyHidden() {
        if (editorListener != null) {
            editorListener.onEditorClosed(this);
        }
    }

    protected void notifyTextChanged(String s) {
        if (editorListener != null) {
            editorListener.onTextChanged(this, s);
        }
        // Suggestions refresh only while bit 0x200 is on.
        if (isSuggestionsShown()) {
            updateSuggestions();
        }
    }

    public int getContentOffset() {
        // drawContent uses the result as the caret fill color.
        return isSelected() ? getGlyphValue(256) : getGlyphValue(0);
    }

    public int getBorderPadding() {
        return borderPadding;
    }

    // -------------------------------------------------------------------------
    // Style / state
    // -------------------------------------------------------------------------

    public final void setInputSession(InputHandler handler) {
        // null always re-picks the active handler; a non-null handler is applied only when it
        // differs from the current one.
        if (handler == null || inputSession != handler) {
            boolean focused = isFocused();
            boolean f;
            if (focused) {
                // While focused, the field records whether the old session was enabled and stops
                // input before switching.
                f = inputSession.isEnabled();
                endInput();
            } else {
                f = false;
            }
            decorationSlots.clear();
            inputSession = handler;
            if (inputSession == null) {
                inputSession = InputHandler.pickActive();
            }
            boolean f1 = inputSession.isEnabled();
            // Icons come from layers 0..3 of a session that is not enabled; each is stored for
            // state 0 and for state 0x100, OR'ed with the layer index.
            if (!f1) {
                for (int i = 0; i < 4; i++) {
                    Paint2 layer = inputSession.createLayer(i);
                    if (layer != null) {
                        decorationSlots.put(layer.getImage(0, true), 0 | i);
                        decorationSlots.put(layer.getImage(256, true), 0x100 | i);
                    }
                }
            }
            if (focused) {
                // For a focused field, becoming enabled stops the blink, becoming not enabled
                // restarts input and the blink, and staying not enabled restarts input.
                if (f ^ f1) {
                    if (f1) {
                        stopCaretBlink();
                    } else {
                        beginInput();
                        startCaretBlink();
                    }
                } else if (!f1) {
                    beginInput();
                }
            }
            markDirty();
        }
    }

    public final void setEditorListener(ElementListener listener) {
        editorListener = listener;
    }

    public final void setSuggestionProvider(ElementResolver resolver) {
        suggestionProvider = resolver;
    }

    public final boolean isSingleLine() {
        return (flags21 & 2) != 0;
    }

    @Override
    public final boolean isEditable() {
        return (flags21 & 0x10) != 0;
    }

    public final boolean isAutoPopup() {
        return (flags21 & 0x40) != 0;
    }

    @Override
    protected void onChildAdded(Container child) {
        if (child == null) {
            deleteChar();
        }
    }

    public final void setListColor(int color) {
        listColor = color;
        if (itemList != null) {
            itemList.setStyleId(color);
        }
    }

    public final void setItemColor(int color) {
        itemColor = color;
        if (itemList != null) {
            // Restyles rows already in the popup; new rows read itemColor in showSuggestions.
            int w = itemList.getItemCount() - 1;
            while (w >= 0) {
                itemList.getItem(w).setStyleId(color);
                w--;
            }
        }
    }

    private void setDirty(boolean z) {
        short s = flags21;
        short s1;
        if (z) {
            s1 = (short) (s | 4);
        } else {
            // -5 is ~4, which clears bit 4; the caret area repaints only when the bit actually
            // changes.
            s1 = (short) (s & -5);
        }
        if (flags21 != s1) {
            flags21 = s1;
            invalidateArea(caretBounds);
        }
    }

    public final void setHint(String s) {
        // Reference comparison; a repaint is needed only while the hint is visible, which is when
        // the buffer is empty.
        if (hint != s) {
            hint = s != null ? s : "";
            if (text.length() == 0) {
                invalidate();
            }
        }
    }

    public final void setAlignment(int ak) {
        if (alignment != ak) {
            alignment = ak;
            invalidate();
        }
    }

    public final boolean isSuggestionsShown() {
        return (flags21 & 0x200) != 0;
    }

    public final void setSuggestionsShown(boolean z) {
        if (z) {
            flags21 |= 0x200;
        } else {
            // The mask clears bit 0x200 and keeps every other bit.
            flags21 &= 0xFFFFFDFF;
        }
    }

    @Override
    public final boolean needsCustomLayout() {
        return true;
    }

    public final int getInputMode() {
        return ScreenLayout.getInstance().isLandscape() ? (int) touchMode : (int) keyboardMode;
    }

    public final void setStyles(Paint2 paint) {
        styleMap.copyFrom(paint);
        // The low four flag bits are cleared before the drawable for viewBox is picked.
        viewBox.setDrawable((ImageRequest) styleMap.getImage(getFlags() & ~0x0F, true));
    }

    public final void setStyle(Drawable2 style, int i) {
        // Only states 256 and 0 are stored; any other value just marks the field dirty.
        if (i == 256) {
            focusStyle = style;
        } else if (i == 0) {
            padding = style;
        }
        markDirty();
    }

    @Override
    protected Drawable2 getPadding() {
        // A selected field uses the state 256 style when one was set.
        return (isSelected() && focusStyle != null) ? focusStyle : padding;
    }

    public final void setFont(Font font) {
        if (this.font != font) {
            this.font = font;
            markDirty();
        }
    }

    public final void setForcedBounds(Rect2 bounds) {
        forcedBounds = bounds;
    }

    public void setInputType(int i) {
        inputType = (byte) i;
    }

    @Override
    public int getCursor() {
        return inputType;
    }

    @Override
    public final void setMode2(int i) {
        // Clamped to 0..3 (7 becomes 3, -1 becomes 0) and stored in the slot for the current
        // orientation; a focused session gets the new level.
        byte b = (byte) Math.max(Math.min(i, 3), 0);
        if (getInputMode() != b) {
            if (ScreenLayout.getInstance().isLandscape()) {
                touchMode = b;
            } else {
                keyboardMode = b;
            }
            if (isFocused()) {
                inputSession.setLevel(b);
            }
            invalidateArea(iconBounds);
        }
    }

    public final void setMasked(boolean z) {
        short s = flags21;
        short s1;
        if (z) {
            s1 = (short) (s | 0x10);
        } else {
            // -17 is ~0x10; a full repaint is needed because the displayed text switches between
            // masked and plain.
            s1 = (short) (s & -17);
        }
        if (flags21 != s1) {
            flags21 = s1;
            invalidate();
        }
    }

    @Override
    protected void onFrameChanged(int i, int i1) {
        super.onFrameChanged(i, i1);
        viewBox.setDrawable(styleMap.getImage(i, true));
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setStyle(style.buildBorderFor(256), 256);
        setFont(style.getFontSpec());
        style.applyTo(glyphMap);
        invalidate();
        // Without style value 127, a fixed fallback is used.
        if (style.lookup(127) != null) {
            borderPadding = style.getIntAt(127, false);
        } else {
            borderPadding = 0xFFFFFF00;
        }
        setAlignment(style.getIntAt(29, false));
        prefixWidth = style.getIntFor(129, true, 4);
    }

    @Override
    public void setProperty(int i, Object o) {
        // Every command first collapses an existing selection to its end and pauses the session.
        if (selectionLength > 0) {
            clear();
            inputSession.pause();
        }
        // Codes 0..8 are handled; code 4 needs an Integer caret index and code 7 an InputEvent,
        // and other codes do nothing.
        switch (i) {
            case 0x01: {
                moveLeft();
                break;
            }
            case 0x00: {
                moveRight();
                break;
            }
            case 0x02: {
                navigateUp();
                break;
            }
            case 0x03: {
                navigateDown();
                break;
            }
            case 0x04: {
                setCaretPosition(((Integer) o).intValue());
                break;
            }
            case 0x05: {
                deleteBackward();
                break;
            }
            case 0x06: {
                handleSelect();
                break;
            }
            case 0x07: {
                dispatchKey((InputEvent) o);

                break;
            }
            case 0x08: {
                cycleMode();
                break;
            }
        }
    }

    public final InputHandler getInputSession() {
        return inputSession;
    }

    public final int getGlyphValue(int i) {
        return glyphMap.get(i, false);
    }
}
