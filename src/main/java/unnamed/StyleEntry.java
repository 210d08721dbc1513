/*
 * Pairs one style key with an ordered array of CSS values. read and writeTo use the same layout:
 * the key, the value count, then each value through CssValue. equals and hashCode compare entries
 * by key and by their values in order.
 */
package unnamed;

import java.io.EOFException;

/**
 * Represents a single CSS entry.
 */
public final class StyleEntry {
    private final int key;
    private final CssValue[] values;
    
    /**
     * Keeps the given array itself, so later changes to it, or to the array returned by getValues,
     * show in this entry.
     */
    StyleEntry(int key, CssValue[] values) {
        this.key = key;
        this.values = values;
    }
    
    /**
     * Reads the key, then the count, then exactly that many values; a count of zero gives an entry
     * with an empty array.
     */
    public static StyleEntry read(DataBuffer data) throws EOFException {
        final int key = data.readInt();
        final int arrayLen = data.readInt();
        final CssValue[] values = new CssValue[arrayLen];
        for (int i = 0; i < arrayLen; ++i) {
            values[i] = CssValue.readFrom(data);
        }
        return new StyleEntry(key, values);
    }
    
    public int getKey() {
        return this.key;
    }
    
    public CssValue[] getValues() {
        return this.values;
    }

    public void writeTo(DataBuffer data) {
        data.writeInt(this.key);
        data.writeInt(this.values.length);
        for (int i = 0; i < this.values.length; ++i) {
            this.values[i].writeTo(data);
        }
    }
    
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StyleEntry)) {
            return false;
        }
        
        final StyleEntry other = (StyleEntry)obj;
        if (other.key != this.key) {
            return false;
        } else {
            // Entries with different value counts are never equal, even when their keys match.
            if (other.values.length == this.values.length) {
                for (int i = 0; i < this.values.length; ++i) {
                    if (!this.values[i].equals(other.values[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * XORs each value hash into the shifted key, so equal entries get equal hashes; swapping two
     * values does not change the result.
     */
    public int hashCode() {
        int result = this.key << 2;
        for (int i = 0; i < this.values.length; ++i) {
            result ^= this.values[i].hashCode();
        }
        return result;
    }
}
