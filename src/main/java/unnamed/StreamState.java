/*
 * Plain holder of fields with no methods; users set them directly.
 */
package unnamed;

final class StreamState {
    long[] offsets;
    int[] indices;
    int count;
    long lastUpdate;
    boolean dirty;
    byte flags;
}
