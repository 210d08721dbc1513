/*
 * Declares the calls a stepping owner makes on each item: advance, refresh and getFlags.
 */
package unnamed;

public interface Steppable {
    boolean advance();

    void refresh();

    int getFlags();
}
