/*
 * Wraps one object of a CSS value type and casts it on request to a string, a style entry or a
 * value array.
 */
package unnamed;

final class ObjectValue extends CssValue {
    private Object value;
    
    ObjectValue(int type, Object object) {
        super(type);
        this.value = object;
    }
    
    public String stringValue() {
        return (String)this.value;
    }

    public StyleEntry functionValue() {
        return (StyleEntry)this.value;
    }

    public CssValue[] listValue() {
        return (CssValue[])this.value;
    }
}
