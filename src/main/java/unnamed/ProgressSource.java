/*
 * Contract for a progress view: position and rate, bounds, entry list, buffering state, readiness
 * and buffer length.
 */
package unnamed;

public interface ProgressSource {
    void setPosition(int position, float rate);

    void setBounds(int left, int top, int right, int bottom);

    void setSource(ObjectList2 source);

    void setBuffering(boolean buffering, float progress);

    boolean isReady();

    int getBufferLength();
}
