/*
 * Edits one text buffer with a caret and selection, handing key input to a pluggable InputHandler
 * and, in isEditable mode, masking the text. activate sets flag bit 1 and starts the handler and a
 * blink timer; deleteChar reverses it. insertText reveals the last typed character until a 750 ms
 * commit timer masks it again. Every caret move passes through setCaretPosition, which clamps,
 * recomputes cursorRect and, once bit 4096 is set, scrolls it into view. flags18 packs the shared
 * state bits, and screen-bounds events can swap the handler.
 */
package unnamed;

public final class TextEditor2 extends WrappedTextView implements MessageListener, TimerListener, TextEditor {
    private StringBuffer text2;
    /**
     * An index kept within 0..length by setCaretPosition; selectionLength counts characters from
     * the caret onward.
     */
    private int caretPosition;
    private int selectionLength;
    /**
     * Holds the colour used to paint the selection, read from style entry 127 in applyStyle.
     */
    private int fontHeight;
    /**
     * One pixel wide at the caret and as tall as the font; updateCursorRect rebuilds it.
     */
    private Rect2 cursorRect = new Rect2();
    private ScheduledEvent commitTimer;
    private ScheduledEvent blinkTimer;
    /**
     * Set in onRepeat from the pointer point and input sequence, read in onLongPress, cleared in
     * onFocusIn.
     */
    private Rect2 pendingRange;
    /**
     * True while the last typed character shows unmasked, until flushPending runs.
     */
    private boolean pending = false;
    private char maskChar;
    private byte alignment;
    private byte inputModeLocal;
    private byte inputModeGlobal;
    /**
     * Bits: 1 active, 2 read by isEditable2 for drawing the cursor, 4 steady cursor, 8 blink
     * phase, 16 masking and commit delay, 32 attached, 64 follow pickActive, 128 input started,
     * 256 pointer left its start area, 1024 set by activate until text or another key arrives,
     * 2048 read-only, 4096 caret scrolling.
     */
    private int flags18;
    private InputHandler inputMode;
    private NodeVisitor listener;
    /**
     * Two images per input mode, keyed mode and 256 | mode, filled by setInputHandler when the
     * handler isn't enabled.
     */
    private Paint2 glyphCache;

    public TextEditor2() {
        setWordWrap(true);
        this.text2 = new StringBuffer();
        // Starts attached (32), following the active handler (64) and with bit 2 set, but
        // inactive.
        flags18 |= 2;
        flags18 |= 0x40;
        flags18 |= 0x20;
        glyphCache = new Paint2(4);
        mode = 2;
        maskChar = '\u2022';
        alignment = 0;
        // Both mode slots start at 1; getInputMode reads the global or local slot depending on
        // ScreenLayout.isLandscape.
        inputModeGlobal = inputModeLocal = (byte)1;
        this.setInputHandler((InputHandler)null);
        ListenerRegistry.getInstance().register(this, "mobile.ui.screen.bounds.didChange");
    }

    /**
     * A screen-bounds change replaces the handler only with bit 64 set and only when pickActive
     * returns a different one.
     */
    private void refreshBounds() {
        if (this.isTrackingScreen()) {
            InputHandler currentHandler = InputHandler.pickActive();
            if (currentHandler != this.inputMode) {
                this.setInputHandler(currentHandler);
            }
        }
    }

    // Masks every character except the selection and, while a commit is pending, the one just typed.
    private String maskedText() {
        char mask = this.maskChar;
        StringBuffer sb = this.text2;
        int caret = this.caretPosition;
        int sel = this.selectionLength;
        int len = sb.length();
        // For "secret" with the caret at 6, no selection and a pending commit, selStart is 6 and
        // only index 5 shows: "•••••t". With the caret at 1 and two selected, indices 1 and 2
        // show.
        int selStart = Math.min(len - sel, caret);
        int selEnd = selStart + sel;
        StringBuffer masked = new StringBuffer(len);

        for (int i = 0; i < len; ++i) {
            boolean shouldMask = (i >= selStart && i < selEnd);
            if (shouldMask || this.pending && i == caret - 1) {
                masked.append(sb.charAt(i));
            } else {
                masked.append(mask);
            }
        }

        return masked.toString();
    }

    /**
     * Each keystroke cancels and restarts the 750 ms timer, so the revealed character stays
     * visible until typing pauses that long.
     */
    private void scheduleCommit() {
        if (this.isEditable()) {
            this.pending = true;
            this.cancelCommitTimer();
            this.commitTimer = new ScheduledEvent(750L, this);
            BaseApp.getInstance().addTimer(this.commitTimer);
        }
    }

    /**
     * Masks the revealed character again; does nothing outside isEditable mode.
     */
    private void flushPending() {
        if (this.isEditable()) {
            this.cancelCommitTimer();
            if (this.pending) {
                this.pending = false;
                this.updateCursorRect();
                this.invalidate();
            }
        }
    }

    /**
     * An empty string with no selection does nothing. Otherwise the selection is deleted first and
     * the text goes in at the caret: typed text moves the caret past it and is reported to the
     * listener, while text from setText stays selected with the caret at its start.
     */
    private void insertText(String text, boolean selection) {
        int len = text.length();
        if (len != 0 || this.selectionLength != 0) {
            flags18 &= ~1024;
            if (this.selectionLength > 0) {
                this.text2.delete(this.caretPosition, this.caretPosition + this.selectionLength);
                this.onFontChange();
                this.selectionLength = 0;
            }

            if (len > 0) {
                this.text2.insert(this.caretPosition, text);
                this.onFontChange();
                this.markDirty();
                if (!selection) {
                    this.scheduleCommit();
                    this.setCaretPosition(len + this.caretPosition);
                    this.notifyTextChanged(text);
                } else {
                    this.selectionLength = len;
                    this.notifyCaretMoved();
                }
            }

            // Restarts the handler after every change while input is started.
            if (this.isInputActive()) {
                this.inputMode.start();
            }

            this.invalidate();
        }
    }

    private void cancelCommitTimer() {
        if (this.commitTimer != null) {
            this.commitTimer.cancel();
            this.commitTimer = null;
        }
    }

    /**
     * Bit 128 makes repeat calls no-ops; the handler's level is the mode for the current
     * orientation.
     */
    private void startInput() {
        if (!this.isInputActive()) {
            this.inputMode.setSink(this);
            this.inputMode.setLevel(this.getInputMode());
            this.inputMode.reset();
            flags18 |= 128;
        }
    }

    /**
     * Detaches this editor as the handler's sink; bit 128 makes repeat calls no-ops.
     */
    private void stopInput() {
        if (this.isInputActive()) {
            this.inputMode.stop();
            this.inputMode.setSink((TextEditor)null);
            flags18 &= ~128;
        }
    }

    private boolean isInputActive() {
        return (flags18 & 128) != 0;
    }

    /**
     * The caret is scrolled into view only while the layout isn't dirty.
     */
    private void updateCursorRect() {
        Point cursorPos = this.pointAt(this.caretPosition);
        this.cursorRect.set(cursorPos.x, cursorPos.y, 1, this.getFont().getHeight());
        if (!this.isLayoutDirty()) {
            this.notifyCaretMoved();
        }
    }

    /**
     * Bit 4 keeps the cursor drawn and solid in every blink phase; moves set it on success and
     * clear it at an edge. Only a real change repaints the cursor area.
     */
    private void setOverwriteFlag(boolean isOverwrite) {
        int newFlags = this.flags18;
        if (isOverwrite) {
            newFlags |= 4;
        } else {
            newFlags &= ~4;
        }

        if (this.flags18 != newFlags) {
            this.flags18 = newFlags;
            this.invalidateArea(this.cursorRect);
        }
    }

    /**
     * Clamps, so 9 in a 5-character buffer becomes 5 and -1 becomes 0. Any call with a selection
     * collapses it; both the old and the new cursor areas are repainted.
     */
    private void setCaretPosition(int pos) {
        if (pos < 0) {
            pos = 0;
        } else if (pos > this.text2.length()) {
            pos = this.text2.length();
        }

        if (this.selectionLength != 0 || this.caretPosition != pos) {
            this.caretPosition = pos;
            this.invalidateArea(this.cursorRect);
            this.selectionLength = 0;
            this.updateCursorRect();
            this.invalidateArea(this.cursorRect);
            if (this.isInputActive()) {
                this.inputMode.start();
            }

        }
    }

    /**
     * Read-only editors pass a synthesized key event to the superclass. Otherwise the caret point
     * moves down one font height and maps back to a character offset; lineLength(getInnerWidth())
     * is compared with the caret's row to spot the last row.
     */
    public void moveCaretDown() {
        if (this.isReadOnly()) {
            super.onPress(new InputEvent(1, -2, 0, false));
        } else {
            int lines = this.lineLength(this.getInnerWidth());
            if (this.positionAt(this.caretPosition).y == lines - 1) {
                this.setOverwriteFlag(false);
            } else {
                this.flushPending();
                Point caret = this.pointAt(this.caretPosition);
                caret.y += this.getFont().getHeight();
                this.setCaretPosition(this.charOffset(caret));
                this.setOverwriteFlag(true);
            }
        }
    }

    /**
     * Each successful move first calls flushPending, so the revealed character is masked again.
     */
    public void moveCaretLeft() {
        if (this.caretPosition == 0) {
            this.setOverwriteFlag(false);
        } else {
            this.flushPending();
            this.setCaretPosition(this.caretPosition - 1);
            this.setOverwriteFlag(true);
        }
    }

    public void moveCaretRight() {
        int length = this.text2.length();
        if (length != 0 && this.caretPosition != length) {
            this.flushPending();
            this.setCaretPosition(this.caretPosition + 1);
            this.setOverwriteFlag(true);
        } else {
            this.setOverwriteFlag(false);
        }
    }

    /**
     * With more than one row the layout is also marked dirty; the listener gets an empty string
     * for a deletion.
     */
    public void deleteBackward() {
        if (this.caretPosition == 0) {
            this.setOverwriteFlag(false);
        } else {
            this.flushPending();
            if (this.lineLength(this.getInnerWidth()) > 1) {
                this.markDirty();
            }

            this.text2.deleteCharAt(this.caretPosition - 1);
            this.onFontChange();
            this.setCaretPosition(this.caretPosition - 1);
            this.notifyTextChanged("");
            this.setOverwriteFlag(true);
            this.invalidate();
        }
    }

    /**
     * Steps through modes 0–3 and wraps, so 3 goes to 0.
     */
    public void cycleInputMode() {
        int nextMode = this.getInputMode() + 1;
        if (nextMode >= 4) {
            nextMode = 0;
        }

        this.setMode2(nextMode);
    }

    public final boolean hasSelection() {
        return this.selectionLength > 0;
    }

    public boolean isActive4() {
        return (flags18 & 1) != 0;
    }

    public final boolean isReadOnly() {
        return (flags18 & 2048) != 0;
    }

    /**
     * Called at the end of activate; reports through the listener's onEditorFocus.
     */
    protected void notifyFocusLost() {
        if (this.listener != null) {
            this.listener.onEditorFocus(this);
        }

    }

    public final boolean isTrackingScreen() {
        return (flags18 & 64) != 0;
    }

    /**
     * Called when deleteChar deactivates; reports through the listener's onEditorBlur.
     */
    protected void notifyFocusGained() {
        if (this.listener != null) {
            this.listener.onEditorBlur(this);
        }

    }

    @Override
    public final String getText() {
        return this.text2.toString();
    }

    /**
     * Acts only for an active editor whose handler isn't enabled and when the session isn't in
     * wide layout.
     */
    public final void showInputMenu() {
        PanelManager mm = BaseApp.getInstance().getSession();
        if (this.isActive4() && !mm.isWideLayout() && !this.inputMode.isEnabled()) {
            if (this.isInputActive()) {
                this.inputMode.start();
            }

            mm.requestRedraw();
        }
    }

    @Override
    public String getSelectedText() {
        return "XXX";
    }

    public final void closeInputMenu() {
        BaseApp.getInstance().getSession().requestRedrawNow();
    }

    @Override
    public final boolean isEditable() {
        return (flags18 & 16) != 0;
    }

    protected void startBlinkTimer() {
        this.blinkTimer = new ScheduledEvent(600L, 600L, this);
        BaseApp.getInstance().addTimer(this.blinkTimer);
        flags18 |= 8;
    }

    protected void stopBlinkTimer() {
        if (this.blinkTimer != null) {
            this.blinkTimer.cancel();
            this.blinkTimer = null;
        }

        this.invalidateArea(this.cursorRect);
    }

    public final boolean isEditable2() {
        return (flags18 & 2) != 0;
    }

    public int getPreferredWidth() {
        return this.getWidth2();
    }

    public int getFontHeight() {
        return this.fontHeight;
    }

    public Rect2[] selectionRects() {
        return this.getCharRects(this.caretPosition, this.selectionLength);
    }

    /**
     * Collapses the selection by moving the caret to its end; the characters stay in text2 and go
     * to the listener. For "abcdefg" with the caret at 2 and three selected, the listener gets
     * "cde" and the caret lands at 5.
     */
    @Override
    public final void clear() {
        if (this.selectionLength > 0) {
            String deleted = this.text2.toString().substring(this.caretPosition, this.caretPosition + this.selectionLength);
            this.setCaretPosition(this.caretPosition + this.selectionLength);
            this.notifyTextChanged(deleted);
            this.invalidate();
        }

    }

    /**
     * Clamps to 0–3, so 7 becomes 3; the value goes to the slot for the current orientation, and
     * the other slot keeps its own mode.
     */
    @Override
    public final void setMode2(int mode) {
        byte safeMode = (byte)Math.max(Math.min(mode, 3), 0);
        if (this.getInputMode() != safeMode) {
            if (ScreenLayout.getInstance().isLandscape()) {
                inputModeGlobal = safeMode;
            } else {
                inputModeLocal = safeMode;
            }

            if (this.isActive4()) {
                this.inputMode.setLevel(safeMode);
            }

            if (this.listener != null) {
                this.listener.onEditorIndex(this, safeMode);
            }
        }

    }

    /**
     * An existing selection is collapsed and the handler paused before any property, even unknown
     * ones that otherwise do nothing. Case 4 needs an Integer offset and case 7 an InputEvent.
     */
    @Override
    public void setProperty(int prop, Object value) {
        if (this.hasSelection()) {
            this.clear();
            this.inputMode.pause();
        }

        switch (prop) {
        case 0:
            this.moveCaretRight();
            break;
        case 1:
            this.moveCaretLeft();
            break;
        case 2:
            this.moveCaretUp();
            break;
        case 3:
            this.moveCaretDown();
            break;
        case 4:
            Integer xPos = (Integer)value;
            this.layoutLines(xPos);
            break;
        case 5:
            this.deleteBackward();
            break;
        case 6:
            this.insertNewline();
            break;
        case 7:
            InputEvent key = (InputEvent)value;
            this.dispatchEvent(key);
            break;
        case 8:
            this.cycleInputMode();
            break;
        default:
            break;
        }

    }

    /**
     * The name is compared by reference, so only the same String instance as the interned literal
     * registered in the constructor matches.
     */
    @Override
    public void onEvent(String event, Object source, Object data) {
        if (event == "mobile.ui.screen.bounds.didChange") {
            this.refreshBounds();
        }

    }

    /**
     * The blink timer flips bit 8 and repaints only with no selection; the commit timer ends the
     * reveal.
     */
    @Override
    public void fire(ScheduledEvent timer, long elapsed) {
        if (timer == this.blinkTimer) {
            flags18 ^= 8;
            if (this.selectionLength == 0) {
                this.invalidateArea(this.cursorRect);
            }
        } else if (timer == this.commitTimer) {
            this.flushPending();
        }

    }

    /**
     * With an enabled handler, only text input or key -5 starts input and reaches the handler;
     * other events go to the superclass. With a disabled handler, keys other than -3 and -4 clear
     * bit 1024, and -5 while it was still set opens the menu on a high-quality handler instead.
     */
    @Override
    public void onPress(InputEvent event) {
        if (this.isActive4()) {
            if (this.inputMode.isEnabled()) {
                if (event.isTextInput() || event.getCount() == -5) {
                    this.startInput();
                } else {
                    super.onPress(event);
                    return;
                }
            } else {
                boolean wasBold = (flags18 & 1024) != 0;
                int keyCode = event.getCount();
                if (keyCode != -3 && keyCode != -4) {
                    flags18 &= ~1024;
                }

                if (keyCode == -5 && wasBold && this.inputMode.isHighQuality()) {
                    this.showInputMenu();
                    return;
                }
            }

            this.inputMode.onEvent(event);
        } else {
            super.onPress(event);
        }

    }

    /**
     * Selection is painted under the text in the style colour; the cursor goes over it only with
     * no selection and with bit 4 or isEditable2 set, coloured by getPreferredWidth. Either is
     * skipped unless Alignment.alpha of its colour is above 0.
     */
    @Override
    protected final void onDrawContent(Canvas2 canvas, Rect2 clip) {
        boolean active = this.isActive4();
        if (active && this.selectionLength > 0) {
            int fontHeight = this.getFontHeight();
            if (Alignment.alpha(fontHeight) > 0) {
                Rect2[] selRects = this.selectionRects();

                for (int i = 0; i < selRects.length; ++i) {
                    this.paintSelection(canvas, selRects[i], fontHeight);
                }
            }
        }

        super.onDrawContent(canvas, clip);
        boolean overwrite = (flags18 & 4) != 0;
        if (active && this.selectionLength == 0 && (overwrite || this.isEditable2())) {
            int color = this.getPreferredWidth();
            if (Alignment.alpha(color) > 0) {
                // With bit 4 set the cursor shows in every blink phase; otherwise bit 8 decides.
                boolean blinkOn = (flags18 & 12) != 0;
                this.paintCursor(canvas, this.cursorRect, color, blinkOn);
            }
        }

    }

    protected void paintSelection(Canvas2 canvas, Rect2 rect, int color) {
        canvas.setColor(color);
        canvas.fillRect(rect);
    }

    protected void paintCursor(Canvas2 canvas, Rect2 rect, int color, boolean visible) {
        if (visible) {
            canvas.setColor(color);
            canvas.fillRect(rect);
        }

    }

    /**
     * After a bounds change an active editor scrolls the caret back into view.
     */
    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        super.onBoundsChanged(bounds);
        if (this.isActive4()) {
            this.notifyCaretMoved();
        }

    }

    /**
     * Null picks InputHandler.pickActive(); the same non-null handler returns early. An active
     * editor stops input on the old handler before the swap.
     */
    public final void setInputHandler(InputHandler handler) {
        if (handler != null && this.inputMode == handler) {
            return;
        }

        boolean active = this.isActive4();
        boolean prevEnabled = false;
        if (active) {
            prevEnabled = this.inputMode.isEnabled();
            this.stopInput();
        }

        this.glyphCache.clear();
        this.inputMode = handler;
        if (handler == null) {
            this.inputMode = InputHandler.pickActive();
        }

        boolean enabled = this.inputMode.isEnabled();
        if (!enabled) {
            // Images are cached for modes 0–3 only when the handler isn't enabled; a null layer
            // leaves that mode out.
            for (int mode = 0; mode < 4; ++mode) {
                Paint2 image = this.inputMode.createLayer(mode);
                if (image != null) {
                    this.glyphCache.put(image.getImage(0, true), 0 | mode);
                    this.glyphCache.put(image.getImage(256, true), 256 | mode);
                }
            }
        }

        // Going from enabled to disabled restarts input and blinking, going the other way stops
        // blinking, and staying disabled restarts input alone.
        if (active) {
            if (prevEnabled ^ enabled) {
                if (enabled) {
                    this.stopBlinkTimer();
                } else {
                    this.startInput();
                    this.startBlinkTimer();
                }
            } else if (!enabled) {
                this.startInput();
            }
        }

        this.markDirty();
    }

    /**
     * A null child clears bit 4096, ending caret scrolling, and deactivates the editor.
     */
    @Override
    protected void onChildAdded(Container child) {
        super.onChildAdded(child);
        if (child == null) {
            flags18 &= ~4096;
            this.deleteChar();
        }

    }

    @Override
    public final int getCaretPosition() {
        return this.selectionLength;
    }

    /**
     * yHint goes straight to setCaretPosition as a character offset and is clamped there.
     */
    public void layoutLines(int yHint) {
        this.flushPending();
        this.setCaretPosition(yHint);
        this.setOverwriteFlag(true);
    }

    /**
     * A disabled handler takes the release, and bit 4 is cleared so the cursor blinks again.
     */
    @Override
    public void onRelease(InputEvent event) {
        if (this.isActive4() && !this.inputMode.isEnabled()) {
            this.inputMode.onKey(event);
            this.setOverwriteFlag(false);
        } else {
            super.onRelease(event);
        }

    }

    @Override
    public final int getLength() {
        return this.caretPosition;
    }

    /**
     * Starts a pointer sequence: records the start point and sequence in pendingRange, clears bit
     * 256, ends any reveal and selection, and places the caret; -1 from charOffset leaves it.
     */
    @Override
    public void onRepeat(InputEvent event) {
        if (this.isActive4() && !this.inputMode.isEnabled()) {
            Point point = this.mapPointFrom(event.getPoint(), (Container)null);
            int date = InputEvent.getSequence();
            this.pendingRange = new Rect2(point, date);
            flags18 &= ~256;
            this.flushPending();
            if (this.hasSelection()) {
                this.clear();
                this.inputMode.pause();
            }

            int charOffset = this.charOffset(point);
            if (charOffset != -1) {
                this.setCaretPosition(charOffset);
                this.setOverwriteFlag(true);
            }
        }

    }

    /**
     * Only an attached, inactive editor activates: bits 1 and 1024 are set and bit 4 cleared (-5
     * is ~4). The caret goes to the end, and a disabled handler gets input, the blink timer and,
     * if flag is true, the menu.
     */
    public void activate(boolean flag) {
        if (this.isAttached() && !this.isActive4()) {
            flags18 |= 1025;
            flags18 &= -5;
            if ((flags18 & 64) != 0) {
                this.setInputHandler(InputHandler.pickActive());
            }

            this.setCaretPosition(this.text2.length());
            if (!this.inputMode.isEnabled()) {
                this.startInput();
                this.startBlinkTimer();
                if (flag) {
                    this.showInputMenu();
                }
            }

            this.notifyFocusLost();
        }
    }

    /**
     * Replaces the whole buffer, null giving an empty one, resets caret and selection, and always
     * returns true.
     */
    @Override
    public boolean matchesPrefix(String string) {
        if (string != null) {
            this.text2 = new StringBuffer(string);
        } else {
            this.text2 = new StringBuffer();
        }

        this.onFontChange();
        this.selectionLength = 0;
        this.setCaretPosition(0);
        this.markDirty();
        return true;
    }

    @Override
    public void insertText(String text) {
        this.insertText(text, false);
    }

    protected void notifyTextChanged(String str) {
        if (this.listener != null) {
            this.listener.onEditorText(this, str);
        }

    }

    /**
     * Needs pendingRange from onRepeat; once the pointer leaves it, bit 256 is set and
     * setWindowFlag(false) runs only once per sequence.
     */
    @Override
    public void onLongPress(InputEvent event) {
        if (this.isActive4() && !this.inputMode.isEnabled()) {
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            if ((flags18 & 256) == 0 && !this.pendingRange.containsPoint(point)) {
                flags18 |= 256;
                this.setWindowFlag(false);
            }

            int charOffset = this.charOffset(point);
            if (charOffset != -1) {
                this.setCaretPosition(charOffset);
            }

        }
    }

    /**
     * Inserts at the caret and leaves the text selected rather than replacing the buffer;
     * matchesPrefix replaces it.
     */
    @Override
    public void setText(String string) {
        this.insertText(string, true);
    }

    /**
     * Deactivates: clears bits 1, 4 and 1024 (~1029), ends any reveal, stops blinking and closes
     * the menu for a disabled handler, then stops input and tells the listener. Inactive editors
     * are left alone.
     */
    @Override
    public final void deleteChar() {
        if (this.isActive4()) {
            flags18 &= ~1029;
            this.flushPending();
            if (!this.inputMode.isEnabled()) {
                this.stopBlinkTimer();
                this.closeInputMenu();
            }

            this.stopInput();
            this.notifyFocusGained();
        }

    }

    /**
     * Ends the sequence: clears bit 4 and pendingRange, sets the window flag, places the caret,
     * and opens input through handleInputEvent unless another input event is pending.
     */
    @Override
    public void onFocusIn(InputEvent event) {
        this.setOverwriteFlag(false);
        this.setWindowFlag(true);
        this.pendingRange = null;
        if (this.isActive4() && !this.inputMode.isEnabled()) {
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            int charOffset = this.charOffset(point);
            if (charOffset != -1) {
                this.setCaretPosition(charOffset);
            }

            if (!InputEvent.isPending()) {
                this.handleInputEvent(event);
            }

        }
    }

    @Override
    public boolean isEnabled() {
        return this.isAttached();
    }

    @Override
    public void onSoftRight(InputEvent evt) {
        this.handleInputEvent(evt);
    }

    /**
     * Activates as a side effect when attached and reports whether it did.
     */
    @Override
    public boolean isActive() {
        boolean active = false;
        if (this.isEnabled()) {
            this.activate(false);
            active = true;
        }

        return active;
    }

    /**
     * Sends press and release events straight to the superclass, bypassing this class's handler
     * routing; other types are dropped.
     */
    public void dispatchEvent(InputEvent event) {
        switch (event.getType()) {
        case 1:
            super.onPress(event);
            break;
        case 2:
            super.onRelease(event);
        }

    }

    /**
     * Deactivates as a side effect when visible and reports whether it was visible.
     */
    @Override
    public boolean isFocusable() {
        boolean focusable = false;
        if (this.isVisible()) {
            this.deleteChar();
            focusable = true;
        }

        return focusable;
    }

    protected void handleInputEvent(InputEvent evt) {
        if (this.isAttached()) {
            if (this.inputMode.isEnabled()) {
                this.startInput();
            } else {
                // With bit 256 set the pointer moved away from its start, and the selection is
                // kept.
                if ((flags18 & 256) == 0 && this.hasSelection()) {
                    this.clear();
                    this.inputMode.pause();
                }

                if (!this.isActive4()) {
                    this.activate(true);
                } else {
                    this.showInputMenu();
                }
            }
        }

    }

    // Sets the input constraints that getCursor reports to the soft keyboard.
    public final void setFlagsValue(int value) {
        this.alignment = (byte) value;
    }

    @Override
    public int getCursor() {
        return this.alignment;
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        if (style.lookup(127) != null) {
            this.fontHeight = style.getIntAt(127, true);
        } else {
            // Fallback colour used when the style has no entry 127.
            this.fontHeight = -256;
        }

        this.invalidate();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        this.deleteChar();
    }

    public final int getInputMode() {
        return ScreenLayout.getInstance().isLandscape() ? this.inputModeGlobal : this.inputModeLocal;
    }

    public final boolean isAttached() {
        return (flags18 & 32) != 0;
    }

    /**
     * Bit 4096 is set once a window is found; this method never clears it.
     */
    @Override
    protected void onParentChanged() {
        super.onParentChanged();
        if (this.findWindow() != null) {
            flags18 |= 4096;
        }

    }

    public void toggleInput() {
        if (this.inputMode.isEnabled()) {
            this.startInput();
        } else if (!this.isActive4()) {
            this.activate(true);
        } else {
            this.showInputMenu();
        }

    }

    @Override
    public String getLabel() {
        return this.text2.toString();
    }

    /**
     * Editable mode shows maskedText; an empty buffer shows an empty string either way.
     */
    @Override
    protected final String getDisplayedLabel() {
        return this.text2.length() > 0 ? (this.isEditable() ? this.maskedText() : this.text2.toString()) : "";
    }

    /**
     * With a selection, the first rectangle from selectionRects is scrolled into view instead of
     * the cursor.
     */
    protected void notifyCaretMoved() {
        if ((flags18 & 4096) != 0) {
            if (this.selectionLength == 0) {
                this.scrollRectIntoView(this.cursorRect, false);
            } else {
                this.scrollRectIntoView(this.selectionRects()[0], false);
            }
        }

    }

    /**
     * A read-only editor deactivates instead of inserting a newline.
     */
    public void insertNewline() {
        if (this.isReadOnly()) {
            this.deleteChar();
        } else {
            this.insertText("\n");
        }

    }

    /**
     * Mirrors moveCaretDown: the top row clears bit 4, other rows move the caret one font height
     * up.
     */
    public void moveCaretUp() {
        if (this.isReadOnly()) {
            super.onPress(new InputEvent(1, -1, 0, false));
        } else {
            if (this.positionAt(this.caretPosition).y == 0) {
                this.setOverwriteFlag(false);
            } else {
                this.flushPending();
                Point caret = this.pointAt(this.caretPosition);
                caret.y -= this.getFont().getHeight();
                this.setCaretPosition(this.charOffset(caret));
                this.setOverwriteFlag(true);
            }
        }

    }
}
