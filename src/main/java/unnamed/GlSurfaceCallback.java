/*
 * Registered by GlViewHost on each GLSurfaceView it creates; asks that view to render again
 * whenever its surface changes format or size, and ignores surface creation and destruction.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

final class GlSurfaceCallback implements SurfaceHolder.Callback {
    final GlViewHost host;
    final GLSurfaceView view;

    GlSurfaceCallback(GlViewHost host, GLSurfaceView view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        view.requestRender();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
