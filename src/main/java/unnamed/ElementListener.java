package unnamed;

public interface ElementListener {
    /**
     * Each callback receives the editor the event concerns.
     */
    void onShow(TextEditor3 editor);

    void onHide(TextEditor3 editor);

    void onTextChanged(TextEditor3 editor, String text);
}
