/*
 * Wraps one string as a Value of kind 1. Equality compares the wrapped strings, and the hash is
 * the string's own, so equal values always hash alike.
 */
package unnamed;

/**
 * String-backed value implementation.
 */
public final class StringValue extends Value {
    private String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this ? true : (!(obj instanceof StringValue) ? false : ((StringValue)obj).value.equals(this.value));
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}
