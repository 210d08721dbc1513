/*
 * Abstract application frame that tracks an orientation code and a visible flag and chooses its
 * own background. applyStyle builds two fills from the style, and startCycle applies landscapePage
 * when the frame is narrower than it is tall (startFastTimer) and portraitPage otherwise, also
 * setting the interactive flag. Showing or hiding asks ScreenLayout to lay out the panel for the
 * stored orientation. Hiding, a resize and an orientation change while shown also reapply the
 * secondary layout rect and refresh the background. The show and orientation paths end by
 * dispatching "mobile.ui.app.frame.didChange" through isItemsEmpty, and subclasses fill in the
 * empty input and lifecycle hooks.
 */
package unnamed;

public abstract class BaseFrame extends AppFrame {
    private boolean visible;
    private Drawable2 landscapePage;
    private Drawable2 portraitPage;
    private int orientation;

    public BaseFrame() {
        // Orientation starts at 2, so a later setOrientation(2) is ignored; the frame starts
        // visible, so setVisible(true) does nothing until setVisible(false) has run.
        super(0x100, 4000);
        setState(0);
        orientation = 2;
        visible = true;
    }

    /**
     * Publishes the frame change by dispatching the event with the ScreenLayout and BaseApp
     * singletons as arguments; it runs after each change of shown state and after each orientation
     * change made while shown.
     */
    private void isItemsEmpty() {
        BaseApp app = BaseApp.getInstance();
        ScreenLayout layout = ScreenLayout.getInstance();
        ListenerRegistry registry = ListenerRegistry.getInstance();
        registry.dispatch("mobile.ui.app.frame.didChange", layout, app);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * Copies the layout's secondary rect into this frame's layout rect; callers run startCycle
     * after it, so the background is chosen once the rect has been applied.
     */
    public void startSlowTimer() {
        ScreenLayout layout = ScreenLayout.getInstance();
        setLayoutRect(layout.getSecondaryRect());
    }

    @Override
    public boolean isWidthUnlimited() {
        return false;
    }

    protected final boolean startFastTimer() {
        return width < height;
    }

    public void onAction(AppConfig appConfig) {
    }

    @Override
    public void onPress(InputEvent button) {
    }

    protected void onActiveChanged(boolean setVisible) {
    }

    @Override
    protected final boolean setShown(boolean show, boolean animate) {
        // Returns false with no side effects when show equals the current hidden field; otherwise
        // the panel is laid out before super.setShown applies the change, and the event is
        // dispatched only after it.
        if (hidden == show) {
            return false;
        }
        boolean hiding = !show;
        ScreenLayout layout = ScreenLayout.getInstance();
        layout.layoutPanel(orientation, hiding);
        // Only the hiding path reapplies the secondary rect and refreshes the background.
        if (!show) {
            startSlowTimer();
            startCycle();
        }
        super.setShown(show, animate);
        isItemsEmpty();
        return true;
    }

    public void onData(Object data) {
    }

    @Override
    public void onRelease(InputEvent button) {
    }

    public void setOrientation(int orient) {
        // A repeated value is ignored. While hidden only the field changes, and setShown later
        // lays the panel out with the stored orientation.
        if (orientation != orient) {
            orientation = orient;
            boolean hidden = isHidden();
            if (!hidden) {
                ScreenLayout layout = ScreenLayout.getInstance();
                layout.layoutPanel(orientation, !hidden);
                isItemsEmpty();
                startSlowTimer();
                startCycle();
            }
        }
    }

    @Override
    public void onRepeat(InputEvent button) {
    }

    @Override
    public void onResize(Rect2 rect) {
        startSlowTimer();
        startCycle();
        showNext();
    }

    /**
     * Returns the larger of two style sizes read with keys 65 and 63 and third argument 0x19. Axes
     * 0 and 2 query with the flag false, and axis 1 or any other value with it true; e.g. axis 1
     * reads getIntFor(65, true, 25) and getIntFor(63, true, 25).
     */
    public final int preferredSize(int axis) {
        boolean swap = axis != 0;
        if (axis != 2) {
            int size1 = style.getIntFor(65, swap, 0x19);
            int size2 = style.getIntFor(63, swap, 0x19);
            return Math.max(size1, size2);
        }
        return Math.max(
            style.getIntFor(65, false, 0x19),
            style.getIntFor(63, false, 0x19)
        );
    }

    @Override
    public void onLongPress(InputEvent button) {
    }

    @Override
    public void onFocusIn(InputEvent button) {
    }

    public final void setVisible(boolean value) {
        // onActiveChanged runs before the field is stored, so an override still sees the old value
        // through startIdleTimer; showNext runs only when becoming visible.
        if (value != visible) {
            onActiveChanged(value);
            visible = value;
            if (value) {
                showNext();
            }
        }
    }

    @Override
    public void onSoftLeft(InputEvent button) {
    }

    @Override
    public void onSoftRight(InputEvent button) {
    }

    @Override
    protected void applyStyle() {
        // The fills are rebuilt after the orientation is taken from the style, and startCycle then
        // applies the one that matches the current shape.
        setOrientation(style.getOrientation());
        setOrientation(style.getOrientation());
        portraitPage = style.buildDefaultFill();
        landscapePage = style.buildFillFromRules();
        startCycle();
    }

    public void showNext() {
    }

    protected void startCycle() {
        // Example: a 200x300 frame takes landscapePage, while a 300x200 or square frame takes
        // portraitPage. With a fill the frame is enabled and is interactive only when the style's
        // int value is 1. With none the background is cleared and the frame is made
        // non-interactive, while its enabled flag is left as it was.
        Drawable2 bg = startFastTimer() ? landscapePage : portraitPage;
        if (bg != null) {
            setBackground(bg);
            setEnabled(true);
            boolean isTouchMode = style.getIntValue() == 1;
            setInteractive(isTouchMode);
        } else {
            setBackground((Drawable2) null);
            setInteractive(false);
        }
    }

    public int stopCycle() {
        return orientation;
    }

    public final boolean startIdleTimer() {
        return visible;
    }

    @Override
    public void onDestroy() {
    }
}
