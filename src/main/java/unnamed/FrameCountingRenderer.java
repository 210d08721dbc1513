package unnamed;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Delegating renderer that logs GL errors and counts the frames drawn since the surface was
 * created or changed.
 */
class FrameCountingRenderer implements GLSurfaceView.Renderer {
    /**
     * Written on the GL thread and read on the UI thread by hasRenderedFrames.
     */
    private volatile int frameCount;
    final GlViewHost host;
    private final GLSurfaceView.Renderer delegate;

    public FrameCountingRenderer(GlViewHost host, GLSurfaceView.Renderer delegate) {
        this.host = host;
        this.frameCount = 0;
        this.delegate = delegate;
    }

    private void checkGlErrors(GL10 gl) {
        int err;
        
        // glGetError returns one error per call, so the loop drains all of them.
        while ((err = gl.glGetError()) != GL10.GL_NO_ERROR) {
            AppLog.logWarning(4, "OpenGL error " + err + ": " + GLU.gluErrorString(err));
        }
    }

    /**
     * Returns whether more than one frame has been drawn on the current surface.
     */
    boolean hasRenderedFrames() {
        return frameCount > 1;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        delegate.onDrawFrame(gl);
        checkGlErrors(gl);
        
        // The count resets on surface creation and change, so the notification fires once per
        // surface.
        int numFrames = ++frameCount;
        
        if (numFrames == 2) {
            // the second frame is ready, let the host repaint
            BaseApp.getInstance().runOnMain(new ReadyNotifier(this));
        }
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int screenWidth, int screenHeight) {
        frameCount = 0;
        delegate.onSurfaceChanged(gl, screenWidth, screenHeight);
        checkGlErrors(gl);
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        frameCount = 0;
        delegate.onSurfaceCreated(gl, config);
        checkGlErrors(gl);
    }

}
