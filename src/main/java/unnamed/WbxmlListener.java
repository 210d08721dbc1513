/*
 * Receives start-tag, text and end-tag callbacks in document order, from the parser or a tree
 * replay.
 */
package unnamed;

public interface WbxmlListener
{

   abstract void endElement(final int tagId, final String tagName);

   abstract void startElement(final int tagId, final String tagName, final ObjectList2 attributes);

   abstract void text(final String text);

}
