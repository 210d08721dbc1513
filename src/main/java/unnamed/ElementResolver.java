/*
 * Asks for an ObjectList2 of suggestions for a name in a TextEditor3, and answers a boolean from
 * handleKey for an index and a name.
 */
package unnamed;

public interface ElementResolver {
    ObjectList2 getSuggestions(TextEditor3 editor, String name);

    boolean handleKey(TextEditor3 editor, int index, String name);
}
