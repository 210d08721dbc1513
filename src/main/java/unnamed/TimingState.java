/*
 * Holds a start time, a count, a last time starting at -1 and an elapsed total.
 */
package unnamed;

final class TimingState {

    long startTime = 0L;
    int count = 0;
    long lastTime = -1L;
    long elapsed = 0L;
}
