/*
 * Contract for objects that can be paused and later resumed.
 */
package unnamed;

public interface Pausable {

    public void pause();

    public void resume();

}
