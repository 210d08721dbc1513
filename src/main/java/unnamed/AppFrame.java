/*
 * Runs a top-level frame that a PanelManager surface shows or hides. It routes input either to a
 * focus target or to a soft-key dispatcher, keeps a menu list and a list of child key listeners,
 * and steps through Steppable items on a timer. Every timer fires through FrameTimerAdapter into
 * fire. The slow timer (3000 ms) hands over to an idle step that calls advance on the current
 * item, and when advance returns true the index moves on and the slow timer restarts. The state
 * byte picks the layout that applyMode uses, and a running RectAnimation overrides the bounds
 * until it ends or is cancelled.
 */
package unnamed;

public class AppFrame extends Container implements MessageListener
{
    /**
     * Widget that attachFocus focuses once and then clears; setOverlay refuses the frame itself.
     */
    private Container overlay;
    /**
     * Single handle to the scheduled event; the start methods overwrite it, so fire, removeItem
     * and selectItem call cancelTimer before starting a new one.
     */
    private ScheduledEvent timer;
    /**
     * Steppable items kept in ascending getFlags order, or null when there are none; removeItem
     * sets it back to null when the last item goes.
     */
    private ObjectList items;
    /**
     * Position of the current item; addItem and removeItem shift it so it keeps pointing at the
     * same item.
     */
    private int itemIndex;
    // Timer phase: 0 idle step, 1 slow, 2 fast.
    private short mode;
    // Bits: 1 focus attached, 2 repaint pending, 4 hold, 8 cycling, 0x10 locked.
    private short flags2;
    /**
     * Running bounds animation; while it is set, applyLayout takes the bounds from its current
     * values instead of the superclass layout.
     */
    private RectAnimation transition;
    /**
     * Alignment value handed to Rect2.setAlignedTo in resizeToMax; starts at 48 and changes
     * through setAnimMode or the style.
     */
    private byte animMode;
    /**
     * Shared by every timer this frame schedules, so each expiry comes back to fire.
     */
    private final TimerListener timerListener;
    /**
     * Target of press and release events; when it is the frame itself, isBlocked reports true.
     */
    private Focusable focus;
    /**
     * Width given to the constructor; its lowest bit decides isWidthUnlimited.
     */
    private short width2;
    /**
     * Height given to the constructor; setHeight re-adds a visible frame to the surface when it
     * changes.
     */
    private short height2;
    /**
     * Layout mode for applyMode: 1 uses the screen bounds, 2 the primary rect, 3 a size capped by
     * the screen; in state 2 the frame also stays registered for the didChange event.
     */
    private byte state;
    /**
     * Taken from the BaseApp session in the constructor, and left null if no BaseApp instance
     * exists at that point.
     */
    protected PanelManager surface;
    /**
     * Gets the first chance at event types 3 to 8 in routeEvent.
     */
    private SoftKeyDispatcher history;
    /**
     * Menu entries; addMenuItem keeps at most one entry per type, except for type 7.
     */
    private ObjectList menuItems;
    /**
     * Containers asked in insertion order by onKeyDown.
     */
    private ObjectList listeners;

    /**
     * The frame starts hidden, is its own root, and holds focus itself.
     */
    public AppFrame(int width, int height) {
        this.timerListener = new FrameTimerAdapter(this);
        this.animMode = (byte)48;
        this.root = this;
        this.focus = this;
        this.width2 = (short)width;
        this.height2 = (short)height;
        this.state = (byte)0;
        BaseApp app;
        if((app = BaseApp.getInstance()) != null) {
            this.surface = app.getSession();
        }

        this.history = new SoftKeyDispatcher();
        // Starting hidden means the first setShown(false, ...) takes the show path and adds the
        // view to the surface.
        this.hidden = true;
        this.menuItems = new ObjectList();
        this.listeners = new ObjectList();
        this.setLocked(false);
    }

    /**
     * Enters phase 1 with a 3000 ms event; when it fires, fire switches to the idle step.
     */
    private void startSlowTimer() {
        this.mode = (short)1;
        this.timer = new ScheduledEvent(3000L, this.timerListener);
        BaseApp.getInstance().addTimer(this.timer);
    }

    /**
     * Same as the slow timer but with 1500 ms, used by selectItem so a chosen item is reached
     * sooner.
     */
    private void startFastTimer() {
        this.mode = (short)2;
        this.timer = new ScheduledEvent(1500L, this.timerListener);
        BaseApp.getInstance().addTimer(this.timer);
    }

    private void cancelTimer() {
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    /**
     * Example: with three items at index 2 and advance returning true, the index becomes 3, wraps
     * to 0, and the slow timer restarts. In phase 1 or 2 the current timer is replaced by the idle
     * step, unless the item list has emptied in the meantime.
     */
    void fire(ScheduledEvent event, long time) {
        switch(this.mode) {
            case 0:
                if(!this.isItemsEmpty() && ((Steppable)this.items.get(this.itemIndex)).advance()) {
                    ++this.itemIndex;
                    if(this.itemIndex >= this.items.size()) {
                        this.itemIndex = 0;
                    }

                    this.cancelTimer();
                    this.startSlowTimer();
                }
                break;
            case 1:
            case 2:
                this.cancelTimer();
                if(!this.isItemsEmpty()) {
                    this.startIdleTimer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the event point with a null source, hit-tests the children, and makes the hit child the
     * dispatcher's display; if the dispatcher does not consume the press, the event falls back to
     * onRepeat.
     */
    private void dispatchEvent(InputEvent event) {
        Container target = this.hitChild(this.mapPointFrom(event.getPoint(), null), event);
        this.history.setDisplay(target);
        if(!this.history.onPress(event)) {
            this.onRepeat(event);
        }

    }

    /**
     * Uses the primary rect's width as both the minimum and maximum width, and its height the same
     * way, then lays out at that rect.
     */
    private void showPrevious() {
        Rect2 rect = ScreenLayout.getInstance().getPrimaryRect();
        this.setBounds(rect.width, rect.width, rect.height, rect.height);
        this.setLayoutRect(rect);
    }

    /**
     * Same fixed sizing as showPrevious, but based on ScreenLayout.getBounds.
     */
    private void showNext() {
        Rect2 rect = ScreenLayout.getInstance().getBounds();
        this.setBounds(rect.width, rect.width, rect.height, rect.height);
        this.setLayoutRect(rect);
    }

    /**
     * Limits the bounds to the smaller of the screen size and the frame's max size, reads the
     * result back from getLayoutLeft and getLayoutTop, clamps it to the screen again, and aligns
     * it within the screen by animMode. Example: a 240x320 screen with maxWidth 300 gives a width
     * limit of 240.
     */
    private void resizeToMax() {
        Rect2 screen = ScreenLayout.getInstance().getPrimaryRect();
        Rect2 rect = new Rect2();
        this.setBounds(0, Math.min(screen.width, this.maxWidth), 0, Math.min(screen.height, this.maxHeight));
        rect.width = this.getLayoutLeft();
        rect.height = this.getLayoutTop();
        if(rect.width > screen.width) {
            rect.width = screen.width;
        }

        if(rect.height > screen.height) {
            rect.height = screen.height;
        }

        rect.setAlignedTo(this.animMode, screen);
        this.setLayoutRect(rect);
    }

    private boolean isItemsEmpty() {
        return this.items == null || this.items.isEmpty();
    }

    /**
     * Does nothing while bit 8 shows a running cycle or when there are no items; otherwise it
     * restarts from the first item.
     */
    private void startCycle() {
        if((this.flags2 & 8) == 0 && !this.isItemsEmpty()) {
            this.itemIndex = 0;
            this.startSlowTimer();
            this.flags2 = (short)(this.flags2 | 8);
        }

    }

    /**
     * -9 clears only bit 8, and the timer is cancelled only if a cycle was running.
     */
    private void stopCycle() {
        if((this.flags2 & 8) != 0) {
            this.cancelTimer();
            this.flags2 = (short)(this.flags2 & -9);
        }

    }

    /**
     * Phase 0 uses an event built with 0 ms and 110 ms, in which fire repeatedly checks the
     * current item's advance.
     */
    private void startIdleTimer() {
        this.mode = (short)0;
        this.timer = new ScheduledEvent(0L, 110L, this.timerListener);
        BaseApp.getInstance().addTimer(this.timer);
    }

    public boolean isOpaque() {
        return false;
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    public boolean isWidthUnlimited() {
        return (this.width2 & 1) == 0;
    }

    public boolean isTransient() {
        return false;
    }

    /**
     * Asks BaseApp for a refresh only while bit 2 is set; menu changes go through here.
     */
    public void refreshDisplay() {
        if(this.isRepaintPending()) {
            BaseApp.getInstance().setRefreshPending(true);
        }

    }

    public final int getWidth2() {
        return this.width2;
    }

    public final boolean isLocked() {
        return (this.flags2 & 16) != 0;
    }

    public final int getHeight2() {
        return this.height2;
    }

    public final PanelManager getSurface() {
        return this.surface;
    }

    public ObjectList2 getMenu() {
        return this.menuItems;
    }

    public final void clearMenu() {
        this.setMenu((ObjectList)null);
    }

    /**
     * Sets bit 1, then focuses the overlay once and clears it, or else calls isActive on the
     * current focus. Setting hold afterwards starts the item cycle.
     */
    public void attachFocus() {
        this.flags2 = (short)(this.flags2 | 1);
        if(this.overlay != null) {
            this.requestFocus((Focusable)this.overlay);
            this.overlay = null;
        } else {
            this.focus.isActive();
        }

        this.setFlagHold(true);
    }

    /**
     * Clears bit 1 and hold, which stops the cycle, and calls isFocusable on the focus holder
     * without using the result.
     */
    public void detachFocus() {
        this.flags2 = (short)(this.flags2 & -2);
        this.setFlagHold(false);
        this.focus.isFocusable();
    }

    /**
     * Gives this frame surface focus only when bit 1 is clear, the frame is shown, and its width
     * is unlimited.
     */
    public final void requestShow() {
        if((this.flags2 & 1) == 0 && !this.isHidden() && this.isWidthUnlimited()) {
            this.surface.setFocusedView(this);
        }

    }

    public int getLayerType() {
        return this.isTransient()?1:0;
    }

    /**
     * Replaces the last entry of the same type and returns its index; type 7 entries are always
     * appended. Only the append path calls refreshDisplay. Example: with entries of types 0, 7, 0,
     * a new type 0 entry replaces index 2.
     */
    public final int addMenuItem(MenuItemModel item) {
        int type = item.getType();
        int index;
        if(type != 7) {
            for(index = this.menuItems.size() - 1; index >= 0; --index) {
                if(((MenuItemModel)this.menuItems.get(index)).getType() == type) {
                    this.menuItems.set(index, item);
                    return index;
                }
            }
        }

        this.menuItems.add(item);
        this.refreshDisplay();
        index = this.menuItems.size() - 1;
        return index;
    }

    /**
     * A duration of zero or less applies the bounds at once. Otherwise any running transition is
     * cancelled, and an animation with id -12 runs from the current bounds to the target.
     */
    public final void setBoundsDelayed(int minWidth, int maxWidth, int minHeight, int maxHeight, long duration) {
        if(duration <= 0L) {
            this.applyBounds(minWidth, maxWidth, minHeight, maxHeight);
        } else {
            this.cancelTransition();
            Rect2 from = this.getBounds();
            Rect2 to = new Rect2(minWidth, maxWidth, minHeight, maxHeight);
            RectAnimation animation;
            (animation = new RectAnimation(this, -12, from, to)).setDuration(duration);
            this.transition = animation;
            AnimationScheduler.getInstance().add(animation);
        }

    }

    @Override
    public void onEvent(String name, Object source, Object data) {
        // A reference comparison, so it matches only the same string instance, such as the
        // identical literal. It arrives only while state is 2; it drops any transition and
        // re-applies the layout mode.
        if(name == "mobile.ui.app.frame.didChange") {
            this.cancelTransition();
            this.refreshMenu();
        }

    }

    @Override
    public void onPress(InputEvent event) {
        int count = event.getCount();
        if(count != -10001 && count != -10002) {
            AppFrame viewport;
            if((viewport = BaseApp.getInstance().getViewport()) != null && !viewport.isHidden()) {
                viewport.onPress(event);
            }
        } else {
            MemoryCache.getCached(6);
        }

    }

    @Override
    public void onAnimationValue(Animation2 animation, Object value) {
        if(animation == this.transition) {
            this.markDirty();
        } else {
            super.onAnimationValue(animation, value);
        }

    }

    @Override
    public void onAnimationEnd(Animation2 animation, boolean finished) {
        if(animation == this.transition) {
            this.validateLayout();
            this.cancelTransition();
        } else {
            super.onAnimationEnd(animation, finished);
        }

    }

    /**
     * Inserts after every item whose flags are less than or equal to the new one, so equal flags
     * keep their insertion order. Example: with flags 1, 3, 3, 5 a new 3 lands at index 3, and an
     * itemIndex of 3 or more goes up by one so it stays on the same item.
     */
    public final void addItem(Steppable item) {
        if(this.items == null) {
            this.items = new ObjectList();
        }

        int flags = item.getFlags();
        int count = this.items.size();
        int index = 0;

        // Keep items ordered by their flags value.
        while(true) {
            if(index < count) {
                if(((Steppable)this.items.get(index)).getFlags() <= flags) {
                    ++index;
                    continue;
                }
            } else {
                index = count;
            }

            this.items.insert(index, item);
            if(this.itemIndex >= index) {
                ++this.itemIndex;
            }

            // Has an effect only if no cycle is running yet.
            this.startCycle();
            return;
        }
    }

    /**
     * Returns true if the listener already holds focus, and false if the current holder refuses
     * through isFocusable. A null listener resets focus to the frame. Any other listener is kept
     * only if its isActive returns true; otherwise the previous holder is restored.
     */
    public final boolean requestFocus(Focusable listener) {
        boolean result;
        if(this.focus == listener) {
            if(this.focus != null) {
                this.focus.isActive();
            }

            result = true;
        } else if(this.focus != null && !this.focus.isFocusable()) {
            result = false;
        } else if(listener == null) {
            this.clearFocus();
            this.focus = this;
            result = true;
        } else {
            Focusable previous = this.focus;
            this.focus = listener;
            if(!listener.isActive()) {
                this.focus = previous;
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * With hide true, the frame detaches, leaves the surface and returns true, but only if it was
     * visible. With hide false, a hidden frame runs in order: layout mode, onShow, add to the
     * surface, clear hidden, validate, repaint, optional show request, attach. A frame that is
     * already visible only repaints and returns false.
     */
    protected boolean setShown(boolean hide, boolean activate) {
        boolean changed;
        if(hide) {
            if(!this.isHidden()) {
                this.dispatchDetach();
                this.cancelTransition();
                this.surface.removeView(this);
                this.hidden = true;
                this.onHide();
                changed = true;
            } else {
                changed = false;
            }
        } else if(this.isHidden()) {
            this.applyMode();
            this.onShow();
            this.surface.addView(this);
            this.hidden = false;
            this.validateLayout();
            this.requestRepaint();
            if(activate) {
                this.requestShow();
            }

            this.dispatchAttach();
            changed = true;
        } else {
            this.requestRepaint();
            if(activate) {
                this.requestShow();
            }

            changed = false;
        }

        return changed;
    }

    @Override
    protected void applyLayout() {
        if(this.transition == null) {
            super.applyLayout();
        } else {
            Rect2 rect = (Rect2)this.transition.getCurrentValues();
            int width;
            int height;
            this.setBounds(width = rect.width, width, height = rect.height, height);
            this.setLayoutRect(rect);
        }
    }

    @Override
    public boolean onKeyDown(InputEvent event) {
        int count = this.listeners.size();

        boolean handled;
        for(int i = 0; i < count; ++i) {
            if(((Container)this.listeners.get(i)).onKeyDown(event)) {
                handled = true;
                return handled;
            }
        }

        handled = false;
        return handled;
    }

    public final boolean isRepaintPending() {
        return (this.flags2 & 2) != 0;
    }

    /**
     * Both toggles ask BaseApp for a refresh so the change becomes visible.
     */
    public void enableRepaint() {
        this.flags2 = (short)(this.flags2 | 2);
        BaseApp.getInstance().setRefreshPending(true);
    }

    public void disableRepaint() {
        this.flags2 = (short)(this.flags2 & -3);
        BaseApp.getInstance().setRefreshPending(true);
    }

    /**
     * Makes this the surface's hover view only when bit 2 is clear, the frame is shown, and
     * isRootAllowed returns true.
     */
    public final void requestRepaint() {
        if((this.flags2 & 2) == 0 && !this.isHidden() && this.isRootAllowed()) {
            this.surface.setHoverView(this);
        }

    }

    /**
     * Calls setShown(false, true), which shows a hidden frame and asks for surface focus.
     */
    public boolean tryClose() {
        return this.setShown(false, true);
    }

    public void refreshMenu() {
        this.applyMode();
    }

    // Index of the item that the cycle shows now, -1 once the items are gone.
    public final int getItemIndex() {
        return this.itemIndex;
    }

    public final Focusable getFocus() {
        return this.focus;
    }

    @Override
    public void onRelease(InputEvent event) {
        AppFrame viewport;
        if((viewport = BaseApp.getInstance().getViewport()) != null && !viewport.isHidden()) {
            viewport.onRelease(event);
        }

    }

    /**
     * Reads the item's last index before removing it. If the list empties, items becomes null, the
     * index becomes -1, and the cycle stops. Removing an earlier item shifts the index down;
     * removing the current item during a cycle wraps the index to 0 when past the end and restarts
     * the slow timer. Example: with A, B, C at index 2, removing B gives index 1.
     */
    public final void removeItem(Steppable item) {
        if(this.items != null) {
            int index = this.items.lastIndexOf(item);
            this.items.remove(item);
            if(this.items.isEmpty()) {
                this.items = null;
                this.itemIndex = -1;
                this.stopCycle();
            }

            if(this.itemIndex > index) {
                --this.itemIndex;
            } else if((this.flags2 & 8) != 0 && this.itemIndex == index) {
                if(this.itemIndex >= this.items.size()) {
                    this.itemIndex = 0;
                }

                this.cancelTimer();
                this.startSlowTimer();
            }
        }

    }

    public final Container getOverlay() {
        return this.overlay;
    }

    public final boolean hasFocusFlag() {
        return (this.flags2 & 1) != 0;
    }

    public final Animation2 getTransition() {
        return this.transition;
    }

    /**
     * Cancels by owner and by id -12, the id that setBoundsDelayed uses.
     */
    public void cancelTransition() {
        if(this.transition != null) {
            AnimationScheduler.getInstance().cancelById(this, -12);
            this.transition = null;
        }

    }

    /**
     * A non-null list is wrapped in a new ObjectList; null empties the existing list in place.
     */
    public final void setMenu(ObjectList menu) {
        if(menu != null) {
            this.menuItems = new ObjectList(menu);
        } else {
            this.menuItems.clear();
        }

        this.refreshDisplay();
    }

    /**
     * A locked frame (bit 0x10) keeps its layout on resize.
     */
    public void onResize(Rect2 rect) {
        if(!this.isLocked()) {
            this.applyMode();
        }

    }

    /**
     * Refreshes any non-null item. Then, only while cycling and if the item is listed, it jumps to
     * the item's last index and switches to the 1500 ms timer.
     */
    public final boolean selectItem(Steppable item) {
        boolean selected;
        if(item == null) {
            selected = false;
        } else {
            item.refresh();
            if((this.flags2 & 8) == 0) {
                selected = false;
            } else {
                int index = this.items.lastIndexOf(item);
                if(index == -1) {
                    selected = false;
                } else {
                    this.cancelTimer();
                    this.itemIndex = index;
                    this.startFastTimer();
                    selected = true;
                }
            }
        }

        return selected;
    }

    /**
     * The didChange registration exists only while state is 2: entering state 2 registers and
     * leaving it unregisters. Setting the same value does nothing.
     */
    public final void setState(int newState) {
        if(newState != this.state) {
            if(this.state == 2) {
                ListenerRegistry.getInstance().unregister(this, "mobile.ui.app.frame.didChange");
            }

            this.state = (byte)newState;
            if(this.state == 2) {
                ListenerRegistry.getInstance().register(this, "mobile.ui.app.frame.didChange");
            }
        }

    }

    /**
     * Re-applies the layout only when the value actually changes and the frame is shown.
     */
    public final void setAnimMode(int newMode) {
        if(this.animMode != newMode) {
            this.animMode = (byte)newMode;
            if(!this.isHidden()) {
                this.applyMode();
            }
        }

    }

    /**
     * -17 clears only bit 0x10.
     */
    public final void setLocked2(boolean locked) {
        if(locked) {
            this.flags2 = (short)(this.flags2 | 16);
        } else {
            this.flags2 = (short)(this.flags2 & -17);
        }

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * A visible frame is removed from the surface and added again, and gets surface focus back if
     * bit 1 was set.
     */
    public final void setHeight(int newHeight) {
        if(this.height2 != newHeight) {
            this.height2 = (short)newHeight;
            if(!this.isHidden()) {
                boolean hadFocus = this.hasFocusFlag();
                this.surface.removeView(this);
                this.surface.addView(this);
                if(hadFocus) {
                    this.surface.setFocusedView(this);
                }
            }
        }

    }

    /**
     * Hold (bit 4) and cycling go together: setting hold starts the item cycle and clearing it
     * stops the cycle.
     */
    public final void setFlagHold(boolean hold) {
        if(hold) {
            this.flags2 = (short)(this.flags2 | 4);
            this.startCycle();
        } else {
            this.flags2 = (short)(this.flags2 & -5);
            this.stopCycle();
        }

    }

    /**
     * Searches from the end, so the last entry of the type is returned; returns null when none
     * matches.
     */
    public final MenuItemModel findMenuItem(int type) {
        MenuItemModel item;
        for(int i = this.menuItems.size() - 1; i >= 0; --i) {
            if((item = (MenuItemModel)this.menuItems.get(i)).getType() == type) {
                return item;
            }
        }

        item = null;
        return item;
    }

    /**
     * Types 1 and 2 go straight to the focus holder and type 3 goes to dispatchEvent. Types 4 to 8
     * reach the frame's own handler only if the dispatcher returns false. Other types are ignored.
     */
    public void routeEvent(InputEvent event) {
        switch(event.getType()) {
            case 1:
                this.focus.onPress(event);
                break;
            case 2:
                this.focus.onRelease(event);
                break;
            case 3:
                this.dispatchEvent(event);
                break;
            case 4:
                if(!this.history.onDrag(event)) {
                    this.onLongPress(event);
                }
                break;
            case 5:
                if(!this.history.onRelease(event)) {
                    this.onFocusIn(event);
                }
                break;
            case 6:
                if(!this.history.onCancel(event)) {
                    this.onFocusOut(event);
                }
                break;
            case 7:
                if(!this.history.onRepeat(event)) {
                    this.onSoftLeft(event);
                }
                break;
            case 8:
                if(!this.history.onLongPress(event)) {
                    this.onSoftRight(event);
                }
        }

    }

    @Override
    public final boolean needsCustomLayout() {
        return true;
    }

    /**
     * Passing the frame itself clears the overlay, so attachFocus never focuses the frame through
     * it.
     */
    public final void setOverlay(Container widget) {
        if(widget != this) {
            this.overlay = widget;
        } else {
            this.overlay = null;
        }

    }

    @Override
    public final boolean isBlocked() {
        return this.focus == this;
    }

    @Override
    public boolean setHiddenState(boolean hide) {
        return this.setShown(hide, false);
    }

    public final void addListener(Container listener) {
        this.listeners.add(listener);
    }

    /**
     * The style value under key 84 sets the alignment, which re-applies the layout when the frame
     * is shown.
     */
    @Override
    protected void applyStyle() {
        super.applyStyle();
        this.setAnimMode(style.getIntOrDefault(84));
    }

    public final void removeListener(Container listener) {
        this.listeners.remove(listener);
    }

    public boolean isRootAllowed() {
        return true;
    }

    /**
     * State 0 or any unlisted value leaves the layout unchanged.
     */
    public void applyMode() {
        switch(this.state) {
            case 1:
                this.showNext();
                break;
            case 2:
                this.showPrevious();
                break;
            case 3:
                this.resizeToMax();
        }

    }

    /**
     * Always drops the transition, but hides the frame only when it is locked.
     */
    public void onDestroy() {
        this.cancelTransition();
        if(this.isLocked()) {
            this.setHiddenState(true);
        }

    }
}
