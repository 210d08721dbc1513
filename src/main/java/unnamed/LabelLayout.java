/*
 * Provides a base list-item view whose state lives in packed bits: flags6 holds the frame index
 * and the selection and focus bits, stateFlags holds the pressed, enabled and locked bits, and
 * styleFlags holds behaviour switches. Setters act only when a value differs, then call
 * onFrameChanged with a mask naming what moved, then invalidate. Input callbacks map the event
 * point into local coordinates, test it against the scroll rect and forward to empty onPointer
 * hooks for subclasses. Key presses and dispatchAction route the item's name as an action through
 * the BaseApp singleton.
 */
package unnamed;

public class LabelLayout extends Container implements ListItem {

	/**
	 * Drawn by drawPadding only while bit 0x100 of flags6 and bit 4 of styleFlags are both set.
	 */
	protected Drawable2 renderer;
	
	/**
	 * The low four bits hold the frame index returned by getKind. isSelected reads bit 0x100,
	 * which setFocused sets. Bit 0x200 is set by setSelected(false) and makes isShown false.
	 */
	protected short flags6;

    /**
     * Bit 1 lets pointer events drive setFocused, bit 2 makes input events notify the parent
     * through onChildMoved, and bit 4 enables renderer drawing. The constructor sets bits 1 and 4.
     */
    protected short styleFlags;
    
    /**
     * Bit 1 is pressed, bit 2 is enabled (set in the constructor) and bit 8 is locked, which
     * isEnabled treats as disabled.
     */
    protected byte stateFlags;
    
    private int depth;
    
    /**
     * Set through setLevel; onKeyDown dispatches only for a key event whose count equals it.
     */
    protected int position;
    
    protected Object tag;
    
    protected ItemListener listener;
    
    protected Drawable2 backgroundDrawable;
    
    protected String name;
    
    /**
     * Number of available frames, at least 1; setFrame never stores an index at or above it.
     */
    protected final byte levelLimit;
    
    public LabelLayout() {
        this(1, 0);
    }
    
    public LabelLayout(int levels, int kind) {
        super();
        
        // Levels below 1 become 1, which leaves frame 0 as the only valid frame.
        this.levelLimit = (byte)Math.max(levels, 1);
        // The initial frame comes from the low four bits of kind and is not clamped to levelLimit.
        this.flags6 = (short)(kind & 0xF);
        
        this.stateFlags |= 2;
        this.styleFlags |= 1;
        this.styleFlags |= 4;
    }
    
    public final void setLevel(int index) {
        this.position = index;
        // Only a non-zero index registers the item.
        this.setRegistered((index != 0) ? true : false);
    }
    
    public void setName(String value) {
        this.name = value;
    }
    
    @Override
    public String getTitle() {
        return this.name;
    }
    
    public ItemListener getListener() {
        return this.listener;
    }
    
    // Selects the frame in the low four bits, limited to the available levels
    public final void setFrame(int value) {
        if(value == (this.flags6 & 0xF)) {
            return;
        }
        
        // Clamps into 0..levelLimit-1 and keeps the upper bits. With levelLimit 3, setFrame(5)
        // stores 2 and setFrame(-1) stores 0.
        this.flags6 = (short)((short)Math.max(
        	Math.min(value, this.levelLimit - 1), 0) 
        		| (short)(this.flags6 & ~0xF));
        this.onFrameChanged(this.flags6, 0x4);
        this.invalidate();
    }
    
    public final int getFlags() {
        return this.flags6;
    }
    
    public final boolean isShown() {
        return ((this.flags6 & 0x200) == 0);
    }
    
    protected final PairTable newState() {
        return new PairTable(this.levelLimit);
    }
    
    /**
     * Repaints only when bit 0x100 is set, because the renderer is not drawn otherwise.
     */
    public final void setRenderer(Drawable2 value) {
        if(this.renderer != value) {
            this.renderer = value;
            
            if((this.getFlags() & 0x100) != 0) {
                this.invalidate();
            }
        }
    }
    
    /**
     * With bit 0x100 set and a background drawable present, that drawable replaces the inherited
     * padding, both for drawing and for the insets in drawPadding.
     */
    @Override
    protected Drawable2 getPadding() {
        return (this.isSelected() && backgroundDrawable != null) 
                ? backgroundDrawable : this.padding;
    }
    
    public final boolean isSelected() {
        return ((this.flags6 & 0x100) != 0);
    }
    
    /**
     * Selecting clears bit 0x200 and deselecting sets it. The XOR test skips notification when
     * nothing changes, and onFrameChanged receives mask 0x2.
     */
    @Override
    public void setSelected(boolean value) {
        short normalFlags = this.flags6;
        short selectedFlags = (value) ? // select:
            (short)(normalFlags & ~0x200) : // unselect:
            (short)(normalFlags | 0x200);
            
        if((this.flags6 ^ selectedFlags) != 0) {
            this.flags6 = selectedFlags;
            this.onFrameChanged(this.flags6, 0x2);
            this.invalidate();
        }
    }
    
    
    /**
     * Sets or clears bit 0x100 and notifies with mask 0x1, but only on a real change.
     */
    public void setFocused(boolean value) {
        short normalFlags = this.flags6;
        short focusFlags = (value) ? // focus:
                (short)(normalFlags | 0x100) : // unfocus:
                (short)(normalFlags & ~0x100);

        if((this.flags6 ^ focusFlags) != 0) {
            this.flags6 = focusFlags;
            this.onFrameChanged(this.flags6, 0x1);
            this.invalidate();
        }
    }
    
    public final boolean isPressed() {
        return ((this.stateFlags & 1) != 0);
    }
    
    public final boolean isEnabled4() {
        return ((this.stateFlags & 2) != 0);
    }
    
    /**
     * Clearing the pressed bit always calls onReleased, even when the bit was already clear.
     */
    public final void setPressed(boolean value) {
        if(value) {
            this.stateFlags |= 1;
        }
        else {
            this.stateFlags &= ~1;
            this.onReleased();
        }
    }
    
    /**
     * Replaces the bits in mask with flags. Example: styleFlags 5 with setStyleBits(2, 3) gives (5
     * & ~3) | 2 = 6. Any bits of flags outside mask are also ORed in.
     */
    public final void setStyleBits(int flags, int mask) {
        this.styleFlags = (short)((this.styleFlags & ~mask) | flags);
    }
    
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
    
    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    @Override
    public Object getData() {
        return this.tag;
    }
    
    public final int getKind() {
        return this.flags6 & 0xF;
    }
    
    @Override
    public final int getIndex() {
        return this.position;
    }
    
    /**
     * Marks the layout dirty only while bit 0x100 is set, because getPadding uses this drawable
     * only then.
     */
    public final void setBackgroundDrawable(Drawable2 value) {
        if(this.backgroundDrawable != value) {
            this.backgroundDrawable = value;
        
            if((this.getFlags() & 0x100) != 0) {
                this.markDirty();
            }
        }
    }
    
    /**
     * Four padding metrics give the offsets and shrink width and height, each clamped at zero.
     * With no padding the whole item area is used. Nothing is drawn without a renderer or with
     * style bit 4 clear.
     */
    protected void drawPadding(Canvas2 canvas, Rect2 bounds) {
        if(this.renderer != null && (this.styleFlags & 4) != 0) {
            int x, y, width, height;
            int x2, y2;
            
            x = 0;
            y = 0;
            width = this.width;
            height = this.height;

            Drawable2 padding = this.getPadding();
            
            if(padding != null) {
                x = padding.getMetric(1);
                y = padding.getMetric(8);

                x2 = padding.getMetric(2);
                y2 = padding.getMetric(4);
                width = Math.max(width - y - x2, 0);
                height = Math.max(height - x - y2, 0);
            }

            this.renderer.draw(canvas, y, x, width, height);
        }
    }
    
    protected void drawContent(Canvas2 canvas, Rect2 bounds) {
    }
    
    /**
     * The padding layer is drawn only while bit 0x100 is set; subclass content is drawn in every
     * case, on top of it.
     */
    @Override
    protected void onDrawContent(Canvas2 canvas, Rect2 bounds) {
        if((this.getFlags() & 0x100) != 0) {
            this.drawPadding(canvas, bounds);
        }
        
        this.drawContent(canvas, bounds);
    }
    
    /**
     * Both routing methods delegate to the BaseApp singleton and pass this item as the origin.
     */
    public boolean registerAction(String action, ItemListener listener, ListItem source) {
        BaseApp app = BaseApp.getInstance();
        
        return app.routeAction(action, listener, source, this);
    }
    
    public boolean registerListener(ItemListener listener, ListItem source) {
        BaseApp app = BaseApp.getInstance();

        return app.routeDefault(listener, source, this);
    }
    
    protected void onFrameChanged(int flags, int mask) {
    }
    
    protected void onReleased() {
    }
    
    protected void onPointerMoved(InputEvent event, Point point) {
    }
    
    protected void onPointerPressed(InputEvent event, Point point, boolean inside) {
    }
    
    protected void onPointerUp(InputEvent event, Point point, boolean inside) {
    }
    
    protected void onPointerChanged(InputEvent event, Point point, boolean inside) {
    }
    
    protected void onPointerHeld(InputEvent event, Point point, boolean inside, boolean abort) {
    }
    
    /**
     * An item with bit 0x200 set dispatches nothing; otherwise its name is routed as the action
     * with the current listener.
     */
    public void dispatchAction() {
        if(this.isShown()) {
            String action = this.getTitle();
            ItemListener listener = this.getListener();
            
            this.registerAction(action, listener, this);
        }
    }
    
    public final void setEnabled2(boolean flag) {
        if(flag) {
            this.stateFlags |= 2;
        }
        else {
            this.stateFlags &= ~2;
        }
    }
    
    public void setLocked3(boolean flag) {
        if(flag) {
            this.stateFlags |= 8;
        }
        else {
            this.stateFlags &= ~8;
        }
    }
    
    /**
     * The locked bit overrides everything else; otherwise the item must be shown and have its
     * enabled bit.
     */
    @Override
    public boolean isEnabled() {
        return ((this.stateFlags & 8) != 0) 
                ? false : this.isShown() && this.isEnabled4();
    }
    
    /**
     * Rebuilds the renderer and background from the current style each time the style is applied;
     * both setters skip work when the object is unchanged.
     */
    @Override
    protected void applyStyle() {
        super.applyStyle();
        
        this.setRenderer(this.style.buildDefaultPaint());
        this.setBackgroundDrawable(this.style.buildBorderFor(256));
    }
    
    /**
     * Acts only on shown, enabled items. Under style bit 1 the focus bit is cleared; under style
     * bit 2 the parent is told with code 3. The hooks receive the local point and whether it lies
     * in the scroll rect, and onPointerChanged is skipped while InputEvent reports a pending
     * event.
     */
    @Override
    public void onFocusIn(InputEvent event) {
        if(this.isShown() && this.isEnabled4()) {
            if((this.styleFlags & 1) != 0) {
                this.setFocused(false);
            }
            
            if(this.parent != null && (this.styleFlags & 2) != 0) {
                this.parent.onChildMoved(this, 3);
            }
            
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            Rect2 bounds = this.getScrollRect();
            boolean inside = bounds.containsPoint(point);
            
            if(!InputEvent.isPending()) {
                this.onPointerChanged(event, point, inside);
            }
            
            this.onPointerHeld(event, point, inside, false);
        }
    }
    
    /**
     * Uses the same gates as onFocusIn, but the parent gets code 4, and onPointerHeld receives a
     * zero point with inside false and abort true, so no coordinate mapping happens.
     */
    @Override
    public void onFocusOut(InputEvent event) {
        if(this.isShown() && this.isEnabled4()) {
            if((this.styleFlags & 1) != 0) {
                this.setFocused(false);
            }
            
            if(this.parent != null && (this.styleFlags & 2) != 0) {
                this.parent.onChildMoved(this, 4);
            }
            
            Point point = new Point(0, 0);
            this.onPointerHeld(event, point, false, true);
        }
    }
    
    /**
     * Both soft keys map and hit-test the point the same way; the left key reaches
     * onPointerPressed and the right key reaches onPointerChanged.
     */
    @Override
    public void onSoftLeft(InputEvent event) {
        if(this.isShown() && this.isEnabled4()) {
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            Rect2 bounds = this.getScrollRect();
            boolean inside = bounds.containsPoint(point);
            
            this.onPointerPressed(event, point, inside);
        }
    }
    
    @Override
    public void onSoftRight(InputEvent event) {
        if(this.isShown() && this.isEnabled4()) {
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            Rect2 bounds = this.getScrollRect();
            boolean inside = bounds.containsPoint(point);
            
            this.onPointerChanged(event, point, inside);
        }
    }
    
    /**
     * Also requires the item to be not hidden. Only event type 1 whose count equals position, and
     * which is not a repeat, dispatches.
     */
    @Override
    public boolean onKeyDown(InputEvent event) {
        boolean handled = false;
        
        if(!this.isHidden() && this.isShown() && this.isEnabled4()) {
            int key = event.getType();
            
            if(key == 1 && event.getCount() == this.position && !event.isRepeat()) {
                this.dispatchAction();
                handled = true;
            }
        }
        
        return handled;
    }
    
    /**
     * Under style bit 1 the focus bit follows whether the point is inside, so a release outside
     * drops focus.
     */
    @Override
    public void onLongPress(InputEvent event) {
        if(this.isShown() && this.isEnabled4()) {
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            Rect2 bounds = this.getScrollRect();
            boolean inside = bounds.containsPoint(point);
            
            if((this.styleFlags & 1) != 0) {
                this.setFocused(inside);
            }
            
            this.onPointerUp(event, point, inside);
        }
    }
    
    /**
     * The parent is told with code 2 and focus is set under style bit 1. onPointerMoved always
     * runs, and onPointerPressed follows only when no event is pending, with inside forced to
     * true.
     */
    @Override
    public void onRepeat(InputEvent event) {
        if(this.isShown() && this.isEnabled4()) {
            if(this.parent != null && (this.styleFlags & 2) != 0) {
                this.parent.onChildMoved(this, 2);
            }
            
            if((this.styleFlags & 1) != 0) {
                this.setFocused(true);
            }
            
            Point point = this.mapPointFrom(event.getPoint(), (Container) null);
            this.onPointerMoved(event, point);
            
            if(!InputEvent.isPending()) {
                this.onPointerPressed(event, point, true);
            }
        }
    }
}
