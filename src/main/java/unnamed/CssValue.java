/*
 * Holds one typed style value. Its type code, from 0 to 26, decides how the value is stored: codes
 * 1 and 2 hold a string, 13 a StyleEntry, 15 a boolean and 19 a nested value array, 0 is a bare
 * marker, and every other code holds an int. Int and string values come from per-type caches, so
 * repeated reads of the same value share one instance. List and function values are built fresh
 * each time. readFrom and writeTo use the same type byte and payload layout, and equals compares
 * payloads by that same grouping of codes.
 */
package unnamed;

import java.io.EOFException;
import java.util.Hashtable;

public abstract class CssValue {

    /**
     * Type 0 with no payload. readFrom returns this exact instance for code 0, which lets StyleMap
     * test for it with ==.
     */
    public static final CssValue EMPTY = new ObjectValue(0, (String) null);
    /**
     * The two boolean instances are shared: readFrom maps the boolean payload onto them instead of
     * caching through ofInt.
     */
    public static final CssValue TRUE = new IntValue(15, -1);
    public static final CssValue FALSE = new IntValue(15, 0);
    /**
     * There is one cache per type code, created lazily. The length of 27 means any type outside 0
     * to 26 fails with ArrayIndexOutOfBoundsException.
     */
    private static IntObjectMap[] intCache = new IntObjectMap[27];
    private static Hashtable[] stringCache = new Hashtable[27];
    private int type;

    protected CssValue(int type) {
        this.type = type;
    }

    /**
     * Returns one shared instance per type and value pair, so later calls with the same arguments
     * get the same object. Synchronized so that the lazy cache creation and the get-then-put
     * cannot interleave between threads.
     */
    public static synchronized CssValue ofInt(int type, int value) {
        if (intCache[type] == null) {
            intCache[type] = new IntObjectMap();
        }
        CssValue cached = (CssValue) intCache[type].get(value);
        if (cached == null) {
            cached = new IntValue(type, value);
            intCache[type].put(value, cached);
        }
        return cached;
    }

    /**
     * Uses the same per-type caching, keyed by the string. The value must not be null, since
     * Hashtable rejects null keys with NullPointerException.
     */
    public static synchronized CssValue ofString(int type, String value) {
        if (stringCache[type] == null) {
            stringCache[type] = new Hashtable<String, CssValue>();
        }
        CssValue cached = (CssValue) stringCache[type].get(value);
        if (cached == null) {
            cached = new ObjectValue(type, value);
            stringCache[type].put(value, cached);
        }
        return cached;
    }

    /**
     * Copies the list's elements into a new array. List values are never cached, so two equal
     * lists are distinct objects and must be compared with equals.
     */
    public static CssValue ofList(int type, ObjectList2 list) {
        CssValue[] values = new CssValue[list.size()];
        list.copyInto(values);
        return new ObjectValue(type, values);
    }

    protected static CssValue ofFunction(int type, StyleEntry function) {
        return new ObjectValue(type, function);
    }

    public static CssValue ofValues(int type, CssValue[] values) {
        return new ObjectValue(type, values);
    }

    /**
     * Reads one type byte, then the payload that writeTo wrote for that code. For example, code 5
     * followed by an int goes through ofInt, so it returns the same object as any earlier ofInt(5,
     * sameInt).
     */
    public static CssValue readFrom(DataBuffer buffer) throws EOFException {
        byte typeCode = buffer.readByte();
        CssValue value;
        switch (typeCode) {
            case 0:
                value = CssValue.EMPTY;
                break;
            case 1:
            case 2:
                value = ofString(typeCode, buffer.readUtf());
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                value = ofInt(typeCode, buffer.readInt());
                break;
            case 13:
                value = ofFunction(typeCode, StyleEntry.read(buffer));
                break;
            case 15:
                value = buffer.readBoolean() ? TRUE : FALSE;
                break;
            // Type 19 holds a count followed by that many complete values, each read recursively,
            // so lists may nest. A negative count makes the array allocation throw.
            case 19:
                int count = buffer.readInt();
                CssValue[] values = new CssValue[count];
                for (int i = 0; i < count; i++) {
                    values[i] = readFrom(buffer);
                }
                value = ofValues(typeCode, values);
                break;
            // Negative codes and codes above 26 have no payload layout, so reading stops with
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Returns 0 unless overridden. writeTo, equals and hashCode read ints only through this
     * method.
     */
    public int intValue() {
        return 0;
    }

    /**
     * Writes the type byte and then the payload that readFrom expects. Type 0 writes the byte
     * alone, which readFrom turns back into EMPTY.
     */
    public void writeTo(DataBuffer buffer) {
        buffer.writeByteValue((byte) type);
        switch (type) {
            case 1:
            case 2:
                buffer.writeUtf(stringValue());
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                buffer.writeInt(intValue());
                break;
            case 13:
                functionValue().writeTo(buffer);
                break;
            case 15:
                buffer.writeBoolean(boolValue());
                break;
            case 19:
                CssValue[] values = listValue();
                buffer.writeInt(values.length);
                for (int i = 0; i < values.length; i++) {
                    values[i].writeTo(buffer);
                }
                break;
            default:
                break;
        }
    }

    public boolean boolValue() {
        return false;
    }

    public String stringValue() {
        return null;
    }

    public StyleEntry functionValue() {
        return null;
    }

    public CssValue[] listValue() {
        return null;
    }

    /**
     * Values are equal only when they share a type code; after that, payloads compare by kind,
     * lists element by element in order. Any two type 0 values are equal.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else if (!(o instanceof CssValue)) {
            result = false;
        } else {
            CssValue other = (CssValue) o;
            if (other.type != type) {
                result = false;
            } else {
                typeSwitch:
                switch (type) {
                    case 0:
                        result = true;
                        break;
                    case 1:
                    case 2:
                        String mine = stringValue();
                        String theirs = other.stringValue();
                        // Matches when both strings are the same reference, including both null,
                        // or when they are equal. A null on one side only gives false.
                        result = mine != theirs ? mine != null ? mine.equals(theirs) : false : true;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        result = intValue() == other.intValue();
                        break;
                    case 13:
                        result = functionValue().equals(other.functionValue());
                        break;
                    case 15:
                        result = boolValue() == other.boolValue();
                        break;
                    case 19:
                        CssValue[] values = listValue();
                        CssValue[] otherValues = other.listValue();
                        // Lists of different lengths fail at once. The labelled break leaves the
                        // whole switch as soon as one element differs.
                        if (values.length != otherValues.length) {
                            result = false;
                            break;
                        }
                        for (int i = 0; i < values.length; i++) {
                            if (!values[i].equals(otherValues[i])) {
                                result = false;
                                break typeSwitch;
                            }
                        }
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        }
        return result;
    }

    public final int getType() {
        return type;
    }

    /**
     * Starts from the type code and adds a payload hash. Int-backed and boolean types fall into
     * the default branch and add their int shifted left by 8, so an int value 3 of type 5 hashes
     * to 5 + 768 = 773.
     */
    @Override
    public final int hashCode() {
        int hash = type + 0;
        switch (type) {
            case 0:
                break;
            case 1:
            case 2:
                String s = stringValue();
                if (s != null) {
                    hash += s.hashCode();
                }
                break;
            case 13:
                hash += functionValue().hashCode();
                break;
            case 19:
                hash += MiscUtil.hashCodeOf(listValue());
                break;
            default:
                hash += intValue() << 8;
                break;
        }
        return hash;
    }
}
