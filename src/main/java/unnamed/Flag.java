/*
 * Two shared instances holding 1 and 0; isOn holds only for ON.
 */
package unnamed;

public final class Flag {
    public static final Flag ON = new Flag(1);
    public static final Flag OFF = new Flag(0);
    private final int value;

    private Flag(int v) {
        this.value = v;
    }

    public boolean isOn() {
        return this.value == 1;
    }
}
