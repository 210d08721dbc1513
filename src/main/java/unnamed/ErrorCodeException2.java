/*
 * A checked exception that carries an integer error code.
 */
package unnamed;

public final class ErrorCodeException2 extends Exception {
    private final int code;

    public ErrorCodeException2(int code) {
        this.code = code;
    }
}
