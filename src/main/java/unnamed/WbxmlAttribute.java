/*
 * Holds one attribute's name, raw string value and token id, and reads the value as a byte, int,
 * long, float or boolean; any unreadable value becomes an IllegalArgumentException with no
 * message.
 */
package unnamed;

public final class WbxmlAttribute
{

   private final String name;
   private final String value;
   private final int attrId;

   public WbxmlAttribute(String name, String value, int attrId) {
      this.name = name;
      this.value = value;
      this.attrId = attrId;
   }

   private IllegalArgumentException newTypeError(final String typeName) {
       return new IllegalArgumentException();
   }

   public int getAttrId() {
      return attrId;
   }

   public String getValue() {
      return value;
   }

   public byte getByteValue() {
      try {
         return Byte.parseByte(value);
      } catch (NumberFormatException e) { throw newTypeError("byte"); }
   }

   public int getIntValue() {
      try {
         return Integer.parseInt(value);
      } catch (NumberFormatException e) { throw newTypeError("int"); }
   }

   public long getLongValue() {
      try {
         return Long.parseLong(value);
      } catch (NumberFormatException e) { throw newTypeError("long"); }
   }

   public float getFloatValue() {
      // Float.parseFloat throws NullPointerException for null rather than NumberFormatException,
      // so null is caught here; the integer parsers already report null as NumberFormatException.
      if (value == null) { throw newTypeError("float"); }
      try {
         return Float.parseFloat(value);
      } catch (NumberFormatException e) { throw newTypeError("float"); }
   }

   public boolean getBooleanValue() {
      // Only these exact, case-sensitive strings are accepted, so "True" or "yes" throws.
      if ("true".equals(value) || "1".equals(value)) {
         return true;
      }
      else if ("false".equals(value) || "0".equals(value)) {
         return false;
      }
      throw newTypeError("boolean");
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(name);
      // The hex id appears only for ids of zero or above and when logging allows; href with id 17
      // gives href[0x11]="...".
      if (attrId >= 0 && AppLog.isLoggable(5, 0)) {
          sb.append('[')
            .append('0').append('x')
            .append(Integer.toHexString(attrId))
            .append(']');
      }
      sb.append('=')
        .append('\"').append(MiscUtil.escapeXml(value)).append('\"');
      return sb.toString();
   }

}
