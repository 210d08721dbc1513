package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes a WBXML document in the encoding WbxmlReader reads: a version 1.3 header for UTF-8 with
 * an empty string table, tags as code page plus token, inline strings. The attribute list of a
 * tag is closed by the next write.
 */
final class ByteSink
{

   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private int tagPage;
   private boolean attrsOpen;

   ByteSink() {
      out.write(0x03); // version 1.3
      out.write(0x01); // unknown public id
      out.write(0x6A); // charset 106, UTF-8
      out.write(0x00); // no string table
   }

   public void writeTag(int tagId, boolean hasAttributes, boolean hasContent) {
      closeAttributes();
      int page = tagId >> 6;
      if (page != tagPage) {
         out.write(0x00); // SWITCH_PAGE
         out.write(page);
         tagPage = page;
      }
      out.write((tagId & 0x3F) | (hasAttributes ? 0x80 : 0) | (hasContent ? 0x40 : 0));
      attrsOpen = hasAttributes;
   }

   public void writeAttribute(int attrId, String value) {
      out.write(attrId);
      if (value != null) {
         writeString(value);
      }
   }

   public void writeText(String text) {
      closeAttributes();
      writeString(text);
   }

   /**
    * Ends the innermost element that has content.
    */
   public void reset() {
      closeAttributes();
      out.write(0x01); // END
   }

   public byte[] toByteArray() {
      closeAttributes();
      return out.toByteArray();
   }

   private void closeAttributes() {
      if (attrsOpen) {
         out.write(0x01);
         attrsOpen = false;
      }
   }

   private void writeString(String s) {
      try {
         byte[] data = s.getBytes("UTF-8");
         out.write(0x03); // STR_I
         out.write(data, 0, data.length);
         out.write(0x00);
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException();
      }
   }
}
