/*
 * Shows a label and an optional icon whose text, image and label width are chosen per frame from
 * state stores, and turns pointer and key input into frame changes, a delayed timer and registered
 * actions. setText, setImages and setIconAt store values and show the one for the current flags,
 * and onFrameChanged swaps all three when the frame changes. onLayout measures label and icon for
 * the layout mode, and onBoundsChanged places them. A press starts a ScheduledEvent whose firing
 * registers the action; later pointer events or detaching cancel it.
 */
package unnamed;

public class ItemView
	extends LabelLayout
	implements TimerListener, ChoiceItem
{
	/**
	 * In modes 0, ICON and BOTH, each action advances the frame. Only LABEL mode shows frame 1
	 * while pressed.
	 */
	static final int MODE_LABEL = 0x01;
	static final int MODE_ICON  = 0x02;
	static final int MODE_BOTH  = 0x03;

	private static final int DEFAULT_WIDTH_HINT  = 100;
	private static final int DEFAULT_HEIGHT_HINT = 100;

	/**
	 * Bits of flags. ACTIVE marks a press that started on this item, PRESSED holds the last
	 * pointer-down state seen, and CHECKED makes applyStyle load style icons.
	 */
	private static final int FLAG_ACTIVE       = 0x01;
	private static final int FLAG_PRESSED      = 0x02;
	private static final int FLAG_UPDATING     = 0x04;
	private static final int FLAG_CHECKED      = 0x20;

	private static final int LAYOUT_LABEL_ONLY = 0;
	private static final int LAYOUT_ICON_ONLY  = 1;
	private static final int LAYOUT_BOTH       = 2;

	private static final int DEFAULT_GAP = 6;

	private byte mode;

	/** stores optional icon list */
	private Paint2 imageStore;

	/** stores the text for each state */
	private StringCache textStore;

	private byte flags;

	/** stores the label width for each state */
	private PairTable layoutParams;

	private SelectionGroup group;

	/**
	 * widthHint and heightHint become the first two arguments of the ScheduledEvent that showPopup
	 * creates.
	 */
	private int widthHint = DEFAULT_WIDTH_HINT;

	private int heightHint = DEFAULT_HEIGHT_HINT;

	private ScheduledEvent popup;

	private Indicator iconView;

	private Label labelView;

	private byte layoutMode;

	public ItemView(int mode)
	{
		super(2, 0);

		popup  = null;
		this.mode   = (byte) mode;

		flags |= FLAG_UPDATING;
		layoutMode = LAYOUT_BOTH;

		textStore = new StringCache(levelLimit);
		imageStore = new Paint2(levelLimit);
		layoutParams = newState();

		// label view
		labelView = new LabelView();
		// initial label state
		labelView.setMode(1);
		addChild(labelView);

		// icon view
		iconView = new Indicator();
		addChild(iconView);
	}

	public final void setLayoutMode(int value)
	{
		if (layoutMode != value) {
			layoutMode  = (byte) value;
			markDirty();
		}
	}

	/**
	 * A negative value leaves that hint unchanged; other values are cut to int.
	 */
	public final void setSizeHints(long widthHint, long heightHint)
	{
		if (widthHint >= 0)
			this.widthHint = (int) widthHint;

		if (heightHint >= 0)
			this.heightHint = (int) heightHint;
	}

	/**
	 * Stores text at index, then shows the text stored for the current flags, which may be a
	 * different index.
	 */
	public void setText(String text, int index)
	{
		textStore.put(text, index);
		text = (String) textStore.get(getFlags(), true);
		labelView.matchesPrefix(text);
	}

	/**
	 * Copies the images in, then shows the one for the current flags.
	 */
	public void setImages(Paint2 value)
	{
		imageStore.copyFrom(value);
		ImageRequest icon = imageStore.getImage(getFlags(), true);
		iconView.setDrawable(icon);
	}

	public void setIconAt(ImageRequest icon, int index)
	{
		imageStore.setImage(icon, index);
		ImageRequest current = imageStore.getImage(getFlags(), true);
		iconView.setDrawable(current);
	}

	public final void setIconState(int value)
	{
		iconView.setValue(value);
	}

	@Override
	protected void onBoundsChanged(Rect2 newBounds)
	{
		// A zero icon width forces label-only layout, and otherwise a zero label width forces
		// icon-only, overriding layoutMode. With both, the icon sits at the left edge, vertically
		// centred, and the label starts DEFAULT_GAP after it. Bounds width 100 and icon width 24
		// give a label 70 wide at left + 30. A label taller than the bounds is top-aligned.
		Label label    = this.labelView;
		Indicator icon = this.iconView;

		int layoutWidth  = label.getLayoutLeft();
		int layoutHeight = label.getLayoutTop();
		int iconWidth    = icon.getLayoutLeft();
		int iconHeight   = icon.getLayoutTop();

		int x = 0;
		int y;
		int iconX;
		int iconY;

		int layoutMode = this.layoutMode;
		if (iconWidth  == 0) layoutMode  = LAYOUT_LABEL_ONLY;
		else if (layoutWidth == 0) layoutMode = LAYOUT_ICON_ONLY;

		switch (layoutMode)
		{
			case LAYOUT_LABEL_ONLY: {
				layoutWidth = newBounds.width;
				x = newBounds.left;
				if (newBounds.height > layoutHeight)
					y = (newBounds.height - layoutHeight) / 2 + newBounds.top;
				else
					y = newBounds.top;
				iconX = 0;
				iconY = 0;
				break;
			}

			// The icon fills the bounds, and the label gets zero size.
			case LAYOUT_ICON_ONLY: {
				iconWidth  = newBounds.width;
				iconHeight = newBounds.height;
				iconX = newBounds.left;
				iconY = newBounds.top;
				layoutHeight = 0;
				layoutWidth  = 0;
				y = 0;
				break;
			}

			case LAYOUT_BOTH: {
				iconX = newBounds.left;
				iconY = (newBounds.height - iconHeight) / 2 + newBounds.top;

				layoutWidth = Math.max(newBounds.width - iconWidth - DEFAULT_GAP, 0);
				x = iconX + iconWidth + DEFAULT_GAP;
				if (newBounds.height > layoutHeight)
					y = (newBounds.height - layoutHeight) / 2 + newBounds.top;
				else
					y = newBounds.top;
				break;
			}

			// A layoutMode outside 0 to 2 keeps the measured sizes and puts both children at 0.
			default: {
				y = 0;
				iconX = 0;
				iconY = 0;
				break;
			}
		}

		label.applyBounds(x, y, layoutWidth, layoutHeight);
		icon.applyBounds(iconX, iconY, iconWidth, iconHeight);
	}

	@Override
	protected void onLayout(int x, int y, int x2, int y2)
	{
		// Uses the same mode fallback as onBoundsChanged. A label 50 wide and an icon 24 wide
		// measure 80 with the gap; icon-only keeps the icon size. A background raises both sizes
		// to at least its own.
		labelView.setBounds(0, y, 0, y2);
		int labelWidth  = labelView.getLayoutLeft();
		int labelHeight = labelView.getLayoutTop();

		iconView.setBounds(0, y, 0, y2);
		int width  = iconView.getLayoutLeft();
		int height = iconView.getLayoutTop();

		int layoutMode = this.layoutMode;
		if (width == 0) layoutMode = LAYOUT_LABEL_ONLY;
		else if (labelWidth == 0) layoutMode = LAYOUT_ICON_ONLY;

		switch (layoutMode)
		{
			case LAYOUT_LABEL_ONLY: {
				width  = labelWidth;
				height = labelHeight;
				break;
			}

			case LAYOUT_BOTH: {
				height = Math.max(labelHeight, height);
				width  = labelWidth + width + DEFAULT_GAP;
				break;
			}

			default: {
				break;
			}
		}

		if (background != null) {
			width  = Math.max(width, background.getWidth());
			height = Math.max(height, background.getHeight());
		}

		setLayoutOrigin(width, height);
	}

	@Override
	protected void onFrameChanged(int newFrame, int affectedFlags)
	{
		super.onFrameChanged(newFrame, affectedFlags);

		// Text, label width and icon follow the new frame.
		String s = textStore.get2(newFrame, true);
		labelView.matchesPrefix(s);
		labelView.setWidth(layoutParams.get(newFrame, true));
		iconView.setDrawable(imageStore.getImage(newFrame, true));

		// Bit 1 of affectedFlags refreshes the label mode: 9 when frame bit 0x100 is set, else 1.
		if ((affectedFlags & 1) != 0) {
			int state = 1;
			if ((newFrame & 0x100) != 0)
				state = 9;

			if (labelView != null) {
				labelView.setMode(state);
				if (root != null)
					root.selectItem(labelView);
			}
		}

		// Bit 4, together with kind 1, makes this item the group's selection.
		if (group != null && (affectedFlags & 4) != 0) {
			if (getKind() == 1)
				group.select(this);
		}
	}

	/**
	 * Only recorded here; it takes effect at the next applyStyle.
	 */
	public void setChecked(boolean value)
	{
		if (value)
			flags |= FLAG_CHECKED;
		else
			flags &= ~FLAG_CHECKED;
	}

	@Override
	public void setGroup(SelectionGroup parent)
	{
		this.group = parent;
	}

	/** The group's 1 selects this item and 0 clears it; the value becomes the frame. */
	@Override
	public void setSelected(int flag)
	{
		setFrame(flag);
	}

	protected void showPopup()
	{
		// At most one timer is pending, so a second press does not restart it.
		if (popup == null) {
			popup = new ScheduledEvent(widthHint, heightHint, this);
			BaseApp.getInstance().addTimer(popup);
		}
	}

	protected void hidePopup()
	{
		if (popup != null) {
			popup.cancel();
			popup = null;
		}
	}

	@Override
	protected void onDetached()
	{
		// Cancels a pending timer so it cannot fire after the item is detached.
		hidePopup();
		super.onDetached();
	}

	protected void redraw()
	{
		registerAction(getTitle(), getListener(), this);
	}

	/**
	 * The timer registers the same action as dispatchAction, without advancing the frame.
	 */
	@Override
	public void fire(ScheduledEvent timer, long time) 
	{
		redraw();
	}

	@Override
	protected final void onReleased()
	{
		hidePopup();
	}

	@Override
	protected void onPointerChanged(
		InputEvent event, Point point, boolean down)
	{
		// Ends the press: clears ACTIVE and PRESSED, cancels the timer, returns label-mode items
		// to frame 0 and dispatches when down is true.
		flags &= ~(FLAG_ACTIVE | FLAG_PRESSED);

		hidePopup();
		if (mode == MODE_LABEL)
			setFrame(0);

		if (down)
			dispatchAction();
	}

	@Override
	protected void onPointerMoved(InputEvent event, Point point)
	{
		// Clearing ACTIVE makes later onPointerUp calls ignore this press.
		flags &= ~FLAG_ACTIVE;
		flags |= FLAG_PRESSED;
	}

	@Override
	protected void onPointerUp(InputEvent event, Point point, boolean down)
	{
		// Only for a press started here. The timer starts when down turns true and is cancelled
		// when it turns false, then PRESSED records down.
		if ((flags & FLAG_ACTIVE) != 0 && isPressed()) {
			boolean pressed = (flags & FLAG_PRESSED) != 0;
			if (pressed ^ down) {
				if (down)
					showPopup();
				else
					hidePopup();
			}

			if (down)
				flags |= FLAG_PRESSED;
			else
				flags &= ~FLAG_PRESSED;
		}
	}

	@Override
	protected void onPointerHeld(InputEvent event, Point point, boolean inside, boolean down)
	{
		hidePopup();
		if (down) {
			if (mode == MODE_LABEL) {
				setFrame(0);
			}
		}
	}

	@Override
	protected void onPointerPressed(
		InputEvent event, Point point, boolean inside)
	{
		flags |= FLAG_ACTIVE;
		if (mode == MODE_LABEL)
			setFrame(1);

		if (isPressed())
			showPopup();
	}

	@Override
	public void onStyleIdChanged(int styleId)
	{
		super.onStyleIdChanged(styleId);

		// The label and icon get style ids derived from this one in slots 55 and 112.
		labelView.setStyleId(ClassIds.resolveId(styleId, 55));
		iconView.setStyleId(ClassIds.resolveId(styleId, 112));
	}

	@Override
	protected void applyStyle()
	{
		super.applyStyle();
		style.applyTo(layoutParams);
		// The label width for the current flags comes from the table the style just filled.
		int lineCount = layoutParams.get(getFlags(), true);
		labelView.setWidth(lineCount);

		// Style icons (value 18) are loaded for modes 0, ICON and BOTH, or for any checked item.
		if (mode == MODE_ICON ||
			mode == MODE_BOTH ||
			mode == 0 ||
			(flags & FLAG_CHECKED) != 0)
		{
			Paint2 icon = style.getColorArray(18, levelLimit);
			setImages(icon);
		}
	}

	public void cycleMode()
	{
		setFrame(getNextMode());
	}

	/**
	 * ICON mode always goes to frame 1. Other modes step the kind and wrap at levelLimit, so with
	 * levelLimit 3 kinds run 0, 1, 2, 0.
	 */
	public int getNextMode()
	{
		if (mode == MODE_ICON)
			return 1;
		
		return (getKind() + 1) % levelLimit;
	}

	public final String getPrimaryText() 
	{
		return getText(0);
	}

	public final String getText(int index) 
	{
		return (String)textStore.get(index, false);
	}

	public ImageRequest getIcon(int index) 
	{
		return imageStore.getImage(index, false);
	}

	public ImageRequest getPrimaryIcon() 
	{
		return getIcon(0);
	}

	public final void setTitle(String title) 
	{ 
		setText(title, 0); 
	}

	public void setLabelState(int state)
	{
		labelView.setMode(state);
	}

	/** Set the picture of control */
	public void setIcon(ImageRequest icon)
	{
		setIconAt(icon, 0);
	}

	@Override
	public void dispatchAction()
	{
		// Does nothing while hidden. Modes 0, ICON and BOTH advance the frame before the action is
		// registered.
		if (isShown()) {
			int mode = this.mode;
			if (mode == 0 ||
				mode == MODE_ICON ||
				mode == MODE_BOTH)
			{
				cycleMode();
			}

			registerAction(getTitle(), getListener(), this);
		}
	}

	@Override
	public void onPress(InputEvent event)
	{
		// Key count -5 dispatches the action; other keys go to the superclass.
		if (event.getCount() == -5)
			dispatchAction();
		else
			super.onPress(event);
	}
}
