/*
 * Combines a text editor with a trailing button into one focusable control that registers itself
 * as the editor's listener, suggestion provider and key handler. Suggestion and key events go to
 * the handler set by setHandler, and editor open, close and text events go to the listener set by
 * setListener; while either is unset its events yield null, false or nothing. onLayout measures
 * the editor and then the button, and onBoundsChanged places the button flush right and gives the
 * editor the remaining width. Focus requests on the control are passed on to the editor.
 */
package unnamed;

/**
 * Text editor with an optional button next to it. Editor events are forwarded
 * to the attached listener and handler.
 */
public class BrowserPanel extends LabelledView implements ElementResolver, ElementListener {
    protected TextEditor3 editor;

    /**
     * Starts hidden; updateButtonVisibility reveals it, and hasButton requires both a title and
     * visibility before layout reserves space for it.
     */
    private ItemView dropdown;
    private ElementListener listener;
    private ElementResolver handler;
    /**
     * IME action used while a title is set; it is read only in setUrl, so setCollapsedLines takes
     * effect on the next setUrl call.
     */
    private int collapsedLines = 2;

    /**
     * Creates an empty control.
     */
    public BrowserPanel() {
        // Create editing area for underlying text
        editor = new TextEditor3();
        // The editor reports back to this control through three registrations, which is why the
        // class implements both ElementResolver and ElementListener.
        editor.setEditorListener(this);
        editor.setSuggestionProvider(this);
        editor.setName("com.altarel.browser.newline");
        editor.setListener(this);
        editor.setStyleBits(0, 4);
        editor.setStyleBits(2, 2);
        editor.setStyleBits(0, 1);
        // IME action 6 (done) applies while no command is set. setUrl switches to collapsedLines
        // when one is set.
        editor.setInputType(6);
        addChild(editor);

        // Create the button next to the editor
        dropdown = new ItemView(1);
        // Shares its name with the editor; onItemClick treats this name as a command trigger.
        dropdown.setName("com.altarel.browser.newline");
        dropdown.setListener(this);
        dropdown.setHiddenState(true);
        dropdown.setEnabled2(true);
        dropdown.setChecked(true);
        dropdown.setStyleBits(0, 4);
        dropdown.setStyleBits(2, 2);
        addChild(dropdown);

        setFocusable(true);
    }

    @Override
    public ObjectList2 getSuggestions(TextEditor3 q, String input) {
        // Forward event
        if (handler != null) {
            // Null means no suggestions while no handler is attached.
            return handler.getSuggestions(q, input);
        } else {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int state, int changes) {
        super.onSizeChanged(state, changes);
        boolean created;

        // Bit 1 of changes reports a focus change: the editor is focused exactly when state bit
        // 0x100 is set.
        if ((changes & 1) != 0) {
            created = ((state & 0x100) != 0);
            editor.setFocused(created);
        }

        // Bit 2 reports an enabled change: both children are enabled only while state bit 0x200 is
        // clear, so state 0x200 with changes 2 disables the editor and the button.
        if ((changes & 2) != 0) {
            created = ((state & 0x200) == 0);
            editor.setEnabled(created);
            dropdown.setEnabled(created);
        }
    }

    /*
     * Keyboard focus shortcut.
     */
    @Override
    protected void onPressState(InputEvent origin, Point hit, boolean pressing) {
        // Only the press, not the release, moves keyboard focus to the editor.
        if (pressing) {
            activate();
        }
    }

    /**
     * Sets the styles of the editor.
     */
    public final void setIconSet(Paint2 set) {
        editor.setStyles(set);
    }

    @Override
    protected void onBoundsChanged(Rect2 targetBox) {
        // Measure the available space
        int dWidth;
        int dTop;
        int vWidth;
        int vTop;

        // getLayoutLeft and getLayoutTop give the width and height measured in onLayout; an
        // untitled or hidden button gets an empty box at 0,0.
        if (hasButton()) {
            dWidth = dropdown.getLayoutLeft();
            dTop = dropdown.getLayoutTop();
            vWidth = dWidth;
            vTop = dTop;

            // Right-aligns and vertically centres the button: a box at left 0, 200 wide and 30
            // high, with a 40x20 button, gives x 160 and y 5.
            dWidth = targetBox.left + targetBox.width - vWidth;
            dTop = ((targetBox.height - vTop) / 2) + targetBox.top;
        } else {
            dWidth = dTop = vWidth = vTop = 0;
        }

        dropdown.applyBounds(dWidth, dTop, vWidth, vTop);

        // Update layout for the editor
        int x = targetBox.left;
        int y;
        int totalWidth;
        int totalHeight;

        totalWidth = targetBox.width;

        if (vWidth > 0) {
            // Reserves a 4-pixel gap plus the button width, clamped at 0: a 200-wide box with a
            // 40-wide button leaves 156 for the editor.
            totalWidth = Math.max(totalWidth - 4 - vWidth, 0);
        }

        // The editor keeps its measured height; centring 20 in a 30-high box at top 0 gives y 5.
        y = editor.getLayoutTop();
        totalHeight = y;

        // Center vertically
        y = ((targetBox.height - totalHeight) / 2) + targetBox.top;

        editor.applyBounds(x, y, totalWidth, totalHeight);
    }

    /**
     * Attaches a handler to the bar.
     */
    public final void setHandler(ElementResolver handler) {
        this.handler = handler;
    }

    /**
     * Attaches a new listener to this bar.
     */
    public final void setListener(ElementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorOpened(TextEditor3 source) {
        if (listener != null) {
            // Forward
            listener.onEditorOpened(source);
        }
    }

    @Override
    protected void updateTimerState(boolean gained, int direction) {
        super.updateTimerState(gained, direction);
        if (gained) {
            // Gaining moves root focus to the editor; losing calls deleteChar on the editor.
            getRoot().requestFocus(editor);
        } else {
            editor.deleteChar();
        }
    }

    @Override
    public final boolean matchKey(String key, int mode) {
        int index;
        // Case-insensitive search of key against the current editor text; any position other than
        // -1 counts as a match.
        index = MiscUtil.indexOfIgnoreCase(key, editor.getText(), mode);

        return (index != -1);
    }

    @Override
    public boolean onItemClick(String action, ListItem source) {
        // The editor is cleared for every action, including those passed on to super.
        editor.clear();

        // Compares by reference, so only the identical String instances, such as these literals,
        // match; the select action comes from the menu item built in createDefaultAttributes.
        if ((action == "com.altarel.browser.newline") ||
                (action == "com.altarel.browser.select")) {
            if (isEnabled()) {
                dispatchCommand(getTitle(), getTarget(), this);
            }

            // The action counts as handled even when the control is disabled and nothing is
            // dispatched.
            return true;
        }

        return super.onItemClick(action, source);
    }

    @Override
    public boolean handleKey(TextEditor3 source, int code, String message) {
        // Forward event
        if (handler != null) {
            // False leaves the key unhandled while no handler is attached.
            return handler.handleKey(source, code, message);
        } else {
            return false;
        }
    }

    /**
     * Sets the input mode of the underlying editor.
     */
    public final void setInputMode(int mode) {
        editor.setMode2(mode);
    }

    @Override
    protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        // Measure the editor first, then the button
        int x;
        int y;

        // The editor is measured first, capped at maxWidth with unbounded height, so the button
        // can be fitted into the width it leaves.
        editor.setBounds(0, maxWidth, 0, Integer.MAX_VALUE);
        y = editor.getLayoutTop();
        x = editor.getLayoutLeft();

        int uWidth;
        int uHeight;

        // Tests only for a title; hasButton additionally requires the button to be visible.
        if (getTitle() != null) {
            int available;
            available = shrinkBy(maxWidth, x);

            // The button gets the width returned by shrinkBy and at least the editor's height.
            dropdown.setBounds(0, available, y, maxHeight);
            uWidth = dropdown.getLayoutLeft();
            uHeight = dropdown.getLayoutTop();
        } else {
            uHeight = uWidth = 0;
        }

        x += 0;

        // Width is the editor plus a 4-pixel gap plus the button, e.g. 150 + 4 + 40 = 194; height
        // is the taller of the two.
        if (uWidth > 0) {
            x += 4;
            x += uWidth;
        }

        setLayoutOrigin(x, Math.max(y, uHeight));
    }

    @Override
    public void onEditorClosed(TextEditor3 q) {
        if (listener != null) {
            // Forward
            listener.onEditorClosed(q);
        }
    }

    @Override
    public void onTextChanged(TextEditor3 source, String message) {
        if (listener != null) {
            // Forward
            listener.onTextChanged(source, message);
        }
    }

    @Override
    protected boolean mapFlag(int changes) {
        // Accepts every change flag.
        return true;
    }

    /**
     * Returns the commands offered by this control.
     */
    @Override
    public ObjectList2 createDefaultAttributes() {
        ObjectList choices;
        choices = new ObjectList(1);
        // Single soft-key menu item whose action is the select name that onItemClick dispatches
        // on.
        choices.add(new MenuItemModel(getResourceManager().getSoftKeyLabel(-5), 6, 0,
                "com.altarel.browser.select", null));

        return choices;
    }

    /**
     * Sets the text of the editor.
     */
    public final void setEditorText(String value) {
        editor.setText(value);
    }

    public final void setEditable(boolean value) {
        editor.setMasked(value);
    }

    /**
     * Sets the placeholder of the editor.
     */
    public final void setPlaceholder(String placeholder) {
        editor.setHint(placeholder);
    }

    /**
     * Sets whether the editor offers suggestions.
     */
    public final void setWrapping(boolean on) {
        editor.setSuggestionsShown(on);
    }

    protected final boolean hasButton() {
        // Both a title and a visible button are required before onBoundsChanged reserves room for
        // it.
        return (getTitle() != null) &&
                !dropdown.isHidden();
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        // Child style ids derive from this control's id through ClassIds.resolveId, and the list
        // colour is resolved in two steps.
        editor.setStyleId(ClassIds.resolveId(styleId, 65));
        editor.setListColor(ClassIds.resolveId(ClassIds.resolveId(styleId, 99), 63));
        editor.setItemColor(ClassIds.resolveId(styleId, 100));
        dropdown.setStyleId(ClassIds.resolveId(styleId, 101));
    }

    @Override
    public void setUrl(String title) {
        super.setUrl(title);

        // Update button visibility and IME action
        boolean hasTitle = (title != null);
        updateButtonVisibility(hasTitle);
        // With a title the IME action becomes collapsedLines (default 2); without one it falls
        // back to 6.
        editor.setInputType(hasTitle ? collapsedLines : 6);
    }

    /**
     * Sets the IME action the editor reports while a command is set.
     */
    public final void setCollapsedLines(int y) {
        collapsedLines = y;
    }

    /**
     * Updates the visibility of the button and marks the control dirty.
     */
    protected final void updateButtonVisibility(boolean visible) {
        // Does nothing while no title is set, so the button keeps its current hidden state.
        if (getTitle() != null) {
            dropdown.setHiddenState(!visible);
            markDirty();
        }
    }

    /**
     * Return the currently edited text.
     */
    @Override
    public final String getLabel() {
        // The label is the live editor text, not a stored value.
        return editor.getText();
    }

    @Override
    public boolean isFocusable() {
        if (super.isFocusable()) {
            AppFrame piece;
            piece = getRoot();

            // The control stops taking focus once the editor holds root focus, so focus rests in
            // the editor.
            return (piece.getFocus() != editor);
        }

        return false;
    }

    @Override
    public boolean isActive() {
        // Requesting focus for the editor is a side effect; when the control is not focusable it
        // returns false without any request.
        return isFocusable() ? getRoot().requestFocus(editor) : false;
    }

    /**
     * Requests the focus for the editor.
     */
    @Override
    public void activate() {
        editor.requestFocus();
    }

    public final TextEditor3 getEditor() {
        return editor;
    }

    public ItemView getButton() {
        return dropdown;
    }
}
