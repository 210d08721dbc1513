package unnamed;

/**
 * Text target that input modes write into.
 */
public interface TextEditor
{
    /**
     * Gets the current text.
     */
    public String getText();

    public String getSelectedText();

    public boolean isEditable();

    /**
     * Clears the pending input.
     */
    public void clear();

    /**
     * MultiTapHandler calls this with 1 when it commits a cycle at level 3.
     */
    public void setMode2(int mode);

    /**
     * Sets a property of the editor.
     *
     * @param property Code of the property to set.
     * @param value The value to set to the property.
     */
    public void setProperty(int property, Object value);

    public int getCaretPosition();

    public int getLength();

    /**
     * Inserts text into the editor.
     */
    public void insertText(String text);

    /**
     * Sets the pending text.
     */
    public void setText(String text);

    /**
     * MultiTapHandler replaces the pending text with setText on each press and drops it with clear
     * on commit.
     */
    public void deleteChar();

    public int getCursor();
}
