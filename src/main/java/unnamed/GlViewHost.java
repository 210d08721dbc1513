/*
 * Keeps one GLSurfaceView in the activity's root layout aligned with this widget's bounds as
 * mapped by mapRectTo. A subclass installs a renderer once through setRenderer. onAttached and the
 * first non-empty onBoundsChanged record lastBounds and call isReady to create the view, and
 * onDrawContent moves it when the mapped bounds change. Detaching, losing the root, empty bounds
 * or activity state 102 drop it through detachGlView. In textured mode the UI thread sizes
 * frameBitmap in onDrawContent and the GL thread uploads it through captureFrame, both under
 * bitmapLock. Together, attached, renderingEnabled and glView decide whether isReady builds a new
 * view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.ViewGroup;

import javax.microedition.khronos.opengles.GL10;

/**
 * Widget2 that shows a GLSurfaceView at its bounds; the view is added at the bottom of the
 * activity's root layout.
 */
public class GlViewHost extends Container {
    private final Rect2 currentBounds = new Rect2();
    /**
     * Scratch rect reused by onDrawContent for the visible part of the bounds, so drawing
     * allocates no rect for it.
     */
    private final Rect2 drawBounds = new Rect2();
    private Rect2 lastBounds = null;  //< currently displayed surface view bounds

    /**
     * frameBitmap has power-of-two sides, while textureSize keeps the unrounded bounds size it was
     * made for; both are replaced together under bitmapLock.
     */
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private Point textureSize = new Point();

    /**
     * attached is true from the moment isReady adds a view until detachGlView; renderingEnabled is
     * false between activity states 102 and 101.
     */
    private boolean attached = false;
    private boolean renderingEnabled = true;
    private final MidletActivity context;
    private GLSurfaceView glView;
    private FrameCountingRenderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    private final Object bitmapLock = new Object();
    
    /**
     * Takes the current MidletActivity as context and subscribes to its events so that
     * onActivityState receives them.
     */
    protected GlViewHost() {
        this.context = MidletActivity.getCurrent();

        context.addListener(new ActivityStateListener(this));
    }
    
    /**
     * Adds a new GLSurfaceView at the last known bounds, removing the previous one, unless a view
     * is already attached, rendering is stopped or there are no bounds.
     */
    private void isReady() {
        if (attached) {
            return;
        }

        Rect2 bounds = this.lastBounds;
        
        if (!renderingEnabled || bounds == null) {
            return;
        }
        
        // A view paused by detachGlView while rendering was stopped is still referenced and still
        // in its parent, so it is removed here before the replacement is added.
        GLSurfaceView oldView = glView;
        if (oldView != null) {
            ((ViewGroup) oldView.getParent()).removeView(oldView);
        }
        
        GLSurfaceView view = new GLSurfaceView(context);
        view.setLayoutParams(new OffsetLayoutParams(bounds.width, bounds.height, bounds.left, bounds.top));
        view.setRenderer(renderer);
        view.setRenderMode(renderMode);
        view.getHolder().addCallback(new GlSurfaceCallback(this, view));
        
        glView = view;
        attached = true;
        context.getRootLayout().addView(view, 0);
    }

    /**
     * With rendering on, the view is forgotten and its removal is posted to the view's own queue.
     * With rendering stopped it is only paused and kept in glView, so isReady removes it later.
     */
    private void detachGlView() {
        if (attached) {
            attached = false;
            GLSurfaceView view = glView;
            if (renderingEnabled) {
                glView = null;
                view.post(new RemoveViewTask(this, view));
            } else {
                view.onPause();
            }
            
        }
    }

    /**
     * Installs the renderer used by this host. When 'textured' is set, every frame first draws
     * this host's bitmap as a texture and then the given renderer.
     */
    protected final void setRenderer(GLSurfaceView.Renderer renderer, boolean textured) {
        // The renderer can be set only once; a second call throws IllegalStateException and null
        // throws NullPointerException. isReady hands whatever is set to each new view.
        if (this.renderer != null) {
            throw new IllegalStateException();
        }
        
        if (renderer == null) {
            throw new NullPointerException();
        }
        
        this.renderer = textured
                ?    new TextureRenderer(this, renderer)
                :    new FrameCountingRenderer(this, renderer);
    }
    
    @Override
    protected final void onDrawContent(Canvas2 g, Rect2 clip) {        
        Rect2 dirtyClip = drawBounds;
        Rect2 bounds = currentBounds;

        // The visible area is the bounds clipped to clip; with no overlap nothing is done, not
        // even repositioning the view.
        dirtyClip.setRect(bounds);
        if (!dirtyClip.intersect(clip)) {
            return;
        }        

        Rect2 lastBounds = this.lastBounds;
        Rect2 currentBoundsPassed = mapRectTo(bounds, (Container) null);
        
        // The first draw after lastBounds was cleared, or any change of the mapped rect, counts as
        // a move, and the mapped rect becomes the new lastBounds.
        boolean moved = lastBounds == null || !lastBounds.equalsRect(currentBoundsPassed);
        if (moved) {
            this.lastBounds = currentBoundsPassed;
        }
        
        boolean movedInvisible = false;
        // Only textured mode keeps a bitmap, which is reallocated when the mapped size no longer
        // matches textureSize.
        boolean resizeTexture = renderer instanceof TextureRenderer 
            && !currentBoundsPassed.hasSize(textureSize);
        GLSurfaceView view = this.glView;
        
        if (renderer instanceof TextureRenderer) {
            synchronized (bitmapLock) {
                if (resizeTexture) {
                    // texture sides are rounded up to powers of two
                    int width = currentBoundsPassed.width;
                    int height = currentBoundsPassed.height; 
                    // Example: width 300 gives highestOneBit(299) = 256, shifted to 512; width 256
                    // gives highestOneBit(255) = 128, shifted to 256, so exact powers stay the
                    // same.
                    int twidth = Integer.highestOneBit(width - 1) << 1;
                    int theight = Integer.highestOneBit(height - 1) << 1;
                    frameBitmap = Bitmap.createBitmap(twidth, theight, Bitmap.Config.RGB_565);
                    frameCanvas = new Canvas(frameBitmap);
                    textureSize.set(width, height);
                }
            }

            // the bitmap is uploaded again on the next frame
            ((TextureRenderer) renderer).flushFrames();
            
            if (view != null) {
                view.requestRender();
            }
        }
        
        // Layout params are updated only for a move while a view is attached, using the same
        // offset form that isReady used.
        movedInvisible |= moved && attached && view != null;
        
        if (movedInvisible) {
            int x = currentBoundsPassed.left;
            int y = currentBoundsPassed.top;
            int width = currentBoundsPassed.width;
            int height = currentBoundsPassed.height;
            
            OffsetLayoutParams params = new OffsetLayoutParams(width, height, x, y);
            view.setLayoutParams(params);
        }

        // The area is masked only once the renderer reports more than one frame on its current
        // surface; ReadyNotifier invalidates after the second frame, so this draw runs again at
        // that point.
        if (renderer.hasRenderedFrames()) {
            g.drawMaskRect(dirtyClip);
        }
    }
    
    @Override
    protected final void onBoundsChanged(Rect2 rect) {
        // Later non-empty bounds only update currentBounds, and the view is moved on the next
        // onDrawContent. A view is created here only for the first bounds, and only while not
        // hidden.
        Rect2 bounds = this.currentBounds;
        bounds.setRect(rect);
        
        if (bounds.isEmpty()) {
            lastBounds = null;
            detachGlView();
        } else if (lastBounds == null && !isHidden()) {
            lastBounds = mapRectTo(currentBounds, (Container) null);
            isReady();
        }
    }
    
    @Override
    protected final void onRootChanged(AppFrame root) {
        // Losing the root frame has the same effect as detaching.
        if (root == null) {
            lastBounds = null;
            detachGlView();
        }
    }
    
    public final void setRenderMode(int mode) {
        // Stored so that views created later by isReady use it too.
        renderMode = mode;
        if (glView != null) {
            glView.setRenderMode(renderMode);
        }
    }
    
    final void onActivityState(int stateCode) {
        // activity state codes: 102 stops rendering, 101 restarts it
        if (stateCode == 102) {
            renderingEnabled = false;
            detachGlView();
        } else if (stateCode == 101) {
            renderingEnabled = true;
            isReady();
        }
    }
    
    @Override
    protected void onAttached() {
        // With empty bounds, view creation waits for a later onBoundsChanged.
        if (!currentBounds.isEmpty()) {
            lastBounds = mapRectTo(currentBounds, (Container) null);
            isReady();
        }
    }
    
    @Override
    public final boolean hasContent() {
        // In textured mode the host reports no content of its own.
        return !(renderer instanceof TextureRenderer);
    }

    public final void requestRender() {
        // Does nothing until a view is attached.
        if (attached && glView != null) {
            glView.requestRender();
        }
    }

    @Override
    protected void onDetached() {
        lastBounds = null;
        detachGlView();
    }

    /**
     * Called by TextureRenderer on the GL thread with its texture bound, and relies on
     * onDrawContent having allocated frameBitmap. It returns the bitmap's power-of-two size rather
     * than textureSize, and the texture coordinates are scaled against that size.
     */
    final Point captureFrame() {
        synchronized (bitmapLock) {
            // Captures the frame into texture
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, frameBitmap, 0);
            return new Point(frameBitmap.getWidth(), frameBitmap.getHeight());
        }
    }

}
