/*
 * Wraps a TextEditor2 of at most four lines in a ScrollPane whose height is the editor's font
 * height times mode, and relays the editor's focus, index, text and blur callbacks to a listener
 * when one is set. Pressing gives the editor focus and releasing deletes a character; a tap inside
 * toggles the editor's input.
 */
package unnamed;

/**
 * Widget that wraps a text editor in a scroll pane and forwards its editor events.
 */
public final class SelectionControl extends BaseWidget implements NodeVisitor {

    /**
     * Every editor callback is passed on only when this is non-null.
     */
    private NodeVisitor listener;
    private TextEditor2 editor;
    /**
     * Number of font lines the pane may show; starts at 1.
     */
    private int mode;
    private ScrollPane scrollPane;

    public SelectionControl() {
        this.mode = 1;
        this.editor = new TextEditor2();
        this.editor.setMode2(1);
        this.editor.setFlagsValue(1);
        this.editor.setMaxLines(4);
        (this.scrollPane = new ScrollPane()).setParent(this.editor);
        this.scrollPane.setContentFocusable(true);
        this.scrollPane.setPressed(true);
        this.scrollPane.setVerticalBarVisible(true);
        this.scrollPane.setActive(true);
        this.scrollPane.setScrollX(2);
        this.addChild(this.scrollPane);
    }

    @Override
    protected final void onEventState(final InputEvent inputEvent, final Point hitTarget, final boolean inside) {
        if (inside) {
            this.activate();
        }
    }

    @Override
    protected final void onBoundsChanged(final Rect2 bounds) {
        this.placeVertical(this.scrollPane, bounds, bounds.top);
    }

    @Override
    public final void onEditorFocus(final TextEditor2 textEditor) {
        if (this.listener != null) {
            this.listener.onEditorFocus(textEditor);
        }
    }

    @Override
    public final void onEditorIndex(final TextEditor2 textEditor, final int index) {
        if (this.listener != null) {
            this.listener.onEditorIndex(textEditor, index);
        }
    }

    @Override
    public final void onEditorText(final TextEditor2 textEditor, final String text) {
        if (this.listener != null) {
            this.listener.onEditorText(textEditor, text);
        }
    }

    /**
     * Pressed: the root focuses the editor. Released: the editor deletes a character.
     */
    @Override
    protected final void updateTimerState(final boolean pressed, final int value) {
        super.updateTimerState(pressed, value);
        if (pressed) {
            this.root.requestFocus((Focusable)this.editor);
        }
        else {
            this.editor.deleteChar();
        }
    }

    @Override
    public final boolean onItemClick(final String command, final ListItem actionable) {
        // The command is compared by reference; it is always consumed, but dispatched only while
        // the control is shown.
        if (command == "com.altarel.browser.select") {
            if (this.isShown()) {
                this.dispatchCommand(this.getTitle(), this.getTarget(), this);
            }
            return true;
        }
        return super.onItemClick(command, actionable);
    }

    /**
     * A new layout is asked for only when the value changes.
     */
    public final void setMode(final int mode) {
        if (mode != this.mode) {
            this.mode = mode;
            this.markDirty();
        }
    }

    /**
     * A font height of 16 with mode 3 gives the pane a maximum height of 48, and the control takes
     * the pane's laid-out size.
     */
    @Override
    protected final void onLayout(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        // Height limit is one line of the editor's font per mode step.
        this.scrollPane.setBounds(0, maxWidth, 0, this.editor.getFont().getHeight() * this.getMode());
        final int layoutTop = this.scrollPane.getLayoutTop();
        this.setLayoutOrigin(this.scrollPane.getLayoutLeft(), layoutTop);
    }

    @Override
    public final void onEditorBlur(final TextEditor2 textEditor) {
        if (this.listener != null) {
            this.listener.onEditorBlur(textEditor);
        }
    }

    @Override
    protected final void onLevelChanged(final int inputMode) {
        // The level is passed straight to the editor as its input mode.
        this.editor.setMode2(inputMode);
    }

    @Override
    public final void onStyleIdChanged(final int styleId) {
        // Only the editor gets a derived style id (class 65); the superclass method is not called.
        this.editor.setStyleId(ClassIds.resolveId(styleId, 65));
    }

    public final void setPrefix(final String prefix) {
        this.editor.matchesPrefix(prefix);
    }

    @Override
    public final boolean isActive() {
        // Asks for focus as a side effect; when disabled it returns false without asking.
        return this.isEnabled() && this.getRoot().requestFocus((Focusable)this.editor);
    }

    @Override
    public final void activate() {
        this.editor.toggleInput();
    }

    public final int getMode() {
        return this.mode;
    }

    public final String getLabel() {
        return this.editor.getLabel();
    }
}
