/*
 * Posted to a GLSurfaceView by GlViewHost.detachGlView; when run, removes that view from its
 * parent layout.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

final class RemoveViewTask implements Runnable {
    final GlViewHost host;
    final GLSurfaceView view;

    RemoveViewTask(GlViewHost host, GLSurfaceView view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public final void run() {
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
