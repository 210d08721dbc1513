/*
 * Runnable carrying a Frame and its argument, so Frame.show(Object) can run later on the main
 * thread.
 */
package unnamed;

final class ShowTask implements Runnable {
    final Frame frame;
    final Object arg;
    
    ShowTask(final Frame frame, final Object arg) {
        this.frame = frame;
        this.arg = arg;
    }
    
    @Override
    public void run() {
        this.frame.show(arg);
    }
}
