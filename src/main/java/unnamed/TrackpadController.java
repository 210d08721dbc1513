/*
 * Builds a five-part directional pad and drives it from keys: left, centre and right controls in
 * one row, plus top and bottom controls shown only in dual-panel mode. With the trackpad setting
 * off, each direction key presses a fixed control; with it on, the keys move focus between
 * neighbouring controls and -5 presses the focused one. A press is simulated by startPress, which
 * sends a synthesized event to the control and records it in pendingIndex; releasePending later
 * completes that press and cancelPending abandons it. Callers set per-control states with
 * setControlState, and the left, centre and right controls show the image set chosen for that
 * state, becoming disabled at -1. onStyleIdChanged must run before applyStyle, which reads its
 * style maps to build the image sets and then re-applies the stored states.
 */
package unnamed;

public final class TrackpadController extends BaseWidget implements EventListener {
    /**
     * Indices are fixed: 0 and 2 are TextControls laid out left and right, 1 is the centre, 3 is
     * the top panel and 4 the bottom panel, both hidden unless dual-panel mode is on.
     */
    protected ItemView[] controls;
    private StyleMap horizontalMap;
    private StyleMap leftMap;
    private StyleMap rightMap;
    private StyleMap verticalMap;
    private StyleMap rotationMap;
    /**
     * When true, controls 3 and 4 are visible, get bounds in onBoundsChanged, count in onLayout,
     * and are reached by key codes -2 and -1.
     */
    private boolean dualPanel;
    /**
     * Last state stored per control, -1 meaning disabled; only indices 0 to 2 change images and
     * enablement, while 3 and 4 just hold the value.
     */
    private byte[] controlStates;
    /**
     * Control focused in trackpad mode, or -1 for none; the constructor sets -1, and afterwards
     * only setActiveControl changes it.
     */
    private int activeIndex;
    /**
     * Control that received a synthesized press and still waits for release or cancel; -1 when
     * none is pending.
     */
    private int pendingIndex = -1;
    /**
     * Key codes compared in matchesState; onKeyDown maps pageIndex to control 2 and lastIndex to
     * control 0.
     */
    protected int pageIndex;
    protected int lastIndex;
    /**
     * Mirrors the "mobile.ui.input.trackpad" setting, read in the constructor and again on event
     * 901.
     */
    private boolean trackpadEnabled;
    /**
     * Four image sets for the centre control, one per rotation state 0 to 3, rebuilt in
     * applyStyle.
     */
    private Paint2 rotationUpStyle;
    private Paint2 rotationDownStyle;
    private Paint2 rotationLeftStyle;
    private Paint2 rotationRightStyle;
    /**
     * Image sets for control 0 in its idle, hold and release states.
     */
    private Paint2 upStyleIdle;
    private Paint2 upStyleHold;
    private Paint2 upStyleRelease;
    /**
     * Image sets for control 2 in its idle, hold and release states.
     */
    private Paint2 downStyleIdle;
    private Paint2 downStyleHold;
    private Paint2 downStyleRelease;
    /**
     * Taken from the left and right style maps in applyStyle.
     */
    private Paint2 sideStyleLeft;
    private Paint2 sideStyleRight;

    /**
     * Merges two states: 0 or 4 survive only if current is 0 or 3, 1 survives only if current is 1
     * or 3, 3 yields current, and 2 or any other value is returned unchanged; a failed match gives
     * -1. E.g. (4, 3) gives 4, (4, 1) gives -1, (3, 1) gives 1.
     */
    public static byte combineState(byte original, byte current) {
        switch (original) {
            case 0:
            case 4:
                original = (byte) (current == 0 || current == 3 ? original : -1);
                break;
            case 1:
                original = (byte) (current == 1 || current == 3 ? original : -1);
            case 2:
            default:
                break;
            case 3:
                original = current;
        }

        return original;
    }

    /**
     * Both flags give 3, canNext alone 0, canQuery alone 1, neither -1; 3 is the state that
     * combineState accepts alongside both 0 and 1.
     */
    public static byte encodeState(boolean canNext, boolean canQuery) {
        return canNext ? (canQuery ? (byte) 3 : 0) : (canQuery ? (byte) 1 : (byte) -1);
    }

    /**
     * Six images per part: the base flags and their combinations with 512, 256 and 1024, stored
     * under slot keys 0, 512, 256, 1, 513 and 257, so bit 1024 of the request maps to bit 1 of the
     * key. With flags 2 the requests are 2, 514, 258, 1026, 1538 and 1282.
     */
    private Paint2 buildStyle(StyleMap map, int part, int flags) {
        Paint2 images = new Paint2(2);
        images.setImage(map.getImageRequestAt(part, flags), 0);
        images.setImage(map.getImageRequestAt(part, flags | 512), 512);
        images.setImage(map.getImageRequestAt(part, flags | 256), 256);
        images.setImage(map.getImageRequestAt(part, flags | 1024), 1);
        images.setImage(map.getImageRequestAt(part, flags | 512 | 1024), 513);
        images.setImage(map.getImageRequestAt(part, flags | 256 | 1024), 257);
        return images;
    }

    /**
     * Type 0 compares the key code with pageIndex, type 1 with lastIndex; any other type never
     * matches.
     */
    private boolean matchesState(int stateType, int keyCode) {
        boolean matches;
        switch (stateType) {
            case 0:
                matches = keyCode == pageIndex;
                break;
            case 1:
                matches = keyCode == lastIndex;
                break;
            default:
                matches = false;
        }

        return matches;
    }

    private void setTrackpadEnabled(boolean enabled) {
        if (enabled != trackpadEnabled) {
            trackpadEnabled = enabled;
        }

    }

    /**
     * States 0 to 3 show one of the four rotation sets and enable the centre. Any other value
     * shows the first set and disables it; if the trackpad had focus on it, focus moves to control
     * 0 when that reports isEnabled4, otherwise to control 2.
     */
    private void applyRotationState(int state) {
        ItemView panel = controls[1];
        switch (state) {
            case 0:
                panel.setImages(rotationUpStyle);
                panel.setEnabled2(true);
                break;
            case 1:
                panel.setImages(rotationDownStyle);
                panel.setEnabled2(true);
                break;
            case 2:
                panel.setImages(rotationLeftStyle);
                panel.setEnabled2(true);
                break;
            case 3:
                panel.setImages(rotationRightStyle);
                panel.setEnabled2(true);
                break;
            default:
                panel.setImages(rotationUpStyle);
                panel.setEnabled2(false);
                if (trackpadEnabled && activeIndex == 1) {
                    if (controls[0].isEnabled4()) {
                        setActiveControl(0);
                    } else {
                        setActiveControl(2);
                    }
                }
        }

    }

    /**
     * States 0 and 4 share idle images and unpressed; 1 uses hold images, pressed, hints (0, 50);
     * 2 only swaps to hold images; 3 uses release images, pressed, hints (1000, 50). Any other
     * value disables control 0 and moves trackpad focus from it to the centre.
     */
    private void applyVerticalState(int state) {
        ItemView panel = controls[0];
        switch (state) {
            case 0:
            case 4:
                panel.setImages(upStyleIdle);
                panel.setPressed(false);
                panel.setEnabled2(true);
                break;
            case 1:
                panel.setImages(upStyleHold);
                panel.setPressed(true);
                panel.setSizeHints(0L, 50L);
                panel.setEnabled2(true);
                break;
            case 2:
                panel.setImages(upStyleHold);
                panel.setEnabled2(true);
                break;
            case 3:
                panel.setImages(upStyleRelease);
                panel.setPressed(true);
                panel.setSizeHints(1000L, 50L);
                panel.setEnabled2(true);
                break;
            default:
                panel.setImages(upStyleRelease);
                panel.setEnabled2(false);
                if (trackpadEnabled && activeIndex == 0) {
                    setActiveControl(1);
                }
        }

    }

    /**
     * Keys -5, -4 and -3 press the centre, right and left controls; in dual mode -2 presses the
     * bottom and -1 the top. Repeats are ignored but still consumed.
     */
    private void handleNonTrackpadKey(InputEvent event) {
        switch (event.getCount()) {
            case -5:
                if (!event.isRepeat()) {
                    pressControl(1);
                }

                return;
            case -4:
                if (!event.isRepeat()) {
                    pressControl(2);
                }

                return;
            case -3:
                if (!event.isRepeat()) {
                    pressControl(0);
                }

                return;
            // Without dual mode, -2 falls through -1 into default, which releases any pending
            // press and passes the event up.
            case -2:
                if (dualPanel) {
                    if (!event.isRepeat()) {
                        pressControl(4);
                    }

                    return;
                }
            case -1:
                if (dualPanel) {
                    if (!event.isRepeat()) {
                        pressControl(3);
                    }

                    return;
                }
            default:
                releasePending();
                super.onPress(event);
        }
    }

    /**
     * Same state table as applyVerticalState, applied to control 2 with its own idle, hold and
     * release sets.
     */
    private void applyHorizontalState(int state) {
        ItemView panel = controls[2];
        switch (state) {
            case 0:
            case 4:
                panel.setImages(downStyleIdle);
                panel.setPressed(false);
                panel.setEnabled2(true);
                break;
            case 1:
                panel.setImages(downStyleHold);
                panel.setPressed(true);
                panel.setSizeHints(0L, 50L);
                panel.setEnabled2(true);
                break;
            case 2:
                panel.setImages(downStyleHold);
                panel.setEnabled2(true);
                break;
            case 3:
                panel.setImages(downStyleRelease);
                panel.setPressed(true);
                panel.setSizeHints(1000L, 50L);
                panel.setEnabled2(true);
                break;
            default:
                panel.setImages(downStyleRelease);
                panel.setEnabled2(false);
                if (trackpadEnabled && activeIndex == 2) {
                    setActiveControl(1);
                }
        }

    }

    /**
     * Focus moves one step along a cross and only to a control reporting isEnabled4: -4 goes from
     * 0 to 1 or from 1, 3, 4 to 2; -3 goes from 2 to 1 or from 1, 3, 4 to 0. E.g. from control 0,
     * pressing -4 twice reaches control 2 through the centre.
     */
    private void handleTrackpadKey(InputEvent event) {
        switch (event.getCount()) {
            case -5:
                if (!event.isRepeat()) {
                    pressControl(activeIndex);
                }

                return;
            case -4:
                if (activeIndex == 0 && controls[1].isEnabled4()) {
                    setActiveControl(1);
                } else if ((activeIndex == 1 || activeIndex == 3 || activeIndex == 4) && controls[2].isEnabled4()) {
                    setActiveControl(2);
                }

                return;
            case -3:
                if (activeIndex == 2 && controls[1].isEnabled4()) {
                    setActiveControl(1);
                } else if ((activeIndex == 1 || activeIndex == 3 || activeIndex == 4) && controls[0].isEnabled4()) {
                    setActiveControl(0);
                }

                return;
            // In dual mode -2 goes from 3 to 1 or from 0, 1, 2 to 4, and -1 goes from 4 to 1 or
            // from 0, 1, 2 to 3; otherwise both fall through to default.
            case -2:
                if (dualPanel) {
                    if (activeIndex == 3 && controls[1].isEnabled4()) {
                        setActiveControl(1);
                    } else if ((activeIndex == 1 || activeIndex == 2 || activeIndex == 0) && controls[4].isEnabled4()) {
                        setActiveControl(4);
                    }

                    return;
                }
            case -1:
                if (dualPanel) {
                    if (activeIndex == 4 && controls[1].isEnabled4()) {
                        setActiveControl(1);
                    } else if ((activeIndex == 1 || activeIndex == 2 || activeIndex == 0) && controls[3].isEnabled4()) {
                        setActiveControl(3);
                    }

                    return;
                }
            default:
                releasePending();
                super.onPress(event);
        }
    }

    /**
     * Any earlier press is cancelled first, so at most one control is pending at a time.
     */
    private void pressControl(int index) {
        cancelPending();
        startPress(index);
    }

    /**
     * Only a control reporting isEnabled4 is pressed. A type-3 event at its origin, mapped through
     * mapPointTo with a null container, goes to onRepeat, and also to onSoftLeft when
     * InputEvent.isPending() holds.
     */
    private void startPress(int index) {
        ItemView panel = controls[index];
        if (panel.isEnabled4()) {
            pendingIndex = index;
            InputEvent press = new InputEvent(3, mapPointTo(panel.getBounds().getOrigin(), (Container) null), 0, 0, 0, 0);
            panel.onRepeat(press);
            if (InputEvent.isPending()) {
                panel.onSoftLeft(press);
            }
        }

    }

    /**
     * Calls the apply methods directly instead of setControlState, whose equality check would skip
     * states that are already stored.
     */
    private void applyAllStyles() {
        applyRotationState(controlStates[1]);
        applyHorizontalState(controlStates[2]);
        applyVerticalState(controlStates[0]);
    }

    /**
     * Completes the press: for a kind-1 control a type-5 event goes to onSoftRight (only when
     * InputEvent.isPending()) and then onFocusIn, and focus is restored if it is the active
     * control. When the control no longer reports isEnabled4, pendingIndex is left set.
     */
    private void releasePending() {
        int index = pendingIndex;
        if (index != -1) {
            ItemView panel = controls[index];
            if (panel.isEnabled4()) {
                pendingIndex = -1;
                if (panel.getKind() == 1) {
                    InputEvent release = new InputEvent(5, mapPointTo(panel.getBounds().getOrigin(), (Container) null), 0, 0, 0, 0);
                    if (InputEvent.isPending()) {
                        panel.onSoftRight(release);
                    }

                    panel.onFocusIn(release);
                    if (activeIndex == index) {
                        panel.setFocused(true);
                    }
                }

            }
        }
    }

    /**
     * Abandons the press instead of completing it: a type-6 event goes to onFocusOut, and focus is
     * set back only when hasBackground() is true.
     */
    private void cancelPending() {
        int index = pendingIndex;
        if (index != -1) {
            ItemView panel = controls[index];
            if (panel.isEnabled4()) {
                pendingIndex = -1;
                if (panel.getKind() == 1) {
                    panel.onFocusOut(new InputEvent(6));
                    if (hasBackground()) {
                        panel.setFocused(true);
                    }
                }

            }
        }
    }

    @Override
    protected void onSizeChanged(int flags, int changed) {
        super.onSizeChanged(flags, changed);
        // When bit 2 of changed is set, all five controls are enabled exactly when flags lacks bit
        // 512.
        if ((changed & 2) != 0) {
            boolean enabled = (flags & 512) == 0;

            for (int i = 0; i < 5; ++i) {
                controls[i].setEnabled2(enabled);
            }
        }

        // When bit 1 changes and flags lacks bit 256, a pending press is completed.
        if ((changed & 1) != 0 && (flags & 256) == 0) {
            releasePending();
        }

    }

    public void setControlLabel(int index, String text) {
        controls[index].setTitle(text);
    }

    @Override
    public final void onEvent(int event, Flag source, Object data, Object extra) {
        // Only event 901 re-reads the trackpad setting. In trackpad mode, the centre control gets
        // focus if no control holds it; otherwise activeIndex is left as it is.
        if (event == 901) {
            setTrackpadEnabled(AppConfig.getInstance().getBoolean("mobile.ui.input.trackpad", false));
            if (trackpadEnabled && activeIndex == -1) {
                setActiveControl(1);
            }
        }

    }

    @Override
    public void onPress(InputEvent event) {
        if (trackpadEnabled) {
            handleTrackpadKey(event);
        } else {
            handleNonTrackpadKey(event);
        }

    }

    /**
     * The listener is also handed to all five controls, so their actions go to the same target.
     */
    @Override
    public void setTarget(ItemListener listener) {
        super.setTarget(listener);

        for (int i = 0; i < 5; ++i) {
            controls[i].setListener(listener);
        }

    }

    @Override
    protected void onBoundsChanged(Rect2 bounds) {
        int left = bounds.left;
        int top = bounds.top;
        int sideWidth = bounds.width / 3;
        // The centre gets a third plus the remainder: width 100 gives sides of 33 and a centre of
        // 34.
        int centerWidth = bounds.width - sideWidth * 3 + sideWidth;
        int edgeHeight = bounds.height;
        int extraHeight;
        // In dual-panel mode the height is split into top, middle and bottom rows
        if (dualPanel) {
            edgeHeight = bounds.height / 3;
            extraHeight = bounds.height - edgeHeight * 3;
        } else {
            extraHeight = 0;
        }

        // In dual mode, height 100 gives top and bottom rows of 33 and a middle row of 34;
        // otherwise the row takes the whole height.
        int rowHeight = extraHeight + edgeHeight;
        int centerLeft = left + sideWidth;
        if (dualPanel) {
            top += edgeHeight;
        }

        controls[0].applyBounds(bounds.left, top, sideWidth, rowHeight);
        controls[1].applyBounds(bounds.left + sideWidth, top, centerWidth, rowHeight);
        controls[2].applyBounds(bounds.left + sideWidth + centerWidth, top, sideWidth, rowHeight);
        if (dualPanel) {
            // The top panel sits at the original top, the bottom one right under the middle row,
            // both as wide as the centre column.
            controls[3].applyBounds(centerLeft, bounds.top, centerWidth, edgeHeight);
            controls[4].applyBounds(centerLeft, top + rowHeight, centerWidth, edgeHeight);
        }

    }

    /**
     * lastIndex is checked before pageIndex. A type-1 event starts a press unless it repeats, and
     * any other type completes the pending press; matched keys are consumed, others return false.
     */
    @Override
    public boolean onKeyDown(InputEvent event) {
        boolean handled;
        if (matchesState(1, event.getCount())) {
            if (event.getType() == 1) {
                if (!event.isRepeat()) {
                    startPress(0);
                }
            } else {
                releasePending();
            }

            handled = true;
        } else if (matchesState(0, event.getCount())) {
            if (event.getType() == 1) {
                if (!event.isRepeat()) {
                    startPress(2);
                }
            } else {
                releasePending();
            }

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public int getControlState(int index) {
        return controlStates[index];
    }

    /**
     * Unchanged states are ignored, so images and focus only change on a real change.
     */
    public void setControlState(int index, int state) {
        if (controlStates[index] != state) {
            switch (index) {
                case 0:
                    applyVerticalState(state);
                    break;
                case 1:
                    applyRotationState(state);
                    break;
                case 2:
                    applyHorizontalState(state);
                    break;
                default:
                    break;
            }

            controlStates[index] = (byte) state;
        }

    }

    /**
     * Each control is given unbounded bounds and its getLayoutLeft/getLayoutTop values are read
     * back as width and height. Width is the widest of centre, top and bottom plus both sides;
     * height is the tallest of the row plus top and bottom, which count as 0 without dual mode.
     * E.g. sides 20 and 30, centre 40, top 50 give width 100.
     */
    @Override
    protected void onLayout(int x, int y, int width, int height) {
        controls[0].setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int leftWidth = controls[0].getLayoutLeft();
        int leftHeight = controls[0].getLayoutTop();
        controls[1].setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int centerWidth = controls[1].getLayoutLeft();
        int centerHeight = controls[1].getLayoutTop();
        controls[2].setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        int rightWidth = controls[2].getLayoutLeft();
        int rightHeight = controls[2].getLayoutTop();
        int topWidth;
        int topHeight;
        int bottomWidth;
        int bottomHeight;
        if (dualPanel) {
            controls[3].setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            topWidth = controls[3].getLayoutLeft();
            topHeight = controls[3].getLayoutTop();
            controls[4].setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            bottomWidth = controls[4].getLayoutLeft();
            bottomHeight = controls[4].getLayoutTop();
        } else {
            topWidth = 0;
            bottomHeight = 0;
            bottomWidth = 0;
            topHeight = 0;
        }

        setLayoutOrigin(Math.max(Math.max(centerWidth, topWidth), bottomWidth) + leftWidth + rightWidth, bottomHeight + (topHeight + Math.max(Math.max(centerHeight, leftHeight), rightHeight)));
    }

    /**
     * The cast holds only for indices 0 and 2; the label is what TextControl registers on pointer
     * leave or long press.
     */
    public void setControlText(int index, String text) {
        ((TextControl) controls[index]).setLabel(text);
    }

    @Override
    public void onRelease(InputEvent event) {
        // A pending press is completed for every key before the code is checked.
        releasePending();
        // Direction codes stop here, -2 and -1 only in dual mode; other keys reach the superclass.
        switch (event.getCount()) {
            case -5:
            case -4:
            case -3:
                return;
            case -2:
            case -1:
                if (dualPanel) {
                    return;
                }
            default:
                super.onRelease(event);
        }
    }

    @Override
    public boolean onItemLongClick(String cid, ListItem sender) {
        boolean handled;
        // The id is compared by reference. The sender is marked selected when this widget is shown
        // and the centre reports isEnabled4.
        if ("com.altarel.browser.select" == cid) {
            sender.setSelected(isShown() && controls[1].isEnabled4());
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Sets the flag read by layout and key handling and shows or hides the top and bottom panels
     * to match.
     */
    public void setDualPanel(boolean enabled) {
        dualPanel = enabled;
        controls[3].setHiddenState(!enabled);
        controls[4].setHiddenState(!enabled);
    }

    /**
     * Builds the five maps from ids 59, 60, 61, 93 and 94; applyStyle reads them, so this has to
     * run first.
     */
    @Override
    public void onStyleIdChanged(int styleId) {
        horizontalMap = createStyle(style, styleId, 59);
        verticalMap = createStyle(style, styleId, 60);
        rotationMap = createStyle(style, styleId, 61);
        leftMap = createStyle(style, styleId, 93);
        rightMap = createStyle(style, styleId, 94);
    }

    /**
     * The old control loses focus before the new one gains it; -1 leaves no control focused.
     */
    public void setActiveControl(int index) {
        if (activeIndex != -1) {
            controls[activeIndex].setFocused(false);
        }

        activeIndex = index;
        if (activeIndex != -1) {
            controls[index].setFocused(true);
        }

    }

    /**
     * Requests focus and, only if that works, tells a Command parent through onChildActivated; the
     * result is whether focus was gained.
     */
    @Override
    public boolean isFocusable() {
        boolean focused;
        if (requestFocus()) {
            Container parent = getParentContainer();
            if (parent instanceof Command) {
                ((Command) parent).onChildActivated();
            }

            focused = true;
        } else {
            focused = false;
        }

        return focused;
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // The rotation map gives four variants for the centre, the vertical map three for control
        // 0 and the horizontal map three for control 2; controls 3 and 4 get insets and a color
        // array.
        controls[1].setInsets(rotationMap.getBoxValues());
        rotationUpStyle = buildStyle(rotationMap, 18, 0);
        rotationDownStyle = buildStyle(rotationMap, 18, 1);
        rotationLeftStyle = buildStyle(rotationMap, 18, 2);
        rotationRightStyle = buildStyle(rotationMap, 18, 3);
        controls[0].setInsets(verticalMap.getBoxValues());
        upStyleIdle = buildStyle(verticalMap, 18, 0);
        upStyleHold = buildStyle(verticalMap, 18, 1);
        upStyleRelease = buildStyle(verticalMap, 18, 2);
        controls[2].setInsets(horizontalMap.getBoxValues());
        downStyleIdle = buildStyle(horizontalMap, 18, 0);
        downStyleHold = buildStyle(horizontalMap, 18, 1);
        downStyleRelease = buildStyle(horizontalMap, 18, 2);
        controls[3].setInsets(leftMap.getBoxValues());
        sideStyleLeft = leftMap.getColorArray(18, 2);
        controls[4].setInsets(rightMap.getBoxValues());
        sideStyleRight = rightMap.getColorArray(18, 2);
        // The current states are re-applied so they show the images just built.
        applyAllStyles();
    }

    @Override
    public void activate() {
        // When shown, presses and releases the centre at once, as a complete activation.
        if (isShown()) {
            pressControl(1);
            releasePending();
        }

    }

    @Override
    protected void onDetached() {
        // A press still pending is cancelled, not completed, before detaching.
        cancelPending();
        super.onDetached();
    }

    public TrackpadController() {
        setFocusable(true);
        activeIndex = -1;
        controls = new ItemView[5];
        controlStates = new byte[5];
        // Empty image sets exist before the setControlState calls below, which hand them to the
        // controls.
        rotationUpStyle = new Paint2(2);
        rotationDownStyle = new Paint2(2);
        rotationLeftStyle = new Paint2(2);
        rotationRightStyle = new Paint2(2);
        upStyleIdle = new Paint2(2);
        upStyleHold = new Paint2(2);
        upStyleRelease = new Paint2(2);
        downStyleIdle = new Paint2(2);
        downStyleHold = new Paint2(2);
        downStyleRelease = new Paint2(2);
        sideStyleLeft = new Paint2(2);
        sideStyleRight = new Paint2(2);
        // Controls are built in index order, each focusable and added as a child; 3 and 4 start
        // hidden with fixed insets.
        ItemView panel = new TextControl();
        controls[0] = panel;
        panel.setIconState(49);
        panel.setFocusable(true);
        panel.setStyleBits(2, 2);
        addChild(panel);
        panel = new ItemView(1);
        controls[1] = panel;
        panel.setIconState(51);
        panel.setFocusable(true);
        panel.setStyleBits(2, 2);
        addChild(controls[1]);
        panel = new TextControl();
        controls[2] = panel;
        panel.setIconState(50);
        panel.setFocusable(true);
        panel.setStyleBits(2, 2);
        addChild(panel);
        panel = new ItemView(1);
        controls[3] = panel;
        panel.setHiddenState(true);
        panel.setInsets(new Insets(2, 2, 1, 0));
        panel.setIconState(50);
        panel.setFocusable(true);
        addChild(panel);
        panel = new ItemView(1);
        controls[4] = panel;
        panel.setInsets(new Insets(2, 2, 1, 0));
        panel.setHiddenState(true);
        panel.setIconState(50);
        panel.setFocusable(true);
        addChild(panel);
        // The array starts at 0, so these calls differ from it and run the disabling branch; focus
        // moves do not fire because trackpadEnabled is still false.
        setControlState(0, -1);
        setControlState(1, -1);
        setControlState(2, -1);
        controlStates[3] = -1;
        controlStates[4] = -1;
        byte initialIndex = 1;
        boolean enabled;
        if (AppConfig.getInstance().getBoolean("mobile.ui.input.trackpad", false)) {
            enabled = true;
        } else {
            enabled = false;
        }

        setTrackpadEnabled(enabled);
        // In trackpad mode the centre starts focused.
        if (trackpadEnabled) {
            setActiveControl(initialIndex);
        }

    }
}
