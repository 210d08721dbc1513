package contentserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in content server's WBXML encoder for RMML pages. Token ids are those of the app's
 * token table (unnamed.WbxmlTokenTable): a tag id is its code page times 64 plus its token, an
 * attribute id is its start token, an attribute value id n is token 0x80 + n. Only the names the
 * server's pages use are listed here.
 * <p>
 * Output: version 1.3, public id 1 (unknown), charset 106 (UTF-8), a string table holding the
 * server's base URL, then the body. Attribute values that start with the base URL are sent as a
 * string table reference followed by the rest inline; values the table lists are sent as value
 * tokens; other values and all text as inline strings (STR_I).
 */
final class WbxmlEncoder
{

   private static final Map<String, Integer> TAGS = table(new Object[] {
      "divider", 0x0B,
      "action", 0x0D,
      "playerView", 0x0C,
      "command", 0x0E,
      "rmml", 0x11,
      "page", 0x12,
      "pageTitle", 0x13,
      "pageFooter", 0x16,
      "item", 0x17,
      "pageHeader", 0x1B,
      "header", 0x1E,
      "buttonItem", 0x1F,
      "text", 0x28,
      "mediaobject", 0x35,
      "contextMenu", 0x4C,
      "menuItem", 0x4D,
      "list", 0x52,
      "table", 0x53, "tablenocontent", 0x63, "data", 0x62, "filter", 0x5E, "predicate", 0x60, "sorting", 0x61,
      "imageItem", 0x5B,
      "fragment", 0x47,
      "ad", 0x59,
      "adTarget", 0x5A,
      "share", 0x5F,
      "tracklist", 0x06,
      "track", 0x08,
      "entry", 0x1C,
      "checkItem", 0x1D,
      "radioItem", 0x2B,
      "contactPicker", 0x2D, "contactItem", 0x45,
      "form", 0x2F,
      "search", 0x46,
      "hiddenData", 0x54,
      "coverflow", 0x0F,
      "tabbar", 0x15,
      "special", 0x1A,
      "specialEx", 0x4F, "imageSlider", 0x27,
      "banner", 0x30,
      "grid", 0x3D,
      "tab", 0x49,
      "heroCarousel", 0x4A,
      "hero", 0x4B,
      "rating", 0x51,
      "pageMenu", 0x58,
      "miniplayer", 0x18,
      "playerinfo", 0x26,
      "prelistenPurchase", 0x57,
      "volumectrl", 0x29,
      "inlinePlay", 0x3E,
      "jukebox", 0x55,
      "jukeboxElement", 0x56,
   });

   private static final Map<String, Integer> ATTRS = table(new Object[] {
      "id", 0x05,
      "title", 0x0E,
      "href", 0x11,
      "type", 0x16,
      "url", 0x18,
      "image", 0x2C,
      "subTitle", 0x2E,
      "count", 0x35,
      "duration", 0x50,
      "alturl", 0x55,
      "contentType", 0x56,
      "name", 0x06,
      "artistName", 0x07,
      "size", 0x31,
      "drmType", 0x38,
      "trackId", 0x28,
      "downloadid", 0x37,
      "albumId", 0x23,
      "albumImage", 0x20,
      "eaUrl", 0x34,
      "mode", 0x2A,
      "value", 0x2B,
      "rate", 0x0B,
      "key", 0x46,
      "network", 0x64,
      "delay", 0x66,
      "transition", 0x69,
      "method", 0x59,
      "minChars", 0x5D,
      "group", 0x65,
      "height", 0x1B,
      "width", 0x1C,
      "lines", 0x1D,
      "specialTitle", 0x2F,
      "columns", 0x48,
      "buttonText", 0x62,
      "ascending", 0x6A,
   });

   private static final Map<String, Integer> VALUES = table(new Object[] {
      "back", 0x0B,
      "ok", 0x0D,
      "true", 0x25,
      "false", 0x26,
      "video", 0x30,
   });

   private static final int SWITCH_PAGE = 0x00;
   private static final int END = 0x01;
   private static final int STR_I = 0x03;
   private static final int STR_T = 0x83;

   /**
    * One element: a tag, attributes in order, and children (Elements and text Strings).
    */
   static final class Element
   {
      final String tag;
      final List<String[]> attrs = new ArrayList<String[]>();
      final List<Object> children = new ArrayList<Object>();

      Element(String tag) {
         if (!TAGS.containsKey(tag)) {
            throw new IllegalArgumentException("no token for tag " + tag);
         }
         this.tag = tag;
      }

      /**
       * Adds an attribute; a null value adds nothing.
       */
      Element attr(String name, String value) {
         if (!ATTRS.containsKey(name)) {
            throw new IllegalArgumentException("no token for attribute " + name);
         }
         if (value != null) {
            attrs.add(new String[] { name, value });
         }
         return this;
      }

      Element add(Element child) {
         children.add(child);
         return this;
      }

      Element text(String text) {
         if (text != null && text.length() > 0) {
            children.add(text);
         }
         return this;
      }
   }

   private final String baseUrl;
   private final byte[] stringTable;
   private ByteArrayOutputStream out;
   private int page;

   /**
    * baseUrl goes into the string table; values starting with it refer to it.
    */
   WbxmlEncoder(String baseUrl) {
      this.baseUrl = baseUrl;
      byte[] b = utf8(baseUrl);
      stringTable = new byte[b.length + 1];
      System.arraycopy(b, 0, stringTable, 0, b.length);
   }

   byte[] encode(Element root) {
      out = new ByteArrayOutputStream();
      page = 0;
      out.write(0x03); // version 1.3
      writeInt(0x01); // public id: unknown
      writeInt(106); // charset: UTF-8
      writeInt(stringTable.length);
      out.write(stringTable, 0, stringTable.length);
      writeElement(root);
      return out.toByteArray();
   }

   private void writeElement(Element e) {
      int id = TAGS.get(e.tag);
      int tagPage = id >> 6;
      if (tagPage != page) {
         out.write(SWITCH_PAGE);
         out.write(tagPage);
         page = tagPage;
      }
      int token = id & 0x3F;
      if (!e.attrs.isEmpty()) {
         token |= 0x80;
      }
      if (!e.children.isEmpty()) {
         token |= 0x40;
      }
      out.write(token);
      if (!e.attrs.isEmpty()) {
         for (String[] a : e.attrs) {
            out.write(ATTRS.get(a[0]));
            writeValue(a[1]);
         }
         out.write(END);
      }
      if (!e.children.isEmpty()) {
         for (Object child : e.children) {
            if (child instanceof Element) {
               writeElement((Element) child);
            } else {
               writeString((String) child);
            }
         }
         out.write(END);
      }
   }

   /**
    * An empty value writes no parts: the reader gives such an attribute the value "".
    */
   private void writeValue(String value) {
      Integer token = VALUES.get(value);
      if (token != null) {
         out.write(0x80 + token);
      } else if (value.startsWith(baseUrl)) {
         out.write(STR_T);
         writeInt(0);
         if (value.length() > baseUrl.length()) {
            writeString(value.substring(baseUrl.length()));
         }
      } else if (value.length() > 0) {
         writeString(value);
      }
   }

   /**
    * STR_I: the UTF-8 bytes and a terminating 0; a NUL in the text would end it early, so it is
    * dropped.
    */
   private void writeString(String s) {
      out.write(STR_I);
      byte[] b = utf8(s.replace("\0", ""));
      out.write(b, 0, b.length);
      out.write(0);
   }

   /**
    * Multi-byte unsigned integer: seven bits a byte, most significant first, the high bit set on
    * all but the last.
    */
   private void writeInt(int value) {
      int n = 1;
      while ((value >>> (7 * n)) != 0 && n < 5) {
         ++n;
      }
      for (int i = n - 1; i >= 0; --i) {
         int b = (value >>> (7 * i)) & 0x7F;
         out.write(i > 0 ? b | 0x80 : b);
      }
   }

   private static byte[] utf8(String s) {
      return s.getBytes(StandardCharsets.UTF_8);
   }

   private static Map<String, Integer> table(Object[] pairs) {
      Map<String, Integer> map = new HashMap<String, Integer>();
      for (int i = 0; i < pairs.length; i += 2) {
         map.put((String) pairs[i], (Integer) pairs[i + 1]);
      }
      return map;
   }
}
