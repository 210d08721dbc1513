/*
 * Draws a stack of image pages with OpenGL ES 1.x, fanned around a vertical hinge and flipped
 * according to a shared progress tracker. On each frame, refreshTextures rebuilds the page list
 * from the tracker's source when its needsRefresh flag is set, then uploads any bitmap that has
 * become ready. onDrawFrame then reads position, rate and completion, and draws two passes: a
 * mirrored, fading strip below (facing 0) and the full pages (facing 1). drawPage rotates the
 * matrix after every page, so each following page sits one step further around the hinge. Every
 * access to the tracker's fields happens inside synchronized(state).
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A GLSurfaceView.Renderer that contains logic to flip pages.
 */
final class PageFlipRenderer implements GLSurfaceView.Renderer
{
   /**
    * The progress tracker.
    */
   final ProgressTracker state;

   // sides in order: front, back
   // four vertices per side, drawn as a triangle strip
   private final FloatBuffer vertexBuffer;
   /**
    * Texture coordinates with the same layout as vertexBuffer: two floats per vertex and four
    * vertices per side, so side n starts at float n*8. The front side samples only t from 1 down
    * to .7, the last 30% of the bitmap's rows, which fits its shorter quad.
    */
   private final FloatBuffer texCoordBuffer;
   /**
    * White RGBA for the front side's four vertices: alpha .5 on the bottom two and 0 on the top
    * two, so smooth shading fades the strip out toward its top.
    */
   private final FloatBuffer colorBuffer;
   /**
    * Refilled each time the current page is drawn in the front pass, with an alpha that depends on
    * rate.
    */
   private final FloatBuffer highlightColorBuffer;

   /**
    * Holds the ImageRequest of each source entry; its indexes match bitmaps, textureIds and
    * texCoordBuffers.
    */
   private final ObjectList pages;
   /**
    * Set only when a padded power-of-two copy was uploaded; a null entry makes bindPage fall back
    * to texCoordBuffer.
    */
   private FloatBuffer[] texCoordBuffers;
   /**
    * A null entry means the page's image is not uploaded yet; a non-null entry means its texture
    * holds that image.
    */
   private Bitmap[] bitmaps;

   /**
    * Becomes true after the first non-power-of-two upload fails and is never reset, so all later
    * uploads go straight to the padded path.
    */
   private boolean usePow2;
   private int[] textureIds;


   public PageFlipRenderer(ProgressTracker state)
   {
      this.state = state;
      pages = new ObjectList();
      usePow2 = false;

      // 2 sides * 4 vertices * 2 floats = 16 floats = 64 bytes; GL pointer calls need a direct
      // buffer in native byte order.
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
      byteBuffer.order(ByteOrder.nativeOrder());
      vertexBuffer = byteBuffer.asFloatBuffer();

      ((Buffer) vertexBuffer.
         // front
         put(-1f).put(-1f). // bottom left
         put(1f).put(-1f).  // bottom right
         put(-1f).put(.6f-1f).    // top left
         put(1f).put(.6f-1f).     // top right
         // back
         put(-1f).put(-1f).
         put(1f).put(-1f).
         put(-1f).put(1f).
         put(1f).put(1f)).
         rewind();

      byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
      byteBuffer.order(ByteOrder.nativeOrder());
      texCoordBuffer = byteBuffer.asFloatBuffer();

      ((Buffer) texCoordBuffer.
         put(0f).put(1f).     // for front
         put(1f).put(1f).
         put(0f).put(1f-.3f).
         put(1f).put(1f-.3f).
         put(0f).put(1f). // for back
         put(1f).put(1f).
         put(0f).put(0f).
         put(1f).put(0f)).
         rewind();

      byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
      byteBuffer.order(ByteOrder.nativeOrder());
      colorBuffer = byteBuffer.asFloatBuffer();
      // Filled once here and never changed; only the front pass enables the color array.
      fillColors(colorBuffer, .5f);

      byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
      byteBuffer.order(ByteOrder.nativeOrder());
      highlightColorBuffer = byteBuffer.asFloatBuffer();
   }

   /**
    * Vertices are ordered bottom-left, bottom-right, top-left, top-right, so the given alpha lands
    * on the bottom edge and the top edge gets 0. Rewinding lets GL read from the start.
    */
   private void fillColors(FloatBuffer buffer, float alpha)
   {
      ((Buffer) buffer.
         put(1f).put(1f).put(1f).put(alpha).
         put(1f).put(1f).put(1f).put(alpha).
         put(1f).put(1f).put(1f).put(0f).
         put(1f).put(1f).put(1f).put(0f)).
         rewind();
   }

   /**
    * Changes to the page list are copied while holding the lock, and the GL work runs after it is
    * released. On a refresh, the old texture names are deleted and the per-page arrays are
    * replaced with all-null ones. Every call then retries each page that has no bitmap, so images
    * that arrive late are uploaded on a later frame.
    */
   private void refreshTextures(GL10 gl)
   {
      boolean delete;

      synchronized(state)
      {
         // Captured before the flag is cleared, so the GL work below still knows a refresh
         // happened.
         delete = state.needsRefresh;
         if (state.needsRefresh)
         {
            state.needsRefresh = false;
            pages.clear();
            // With a null source the list stays empty, giving zero-length arrays and nothing to
            // draw.
            if (state.source != null)
            {
               int sz = state.source.size();
               pages.ensureCapacity(sz);
               for (int i=0; i < sz; i++)
               {
                  CardEntry entry = (CardEntry) state.source.get(i);
                  pages.add(entry.image);
               }
            }
         }
      }

      if (delete)
      {
         if (textureIds != null)
         {
            gl.glDeleteTextures(textureIds.length, textureIds, 0);
         }

         int sz = pages.size();
         bitmaps = new Bitmap[sz];
         textureIds = new int[sz];
         texCoordBuffers = new FloatBuffer[sz];

         // The new arrays start all null, so the loop below tries every page.
         gl.glGenTextures(sz, textureIds, 0);
      }

      for (int i=0; i < bitmaps.length; i++)
      {
         if (bitmaps[i] == null)
         {
            ImageRequest request = (ImageRequest) pages.get(i);
            if (request != null)
            {
               Bitmap nb = (Bitmap) request.getNativeBitmap();
               if (nb != null)
               {
                  bitmaps[i] = nb;
                  uploadTexture(gl, i);
               }
            }
         }
      }
   }

   /**
    * T(-4)·R·T(4) turns the modelview about the vertical line x = -4 by rate*maxAngle degrees. The
    * rotation stacks onto the current matrix, so calling it again fans the next page further
    * round.
    */
   private void applyRotation(GL10 gl, float rate, float maxAngle)
   {
      // rotate about the y axis around a hinge at x = -4
      gl.glTranslatef(-4f, 0f, 0f);
      gl.glRotatef(rate * maxAngle, 0f, 1f, 0f);
      gl.glTranslatef(4f, 0f, 0f);
   }

   private void uploadTexture(GL10 gl, int i)
   {
      Bitmap bitmap = bitmaps[i];

      if (bitmap == null)
      {
         return;
      }

      gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[i]);
      gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
      gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);

      // The bitmap is first uploaded at its own size.
      if (!usePow2)
      {
         GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
      }

      // fall back to power-of-two textures once a non-power-of-two upload fails
      if (usePow2 || gl.glGetError() == GL11.GL_INVALID_VALUE)
      {
         usePow2 = true;
         int w = bitmap.getWidth();
         int h = bitmap.getHeight();
         // Next power of two at or above the size: for w = 300, highestOneBit(299) = 256, shifted
         // to 512; for w = 256, highestOneBit(255) = 128, shifted to 256.
         int wPow2 = Integer.highestOneBit(w-1) << 1;
         int hPow2 = Integer.highestOneBit(h-1) << 1;
         Bitmap mem = Bitmap.createBitmap(wPow2, hPow2, bitmap.getConfig());

         Paint paint = null;
         if (bitmap.hasAlpha())
         {
            // copy the pixels including their alpha unchanged
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
         }

         Canvas canvas = new Canvas();
         canvas.setBitmap(mem);
         // The image fills the top-left corner of the padded bitmap and the rest stays blank.
         canvas.drawBitmap(bitmap, 0f, 0f, paint);

         GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mem, 0);

         // These are the fractions of the padded texture the image covers, e.g. 300/512 ≈ 0.586.
         float scaleX = (float) w / wPow2;
         float scaleY = (float) h / hPow2;

         ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
         byteBuffer.order(ByteOrder.nativeOrder());
         texCoordBuffers[i] = byteBuffer.asFloatBuffer();

         ((Buffer) texCoordBuffers[i].
            put(0).put(scaleY).     // for front
            put(scaleX).put(scaleY).
            put(0).put(scaleY*.7f).
            put(scaleX).put(scaleY*.7f).
            put(0).put(scaleY).     // for back
            put(scaleX).put(scaleY).
            put(0).put(0).
            put(scaleX).put(0)).
            rewind();
      }
   }

   /**
    * Draws the page only when its texture is ready. The rotation is applied either way, so a
    * missing page leaves a gap instead of shifting later pages.
    */
   private void drawPage(GL10 gl, int facing, int index, float degreesPerPage)
   {
      if (bindPage(gl, facing, index))
      {
         gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      }

      applyRotation(gl, 1f, degreesPerPage);
   }

   /**
    * Returns true only when the page's bitmap is loaded. In power-of-two mode it also points the
    * texture coordinates at this page's own buffer, at the offset for the given side. Otherwise
    * onDrawFrame has already set the shared pointer.
    */
   private boolean bindPage(GL10 gl, int facing, int index)
   {
      boolean updateColor = false;

      if (bitmaps[index] != null)
      {
         if (usePow2)
         {
            FloatBuffer buffer = texCoordBuffers[index];
            if (buffer == null)
            {
               buffer = texCoordBuffer;
            }
            ((Buffer) buffer).position(facing * 4 * 2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer);
         }

         gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[index]);
         updateColor = true;
      }

      return updateColor;
   }

   /**
    * Draws each frame: refresh textures, read the tracker, then run both passes. When rate > 0,
    * the fan starts at the next page, hinged at (1-rate)*degreesPerPage. The current page is then
    * drawn unrotated, pushed toward the viewer by 4*toRadians(20*rate) and faded. For rate .25,
    * that is a shift of about 0.35 at alpha .5.
    */
   @Override
   public void onDrawFrame(GL10 gl)
   {
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

      refreshTextures(gl);

      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();

      int index;
      float effectiveRate, rate;
      float yOffset = .2f;

      synchronized(state)
      {
         index = state.position;

         // Once complete, progressValue spreads the fan and rate is zeroed; before that, only rate
         // moves pages.
         if (state.complete)
         {
            effectiveRate = state.progressValue;
            rate = 0f;
         }
         else
         {
            effectiveRate = 0f;
            rate = state.rate;
         }
      }

      // 20 degrees per page at effectiveRate 0 and 60 at 1, so the loop below draws at most 9 or 3
      // pages before reaching 180.
      float degreesPerPage = (2f * effectiveRate + 1f) * 20f;

      if (effectiveRate > 0f)
      {
         float lift = 1.2f*effectiveRate;
         gl.glTranslatef(-1.8f*effectiveRate, lift, -1.8f*effectiveRate);
         // yOffset grows with lift so the mirror line stays at y = -1.2: a point at height y is
         // drawn at y + lift, and its mirror at -y - 2.4 - lift.
         yOffset += lift;
      }

      gl.glEnable(GL11.GL_TEXTURE_2D);
      gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      // Set once here but read only while the front pass enables the color array.
      gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

      for (int facing=0; facing <= 1; facing++)
      {
         ((Buffer) vertexBuffer).position(facing * 4 * 2);
         gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

         // In power-of-two mode, bindPage sets the texture coordinates per page.
         if (!usePow2)
         {
            ((Buffer) texCoordBuffer).position(facing * 4 * 2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
         }

         if (facing == 0)
         {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glEnable(GL11.GL_BLEND);
            gl.glShadeModel(GL11.GL_SMOOTH);
            // Flipping y reverses the triangle winding, so front faces are culled in this pass
            // instead of back faces.
            gl.glCullFace(GL11.GL_FRONT);

            gl.glPushMatrix();
            gl.glTranslatef(0, -2f * (1f+yOffset), 0f);
            gl.glScalef(1f, -1f, 1f);
         }

         float index2rate = -rate;
         int page = index;

         if (rate > 0f)
         {
            page++;
            index2rate += 1f;
            gl.glPushMatrix();
         }

         applyRotation(gl, index2rate, degreesPerPage);

         int max = textureIds.length;
         // Stops at the last page or once the accumulated angle reaches 180 degrees.
         for (float angle = 0f; page < max && angle < 180f; angle += degreesPerPage, page++)
         {
            drawPage(gl, facing, page, degreesPerPage);
         }

         if (rate > 0f)
         {
            gl.glPopMatrix();

            boolean updateColor = bindPage(gl, facing, index);

            if (updateColor)
            {
               gl.glTranslatef(0f, 0f, 4f*(float) Math.toRadians(20f * rate));

               gl.glEnable(GL10.GL_BLEND);
               // Alpha falls from 1 at rate 0 to 0 at rate .5.
               float blendAlpha = (1f - 2f*rate);
               if (facing == 0)
               {
                  fillColors(highlightColorBuffer, blendAlpha*.5f);
                  gl.glColorPointer(4, GL11.GL_FLOAT, 0, highlightColorBuffer);
               }
               else
               {
                  // The color array is disabled in this pass, so a constant color carries the
                  // fade.
                  gl.glColor4f(1f, 1f, 1f, blendAlpha);
               }
               gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            }
         }

         // Restores opaque, flat, back-face-culled drawing and the unmirrored matrix for the page
         // pass.
         if (facing == 0)
         {
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisable(GL10.GL_BLEND);
            gl.glShadeModel(GL10.GL_FLAT);
            gl.glCullFace(GL11.GL_BACK);

            gl.glPopMatrix();
         }
      }

      gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int w, int h)
   {
      // 50-degree vertical field of view with near and far planes at 1 and 50; the camera sits at
      // (-.4, -.4, 4) and looks straight down -z.
      float aspect = (float) w / h;

      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      {
         // change perspective
         GLU.gluPerspective(gl, 50f, aspect, 1f, 50f);

         // keep perspective but slide the camera up the z axis
         GLU.gluLookAt(gl, -.4f, -.4f, 4f, -.4f, -.4f, 0f, 0f, 1f, 0f);
      }
   }

   /**
    * Sets the blend, hint and culling state once. If a refresh is pending, it returns early and
    * leaves texture creation to refreshTextures. Otherwise it generates fresh texture names and
    * re-uploads each loaded bitmap; uploadTexture skips null entries.
    */
   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig)
   {
      gl.glClearColor(0f, 0f, 0f, 0f);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
      gl.glEnable(GL11.GL_CULL_FACE);

      synchronized(state)
      {
         boolean incomplete = state.needsRefresh;
         if (incomplete)
         {
            return;
         }
      }

      gl.glGenTextures(textureIds.length, textureIds, 0);

      for (int i=0; i < bitmaps.length; i++)
      {
         uploadTexture(gl, i);
      }
   }
}
