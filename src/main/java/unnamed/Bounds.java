/*
 * Holds a label with lower and upper bounds, both -1 until setUpper changes the upper one.
 */
package unnamed;

public final class Bounds {
    private String label;
    private int lower;
    private int upper;

    public Bounds(String label) {
        this.label = label;
        this.lower = -1;
        this.upper = -1;
    }

    public void setUpper(int upper) {
        this.upper = upper;
    }
}
