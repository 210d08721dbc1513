/*
 * Holds one fixed integer value of a CSS value type; boolValue treats any nonzero integer as true.
 */
package unnamed;

final class IntValue extends CssValue {
    private final int value;
    
    IntValue(int type, int value) {
        super(type);
        this.value = value;
    }
    
    public int intValue() {
        return this.value;
    }
    
    public boolean boolValue() {
        return this.value != 0;
    }
}
