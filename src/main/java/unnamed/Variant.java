/*
 * Wraps a String, Long, Integer, Boolean or Float with an int tag from 0 to 4 and converts it to
 * any other tag on request. The one-argument constructor derives the tag from the value's class.
 * convertTo dispatches on the target tag to a private helper that casts the value by its own tag.
 * equals and hashCode combine tag and value, and TRUE_VALUE and FALSE_VALUE are shared Boolean
 * instances.
 */
package unnamed;

public final class Variant extends Value {
  public static final Variant TRUE_VALUE = new Variant(Boolean.TRUE, 3);

  public static final Variant FALSE_VALUE = new Variant(Boolean.FALSE, 3);

  // 0 = String, 1 = Long, 2 = Integer, 3 = Boolean, 4 = Float
  private int type;

  private Object value;

  public Variant(Object value) {
    if (value instanceof String) {
      this.type = 0;
    }
    else if (value instanceof Long) {
      this.type = 1;
    }
    else if (value instanceof Integer) {
      this.type = 2;
    }
    else if (value instanceof Boolean) {
      this.type = 3;
    }
    else if (value instanceof Float) {
      this.type = 4;
    }
    else {
      throw new IllegalArgumentException();
    }
    this.value = value;
  }

  /**
   * The tag is not checked against the value, and convertTo casts by the tag, so a mismatched pair
   * throws ClassCastException on conversion.
   */
  public Variant(Object value, int type) {
    this.value = value;
    this.type = type;
  }

  private Long asLong() {
    switch (this.type) {
    case 0:
      try {
        // Unparsable text such as "12x" converts to 0 instead of throwing.
        return new Long(Long.parseLong((String)this.value));
      }
      catch (NumberFormatException e) {
        return new Long(0L);
      }
    case 1:
      return (Long)this.value;
    case 2:
      return new Long(((Integer)this.value).longValue());
    case 3:
      // true converts to -1 and false to 0; asInteger and asFloat use the same rule.
      return new Long(((Boolean)this.value).booleanValue() ? -1L : 0L);
    case 4:
      // longValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
      return new Long(((Float)this.value).longValue());
    }
    return new Long(0L);
  }

  private Integer asInteger() {
    switch (this.type) {
    case 0:
      try {
        return new Integer(Integer.parseInt((String)this.value));
      }
      catch (NumberFormatException e) {
        return new Integer(0);
      }
    case 1:
      // Keeps the low 32 bits, so 4294967297 becomes 1.
      return new Integer((int)((Long)this.value).longValue());
    case 2:
      return (Integer)this.value;
    case 3:
      return new Integer(((Boolean)this.value).booleanValue() ? -1 : 0);
    case 4:
      return new Integer(((Float)this.value).intValue());
    default:
      return new Integer(0);
    }
  }

  private Boolean asBoolean() {
    switch (this.type) {
    case 0:
      String val = (String)this.value;
      // Only these three spellings are true; "True" or "yes" give false.
      if (val.equals("true") || val.equals("TRUE") || val.equals("1")) {
        return Boolean.TRUE;
      }
      else {
        return Boolean.FALSE;
      }
    case 1:
      return ((Long)this.value).longValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
    case 2:
      return ((Integer)this.value).intValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
    case 3:
      return (Boolean)this.value;
    case 4:
      return ((Float)this.value).floatValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
    default:
      return Boolean.FALSE;
    }
  }

  private Float asFloat() {
    switch (this.type) {
    case 0:
      try {
        return new Float(Float.parseFloat((String)this.value));
      }
      catch (NumberFormatException e) {
        return new Float(0.0F);
      }
    case 1:
      return new Float(((Long)this.value).floatValue());
    case 2:
      return new Float(((Integer)this.value).floatValue());
    case 3:
      return new Float(((Boolean)this.value).booleanValue() ? -1.0F : 0.0F);
    case 4:
      return (Float)this.value;
    default:
      return new Float(0.0F);
    }
  }

  public int getType() {
    return this.type;
  }

  public Object convertTo(int targetType) {
    switch (targetType) {
    case 0:
      // Uses String.valueOf, so Boolean true becomes "true" and a Float 1.5 becomes "1.5".
      return String.valueOf(this.value);
    case 1:
      return this.asLong();
    case 2:
      return this.asInteger();
    case 3:
      return this.asBoolean();
    case 4:
      return this.asFloat();
    }
    // An unknown target tag yields an empty string.
    return "";
  }

  public Object getValue() {
    return this.value;
  }

  @Override
  public int getKind() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    else if (!(obj instanceof Variant)) {
      return false;
    }
    else {
      Variant cmp = (Variant)obj;
      // Tags must match, so an Integer 1 and a Long 1 are not equal.
      return cmp.type == this.type && cmp.value.equals(this.value);
    }
  }

  @Override
  public int hashCode() {
    // ORs the tag into the value's hash; equal variants always share the hash.
    return this.value.hashCode() | this.type;
  }
}
