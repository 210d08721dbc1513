/*
 * Posted by FrameCountingRenderer after its second frame; invalidates the renderer's host so it
 * redraws.
 */
package unnamed;

final class ReadyNotifier implements Runnable {
    final FrameCountingRenderer renderer;

    ReadyNotifier(FrameCountingRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        renderer.host.invalidate();
    }
}
