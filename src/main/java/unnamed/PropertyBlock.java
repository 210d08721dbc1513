/*
 * Holds one set of style declarations as a map from property key to CssValue and converts it to
 * and from a binary layout: an int count followed by key and value pairs. Keys are written through
 * CssProperties and values through CssValue, and readFrom reads the pairs back in the order
 * writeTo wrote them.
 */
package unnamed;

import java.io.EOFException;

public final class PropertyBlock {

    private IntObjectMap values;

    public PropertyBlock() {
        this.values = new IntObjectMap();
    }

    /**
     * Starts with the entries of other in a separate map, so later puts on either block leave the
     * other's map alone.
     */
    public PropertyBlock(PropertyBlock other) {
        this();
        values.putAll(other.values);
    }

    public static PropertyBlock readFrom(DataBuffer buffer) throws EOFException {
        int count = buffer.readInt();
        PropertyBlock block = new PropertyBlock();
        for (int i = 0; i < count; i++) {
            block.putValue(CssProperties.readValue(buffer), CssValue.readFrom(buffer));
        }
        return block;
    }

    /**
     * Because putValue refuses null, a null from getValue means the key is absent, and only then
     * is defaultValue returned.
     */
    public int getIntOr(int key, int defaultValue) {
        CssValue value = getValue(key);
        return value == null ? defaultValue : value.intValue();
    }

    public String getStringOr(int key, String defaultValue) {
        CssValue value = getValue(key);
        return value == null ? defaultValue : value.stringValue();
    }

    public CssValue getValue(int key) {
        return (CssValue) values.get(key);
    }

    public void putInt(int key, int type, int value) {
        putValue(key, CssValue.ofInt(type, value));
    }

    public void putString(int key, int type, String value) {
        putValue(key, CssValue.ofString(type, value));
    }

    /**
     * Null is rejected so that a stored null can never be confused with a missing key.
     */
    public void putValue(int key, CssValue value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        values.put(key, value);
    }

    public void writeTo(DataBuffer buffer) {
        // The count comes first so readFrom knows how many pairs to read.
        buffer.writeInt(values.size());
        IntObjectEntryIterator it = values.entryIterator();
        while (it.hasMoreElements()) {
            int key = it.nextInt();
            CssValue value = (CssValue) it.currentValue();
            CssProperties.writeValue(key, buffer);
            value.writeTo(buffer);
        }
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
