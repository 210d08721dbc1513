/*
 * Adapts input events to edits on one TextEditor: each of the four listener methods passes a
 * message code to dispatch, and dispatch applies the matching editor call.
 */
package unnamed;

final class Callbacks implements InputEventListener
{
    private final TextEditor target;
    
    public Callbacks(TextEditor editor)
    {
        this.target = editor;
    }
    
    /**
     * Code 0 inserts committed text, or clears the editor when the text is null. Code 1 replaces
     * the text, and code 2 stores the position as property 4. Code 3 deletes one character for
     * every action, first setting property 6 when the action is 2 or 3.
     */
    private void dispatch(int message, String text, int position)
    {
        switch (message) {
        case 0:
            if (text != null) {
                this.target.insertText(text);
            } else {
                this.target.clear();
            }
            break;
        case 1:
            this.target.setText(text);
            break;
        case 2:
            this.target.setProperty(4, Integer.valueOf(position));
            break;
        case 3:
            switch (position) {
            case 2:
            case 3:
                this.target.setProperty(6, null);
                break;
            default:
                break;
            }
            this.target.deleteChar();
            break;
        }
    }
    
    public void onCursorMoved(int position)
    {
        this.dispatch(2, null, position);
    }
    
    public void onTextComposed(String text)
    {
        this.dispatch(1, text, 0);
    }
    
    public void onEditorAction(int action)
    {
        this.dispatch(3, null, action);
    }
    
    public void onTextCommitted(String text)
    {
        this.dispatch(0, text, 0);
    }
}
