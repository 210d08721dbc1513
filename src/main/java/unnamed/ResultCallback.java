package unnamed;

/**
 * Receives a result as an int and an object, and progress as two ints.
 */
public interface ResultCallback {
    void onResult(int i, Object obj);

    void onProgress(int i, int i2);
}
