/*
 * Serves as a full-screen drawing surface that turns Android input into InputEvent objects for the
 * app. Drawing hands the current canvas and clip rectangle to the session's drawPanels.
 * translateKey maps key presses to characters or negative key codes, which go out as type 1 and
 * type 2 events; touches pass through a VelocityTracker, and size changes go out as type 10
 * events. Events reach the app through postEvent and are dropped when no BaseApp instance exists.
 * Between startInput and stopInput a SoftKeyboardConnection exists, and onCreateInputConnection
 * hands it to the IME.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public final class PlatformCanvasView extends View
                                      implements Surface
{
   /**
    * Non-null only between startInput and stopInput; while null, the view offers no input
    * connection.
    */
   private SoftKeyboardConnection inputSession;
   /**
    * Bits gate which system keys translateKey reports: 0x1 volume, 0x2 home, 0x4 menu, 0x8 back,
    * 0x10 search, 0x20 call, 0x40 end call.
    */
   private int softKeyMask;
   private final CanvasGraphics graphics;
   /**
    * True while a size event is owed because the size changed before the view had a parent.
    */
   private boolean sizePending;
   private final VelocityTracker pointerHandler;

   public PlatformCanvasView(final MidletActivity context) {
      super(context);
      inputSession = null;
      softKeyMask = 0;
      sizePending = true;

      boolean optimiseMenu =
              AppConfig.getInstance().getBoolean("com.mobile.ui.enable.native.menu", false);
      // With the native menu on, only back (0x8) is kept; otherwise back and menu (0x8 | 0x4 =
      // 0xc). This local shadows the field, which setSoftKeyMask sets.
      int softKeyMask = optimiseMenu ? 0x8 : 0xc;
      setSoftKeyMask(softKeyMask);

      // Created without a canvas; onDraw supplies one each time it runs.
      graphics = new CanvasGraphics((Canvas)null);
      pointerHandler = new VelocityTracker();
      setId(hashCode());
      setFocusable(true);
      setFocusableInTouchMode(true);

      View layout = context.getRootLayout();
      int width = layout.getWidth();
      int height = layout.getHeight();
      // The root layout reports zero before it is measured, so the display size is used instead.
      if (width <= 0 || height <= 0) {
         Display display =
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         width = display.getWidth();
         height = display.getHeight();
      }
      // Make canvas as large as the display
      layout(0, 0, width, height);
   }
   
    @Override
    public void setBounds(Rect2 bounds) {
        int x = bounds.left;
        int y = bounds.top;
        // postInvalidate takes right and bottom edges, so width and height are added: bounds at
        // 10,20 sized 30 by 40 invalidate 10,20 to 40,60.
        postInvalidate(x, y, x + bounds.width, y + bounds.height);
    }

   @Override
   protected void onDraw(final Canvas canvas) {
      BaseApp app = BaseApp.getInstance();
      if (app == null) {
         return;
      }
      CanvasGraphics g = graphics;
      // The shared graphics object draws to whichever canvas this call receives.
      g.setCanvas(canvas);
      app.getSession()
         .drawPanels(g,
                 g.getClipX(), g.getClipY(),
                 g.getClipWidth(), g.getClipHeight());
   }

   @Override
   protected void onSizeChanged(int w, int h, int ow, int oh) {
      super.onSizeChanged(w, h, ow, oh);
      boolean sizeUpdate = false;
      // While the view is detached the event is held back, and fireInitialResize later sends it
      // with the size at that time.
      if (getParent() == null) {
         sizeUpdate = true;
      }
      if (!sizeUpdate) {
         postEvent(new InputEvent(10, w, h, null));
      }
      sizePending = sizeUpdate;
   }

    public void fireInitialResize() {
       if (sizePending) {
          postEvent(new InputEvent(10, getWidth(), getHeight(), null));
          sizePending = false;
       }
    }

    private void postEvent(final InputEvent event) {
       BaseApp app = BaseApp.getInstance();
       if (app != null) {
          app.dispatchEvent(event);
       }
    }

    @Override
    public int measureSpan(int span) {
        throw new RuntimeException("AndroidPlatformCanvas.getGameAction()");
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    private int translateKey(final KeyEvent event) {
        // Surrogates and the private-use area, 0xd800 up to 0xf8ff, are not sent as characters and
        // fall through to key-code mapping.
        int unicode = event.getUnicodeChar(event.getMetaState());
        if (unicode > 0
            && (unicode < 0xd800 || unicode >= 0xf900))
        {
            return unicode;
        }
        // Zero means unmapped, and callers then leave the key to the base View.
        unicode = 0;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            unicode = -1;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            unicode = -2;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // With Alt held, left and right become -10008 and -10009 instead of -3 and -4.
            if (event.isAltPressed()) {
                unicode = -10008;
            }
            else {
                unicode = -3;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (event.isAltPressed()) {
                unicode = -10009;
            }
            else {
                unicode = -4;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            unicode = -5;
            break;
        case KeyEvent.KEYCODE_ENTER:
            unicode = 10;
            break;
        case KeyEvent.KEYCODE_CALL:
            if ((softKeyMask & 0x20) != 0) {
                unicode = -10006;
            }
            break;
        case KeyEvent.KEYCODE_ENDCALL:
            if ((softKeyMask & 0x40) != 0) {
                unicode = -10007; 
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if ((softKeyMask & 0x1) != 0) {
                unicode = -10001;
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if ((softKeyMask & 0x1) != 0) {
                unicode = -10002;
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if ((softKeyMask & 0x4) != 0) {
                unicode = -10003;
            }
            break;
        case KeyEvent.KEYCODE_HOME:
            if ((softKeyMask & 0x2) != 0) {
                unicode = -10004;
            }
            break;
        // Back shares -10004 with home, each gated by its own bit; with the default mask 0xc, back
        // gives -10004 and home gives 0.
        case KeyEvent.KEYCODE_BACK:
            if ((softKeyMask & 0x8) != 0) {
                unicode = -10004;
            }
            break;
        case KeyEvent.KEYCODE_SEARCH:
            if ((softKeyMask & 0x10) != 0) {
                unicode = -10005;
            }
            break;
        case KeyEvent.KEYCODE_DEL:
            unicode = 8;
            break;
        case KeyEvent.KEYCODE_TAB:
            unicode = 9;
            break;
        default:
            break;
        }
        return unicode;
    }

    @Override
    public boolean onKeyDown(final int keyCode,
                             final KeyEvent event)
    {
        boolean handled = false;
        int unicode = translateKey(event);
        if (unicode != 0) {
            // A held key arrives with a repeat count above zero and is flagged as a repeat.
            handled |= sendKeyChar(unicode, event.getRepeatCount() > 0);
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(final int keyCode,
                                 final int count,
                                 final KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) { // Character sequences
            String s = event.getCharacters();
            for (int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                // Each usable char is sent as a press followed by a release, never as a repeat.
                if (c < 0xd800 || c >= 0xf900) {
                    handled |= sendKeyChar(c, false);
                    handled |= sendKeyUp(c);
                }
            }
        }
        else {
            int unicode = translateKey(event);
            if (unicode != 0) {
                int repeatCount = event.getRepeatCount();
                // A count of 3 sends a press, two repeat presses, then one release; a count of 0
                // sends nothing. The count comes from the event, not the count argument.
                if (repeatCount > 0) {
                    boolean pressHandled = false;
                    for (int i = 0; i < repeatCount; ++i) {
                        // Only the first press is sent as a non-repeat
                        pressHandled |= sendKeyChar(unicode, i > 0);
                    }
                    handled |= pressHandled;
                    handled |= sendKeyUp(unicode);
                }
            }

        }
        return handled || super.onKeyMultiple(keyCode, count, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode,
                           final KeyEvent event)
    {
        int unicode = translateKey(event);
        // Unmapped keys give 0, which sendKeyUp reports as unhandled.
        boolean handled = sendKeyUp(unicode);
        return handled || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        InputEvent ie;
        VelocityTracker tracker = pointerHandler;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            ie = tracker.down(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            ie = tracker.move(x, y);
            break;
        case MotionEvent.ACTION_UP:
            ie = tracker.up(x, y);
            break;
        case MotionEvent.ACTION_CANCEL:
            ie = tracker.cancel();
            break;
        // Other actions, such as extra pointers, are consumed without an event.
        default:
            return true;
        }
        postEvent(ie);
        return true;
    }

    private boolean sendKeyChar(final int unicode, final boolean repeat) {
        boolean handled = false;
        if (unicode != 0) {
            // Printable ASCII, or anything above the Latin-1 control range
            int printable = ((unicode >= 32 && unicode < 127)
                             || unicode > 160) ? 1 : 0;
            // Type 1 is a press. 'A' (65) is printable; backspace 8, arrow -1 and 160 are not; 161
            // is.
            InputEvent ie = new InputEvent(1, unicode,
                                           printable, repeat);
            postEvent(ie);
            handled = true;
        }
        return handled;
    }

    private boolean sendKeyUp(final int unicode) {
        boolean handled = false;
        if (unicode != 0) {
            // Printable ASCII, or anything above the Latin-1 control range
            int printable = ((unicode >= 32 && unicode < 127)
                             || unicode > 160) ? 1 : 0;
            // Type 2 is a release and is never flagged as a repeat.
            InputEvent ie = new InputEvent(2, unicode,
                                           printable, false);
            postEvent(ie);
            handled = true;
        }
        return handled;
    }

    public void setSoftKeyMask(final int softKeyMask) {
        this.softKeyMask = softKeyMask;
    }

    public void startInput(TextToken t) {
        SoftKeyboardConnection session = inputSession;
        if (session == null) {
            // Created once and reused across tokens until stopInput.
            inputSession = session = new SoftKeyboardConnection(this);
        }
        session.setToken(t);
    }

    public void stopInput(TextToken t) {
        SoftKeyboardConnection session = inputSession;
        // Cleared first, so the IME gets no connection afterwards; then the session is restarted
        // with the token cleared.
        inputSession = null;
        if (session != null) {
            session.clearToken(t);
            session.restart();
        }
    }

    public void flushInput() {
        SoftKeyboardConnection session = inputSession;
        if (session != null) {
            session.restart();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        InputConnection retval = null;
        SoftKeyboardConnection session = inputSession;
        if (session != null) {
            // Plain text is the default, and a token overrides it.
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
            TextToken t = session.getToken();
            if (t != null) {
                CharSequence hint = t.getText();
                if (hint != null && hint.length() > 0) {
                    outAttrs.label = hint;
                    outAttrs.hintText = hint;
                }
                // The token's index and count supply the input type and the IME action.
                outAttrs.inputType = t.getIndex();
                outAttrs.imeOptions = outAttrs.actionId = t.getCount();
            }
            else {
                // Without a token, the keyboard gets a text field with a Done action.
                outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
                outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
                outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
            }
            retval = session;
        }
        return retval;
    }
}
