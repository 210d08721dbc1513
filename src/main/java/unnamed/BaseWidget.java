/*
 * Base panel for a pressable list item that carries packed state bits, a popup built on demand, a
 * fallback text and a list of attribute models. A press runs through onRepeat, which arms a delay
 * timer when there is something to show. If fire runs first, it sets bit 32 and shows the popup.
 * Otherwise onFocusIn ends the press and calls the onEventState hook. The flags short and the
 * stateFlags and levels bytes are shared by most methods, and each setter notifies (onSizeChanged,
 * invalidate, onLevelChanged) only when a bit really changes. activate dispatches the url field as
 * an action through BaseApp, and the parent page hears arm, open and close through the fire
 * methods.
 */
package unnamed;

public class BaseWidget extends Panel implements TimerListener, ListItem {
    /**
     * Popup shown by applyPendingContent; set directly by setContent or built lazily from
     * pendingSource in getContent.
     */
    private PopupMenu content;
    /**
     * Raw popup description, a WbxmlElement or a byte array; getContent builds from it once and
     * then clears it.
     */
    private Object pendingSource;
    /**
     * Fallback for applyPendingContent: opened through the render style when no popup is produced.
     */
    private String pendingText;
    /**
     * The single pending delay timer; non-null only between startTimer and stopTimer, so at most
     * one is registered at a time.
     */
    private ScheduledEvent delayTimer;
    private ObjectList attributes;
    protected ItemListener target;
    // low nibble: kind, 0x100: background state, 0x200: hidden from interaction
    protected short flags;
    /**
     * Bit 1: enabled (setLive), 4: timer state (onIndexChanged, clearTimer), 8: focusable and
     * renderer drawn, 16: marked so a release keeps the background, 32: the delay timer fired
     * during the current press.
     */
    protected byte stateFlags;
    // high nibble: level while the timer state is on, low nibble: level otherwise
    protected byte levels;
    /**
     * Number of selectable kinds, at least 1; setSelected(int) clamps the kind into
     * 0..levelCount-1, and createLevelSet sizes its table by it.
     */
    protected final byte levelCount;
    protected Object userData;
    /**
     * Replaces the inherited padding while the background bit is set; assigned by setStyle.
     */
    protected Drawable2 activePadding;
    /**
     * Area of the last press in root coordinates; popups open at its centre, and moving outside it
     * cancels the delay timer.
     */
    protected Rect2 lastRect;
    /**
     * Returned as the title and dispatched by activate as the action string.
     */
    protected String url;
    /**
     * Drawn by drawPadding inside the padding, only while both the background bit and the
     * focusable bit are set.
     */
    protected Drawable2 renderer;

    public BaseWidget() {
        this(1, 0);
    }

    public BaseWidget(final int levelCount, int kind) {
        // Clamped so that a zero or negative count still gives one kind.
        this.levelCount = (byte) Math.max(levelCount, 1);
        // Only the low four bits of kind are kept; unlike setSelected(int), this value is not
        // clamped to levelCount.
        this.flags = (short) (kind & 0xf);
        this.stateFlags = (byte) (this.stateFlags | 0x1);
        this.stateFlags = (byte) (this.stateFlags | 0x8);
        // -112 is 0x90; after the next line the byte is 0x91, so the active level is 9 and the
        // inactive level is 1.
        this.levels = -112;
        this.levels = (byte) (this.levels | 1);
        // This calls an overridable method from the constructor, so a subclass override runs
        // before that subclass's own field initialisers.
        ObjectList2 attrs = createDefaultAttributes();
        if (attrs != null) {
            int len = attrs.size();
            int i = 0;
            while (i < len) {
                addAttribute((MenuItemModel) attrs.get(i));
                i++;
            }
        }
    }

    @Override
    public boolean isActiveState() {
        // A hidden widget is never active; otherwise the widget is active when isShown and the
        // enabled bit both hold.
        return isHidden() ? false : isShown() && isEnabledFlag();
    }

    @Override
    public boolean hasTimer() {
        return (this.stateFlags & 4) != 0;
    }

    @Override
    public void clearTimer() {
        // Only a real transition out of the timer state runs updateTimerState, so repeated calls
        // do nothing. -5 is the complement of 4.
        if ((this.stateFlags & 4) != 0) {
            this.stateFlags = (byte) (this.stateFlags & -5);
            updateTimerState(false, 0);
        }
    }

    public PopupMenu getContent() {
        // The source is consumed once: after the build attempt it is cleared, and a source of any
        // other type is dropped, which leaves the earlier content in place.
        if (this.pendingSource != null) {
            if (this.pendingSource instanceof WbxmlElement) {
                this.content = PageDocumentHandler.build((WbxmlElement) this.pendingSource, getRenderStyle());
            } else if (this.pendingSource instanceof byte[]) {
                this.content = PageDocumentHandler.build((byte[]) this.pendingSource, getRenderStyle());
            }
            this.pendingSource = null;
        }
        return this.content;
    }

    @Override
    protected Drawable2 getPadding() {
        // The active padding replaces the normal one only while the background bit is set and an
        // active padding has been given.
        return (!hasBackground() || this.activePadding == null) ? this.padding : this.activePadding;
    }

    public ItemListener getTarget() {
        return this.target;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final int getKind() {
        return this.flags & 15;
    }

    public final boolean isShown() {
        return (this.flags & 512) == 0;
    }

    public final boolean isEnabledFlag() {
        return (this.stateFlags & 1) != 0;
    }

    public final boolean hasBackground() {
        return (this.flags & 256) != 0;
    }

    public final boolean isMarked() {
        return (this.stateFlags & 16) != 0;
    }

    public final boolean isFocusableFlag() {
        return (this.stateFlags & 8) != 0;
    }

    public boolean hasPendingContent() {
        // True when a popup exists or can be built, or when a fallback text is set.
        return (this.content == null && this.pendingSource == null && this.pendingText == null) ? false : true;
    }

    public final boolean applyPendingContent() {
        // The popup comes first; transformContent may return null to suppress it, and then the
        // pending text, if any, is opened instead. Returns whether either one was shown.
        PopupMenu newContent = getContent();
        if (newContent != null) {
            PopupMenu displayed = transformContent(newContent);
            if (displayed != null) {
                paintContent(displayed);
                return true;
            }
        }
        String text = this.pendingText;
        if (text != null) {
            getRenderStyle().openUrl(text);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return this.url;
    }

    @Override
    public Object getData() {
        return this.userData;
    }

    protected void startTimer() {
        if (this.delayTimer == null) {
            // A second call while a timer is pending does nothing. When the delay of 500 passes,
            // the app calls fire on this listener.
            this.delayTimer = new ScheduledEvent(500L, this);
            BaseApp.getInstance().addTimer(this.delayTimer);
        }
    }

    protected void stopTimer() {
        if (this.delayTimer != null) {
            this.delayTimer.cancel();
            this.delayTimer = null;
        }
        // Bit 32 is cleared even when no timer was pending, which ends the record of a fired
        // timer.
        this.stateFlags = (byte) (this.stateFlags & -33);
    }

    protected final void fireArmed() {
        // Each fire method notifies only a GroupItem parent; with any other parent the event is
        // dropped.
        GroupItem page = getParentPage();
        if (page != null) {
            page.notifySelected(this);
        }
    }

    protected final void fireActivated() {
        GroupItem page = getParentPage();
        if (page != null) {
            page.notifyItemOpened(this);
        }
    }

    protected final void fireReleased() {
        GroupItem page = getParentPage();
        if (page != null) {
            page.notifyItemClosed(this);
        }
    }

    @Override
    public ObjectList2 getAttributes() {
        return this.attributes;
    }

    public final void requestRelayout() {
        // Does nothing until the widget has a container, so attributes added during construction
        // request no relayout.
        BrowserView2 container = getContainer();
        if (container != null) {
            container.refreshWindow();
        }
    }

    protected final PairTable createLevelSet() {
        return new PairTable(this.levelCount);
    }

    /**
     * Hook that receives the new flags and a reason: 1 for the background bit, 2 for
     * setSelected(boolean), 4 for the kind.
     */
    protected void onSizeChanged(int mask, int flags) {
    }

    public void setUserData(Object data) {
        this.userData = data;
    }

    @Override
    public void fire(ScheduledEvent timer, long id) {
        // Other timers are ignored, and so is this timer when the content was cleared in the
        // meantime.
        if (timer == this.delayTimer && hasPendingContent()) {
            // stopTimer clears bit 32, so it must run before the next line sets that bit.
            stopTimer();
            this.stateFlags = (byte) (this.stateFlags | 32);
            // The popup takes over the press, so the pressed background is dropped before it is
            // shown.
            setBackgroundFlag(false);
            applyPendingContent();
        }
    }

    @Override
    public void onPress(InputEvent event) {
        // Only this count value activates directly, and its repeats are swallowed; every other
        // event goes to the superclass.
        if (event.getCount() == -5) {
            if (!event.isRepeat()) {
                activate();
                return;
            }
            return;
        }
        super.onPress(event);
    }

    protected void onEventAt(InputEvent event, Point point) {
    }

    protected void onEventState(InputEvent event, Point point, boolean pressed) {
    }

    protected void onEventFlags(InputEvent event, Point point, boolean pressed, boolean timerActive) {
    }

    public void setTarget(ItemListener target) {
        this.target = target;
    }

    public void setRenderer(Drawable2 renderer) {
        // Identity check. Invalidation matters only while the background bit makes drawPadding
        // draw the renderer.
        if (this.renderer != renderer) {
            this.renderer = renderer;
            onRendererChanged(renderer);
            if ((getFlags() & 256) != 0) {
                invalidate();
            }
        }
    }

    public final void addAttribute(MenuItemModel item) {
        int kind = item.getType();
        if (this.attributes == null) {
            // Created on first use; until then getAttributes returns null.
            this.attributes = new ObjectList();
        }
        // kind 7 may occur more than once; any other kind replaces its earlier entry
        if (kind != 7) {
            // Searches from the end. The first entry of the same type is replaced in place, and
            // the method returns without a relayout request.
            int i = this.attributes.size() - 1;
            while (i >= 0) {
                if (((MenuItemModel) this.attributes.get(i)).getType() == kind) {
                    this.attributes.set(i, item);
                    return;
                }
                i--;
            }
        }
        // Appending, whether for a new type or for type 7, is the only path that requests a
        // relayout.
        this.attributes.add(item);
        requestRelayout();
    }

    @Override
    protected void onDrawContent(Canvas2 canvas, Rect2 bounds) {
        // The renderer and the active padding are painted only while the background bit is set;
        // the overlay hook always runs.
        if ((getFlags() & 256) != 0) {
            drawPadding(canvas, bounds);
        }
        paintOverlay(canvas, bounds);
    }

    protected void paintContent(PopupMenu p) {
        // Anchor 51 is passed unchanged to PopupMenu.showFor.
        paintContentAt(p, 51);
    }

    protected final void paintContentAt(PopupMenu p, int anchor) {
        // The popup opens at the centre of the last press area, or at the widget centre when there
        // was none; passing a null container maps the point into root coordinates.
        p.showFor(mapPointTo(this.lastRect != null ? this.lastRect.getCenter() : new Point(this.width / 2, this.height / 2), (Container) null), anchor, 0, this);
    }

    @Override
    protected void onChildAdded(Container child) {
        super.onChildAdded(child);
        // Adding a child cancels any pending delay.
        stopTimer();
    }

    @Override
    public void onChildMoved(Container cell, int event) {
        // Child event codes 2, 3 and 4 are forwarded to the parent page as selected, opened and
        // closed; other codes are ignored.
        switch (event) {
            case 2:
                fireArmed();
                return;
            case 3:
                fireActivated();
                return;
            case 4:
                fireReleased();
                return;
            default:
                return;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        short old = this.flags;
        // Selecting clears 0x200. Deselecting sets 0x200 and also clears the background bit.
        // Example: flags 0x101 deselected become 0x201.
        int bits = selected ? (short) (old & -513) : (short) ((old & -257) | 512);
        if ((this.flags ^ bits) != 0) {
            this.flags = (short) bits;
            onSizeChanged(this.flags, 2);
            // A widget in the timer state that becomes deselected tells its container to treat it
            // as removed.
            if (hasTimer() && !selected) {
                notifyParentChanged();
            }
            invalidate();
        }
    }

    protected void updateTimerState(boolean arm, int index) {
        // Arming sets the background from mapFlag(index), and disarming always clears it. The
        // level for the new state is then reported through onLevelChanged.
        setBackgroundFlag(arm ? mapFlag(index) : arm);
        onLevelChanged(getLevelFor(arm));
        // Arming also moves focus to this widget when a root exists.
        if (arm && this.root != null) {
            this.root.requestFocus((Focusable) this);
        }
    }

    public boolean matchKey(String key, int keyCode) {
        return false;
    }

    @Override
    public boolean onItemClick(String action, ListItem source) {
        // Actions are compared by reference, so only the identical interned string matches. Select
        // activates the widget, and the context-menu action shows the pending content.
        if ("com.altarel.browser.select" == action) {
            activate();
            return true;
        } else if ("com.altarel.browser.pop.up.contextual.menu" == action) {
            return applyPendingContent();
        } else {
            return super.onItemClick(action, source);
        }
    }

    public boolean dispatchCommand(String action, ItemListener target, ListItem source) {
        // Routing is left to BaseApp, which receives this widget as the origin.
        return BaseApp.getInstance().routeAction(action, target, source, this);
    }

    public boolean dispatchTarget(ItemListener target, ListItem source) {
        return BaseApp.getInstance().routeDefault(target, source, this);
    }

    protected PopupMenu transformContent(PopupMenu newContent) {
        return newContent;
    }

    public void setLevelFor(int levelId, boolean active) {
        // levelId must fit in 0..15. It is not masked, so a larger value spills into the other
        // nibble or is cut off by the byte cast. Example: active 3 with levels 0x91 gives 0x31.
        if (getLevelFor(active) != levelId) {
            if (active) {
                this.levels = (byte) (this.levels & 15);
                this.levels = (byte) (this.levels | (levelId << 4));
            } else {
                this.levels = (byte) (this.levels & -16);
                this.levels = (byte) (this.levels | (levelId << 0));
            }
            // onLevelChanged fires only for the level in effect: the active level while in the
            // timer state, the inactive one otherwise.
            if (hasTimer() == active) {
                onLevelChanged(levelId);
            }
        }
    }

    public final void setPendingSource(Object data) {
        this.pendingSource = data;
    }

    protected void onPressState(InputEvent event, Point point, boolean pressed) {
    }

    public final void setStyle(Drawable2 style) {
        // Marks the widget dirty only while the background bit makes the active padding visible.
        if (this.activePadding != style) {
            this.activePadding = style;
            if ((getFlags() & 256) != 0) {
                markDirty();
            }
        }
    }

    protected void onRendererChanged(Drawable2 renderer) {
    }

    protected void paintOverlay(Canvas2 canvas, Rect2 bounds) {
    }

    @Override
    public boolean onItemLongClick(String action, ListItem source) {
        if ("com.altarel.browser.select" == action) {
            // Reports availability instead of acting: select is available while isShown holds, and
            // the context menu also needs pending content.
            source.setSelected(isShown());
            return true;
        } else if ("com.altarel.browser.pop.up.contextual.menu" == action) {
            source.setSelected(isShown() && hasPendingContent());
            return true;
        } else {
            return super.onItemLongClick(action, source);
        }
    }

    protected boolean mapFlag(int index) {
        // By default any non-zero index turns the background on when arming.
        return index != 0;
    }

    protected void onLevelChanged(int levelId) {
    }

    @Override
    public void onRepeat(InputEvent event) {
        // Begins a press only while isShown and the enabled bit hold.
        if (isShown() && isEnabledFlag()) {
            // Clears the fired-timer record left by a previous press, arms the parent and shows
            // the background; the delay starts only when there is something to show.
            this.stateFlags = (byte) (this.stateFlags & -33);
            fireArmed();
            setBackgroundFlag(true);
            if (hasPendingContent()) {
                startTimer();
            }
            Point point = mapPointFrom(event.getPoint(), (Container) null);
            // Stored in root coordinates so that onLongPress can compare later points against it.
            this.lastRect = new Rect2(point, InputEvent.getSequence());
            onEventAt(event, point);
            // onPressState runs only when InputEvent reports nothing pending.
            if (!InputEvent.isPending()) {
                onPressState(event, point, true);
            }
        }
    }

    protected void onPointerState(InputEvent event, Point point, boolean pressed) {
    }

    protected void drawPadding(Canvas2 canvas, Rect2 bounds) {
        // Nothing is drawn without a renderer or while the focusable bit 8 is clear.
        if (this.renderer != null && (this.stateFlags & 8) != 0) {
            int top = 0;
            int left = 0;
            int w = this.width;
            int h = this.height;
            Drawable2 style = getPadding();
            if (style != null) {
                // Metric 1 gives the top offset and metric 8 the left; metrics 2 and 4 are also
                // taken off width and height. Example: width 100, left 4 and metric 2 of 6 give w
                // 90. The sizes never go below 0.
                top = style.getMetric(1);
                left = style.getMetric(8);
                w = Math.max(w - (left + style.getMetric(2)), 0);
                h = Math.max(h - (top + style.getMetric(4)), 0);
            }
            this.renderer.draw(canvas, left, top, w, h);
        }
    }

    public void setContent(PopupMenu p) {
        this.content = p;
    }

    @Override
    public void onLongPress(InputEvent event) {
        if (isShown() && isEnabledFlag()) {
            Point point = mapPointFrom(event.getPoint(), (Container) null);
            // The background follows whether the point lies in the scroll rect, so dragging out
            // and back turns it off and on again.
            boolean pressedHit = getScrollRect().containsPoint(point);
            setBackgroundFlag(pressedHit);
            // Leaving the original press area cancels the delay, so no popup opens.
            if (this.lastRect != null && !this.lastRect.containsPoint(point)) {
                stopTimer();
            }
            onPointerState(event, point, pressedHit);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onFocusIn(InputEvent event) {
        if (isShown() && isEnabledFlag()) {
            // Read before stopTimer, which clears bit 32. After a fired timer the popup has
            // already handled the press, so onEventState is skipped.
            boolean timerActive = (this.stateFlags & 32) != 0;
            stopTimer();
            // A marked widget keeps its background after the release.
            if (!isMarked()) {
                setBackgroundFlag(false);
            }
            fireActivated();
            Point point = mapPointFrom(event.getPoint(), (Container) null);
            boolean pressedHit = getScrollRect().containsPoint(point);
            if (!InputEvent.isPending() && !timerActive) {
                onEventState(event, point, pressedHit);
            }
            onEventFlags(event, point, pressedHit, timerActive);
        }
    }

    public int getLevelFor(boolean active) {
        // levels becomes a negative int when bit 7 is set; masking with 15 removes the sign bits,
        // so 0x91 gives 9 for active and 1 otherwise.
        return active ? (this.levels >>> 4) & 15 : (this.levels >>> 0) & 15;
    }

    @Override
    public void onFocusOut(InputEvent event) {
        if (isShown() && isEnabledFlag()) {
            // Cancels the press: the delay, the background and the parent state are reset, then
            // onEventFlags gets the origin, pressed false and timerActive true.
            stopTimer();
            setBackgroundFlag(false);
            fireReleased();
            onEventFlags(event, Point.ORIGIN, false, true);
        }
    }

    @Override
    public void onSoftLeft(InputEvent event) {
        if (isShown() && isEnabledFlag()) {
            Point point = mapPointFrom(event.getPoint(), (Container) null);
            onPressState(event, point, getScrollRect().containsPoint(point));
        }
    }

    @Override
    public boolean isEnabled() {
        // Unlike isActiveState, this ignores isHidden.
        return isShown() && isEnabledFlag();
    }

    @Override
    public void onIndexChanged(int index) {
        // Only the first call enters the timer state; later calls keep the first index until
        // clearTimer runs.
        if ((this.stateFlags & 4) == 0) {
            this.stateFlags = (byte) (this.stateFlags | 4);
            updateTimerState(true, index);
        }
    }

    public final void setPendingText(String text) {
        this.pendingText = text;
    }

    public final void setLive(boolean live) {
        if (live) {
            this.stateFlags = (byte) (this.stateFlags | 1);
        } else {
            this.stateFlags = (byte) (this.stateFlags & -2);
        }
    }

    @Override
    public void onSoftRight(InputEvent event) {
        if (isShown() && isEnabledFlag()) {
            Point point = mapPointFrom(event.getPoint(), (Container) null);
            onEventState(event, point, getScrollRect().containsPoint(point));
        }
    }

    public void setBackgroundFlag(boolean value) {
        short old = this.flags;
        int bits = value ? (short) (old | 256) : (short) (old & -257);
        if ((this.flags ^ bits) != 0) {
            this.flags = (short) bits;
            onSizeChanged(this.flags, 1);
            invalidate();
        }
    }

    public final void setSelected(int kind) {
        if (kind != (this.flags & 15)) {
            // The kind is clamped to 0..levelCount-1 before it replaces the low nibble. Example:
            // levelCount 3 and kind 5 store 2.
            this.flags = (short) (Math.max(Math.min(kind, this.levelCount - 1), 0) | (this.flags & -16));
            onSizeChanged(this.flags, 4);
            invalidate();
        }
    }

    public final void setPressedFlag(boolean pressed) {
        if (pressed) {
            this.stateFlags = (byte) (this.stateFlags | 16);
        } else {
            this.stateFlags = (byte) (this.stateFlags & -17);
        }
    }

    public final void setFocusableFlag(boolean value) {
        byte old = this.stateFlags;
        int bits = value ? (byte) (old | 8) : (byte) (old & -9);
        byte mod = (byte) (this.stateFlags ^ bits);
        // Redraws only when bit 8 actually changes.
        if (mod != 0) {
            this.stateFlags = (byte) bits;
            invalidate();
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // The renderer, the active padding and both levels come from the style; setLevelFor
        // notifies only for the level currently in effect.
        setRenderer(this.style.buildDefaultPaint());
        setStyle(this.style.buildBorderFor(256));
        setLevelFor(this.style.getDefaultSize(false), false);
        setLevelFor(this.style.getDefaultSize(true), true);
    }

    public void activate() {
        // Dispatches the url field to the target as the action; nothing happens while isShown is
        // false.
        if (isShown()) {
            dispatchCommand(getTitle(), getTarget(), this);
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // A newly attached widget starts with no pending delay and no fired-timer record.
        stopTimer();
    }

    public ObjectList2 createDefaultAttributes() {
        // The default has no attributes; overrides run from the BaseWidget constructor.
        return null;
    }
}
