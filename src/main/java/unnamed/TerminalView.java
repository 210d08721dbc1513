/*
 * Hosts a Container inside an Android View. Key events are mapped to character codes and sent as
 * press and release InputEvents. Touches are hit-tested into a target container that receives the
 * rest of the gesture. Measure and layout pass padded bounds to the terminal, and drawing runs
 * through a reused CanvasGraphics. A static viewHandle shared by every instance is set by bindView
 * and used by attach, detach and all key sending, so bindView must run first. Handled input ends
 * in refresh, which requests layout when the terminal reports it dirty and posts a default event.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class TerminalView extends View
{
	/**
	 * Turns down, up, move and cancel coordinates into InputEvents for the touch handler.
	 */
	private final VelocityTracker touchFactory = new VelocityTracker();
	private static ViewPanel viewHandle = null;
	private final Container terminal;
	/**
	 * Chosen by hit testing on ACTION_DOWN and not cleared afterwards; when it is null, the
	 * gesture's later events reach no container.
	 */
	private Container pointerTarget; // target currently being touched with the pointer
	private final CanvasGraphics drawContext = new CanvasGraphics((Canvas)null);
	/**
	 * One static rectangle shared by all instances and passed to every terminal draw.
	 */
	private static final Rect2 dirtyRect = new Rect2();
	
	public TerminalView(Context context, Container terminal)
	{
		super(context);
		
		// bind to the terminal
		this.terminal = terminal;
		boolean focusable = terminal.isFocusable();
		this.setFocusable(focusable);
		this.setFocusableInTouchMode(focusable);
	}

	/**
	 * Uses the Unicode character for the current meta state. When there is none, or it lies from
	 * 0xD800 up to 0xF8FF, it chooses a code by key instead: 9, 10 and 8 for tab, enter and
	 * delete, negative codes for navigation and system keys, and 0 for anything else, which the
	 * send methods ignore.
	 */
	private static int keyCodeToChar(KeyEvent keyCode)
	{
		int c = keyCode.getUnicodeChar(keyCode.getMetaState());
		
		// if it's an invalid char or a surrogate, handle control sequences here
		if (c <= 0 || (c >= 0xD800 && c < 0xF900))
		{
			switch (keyCode.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK: c = -10004; break;	
			case KeyEvent.KEYCODE_VOLUME_UP: c = -10001; break;
			case KeyEvent.KEYCODE_VOLUME_DOWN: c = -10002; break;
			case KeyEvent.KEYCODE_MENU: c = -10003; break;
			case KeyEvent.KEYCODE_SEARCH: c = -10005; break;
			case KeyEvent.KEYCODE_TAB: c = 9; break;
			case KeyEvent.KEYCODE_ENTER: c = 10; break;
			case KeyEvent.KEYCODE_DEL: c = 8; break;
			case KeyEvent.KEYCODE_DPAD_UP: c = -1; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: c = -2; break;
			case KeyEvent.KEYCODE_DPAD_LEFT:		
				// Alt changes the code, so Alt+Left gives -10008 instead of -3.
				if (keyCode.isAltPressed()) c = -10008; 
				else c = -3; 
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:		
				if (keyCode.isAltPressed()) c = -10009; 
				else c = -4; 
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:		c = -5; break;
			default: c = 0; break;
			}
		}

		return c;
	}
	
	/**
	 * Called after every handled event so that layout and the application event loop catch up with
	 * changes the terminal made.
	 */
	private void refresh()
	{
		// refresh the layout of the view
		if (this.terminal.isLayoutDirty())
			this.requestLayout();

		BaseApp.getInstance().postDefaultEvent();
	}
	
	public static void bindView(View v)
	{
		viewHandle = new ViewPanel(v);		
	}
	
	private boolean sendKeyUp(int keyCode)
	{
		if (keyCode != 0)
		{
			// Flag is 1 for ASCII 32 to 126 or codes above 160, so control codes such as 8, 9 and
			// 10 and all negative codes get 0.
			int printable = ((keyCode >= 32 && keyCode < 127) || keyCode > 160) ? 1 : 0;
			InputEvent event = new InputEvent(2, keyCode, printable, false);
			viewHandle.markDirty2();
			this.terminal.onRelease(event);
			
			// The event counts as consumed only when viewHandle reports dirty after the terminal
			// handled it; otherwise the caller falls back to the framework.
			if (viewHandle.isDirty())
			{
				refresh();
				return true;
			}
		}

		return false;
	}
	
	private boolean sendKeyDown(int keyCode, boolean repeat)
	{
		if (keyCode != 0)
		{
			int printable = ((keyCode >= 32 && keyCode < 127) || keyCode > 160) ? 1 : 0;
			// The first argument 1 marks a press here, against 2 for a release in sendKeyUp.
			InputEvent event = new InputEvent(1, keyCode, printable, repeat);
			viewHandle.markDirty2();
			this.terminal.onPress(event);
			
			if (viewHandle.isDirty())
			{
				refresh();
				return true;
			}
		}

		return false;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		// The terminal joins the shared viewHandle before the framework attach, and refresh then
		// requests layout if needed.
		viewHandle.addChild(terminal);
		super.onAttachedToWindow();
		refresh();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		viewHandle.removeChild(terminal);
		super.onDetachedFromWindow();		
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		CanvasGraphics context = drawContext;
		Container terminal = this.terminal;
		
		context.setCanvas(canvas);
		// The drawing offset is the padding minus the view's own left and top position.
		context.setPixel(this.getPaddingLeft() - this.getLeft(), this.getPaddingTop() - this.getTop());
		terminal.draw(
			context, context.getClipX(), context.getClipY(), context.getClipWidth(), context.getClipHeight(), dirtyRect);
		super.onDraw(canvas);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus)
			this.terminal.onFocusGained();
		else
			this.terminal.onFocusLost();
		refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When the terminal does not consume the key, the framework handles it; a repeat count
		// above 0 marks the press as a repeat.
		return sendKeyDown(keyCodeToChar(event), event.getRepeatCount() > 0) ||
			super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		boolean result = false;
		
		// KEYCODE_UNKNOWN carries a whole string of characters instead of one key.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
		{
			// send a down event and an up event for each character
			String s = event.getCharacters();
			for (int i = 0; i < s.length(); ++i)
			{
				char c = s.charAt(i);
				// Values from 0xD800 up to 0xF8FF are skipped; the non-short-circuit | makes both
				// sendKeyDown and sendKeyUp run for every character.
				if (c < 0xD800 || c >= 0xF900)
					result |= sendKeyDown(c, false) | sendKeyUp(c);
			}
		}
		else
		{
			int c = keyCodeToChar(event);
			if (c != 0)
			{
				// send the key repeat count down events and then an up event
				int count = event.getRepeatCount();
				if (count > 0)
				{
					// e.g. a count of 3 sends three downs with repeat false, true, true, then one
					// up; a count of 0 sends nothing.
					for (int i = 0; i < count; ++i)
						result |= sendKeyDown(c, i > 0);
					result |= sendKeyUp(c);
				}
			}
		}
		
		return result || super.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{	
		return sendKeyUp(keyCodeToChar(event)) || super.onKeyUp(keyCode, event);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		// compute the top-left and bottom-right coordinates
		left += this.getPaddingLeft();
		// Padding shrinks the bounds, with sizes clamped at 0; e.g. left 0, right 50 and padding
		// 30 on each side give left 30, right 20, width 0.
		top += this.getPaddingTop();
		right -= this.getPaddingRight();
		bottom -= this.getPaddingBottom();
		
		// set the max dimensions for the terminal
		this.terminal.applyBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		
		refresh();
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// compute view paddings
		int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
		int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();
		
		// compute the available size without the padding
		int minWidth = 0;
		int maxWidth = Math.max(0, View.MeasureSpec.getSize(widthMeasureSpec) - paddingWidth);
		int minHeight = 0;
		// e.g. EXACTLY 300 with 10 padding on each side sets both minimum and maximum to 280; the
		// measured size then adds the padding back to terminal.getLayoutLeft and getLayoutTop.
		int maxHeight = Math.max(0, View.MeasureSpec.getSize(heightMeasureSpec) - paddingHeight);
		
		// compute the width
		switch (View.MeasureSpec.getMode(widthMeasureSpec))
		{
		case View.MeasureSpec.AT_MOST:
			minWidth = 0;
			break;
		case View.MeasureSpec.EXACTLY:
			minWidth = maxWidth;
			break;
		default:
			// An UNSPECIFIED mode leaves the terminal unbounded in that direction.
			maxWidth = Integer.MAX_VALUE;
			minWidth = 0;
			break;
		}
	
		// compute the height
		switch (View.MeasureSpec.getMode(heightMeasureSpec))
		{
		case View.MeasureSpec.AT_MOST:
			minHeight = 0;
			break;
		case View.MeasureSpec.EXACTLY:
			minHeight = maxHeight;
			break;
		default:
			maxHeight = Integer.MAX_VALUE;
			minHeight = 0;
			break;
		}
		
		// apply the bounds
		this.terminal.setBounds(minWidth, maxWidth, minHeight, maxHeight);
		
		// report the measured size of the terminal including the padding
		this.setMeasuredDimension(paddingWidth + this.terminal.getLayoutLeft(), paddingHeight + this.terminal.getLayoutTop());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// get the pointer information
		int x = (int)event.getX() + this.terminal.getLeft();
		int y = (int)event.getY() + this.terminal.getTop();

		// translate the event
		VelocityTracker touchFactory = this.touchFactory;
		Container terminal = this.terminal;

		// As written, down goes to onRepeat, up to onFocusIn, move to onLongPress and cancel to
		// onFocusOut on the stored target.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			{
				InputEvent input = touchFactory.down(x, y);
				pointerTarget = terminal.hitTest(input.getPoint(), input);
				if (pointerTarget != null)
					pointerTarget.onRepeat(input);
			}
			break;
		case MotionEvent.ACTION_UP:
			{
				InputEvent input = touchFactory.up(x, y);
				if (pointerTarget != null)
					pointerTarget.onFocusIn(input);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
				InputEvent input = touchFactory.move(x, y);
				if (pointerTarget != null)
					pointerTarget.onLongPress(input);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			{
				InputEvent input = touchFactory.cancel();
				if (pointerTarget != null)
					pointerTarget.onFocusOut(input);
			}
			break;
		// Other actions are consumed without any event or refresh; every path returns true, so
		// this view keeps the whole gesture.
		default: return true;
		}
		
		refresh();	
        return true;
    }	
}
