/*
 * Reads a WBXML stream with a WbxmlReader set up from the token table's name and value arrays, and
 * forwards each start tag, end tag and text run to a listener until the end token. Content errors
 * are rethrown as ErrorCodeException 45556, while IOExceptions pass straight through.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class WbxmlParser
{

   protected WbxmlTokenTable tokens;

   public WbxmlParser(WbxmlTokenTable tokens) {
      this.tokens = tokens;
   }

   public final void parse(final InputStream source, final WbxmlListener listener)
   throws IOException
   {
       try {
           WbxmlReader reader = new WbxmlReader();
           reader.setAttrNames(tokens.getAttrNames());
           reader.setAttrValues(tokens.getAttrValues());
           reader.setTagNames(tokens.getTagNames());
           reader.parse(source, null);
           int token;
           // 1 marks the end of the document
           while ((token = reader.next()) != 1) {
               // Token codes not handled here are skipped.
               switch (token) {
               case 2: { // start tag
                   String name = reader.getName();
                   int tagId = reader.getTagId();
                   // Each attribute is copied out with its id, name and value into the list the
                   // listener receives.
                   ObjectList list = new ObjectList(reader.getAttributeCount());
                   for (int i = 0; i < reader.getAttributeCount(); ++i) {
                       int attrId = reader.getAttributeId(i);
                       String attrName = reader.getAttributeName(i);
                       String value = reader.getAttributeValue(i);
                       WbxmlAttribute attr = new WbxmlAttribute(attrName, value, attrId);
                       list.add(attr);
                   }
                   listener.startElement(tagId, name, list);
                   break;
               }
               case 3: { // end tag
                   listener.endElement(reader.getTagId(), reader.getName());
                   break;
               }
               case 4: { // text
                   // Text is trimmed, and whitespace-only runs are not reported.
                   String text = reader.getText().trim();
                   if (text.length() > 0) {
                       listener.text(text);
                   }
                   break;
               }
               }
           }
       }
       catch (ContentException e) {
           throw new ErrorCodeException(45556);
       }
   }
}
