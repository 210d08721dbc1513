/*
 * Runnable that calls Frame.closeScreen, so a close can be posted to the main thread.
 */
package unnamed;

final class CloseTask implements Runnable {
    final Frame frame;
    
    CloseTask(final Frame frame) {
        this.frame = frame;
    }
    
    @Override
    public void run() {
        this.frame.closeScreen();
    }
}
