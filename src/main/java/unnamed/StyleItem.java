/*
 * Style entry with a name and the hash it gets from CacheKey. Type, priority and the focusable,
 * inherited and default flags return fixed values.
 */
package unnamed;

public final class StyleItem extends CacheKey implements StyleSource {
    private String name;
    private String prefix;
    private int order;
    private long revision;
    private int fallbackHash;

    public StyleItem() {
        this.prefix = "";
        this.order = 0;
        this.revision = -1;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StyleItem)) {
            return false;
        }
        // If this hash is not -1, the items are equal exactly when their hashes match. If it is -1
        // and the name is set, they are equal when the names match. If it is -1 and the name is
        // null, they are equal when getKey() values match.
        return (this.hash == -1 || ((StyleItem) obj).getHash() == getHash())
                && ((this.hash == -1 && this.getName() != null && !this.getName().equals(((StyleItem) obj).getName()))
                ? false
                : this.hash != -1 || this.getName() != null || this.getKey().equals(((StyleItem) obj).getKey()));
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public int hashCode() {
        // When getHash() is -1, fallbackHash is used in its place.
        return getHash() == -1 ? this.fallbackHash : getHash();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isInherited() {
        return true;
    }

    @Override
    public boolean isDefault() {
        return true;
    }
}
