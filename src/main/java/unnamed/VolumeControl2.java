/*
 * A volume control made of a decrease button, a slider and an increase button, laid out in that
 * order along one axis. The slider runs from 0 to 100. Button clicks and the matching key presses
 * move it by one step of 10, then dispatch the control's command with its title, target and the
 * control itself. While attached, the control marks its container with a page property. Listener,
 * name, style and renderer changes are forwarded to the matching children.
 */
package unnamed;

public final class VolumeControl2 extends BaseWidget {
    /**
     * Both sets of insets hold 4, 2, 4, 2 and are shared by every instance.
     */
    private static final Insets increaseInsets;
    private static final Insets decreaseInsets;
    /**
     * Never assigned here, so it keeps its default of false.
     */
    private boolean vertical;
    protected Slider slider;
    protected ItemView increaseButton;
    protected ItemView decreaseButton;

    static {
        increaseInsets = new Insets(4, 2, 4, 2);
        decreaseInsets = new Insets(4, 2, 4, 2);
    }

    public VolumeControl2() {
        setFocusableFlag(false);
        // createSlider runs here, while vertical still reads false.
        this.slider = createSlider();
        this.slider.setStyleBits(2, 3);
        this.slider.setGravity(51);
        this.slider.setMinValue(0.0f);
        this.slider.setMaxValue(100.0f);
        // One step is 10, so ten steps cover the whole range.
        this.slider.setKeyStep(10.0f);
        this.increaseButton = new ItemView(1);
        // Both buttons report clicks to this control's onItemClick.
        this.increaseButton.setListener((ItemListener) this);
        this.increaseButton.setName("com.altarel.browser.volume.inc");
        this.increaseButton.setInsets(increaseInsets);
        this.increaseButton.setPressed(true);
        this.increaseButton.setGravity(51);
        this.increaseButton.setSizeHints(150, 600);
        this.increaseButton.setStyleBits(2, 3);
        this.decreaseButton = new ItemView(1);
        this.decreaseButton.setListener((ItemListener) this);
        this.decreaseButton.setName("com.altarel.browser.volume.dec");
        this.decreaseButton.setInsets(decreaseInsets);
        this.decreaseButton.setGravity(51);
        this.decreaseButton.setPressed(true);
        this.decreaseButton.setSizeHints(150, 600);
        this.decreaseButton.setStyleBits(2, 3);
        // The children are added decrease, slider, increase, which is their order along the axis.
        addChild(this.decreaseButton);
        addChild(this.slider);
        addChild(this.increaseButton);
    }

    public final void setVolume(float fVolume) {
        this.slider.setValue(fVolume);
    }

    public final float getVolume() {
        return this.slider.getValue();
    }

    @Override
    protected final void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Bit 2 of height asks for an enable update. All three children are enabled when bit 512
        // of width is clear and disabled when it is set.
        if ((height & 2) != 0) {
            boolean z;
            if ((width & 512) == 0) {
                z = true;
            } else {
                z = false;
            }
            this.slider.setEnabled(z);
            this.decreaseButton.setEnabled(z);
            this.increaseButton.setEnabled(z);
        }
        // Bit 1 of height asks for a focus update, and the slider is focusable only when bit 256
        // of width is set.
        if ((height & 1) != 0) {
            boolean z;
            if ((width & 256) != 0) {
                z = true;
            } else {
                z = false;
            }
            this.slider.setFocusable(z);
        }
    }

    @Override
    public final void onPress(InputEvent event) {
        // Horizontal mode uses code -4 for increase and -3 for decrease, and vertical mode uses -2
        // and -1. Any other code goes to the superclass.
        if (!isVertical()) {
            switch (event.getCount()) {
                case -4:
                    // The pressed button shows frame 1 and is focusable only while hasTimer holds.
                    // The value then moves one step and the command is dispatched; for example, 40
                    // becomes 50.
                    this.increaseButton.setFrame(1);
                    this.increaseButton.setFocusable(hasTimer());
                    setVolume(this.slider.getValue() + this.slider.getKeyStep());
                    dispatchCommand(getTitle(), getTarget(), this);
                    return;
                case -3:
                    this.decreaseButton.setFrame(1);
                    this.decreaseButton.setFocusable(hasTimer());
                    setVolume(this.slider.getValue() - this.slider.getKeyStep());
                    dispatchCommand(getTitle(), getTarget(), this);
                    return;
                default:
                    super.onPress(event);
                    return;
            }
        }
        switch (event.getCount()) {
            case -2:
                this.increaseButton.setFrame(1);
                this.increaseButton.setFocusable(hasTimer());
                setVolume(this.slider.getValue() + this.slider.getKeyStep());
                dispatchCommand(getTitle(), getTarget(), this);
                return;
            case -1:
                this.decreaseButton.setFrame(1);
                this.decreaseButton.setFocusable(hasTimer());
                setVolume(this.slider.getValue() - this.slider.getKeyStep());
                dispatchCommand(getTitle(), getTarget(), this);
                return;
            default:
                super.onPress(event);
                return;
        }
    }

    public final void setDecreaseListener(Paint2 imageList) {
        this.decreaseButton.setImages(imageList);
    }

    @Override
    public void setTarget(ItemListener listener) {
        super.setTarget(listener);
        // The listener is also given to the slider, so slider events reach the same target.
        this.slider.setListener(listener);
    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        if (isVertical()) {
            distributeCross(bounds, 64, 0, 3);
        } else {
            distributeChildren(bounds, 4, 0, 3);
        }
    }

    @Override
    public void onChildMoved(Container node, int direction) {
        // Only slider moves count. Direction 2 sets the background flag from hasTimer, directions
        // 3 and 4 clear it, and others are ignored.
        if (node == this.slider) {
            switch (direction) {
                case 2:
                    setBackgroundFlag(hasTimer());
                    return;
                case 3:
                case 4:
                    setBackgroundFlag(false);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final boolean onItemClick(String name, ListItem obj) {
        boolean u = false;
        // The decrease name steps down and the increase name steps up, each followed by a
        // dispatch; any other name returns false.
        if (name == "com.altarel.browser.volume.dec") {
            setVolume(this.slider.getValue() - this.slider.getKeyStep());
            dispatchCommand(getTitle(), getTarget(), this);
            u = true;
        } else if (name == "com.altarel.browser.volume.inc") {
            setVolume(this.slider.getValue() + this.slider.getKeyStep());
            dispatchCommand(getTitle(), getTarget(), this);
            u = true;
        }
        return u;
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        int width;
        int height;
        boolean vertical = isVertical();
        this.decreaseButton.setBounds(0, t, 0, b);
        int leftW = this.decreaseButton.getLayoutLeft();
        int leftH = this.decreaseButton.getLayoutTop();
        this.increaseButton.setBounds(0, t, 0, b);
        int rightW = this.increaseButton.getLayoutLeft();
        int rightH = this.increaseButton.getLayoutTop();
        // Along the main axis the slider is limited to what is left after both buttons; the
        // cross-axis limit passes through unchanged.
        int sliderR = vertical ? t : shrinkBy(t, leftW + rightW);
        int sliderB = vertical ? shrinkBy(b, leftH + rightH) : b;
        this.slider.setBounds(0, sliderR, 0, sliderB);
        int centerW = this.slider.getLayoutLeft();
        int centerH = this.slider.getLayoutTop();
        // Horizontally the widths add and the tallest height counts, and vertically the roles
        // swap. Example: buttons 20 wide and a slider 100 wide give 140.
        if (!isVertical()) {
            height = Math.max(leftH, Math.max(centerH, rightH));
            width = (leftW + centerW) + rightW;
        } else {
            width = Math.max(leftW, Math.max(centerW, rightW));
            height = (leftH + centerH) + rightH;
        }
        setLayoutOrigin(width, height);
    }

    @Override
    public final void onRelease(InputEvent event) {
        // Release restores frame 0 and clears focusability on the button, using the same code
        // mapping as onPress.
        if (!isVertical()) {
            switch (event.getCount()) {
                case -4:
                    this.increaseButton.setFrame(0);
                    this.increaseButton.setFocusable(false);
                    return;
                case -3:
                    this.decreaseButton.setFrame(0);
                    this.decreaseButton.setFocusable(false);
                    return;
                default:
                    super.onRelease(event);
                    return;
            }
        }
        switch (event.getCount()) {
            case -2:
                this.increaseButton.setFrame(0);
                this.increaseButton.setFocusable(false);
                return;
            case -1:
                this.decreaseButton.setFrame(0);
                this.decreaseButton.setFocusable(false);
                return;
            default:
                super.onRelease(event);
                return;
        }
    }

    public final void setIncreaseListener(Paint2 imageList) {
        this.increaseButton.setImages(imageList);
    }

    @Override
    protected void onRendererChanged(Drawable2 renderer) {
        this.increaseButton.setRenderer(renderer);
        this.decreaseButton.setRenderer(renderer);
    }

    @Override
    public boolean onItemLongClick(String str, ListItem obj) {
        boolean z = true;
        // The select name deselects the item and reports it handled; any other name returns false.
        if ("com.altarel.browser.select" == str) {
            obj.setSelected(false);
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public void onStyleIdChanged(int styleId) {
        // Only the slider's style id is updated.
        this.slider.setStyleId(ClassIds.resolveId(styleId, 67));
    }

    @Override
    public void setUrl(String command) {
        super.setUrl(command);
        // The slider's name follows the command.
        this.slider.setName(command);
    }

    @Override
    protected void onAttached() {
        BrowserView2 alert2 = getContainer();
        // A null container skips the property.
        if (alert2 != null) {
            // The page property is set on attach and cleared on detach.
            alert2.setProperty("PAGE_CONTAINS_VOLUME", Boolean.TRUE);
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // The decrease images come from colour array 20 and the increase images from 19, both with
        // argument 2.
        setDecreaseListener(this.style.getColorArray(20, 2));
        setIncreaseListener(this.style.getColorArray(19, 2));
    }

    @Override
    protected void onDetached() {
        BrowserView2 alert2 = getContainer();
        if (alert2 != null) {
            alert2.setProperty("PAGE_CONTAINS_VOLUME", null);
        }
        super.onDetached();
    }

    protected Slider createSlider() {
        Slider slider2 = new Slider();
        // Called from the constructor, when vertical is still false.
        slider2.setVertical(isVertical());
        return slider2;
    }

    public boolean isVertical() {
        return this.vertical;
    }
}
