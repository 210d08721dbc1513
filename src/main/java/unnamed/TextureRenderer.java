/*
 * Extends FrameCountingRenderer so that each frame first paints the host's frameBitmap as a
 * texture filling the viewport, then lets the wrapped renderer draw before errors are logged and
 * the frame is counted. frameQueue counts pending uploads. flushFrames releases it from the UI
 * thread, surface changes release it when a texture exists, and onDrawFrame drains it on the GL
 * thread, so several releases lead to one upload. Uploading goes through GlViewHost.captureFrame,
 * which holds the host's bitmap lock.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class TextureRenderer extends FrameCountingRenderer {
    private final FloatBuffer texCoordBuffer;
    private final FloatBuffer vertexBuffer;
    private final CountingSemaphore frameQueue;
    private int viewHeight;
    private int viewWidth;
    /**
     * -1 means no texture exists on the current surface.
     */
    private int textureId = -1;
    private final GlViewHost host;

    public TextureRenderer(GlViewHost host, GLSurfaceView.Renderer renderer) {
        super(host, renderer);
        this.frameQueue = new CountingSemaphore();
        this.host = host;
        // 8 floats (32 bytes) give the unit square's corners in strip order (0,0), (1,0), (0,1),
        // (1,1), matching the 0..1 orthographic projection set in onDrawFrame.
        this.vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(0.0f).put(0.0f).put(1.0f).put(0.0f).put(0.0f).put(1.0f).put(1.0f).put(1.0f)).rewind();
        // Same size, and filled on each upload with the texture coordinates for those four
        // corners.
        this.texCoordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Marks the host's bitmap as changed so the next frame uploads it again.
     */
    final void flushFrames() {
        frameQueue.release();
    }

    /*
     * Uploads the host's bitmap when it changed, draws it as a quad covering the view and then
     * lets the wrapped renderer draw.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (frameQueue.drainPermits() > 0) {
            if (textureId < 0) {
                // The texture name is created once per surface and reused for later uploads.
                int[] tex = new int[1];
                gl.glGenTextures(1, tex, 0);
                textureId = tex[0];
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

            Point textureSize = host.captureFrame();
            
            // Only the part of the power-of-two bitmap that covers the view is sampled: a 300x200
            // view over a 512x256 bitmap gives u = 0.586 and v = 0.781. Bottom vertices get t =
            // vScale and top vertices t = 0, so the bitmap's first row appears at the top.
            float uScale = viewWidth / (float) textureSize.x;
            float vScale = viewHeight / (float) textureSize.y;

            ((Buffer) texCoordBuffer
                    .put(0).put(vScale)
                    .put(uScale).put(vScale)
                    .put(0).put(0)
                    .put(uScale).put(0))
                    .rewind();
        }

        if (textureId >= 0) {
            // Both matrices are pushed here and popped below, so the wrapped renderer still sees
            // its own projection and model-view.
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glOrthof(0, 1, 0, 1, 0, 0x20);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            
            // Blending and depth are off so the quad replaces the colour buffer; depth testing and
            // depth writes are switched back on afterwards.
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glDepthMask(false);
            
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthMask(true);
            gl.glPopMatrix();
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPopMatrix();
            gl.glMatrixMode(GL10.GL_MODELVIEW);
        } else {
            // Before any upload the frame is only cleared.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
        
        // The wrapped renderer draws over the quad, then errors are logged and the frame is
        // counted.
        super.onDrawFrame(gl);
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        
        gl.glViewport(0, 0, width, height);
        // The texture coordinates depend on viewWidth and viewHeight, so an existing texture is
        // uploaded again after a size change.
        if (textureId >= 0) {
            frameQueue.release();
        }
        
        super.onSurfaceChanged(gl, width, height);
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (textureId >= 0) {
            // a new surface needs a new texture and a new upload
            textureId = -1;
            frameQueue.release();
        }

        super.onSurfaceCreated(gl, config);
    }
}
