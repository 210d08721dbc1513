/*
 * A frame with a wrapped-text header and a scroll pane of command buttons; create builds one
 * through the app's resource factory, sets its listener, title, text and one command, and then
 * shows it. Each command is a MenuItemModel tagged with one action string. onItemClick matches
 * that string and reports the clicked command's menu index, together with the object handed to
 * onShow, to the listener; it closes the screen itself only when no listener is set. When
 * isHidden2 is true, onShow builds a focus list in items2 and onPress steps through it. A positive
 * timeoutMs makes onShow schedule a ScheduledEvent whose fire closes the screen, and onHide
 * cancels that event.
 */
package unnamed;

public class AlertDialog2 extends Frame implements TimerListener {
	protected Label header;
	private ScrollPane buttons;
	private AlertListener listener;
	private Object result;
	private ScheduledEvent timer;
	private boolean wrapped;
	private long timeoutMs;

	public AlertDialog2(int styleId) {
		super(512);
		setAnimMode(styleId);
		// -1 keeps onShow from scheduling the auto-close timer; only a positive value enables it.
		timeoutMs = -1L;
		initViews();
	}

	public static AlertDialog2 create(String title, int mask, String text,
			String leftPrompt, AlertListener callback) {
		AlertDialog2 dialog = BaseApp.getInstance().getResources().createGroup(mask);
		dialog.setListener(callback);
		dialog.setTitle(title);
		dialog.setText(text);
		// The single command uses id 4 and event code 0; show runs last, so the listener, title
		// and text are already set.
		dialog.addCommand(leftPrompt, 4, 0);
		dialog.show();
		return dialog;
	}

	public final int addCommand(String label, int id, int eventCode) {
		return addCommand(label, id, eventCode, null);
	}

	public final int addCommand(String label, int id, int eventCode, Object data) {
		// This is the same literal that onItemClick and onItemLongClick compare with ==, and the
		// comparison matches because Java interns string literals.
		MenuItemModel command = new MenuItemModel(label, id, eventCode,
				"com.altarel.mobile.ui.alert.command", this);
		command.setData(data);
		return addMenuItem(command);
	}

	@Override
	protected void onShow(Object data) {
		// Kept so that onItemClick can pass it back to the listener along with the chosen index.
		this.result = data;
		if (isHidden2()) {
			buildNavigation();
			requestFocus(getCommandBar());
		} else
			requestFocus(buttons);
		if (timeoutMs > 0L) {
			timer = new ScheduledEvent(timeoutMs, this);
			BaseApp.getInstance().addTimer(timer);
		}
	}

	@Override
	public final void fire(ScheduledEvent timer, long elapsed) {
		// The timeout closes the screen only when isRootAllowed is false.
		if (!isRootAllowed()) {
			closeScreen();
		}
	}

	@Override
	public void onPress(InputEvent event) {
		int event_code = event.getCount();
		if (!isHidden2()) {
			super.onPress(event);
			return;
		}

		int index = selectedIndex;
		switch (event_code) {
		// Worked case: with wrapFocus true, three entries, selectedIndex 0 and code -1, the index
		// becomes 2, the command bar, so navigate receives 2. With wrapFocus false the index stays
		// 0 and wrapped becomes true.
		case -1: {
			selectedIndex--;
			if (selectedIndex < 0) {
				if (wrapFocus) {
					selectedIndex = items2.length - 1;
				} else {
					selectedIndex = index;
					wrapped = true;
				}
			}
			break;
		}
		case -2: {
			selectedIndex++;
			if (selectedIndex >= items2.length) {
				if (wrapFocus)
					selectedIndex = 0;
				else {
					selectedIndex = index;
					wrapped = false;
				}
			}
			break;
		}
		default:
			super.onPress(event);
			return;
		}
		Container view = items2[selectedIndex];
		Selector formPopup = getCommandBar();
		if (view == formPopup) {
			// navigate gets 1 only for a downward move (-2) while wrapFocus or wrapped is set;
			// every other case passes 2.
			boolean action = wrapFocus || wrapped;
			formPopup.navigate((action && event_code == -2) ? 1 : 2);
		} else
			requestFocus((Focusable) view);
	}

	public final void setListener(AlertListener callback) {
		listener = callback;
	}

	@Override
	public boolean onItemClick(String action, ListItem target) {
		if (action == "com.altarel.mobile.ui.alert.command") {
			if (listener != null) {
				// The index is the clicked item's position in the menu; when a listener is set,
				// the dialog does not close itself here.
				int index = getMenu().indexOf(target);
				listener.onAlertChoice(this, index, result);
			} else
				closeScreen();
			return true;
		}
		return false;
	}

	@Override
	protected void onLayout(Rect2 bounds) {
		buttons.setLayoutRect(bounds);
	}

	@Override
	public boolean onItemLongClick(String kMooAction, ListItem action) {
		if (kMooAction == "com.altarel.mobile.ui.alert.command") {
			action.setSelected(true);
			return true;
		}
		return false;
	}

	@Override
	protected void clampAndStore(int widthHint, int heightHint, int widthMode,
			int heightMode) {
		// Passes heightHint for both of the first arguments and 0 as the width mode, then gives
		// heightHint and the pane's measured top to setLayoutOrigin.
		buttons.setBounds(heightHint, heightHint, 0, heightMode);
		setLayoutOrigin(heightHint, buttons.getLayoutTop());
	}

	public final void setText(String text) {
		if (header != null)
			header.matchesPrefix(text);
	}

	@Override
	public void onStyleIdChanged(int styleId) {
		super.onStyleIdChanged(styleId);
		if (header != null)
			header.setStyleId(ClassIds.resolveId(styleId, 62));
		if (buttons != null) {
			buttons.setStyleId(ClassIds.resolveId(styleId, 63));
			if (buttons.isBlocked())
				buttons.getContentView().setStyleId(ClassIds.resolveId(styleId, 66));
		}
	}

	@Override
	protected void applyStyle() {
		super.applyStyle();
		if (buttons != null) {
			// Style flags 75 and 78 and value 79 replace the defaults set in initViews; when an
			// entry is absent, sticky is true, pinned is false and thickness is 8.
			buttons.setSticky(style.getFlag(75, true));
			buttons.setPinned(style.getFlag(78, false));
			buttons.setThickness(style.getIntFor(79, true, 8));
		}
	}

	protected void initViews() {
		header = new WrappedTextView();
		buttons = new ScrollPane();
		buttons.setPinned(true);
		buttons.setSticky(true);
		buttons.setActive(true);
		buttons.setThickness(1);
		buttons.setScrollX(0);
		buttons.setParent(header);
		addChild(buttons);
	}

	public final AlertListener getListener() {
		return listener;
	}

	@Override
	protected void onHide() {
		super.onHide();
		// Cancels a pending timeout so it cannot fire once the dialog is hidden.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// focus order: button bar, its optional second child, then the command bar
	protected void buildNavigation() {
		Container buttonsView;
		if (buttons != null) {
			buttonsView = buttons.getChild2(1);
		} else
			buttonsView = null;
		// When the second child is inactive, items2 is [buttons, command bar]; when it is active,
		// items2 is [buttons, child, command bar].
		boolean active = buttonsView != null && buttonsView.isActive();
		int count = 0;
		int n = count;
		n++;
		if (active)
			n += 1;
		n += 1;
		items2 = new Container[n];
		int i = count;
		i++;
		items2[count] = buttons;
		if (active)
			items2[i++] = buttonsView;
		items2[i] = getCommandBar();
	}

}
