/*
 * Holds an AppFrame root in a field readable within the package.
 */
package unnamed;

public final class ThemeHolder {

    protected AppFrame root;
}
