/*
 * Bridges an Android input method to the app's text fields. The current TextToken supplies the
 * text and selection, which are mirrored in one shared ExtractedText snapshot that the text
 * queries read from. setToken pushes changes to the input method only after it has asked to
 * monitor extracted text. Composed text, committed text and editor actions go to the token owner's
 * listener when a token is set; otherwise committed text is sent to the view as key events. Cursor
 * moves are emulated with repeated arrow-key events, and token state is guarded by the object's
 * monitor.
 */
package unnamed;

import android.os.SystemClock;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;

import java.io.Closeable;

final public class SoftKeyboardConnection extends BaseInputConnection implements Closeable {

  private final View view;
  private final InputMethodManager inputMethodManager;
  private final ExtractedText extracted;
  private ExtractedTextRequest request;
  private TextToken current;


  public SoftKeyboardConnection(View v) {
    // true makes BaseInputConnection treat this as a full editor.
    super(v, true);
    this.inputMethodManager = (InputMethodManager) MidletActivity.
            getCurrent().getSystemService("input_method");
    this.request = null;
    this.current = null;
    
    this.view = v;
    // Registered as a Closeable with the current activity; close only drops the current token.
    MidletActivity.getCurrent().registerCloseable(this);
    this.extracted = new ExtractedText();
    // partialStartOffset -1 marks the text as a full snapshot rather than a partial change. Flags
    // 1 is ExtractedText.FLAG_SINGLE_LINE.
    this.extracted.partialStartOffset = -1;
    this.extracted.text = "";
    this.extracted.flags = 1;
  }

  /**
   * Negative k moves left and positive k moves right, |k| steps either way; zero sends nothing.
   */
  private void sendArrowKey(int k) {
    if (k != 0) {
      int code;
      if (k < 0) {
        code = KeyEvent.KEYCODE_DPAD_LEFT;
        k = -k;
      } else {
        code = KeyEvent.KEYCODE_DPAD_RIGHT;
      }
      long t;
      // Action 2 is ACTION_MULTIPLE with k as its repeat count, so one event stands for k presses.
      KeyEvent event = new KeyEvent(t = SystemClock.uptimeMillis(),
              t, 2, code, k);
      this.sendKeyEvent(event);
    }
  }

  private void sendText(CharSequence seq) {
    if (seq.length() != 0) {
      // This constructor builds an ACTION_MULTIPLE event that carries the whole string, with
      // device id 0 and flags 0.
      KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(),
              seq.toString(), 0, 0);
      this.sendKeyEvent(event);
    }
  }

  private synchronized InputEventListener getListener() {
    return this.current == null ? null : this.current.getOwner();
  }

  
  public synchronized TextToken getToken() {
    return this.current;
  }

  
  /**
   * o must not be null, because its label is read first. Example: the same text with the selection
   * moved from 2 to 5 counts as a change and updates the snapshot.
   */
  public synchronized void setToken(TextToken o) {
    CharSequence lb = o.getLabel();
    int st = o.getStart();
    int en = o.getEnd();
    this.current = o;
    boolean changed = st != this.extracted.selectionStart
            || en != this.extracted.selectionEnd
            || !lb.equals(this.extracted.text);
    if (changed) {
      this.extracted.text = lb;
      this.extracted.selectionStart = st;
      this.extracted.selectionEnd = en;
      // Changes are pushed only after getExtractedText was called with the monitor flag.
      if (this.request != null) {
        this.inputMethodManager.updateExtractedText(this.view,
                this.request.token, this.extracted);
      }

    }
  }

  
  public void restart() {
    this.inputMethodManager.restartInput(this.view);
  }

  
  public synchronized void clearToken(TextToken t) {
    // Only the current token can clear itself; a null or stale token is ignored. Input is then
    // restarted for the view on the emptied text.
    if (t != null && t == this.current) {
      this.current = null;
      this.request = null;
      this.extracted.text = "";
      this.extracted.selectionStart = 0;
      this.extracted.selectionEnd = 0;
      this.inputMethodManager.restartInput(this.view);
    }

  }

  
  @Override
  public synchronized void close() {
    // Leaves the monitor request and the text snapshot as they are.
    this.current = null;
  }

  
  @Override
  public boolean commitText(CharSequence text, int c) {
    // The base editable is cleared on every call so text never builds up in it. The text itself
    // goes to the listener or out as key events.
    Editable editable = this.getEditable();
    if (editable != null) {
      editable.clear();
    }

    int length = text.length();
    if (length != 0) {
      InputEventListener listener = this.getListener();
      if (listener != null) {
        listener.onTextCommitted(text.toString());
      } else {
        this.sendText(text);
      }

      // Follows the newCursorPosition rule: positive values count from the end of the new text,
      // others from its start. Example: c = 1 gives 0 steps, c = 3 gives 2 steps right, and c = 0
      // with 3 characters gives 3 steps left.
      this.sendArrowKey(c > 0 ? c - 1 : c - length);
    }

    return true;
  }

  
  @Override
  public boolean deleteSurroundingText(int before, int after) {
    // First moves right past the after characters, then one DEL event repeated before+after times
    // removes both sides. Example: before 2 and after 1 move right once, then delete 3.
    this.sendArrowKey(after);
    long time = SystemClock.uptimeMillis();
    KeyEvent event = new KeyEvent(time, time, 2,
            KeyEvent.KEYCODE_DEL, before + after);
    this.sendKeyEvent(event);
    return true;
  }

  
  @Override
  public boolean finishComposingText() {
    InputEventListener listener = this.getListener();
    if (listener != null) {
      // Passes null as the committed text, so listeners must accept null. Returns false when no
      // token is set.
      listener.onTextCommitted((String) null);
      return true;
    } else {
      return false;
    }
  }

  
  @Override
  public synchronized ExtractedText getExtractedText(
          ExtractedTextRequest request, int flags) {
    // Flag 1 is GET_EXTRACTED_TEXT_MONITOR, and only then is the request kept for later updates.
    // The returned object is the shared snapshot that setToken later changes.
    boolean monitor = (flags & 1) != 0;
    if (monitor) {
      this.request = request;
    }

    return this.extracted;
  }

  
  @Override
  public synchronized CharSequence getTextAfterCursor(int length, int flags) {
    CharSequence text = this.extracted.text;
    int cursor = this.extracted.selectionEnd;
    // Clamped at the end of the text. Example: length-10 text, cursor 8 and length 5 return
    // characters 8 to 9.
    return text.subSequence(cursor, Math.min(text.length(), cursor + length));
  }

  
  @Override
  public synchronized CharSequence getTextBeforeCursor(int from, int flags) {
    CharSequence text = this.extracted.text;
    int cursor = this.extracted.selectionStart;
    // Clamped at 0. Example: cursor 3 and from 10 return characters 0 to 2.
    return text.subSequence(Math.max(0, cursor - from), cursor);
  }

  
  @Override
  public boolean performContextMenuAction(int what) {
    Log.d("J2meBasePort", "-> performContextMenuAction(" + what + ")");
    boolean pick = false;
    // Only the switch-input-method action is handled; any other id returns false.
    if (what == android.R.id.switchInputMethod) {
      this.inputMethodManager.showInputMethodPicker();
      pick = true;
    }

    return pick;
  }

  
  @Override
  public boolean performEditorAction(int actionCode) {
    InputEventListener listener = this.getListener();
    if (listener != null) {
      // Action code 0 is passed on as 2 and any other code as 3. The action is reported handled
      // even without a listener.
      listener.onEditorAction(actionCode == 0 ? 2 : 3);
    }

    return true;
  }

  
  @Override
  public boolean sendKeyEvent(KeyEvent event) {
    // Every key event, including the synthetic ones built above, is dispatched straight to the
    // view.
    return this.view.dispatchKeyEvent(event);
  }

  
  @Override
  public boolean setComposingText(CharSequence txt, int movec) {
    boolean res = false;
    InputEventListener listener = this.getListener();
    if (listener != null) {
      listener.onTextComposed(txt.toString());
      // Uses the same cursor rule as commitText. Without a listener nothing is composed or moved,
      // and false is returned.
      this.sendArrowKey(movec > 0 ? movec - 1 : movec - txt.length());

      res = true;
    }

    return res;
  }

  
  @Override
  public boolean setSelection(int start, int end) {
    InputEventListener listener = this.getListener();
    if (listener != null) {
      // Only the start position is passed on.
      listener.onCursorMoved(start);
    }

    return true;
  }
}
