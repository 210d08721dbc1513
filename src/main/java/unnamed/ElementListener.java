/*
 * Callbacks telling a listener when a TextEditor3 opens, closes or its text changes.
 */
package unnamed;

public interface ElementListener {
    void onEditorOpened(TextEditor3 editor);

    void onEditorClosed(TextEditor3 editor);

    void onTextChanged(TextEditor3 editor, String text);
}
