/*
 * Indexed read, write and lookup over a list of StyleSource entries.
 */
package unnamed;

public interface ItemList {
    int size();

    int indexOf(StyleSource item);

    void set(int index, StyleSource value);

    StyleSource get(int index);
}
