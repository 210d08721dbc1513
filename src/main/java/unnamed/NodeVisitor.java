package unnamed;

public interface NodeVisitor {
    /**
     * Told when a TextEditor2 starts editing, changes input mode, takes text and stops editing.
     */
    void onEditorFocus(TextEditor2 node);

    void onEditorIndex(TextEditor2 node, int index);

    void onEditorText(TextEditor2 node, String text);

    void onEditorBlur(TextEditor2 node);
}
