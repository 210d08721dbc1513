/*
 * Hosts the current Displayable in an Android FrameLayout and turns Android drawing and input into
 * calls on it. setDisplayable switches between a GameCanvas, which is painted in onDraw and
 * receives keys and touches, and a ViewProvider, whose own View is added as a child. Back and soft
 * keys are sent with negated codes, pass-through keys are left to Android, and the remaining keys
 * are turned into game keys by mapKeyCode and getCharForKey. A VirtualKeyboard is created when the
 * input method first asks for a connection, and it then serves text fields, long presses and
 * shortcuts. init must supply the MidletActivity before setDisplayable runs.
 */
package javax.microedition.lcdui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import unnamed.MidletActivity;
import unnamed.CanvasGraphics;
import unnamed.Displayable;
import unnamed.GameCanvas;
import unnamed.LoadingTask;
import unnamed.LongPressTask;
import unnamed.TextField;
import unnamed.VirtualKeyboard;
import unnamed.ViewProvider;
import unnamed.ViewRegistry;

public class MIDletView extends FrameLayout {
	/**
	 * True between a forwarded press and its release, so drags and releases reach the canvas only
	 * after a press it has seen.
	 */
	private boolean pointerPressed;
	/**
	 * Counts game key presses not yet released. Repeats and releases are forwarded only while it
	 * is above zero.
	 */
	private int repeatCount;
	private Displayable displayable;
	private GameCanvas gameCanvas;
	private CanvasGraphics graphics;
	private MidletActivity midletContainer;
	private View customView;
	private ViewProvider viewProvider;
	/**
	 * Cached together with deviceId and reloaded only when a key event comes from a different
	 * input device.
	 */
	private KeyCharacterMap keyCharacterMap;
	private int deviceId;

	private boolean isBackKey(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return false;
	}


	/**
	 * Android's default handling deals with these keys instead of the canvas.
	 */
	private boolean isPassThroughKey(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SOFT_LEFT:
			case KeyEvent.KEYCODE_SOFT_RIGHT:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_MENU:
				return true;
		}
		return false;
	}


	public MIDletView(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}


	public MIDletView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}


	public MIDletView(final Context context) {
		super(context);
		initView();
	}


	private char getCharForKey(int keyCode, KeyEvent evt) {
		int kid = evt.getDeviceId();
		if (keyCharacterMap == null || deviceId != kid) {
			keyCharacterMap = KeyCharacterMap.load(kid);
			deviceId = kid;
		}
		int v = keyCharacterMap.get(keyCode, evt.getMetaState());
		// A dead accent key yields 0, which the key handlers treat as "no game key" and consume.
		return ((v & KeyCharacterMap.COMBINING_ACCENT) == KeyCharacterMap.COMBINING_ACCENT) ? 0 : (char) v;
	}


	/**
	 * Navigation and action keys are negated so they cannot be confused with character codes. For
	 * example, KEYCODE_DPAD_UP (19) becomes -19, while any other key code stays positive.
	 */
	private int mapKeyCode(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_SEARCH:
				return -keyCode;
		}

		return keyCode;
	}


	public static ProgressBar getLoadingBar(MIDletView midletView) {
		return midletView.loadingBar;
	}


	/**
	 * Returns the bar it was given, so a caller can assign and use it in one expression.
	 */
	public static ProgressBar setLoadingBar(MIDletView midletView, ProgressBar loadingBar) {
		midletView.loadingBar = loadingBar;
		return loadingBar;
	}

	private void initView() {
		setBackgroundColor(Color.TRANSPARENT);
		// Both kinds of focus are needed so the view receives key events and can be the target of
		// the input method.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Negated navigation codes are returned as they are. Positive codes are replaced by the
	 * character the device's key map gives for the current meta state.
	 */
	private int getGameKeyCode(final int keyCode, KeyEvent event) {
		int ret = mapKeyCode(keyCode);
		if (ret > 0) {
			ret = (int) getCharForKey(keyCode, event);
		}
		return ret;
	}


	public Displayable getDisplayable() {
		return displayable;
	}


	/**
	 * A long press is consumed only when a VirtualKeyboard exists and accepts it. The follow-up
	 * LongPressTask is then posted to the UI thread.
	 */
	public boolean handleLongPressEvent(int dx, int dy) {
		if (virtualKeyboard != null) {
			if (virtualKeyboard.onLongPress(dx, dy)) {
				MidletActivity.postToUi(new LongPressTask(this), false);
				return true;
			}
		}
		return false;
	}


	public boolean hasVirtualKeyboard() {
		return virtualKeyboard != null && virtualKeyboard.isAvailable();
	}


	public void init(final MidletActivity midletContainer) {
		this.midletContainer = midletContainer;
		ViewRegistry vr = ViewRegistry.getInstance();
		if (vr != null) {
			vr.attachView(this);
		}
	}


	public boolean isVirtualKeyboardShown() {
		return virtualKeyboard.isShown();
	}


	/**
	 * Reporting a text editor lets the input method call onCreateInputConnection and, through it,
	 * the VirtualKeyboard.
	 */
	@Override
	public boolean onCheckIsTextEditor() {

		return true;
	}


	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		if (virtualKeyboard != null) {
			virtualKeyboard.addContextMenu(menu);
		}
	}


	/**
	 * The VirtualKeyboard is created once and then prepared again for each new EditorInfo. Until
	 * this runs, virtualKeyboard is null and the methods that check for it do nothing.
	 */
	@Override
	public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {

		if (virtualKeyboard == null) {
			virtualKeyboard = new VirtualKeyboard(this);
		}
		virtualKeyboard.prepare(editorInfo);
		return virtualKeyboard;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Only a GameCanvas is painted here. ViewProvider views draw themselves as children.
		if (gameCanvas != null) {
			if (graphics == null) {
				graphics = new CanvasGraphics(canvas);
			} else {
				graphics.setCanvas(canvas);
			}

			try {
				gameCanvas.prepare();
				gameCanvas.paint(graphics);
			} finally {
				// The canvas is detached after each paint, so the reused CanvasGraphics never
				// keeps an Android Canvas outside onDraw.
				graphics.setCanvas(null);
			}
		} else {
			super.onDraw(canvas);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Recorded so that onKeyUp can tell whether the release matches the most recent press.
		lastKeyCode = keyCode;
		// Back is always consumed and goes to the displayable as a negated code with true for
		// pressed, whatever kind of displayable is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (displayable != null) {
				displayable.onKey(-keyCode, event, true);
			}
			return true;
		}
		// Menu and soft keys go to the canvas first. They fall through to pass-through handling
		// only when there is no canvas or it declines them.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
			if (gameCanvas != null) {
				if (gameCanvas.handleKey(-keyCode, event, true)) {
					return true;
				}
			}
		}

		if (isBackKey(keyCode))
			return true;

		// key is one of the special pass through keys, don't
		// interpret it as a game key and just pass it on to
		// Android

		if (isPassThroughKey(keyCode)) {
			return super.onKeyDown(keyCode, event);
		}

		if (gameCanvas == null) {
			return true;
		}

		// otherwise map this event to a Game key

		int gameKey = getGameKeyCode(keyCode, event);
		// A key with no mapped character, such as a dead accent, is consumed without reaching the
		// canvas.
		if (gameKey == 0)
			return true;

		// Android repeat events become keyRepeated only after an initial press was counted. A
		// repeat that arrives after setDisplayable reset the count is dropped.
		if (event.getRepeatCount() > 0) {
			if (repeatCount > 0) {
				gameCanvas.keyRepeated(gameKey);
			}
		} else {
			repeatCount++;
			gameCanvas.keyPressed(gameKey);
		}
		return true;
	}


	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		if (virtualKeyboard != null) {
			if (virtualKeyboard.handleShortcut(keyCode)) {
				return true;
			}
		}

		return super.onKeyShortcut(keyCode, event);
	}

	private int lastKeyCode;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The field is cleared on every release. A back or soft key release is therefore forwarded
		// only if its own press was the most recent key down, and only once.
		int lastKeyCode = this.lastKeyCode;

		this.lastKeyCode = 0;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (displayable != null) {
				if (lastKeyCode == keyCode) {
					displayable.onKey(-keyCode, event, false);
				}
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
			if (gameCanvas != null) {
				if (lastKeyCode == keyCode) {
					if (gameCanvas.handleKey(-keyCode, event, false)) {
						return true;
					}
				}
			}
		}

		if (isBackKey(keyCode))
			return true;


		// key is one of the special pass through keys, don't
		// interpret it as a game key and just pass it on to
		// Android

		if (isPassThroughKey(keyCode))
			return super.onKeyUp(keyCode, event);


		if (gameCanvas == null) {
			return true;
		}

		// otherwise map this event to a Game key

		if (repeatCount > 0) {
			// Releases are mapped the same way as presses, so the canvas gets a matching code in
			// keyReleased.
			int gameKey = getGameKeyCode(keyCode, event);
			if (gameKey == 0)
				return true;

			repeatCount--;
			gameCanvas.keyReleased(gameKey);
		}
		return true;
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The displayable is resized to the view's current size only when a dimension actually
		// changed.
		if (w != oldw || h != oldh) {
			if (displayable != null) {
				displayable.setSize(getWidth(), getHeight());
			}
			invalidate();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a GameCanvas, touches go to FrameLayout's own handling. With one, every touch
		// event is consumed.
		if (gameCanvas == null)
			return super.onTouchEvent(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!pointerPressed) {
					pointerPressed = true;
					gameCanvas.pointerPressed((int) event.getX(), (int) event.getY());
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (pointerPressed) {
					gameCanvas.pointerDragged((int) event.getX(), (int) event.getY());
				}
				break;

			// A cancelled gesture is reported as a release at its last position, so the canvas
			// never stays in a pressed state.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				if (pointerPressed) {
					pointerPressed = false;
					gameCanvas.pointerReleased((int) event.getX(), (int) event.getY());
				}
				break;
		}
		;

		return true;
	}


	public void populateSoftkeyMenu(final Menu softkeyMenu) {
		if (displayable != null) {
			displayable.populateMenu(softkeyMenu);
		}
	}


	public void setDisplayable(final Displayable displayable) {
		if (this.displayable == displayable)
			return;

		// Input state from the previous displayable is cleared so that its pending presses do not
		// produce repeats or releases on the new one.
		pointerPressed = false;
		repeatCount = 0;

		if (gameCanvas != null) {
			gameCanvas.hide();
			gameCanvas = null;
		}

		// The previous custom view is detached before the new displayable is installed, so at most
		// one provider view is a child at a time.
		if (viewProvider != null) {
			if (customView != null) {
				removeView(customView);
			}
			customView = null;
			viewProvider = null;
		}

		this.displayable = displayable;

		if (displayable != null) {
			// Sizing happens before show or view attachment, so the new displayable knows its
			// dimensions when it first appears.
			displayable.setSize(getWidth(), getHeight());
		}

		if (displayable instanceof GameCanvas) {
			gameCanvas = (GameCanvas) displayable;
			gameCanvas.show();
			requestFocus();
		} else if (displayable instanceof ViewProvider) {
			viewProvider = (ViewProvider) displayable;
			customView = viewProvider.getView();
			if (customView != null) {
				LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				// A provider may return a view that is still attached to another parent. It is
				// removed there first, because a View can have only one parent.
				if (customView.getParent() != null) {
					((MIDletView) customView.getParent()).removeView(customView);
				}
				addView(customView, layoutParams);
				viewProvider.onViewAttached();
			}
		}
		// midletContainer comes from init. Passing null here still clears the screen and notifies
		// the container.
		midletContainer.onDisplayableSet(displayable);
		midletContainer.updateTitle(displayable);
		postInvalidate();
	}


	public void showLoadingAnimation(boolean show) {
		MidletActivity.postToUi(new LoadingTask(this, show), true);
	}


	/**
	 * push selects the direction of the slide-in animation.
	 */
	public void showPageTransition(boolean push) {

		if (push) {
			startAnimation(AnimationUtils.makeInAnimation(getContext(), true));
		} else {
			startAnimation(AnimationUtils.makeInAnimation(getContext(), false));
		}

	}

	private VirtualKeyboard virtualKeyboard;

	/**
	 * Hiding passes null as the text field. Without a VirtualKeyboard the call does nothing.
	 */
	public void showVirtualKeyboard(TextField textField, boolean show) {
		if (virtualKeyboard != null) {
			virtualKeyboard.show(show ? textField : null);
		}
	}

	private ProgressBar loadingBar;

	public void textFieldModified(final TextField textField) {
		if (virtualKeyboard != null) {
			virtualKeyboard.textChanged(textField);
		}
	}


	/**
	 * Shows the GameCanvas when the activity comes to the foreground and hides it when it goes to
	 * the background. A ViewProvider view is left unchanged.
	 */
	public void updateViewStatus(boolean isForeground) {
		if (gameCanvas != null) {
			if (isForeground) {
				gameCanvas.show();
			} else {
				gameCanvas.hide();
			}
		}
	}
}
