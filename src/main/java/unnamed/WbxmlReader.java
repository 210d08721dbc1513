package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Pull reader for WBXML documents. next() gives 2 for a start tag, 3 for an end tag, 4 for text
 * and 1 at the end of the document; an element without content gives its end right after its
 * start. A tag id is its code page times 64 plus its token, an attribute id is its start token,
 * and a token table holds the name of id n at position n - 5 (attribute values: token 0x80 + n).
 */
final class WbxmlReader
{

   private InputStream in;
   private String[] tagNames;
   private String[] attrNames;
   private String[] attrValues;
   private byte[] stringTable;
   private String charset;
   private int tagPage;
   private int pushedBack = -1;

   private int[] openIds = new int[16];
   private String[] openNames = new String[16];
   private int depth;
   private boolean emptyElement;

   private int tagId;
   private String name;
   private String text;
   private int attrCount;
   private int[] attrIds = new int[8];
   private String[] attrKeys = new String[8];
   private String[] attrVals = new String[8];

   public void setTagNames(String[] names) {
      this.tagNames = names;
   }

   public void setAttrNames(String[] names) {
      this.attrNames = names;
   }

   public void setAttrValues(String[] values) {
      this.attrValues = values;
   }

   /**
    * Reads the header: version, public id, charset (from version 1.1 on) and string table. A
    * non-null encoding overrides the charset the document names.
    */
   public void parse(InputStream source, String encoding) throws IOException, ContentException {
      in = source;
      depth = 0;
      tagPage = 0;
      pushedBack = -1;
      emptyElement = false;
      int version = readByte();
      if (readInt() == 0) {
         readInt(); // public id given as a string table index
      }
      int mib = version > 0 ? readInt() : 106;
      charset = encoding != null ? encoding : mib == 4 ? "ISO-8859-1" : mib == 3 ? "US-ASCII" : "UTF-8";
      stringTable = new byte[readInt()];
      for (int i = 0; i < stringTable.length; ++i) {
         stringTable[i] = (byte) readByte();
      }
   }

   public int next() throws IOException, ContentException {
      attrCount = 0;
      if (emptyElement) {
         emptyElement = false;
         return closeElement();
      }
      StringBuffer buf = null;
      while (true) {
         int token = read();
         if (token == -1) {
            if (depth > 0) {
               throw new ContentException("unexpected end of document");
            }
            if (buf != null) {
               text = buf.toString();
               return 4;
            }
            return 1;
         }
         String chunk = readText(token);
         if (chunk != null) {
            if (buf == null) {
               buf = new StringBuffer();
            }
            buf.append(chunk);
            continue;
         }
         if (token == 0x00) { // SWITCH_PAGE
            tagPage = readByte();
            continue;
         }
         if (buf != null) {
            pushedBack = token;
            text = buf.toString();
            return 4;
         }
         if (token == 0x01) { // END
            if (depth == 0) {
               throw new ContentException("unbalanced end tag");
            }
            return closeElement();
         }
         if (token == 0x43) { // PI: skipped up to its END
            readAttributes();
            attrCount = 0;
            continue;
         }
         if ((token & 0x3F) < 4) {
            throw new ContentException("unexpected token " + token);
         }
         openElement(token);
         return 2;
      }
   }

   public int getTagId() {
      return tagId;
   }

   public String getName() {
      return name;
   }

   public String getText() {
      return text;
   }

   public int getAttributeCount() {
      return attrCount;
   }

   public int getAttributeId(int index) {
      return attrIds[index];
   }

   public String getAttributeName(int index) {
      return attrKeys[index];
   }

   public String getAttributeValue(int index) {
      return attrVals[index];
   }

   private void openElement(int token) throws IOException, ContentException {
      if ((token & 0x3F) == 0x04) { // LITERAL
         tagId = -1;
         name = stringAt(readInt());
      } else {
         tagId = tagPage * 64 + (token & 0x3F);
         name = lookup(tagNames, tagId);
      }
      if ((token & 0x80) != 0) {
         readAttributes();
      }
      if (depth == openIds.length) {
         int[] ids = new int[depth * 2];
         String[] names = new String[depth * 2];
         System.arraycopy(openIds, 0, ids, 0, depth);
         System.arraycopy(openNames, 0, names, 0, depth);
         openIds = ids;
         openNames = names;
      }
      openIds[depth] = tagId;
      openNames[depth] = name;
      ++depth;
      emptyElement = (token & 0x40) == 0;
   }

   private int closeElement() {
      --depth;
      tagId = openIds[depth];
      name = openNames[depth];
      attrCount = 0;
      return 3;
   }

   /**
    * Reads attributes up to their END. Value parts following one start are joined.
    */
   private void readAttributes() throws IOException, ContentException {
      StringBuffer value = null;
      while (true) {
         int token = readByte();
         if (token == 0x01) {
            break;
         }
         if (token == 0x00) {
            readByte(); // attribute code pages are not used by this vocabulary
            continue;
         }
         String part = readText(token);
         if (part == null && token >= 0x80) {
            part = lookup(attrValues, token - 0x80);
            if (part == null) {
               part = "";
            }
         }
         if (part != null) {
            if (value == null) {
               throw new ContentException("attribute value without a name");
            }
            value.append(part);
            attrVals[attrCount - 1] = value.toString();
            continue;
         }
         if (attrCount == attrIds.length) {
            int[] ids = new int[attrCount * 2];
            String[] keys = new String[attrCount * 2];
            String[] vals = new String[attrCount * 2];
            System.arraycopy(attrIds, 0, ids, 0, attrCount);
            System.arraycopy(attrKeys, 0, keys, 0, attrCount);
            System.arraycopy(attrVals, 0, vals, 0, attrCount);
            attrIds = ids;
            attrKeys = keys;
            attrVals = vals;
         }
         if (token == 0x04) { // LITERAL
            attrIds[attrCount] = -1;
            attrKeys[attrCount] = stringAt(readInt());
         } else {
            attrIds[attrCount] = token;
            attrKeys[attrCount] = lookup(attrNames, token);
         }
         attrVals[attrCount] = "";
         ++attrCount;
         value = new StringBuffer();
      }
   }

   /**
    * Returns the text a string, entity or opaque token stands for, or null for any other token.
    * Extension tokens give an empty string.
    */
   private String readText(int token) throws IOException, ContentException {
      switch (token) {
      case 0x02: // ENTITY
         return String.valueOf((char) readInt());
      case 0x03: // STR_I
         return readInlineString();
      case 0x83: // STR_T
         return stringAt(readInt());
      case 0xC3: { // OPAQUE
         byte[] data = new byte[readInt()];
         for (int i = 0; i < data.length; ++i) {
            data[i] = (byte) readByte();
         }
         return decode(data, 0, data.length);
      }
      case 0x40: case 0x41: case 0x42: // EXT_I_n
         readInlineString();
         return "";
      case 0x80: case 0x81: case 0x82: // EXT_T_n
         readInt();
         return "";
      case 0xC0: case 0xC1: case 0xC2: // EXT_n
         return "";
      default:
         return null;
      }
   }

   private String readInlineString() throws IOException, ContentException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int b;
      while ((b = readByte()) != 0) {
         out.write(b);
      }
      byte[] data = out.toByteArray();
      return decode(data, 0, data.length);
   }

   private String stringAt(int offset) throws ContentException {
      int end = offset;
      if (offset < 0 || offset >= stringTable.length) {
         throw new ContentException("bad string table offset");
      }
      while (end < stringTable.length && stringTable[end] != 0) {
         ++end;
      }
      return decode(stringTable, offset, end - offset);
   }

   private String decode(byte[] data, int offset, int length) throws ContentException {
      try {
         return new String(data, offset, length, charset);
      } catch (UnsupportedEncodingException e) {
         throw new ContentException(charset);
      }
   }

   private static String lookup(String[] table, int id) {
      int pos = id - 5;
      return table != null && pos >= 0 && pos < table.length ? table[pos] : null;
   }

   /**
    * Multi-byte unsigned integer: seven bits per byte, high bit set on all but the last byte.
    */
   private int readInt() throws IOException, ContentException {
      int value = 0;
      int b;
      do {
         b = readByte();
         value = (value << 7) | (b & 0x7F);
      } while ((b & 0x80) != 0);
      return value;
   }

   private int readByte() throws IOException, ContentException {
      int b = read();
      if (b == -1) {
         throw new ContentException("unexpected end of document");
      }
      return b;
   }

   private int read() throws IOException {
      int b = pushedBack;
      if (b != -1) {
         pushedBack = -1;
         return b;
      }
      return in.read();
   }
}
