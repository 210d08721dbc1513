/*
 * Runs a drawer that slides vertically between a collapsed top and an expanded top, driven by
 * taps, drags, two expander buttons and the content of an attached tab panel. A byte state in
 * state2 controls everything. collapse, expand and stopCycle each set an in-transit state and
 * start a delayed bounds change with a delay argument of 300. onAnimationEnd or
 * onVisibilityChanged then settle the state once top reaches its target. Until setRange runs,
 * every position and extent is zero. measureChildren caches the tallest child height for
 * layoutScroll and showNext, and setTarget wires a TabPanel so that content and tab changes feed
 * back into showNext.
 */
package unnamed;

public final class DrawerPanel extends Frame
        implements TabListener, TapListener {
    
	/**
	 * Current drawer state: 0 while collapsing, 1 collapsed, 2 while expanding, 4 expanded, 8
	 * while moving to expandedPos for stopCycle, and 16 held at expandedPos with drags ignored and
	 * the expanders hidden. setState turns 32 straight into 4.
	 */
	private byte state2;
	
    /**
     * One of two expander buttons that share one action name; setState always gives both the same
     * frame and hidden updates.
     */
    private ItemView rightExpander;
    
    private ItemView leftExpander;
    
    /**
     * Top that expand and stopCycle move to; settling code compares top against it to decide when
     * that move is done.
     */
    private int expandedPos;
   
    /**
     * Top that collapse moves to; upward drags past it and resizes while collapsed snap the drawer
     * here.
     */
    private int collapsedPos;
    
    /**
     * Passed by setHiddenState as the third bounds argument when the drawer is shown again.
     */
    private int topLimit;
    
    /**
     * Height used while collapsed, collapsing or dragging, and in the collapsed threshold of
     * showNext.
     */
    private int maxExtent;
    
    /**
     * Height applied once the drawer settles at expandedPos; also the expanded threshold in
     * showNext.
     */
    private int minExtent;
    
    /**
     * Tallest of the header, tap area, expander and title bar heights from the last
     * measureChildren run.
     */
    private int measuredHeight;
    
    /**
     * Command set from the resource manager; it becomes the target's secondary bar and, when
     * present, is centred in place of the header.
     */
    private TabBar titleBar2;
    
    /**
     * Scroll pane parented under the current target; it is measured and laid out only while a
     * target is set.
     */
    private ScrollPane overlayView;

    private LabelView header;
    
    /**
     * Tab panel whose content position decides when showNext locks the drawer open.
     */
    private TabPanel target;
    
    /**
     * Tap and drag detector created in createChildren; its callbacks arrive in onTap, onDrag and
     * onRelease.
     */
    private TapDetector content;
    
    /**
     * True from the first onDrag until onRelease; while set, taps do nothing and expander clicks
     * only flip frames.
     */
    private boolean dragging;
    
    /**
     * Whether measureHeight has already measured; onStyleIdChanged clears it so that a new style
     * is measured again.
     */
    private boolean measured;
    
    /**
     * Set by a tap so that the release ending the same gesture skips the snap logic.
     */
    private boolean ignoreNext;
    
    /**
     * Bit 0 gates every expander update in setState; it starts at 1.
     */
    private byte mode2 = 1;
    
    // Updates the expander buttons for the new state
    private void setState(byte state) {
        this.state2 = state;
        
        // States 0, 2 and 8 leave the expanders untouched.
        switch(this.state2) {
            case 1: {
                if ((mode2 & 0x1) != 0) {
                    this.leftExpander.setFrame(0);
                    this.rightExpander.setFrame(0);
                }
                break;
            }
            case 4: {
                if ((mode2 & 0x1) != 0) {
                    this.leftExpander.setHiddenState(false);
                    this.rightExpander.setHiddenState(false);
                    this.leftExpander.setFrame(1);
                    this.rightExpander.setFrame(1);
                }
                break;
            }
            case 16: {
                if ((mode2 & 0x1) != 0) {
                    this.leftExpander.setHiddenState(true);
                    this.rightExpander.setHiddenState(true);
                }
                break;
            }
            case 32: {
                if ((mode2 & 0x1) != 0) {
                    this.leftExpander.setHiddenState(false);
                    this.rightExpander.setHiddenState(false);
                }
                
                // Recurses once so that the expanded frames of state 4 are applied; state2
                // therefore ends as 4, never 32.
                this.setState((byte) 4);
                break;
            }
        }
    }
    
    /**
     * Measures each child against the given size and keeps the tallest result in measuredHeight.
     * getLayoutTop is read as a measured height and getLayoutLeft as a measured width. The
     * expander is measured before the title bar, so the title bar can be narrowed to what shrinkBy
     * leaves after twice the expander width.
     */
    private void measureChildren(int x, int y, int pw, int ph) {
    	int width;
    	int height1, height2, height3, height4;
    	int space1, space2;
    	
    	this.header.setBounds(0, y, pw, ph);
    	height1 = this.header.getLayoutTop();
    	
    	this.content.setBounds(x, y, 0, ph);
    	height2 = this.content.getLayoutTop();
    	
        this.leftExpander.setBounds(0, y, 0, ph);
        this.rightExpander.setBounds(0, y, 0, ph);
        
        height3 = this.leftExpander.getLayoutTop();
        
        space1 = this.leftExpander.getLayoutLeft();
        
        // Without a title bar, its height counts as zero in the maximum.
        height4 = 0;
    	
        if(this.titleBar2 != null) {
            this.titleBar2.setBounds(0, y, 0, ph);
            height4 = this.titleBar2.getLayoutTop();
        	space2 = this.titleBar2.getLayoutLeft();
        	width = shrinkBy(y, (space1 * 2));
        	
            // Shrink the title bar so it leaves room for both expanders
            if(space2 > width) {
            	this.titleBar2.setBounds(0, width, 0, ph);
            }
        }

        // Example: header 40, tap area 48, expander 32 and title bar 36 give measuredHeight 48.
        this.measuredHeight = Math.max(height2, Math.max(height3, Math.max(height1, height4)));
    }
    
    /**
     * Starts a move to collapsedPos at maxExtent height. It is ignored while already collapsing
     * and in states 8 and 16.
     */
    private void collapse() {
        if(this.state2 == 0 
                || this.state2 == 16 
                || this.state2 == 8) {
            return;
        }
        
        // State 0 marks the move in progress; onVisibilityChanged turns it into 1 once top reaches
        // collapsedPos.
        this.setState((byte) 0);
        this.setLayoutBounds(this.left, this.top, this.width, this.maxExtent);
        this.setBoundsDelayed(this.left, this.collapsedPos, 
                this.width, this.height, 300L);
        
        // When the drawer already sits at collapsedPos, no movement will be seen, so the collapsed
        // state is set at once.
        if(this.top == this.collapsedPos) {
            this.setState((byte) 1);
        }
    }
    
    /**
     * Starts a move to expandedPos. It is ignored while already expanding and in states 8 and 16,
     * so it runs from 0, 1 or 4.
     */
    private void expand() {
        if(this.state2 == 16 
                || this.state2 == 8 
                || this.state2 == 2) {
            return;
        }
        
        this.setState((byte) 2);
        this.setBoundsDelayed(this.left, 
                this.expandedPos, this.width, this.height, 300L);

        // Already in place: settle to 4 without waiting for an animation.
        if(this.top == this.expandedPos) {
            this.setState((byte) 4);
        }
    }
    
    /**
     * Drives the drawer to expandedPos and holds it there in state 16. When a move is needed,
     * onAnimationEnd or onVisibilityChanged completes the step from 8 to 16.
     */
    private void stopCycle() {
        if(this.state2 == 16 
                || this.state2 == 8 
                || this.state2 == 2) {
            return;
        }
        
        this.setState((byte) 8);
        
        if(this.top == this.expandedPos) {
            this.setState((byte) 16);
        } else {
            this.setBoundsDelayed(this.left, this.expandedPos, 
                    this.width, this.height, 300L);
        }
    }
    
    /**
     * Releases the state 16 hold by returning to the expanded state, which also shows the
     * expanders again.
     */
    private void startIdleTimer() {
        this.setState((byte) 4);
    }
    
    public DrawerPanel() {
        this(512, 0x3E9);
    }

    public DrawerPanel(int style, int id) {
        super(style | 0x100 | 1, id);
        
        this.setState(0);
        this.overlayView = new ScrollPane();
        this.overlayView.setPressed(true);
        this.overlayView.setVerticalBarVisible(true);
        this.overlayView.setPinned(true);
        this.overlayView.setScrollY(1);
        this.overlayView.setScrollX(2);
        this.addChild(this.overlayView);

    	this.titleBar2 = this.getResourceManager().newCommandSet();
        this.addChild(this.titleBar2);

        // Both expanders carry the same action name and listener, so onItemClick tells them apart
        // only by getKind.
        this.leftExpander = new ItemView(0);
        this.leftExpander.setName("com.altarel.browser.drawer.expand.action");
        this.leftExpander.setListener(this);

        this.rightExpander = new ItemView(0);
        this.rightExpander.setName("com.altarel.browser.drawer.expand.action");
        this.rightExpander.setListener(this);

        this.addChild(this.leftExpander);
        this.addChild(this.rightExpander);
        
        // A new drawer starts expanded, with visible expanders at frame 1.
        this.setState((byte) 4);
    }
    
    /**
     * Stores the geometry and marks the layout dirty. Example: minValue 100, maxValue 600 and
     * minHeaderHeight 200 give collapsedPos 100 and expandedPos 500.
     */
    public void setRange(int topPadding, int minValue, int maxValue, int minHeaderHeight) {
        this.topLimit = topPadding;
        this.maxExtent = maxValue;
        this.minExtent = minHeaderHeight;
        this.collapsedPos = minValue;
        this.expandedPos = maxValue - minHeaderHeight + minValue;
        
        this.markDirty();
    }
    
    /**
     * Measures only on the first call after creation or after a style change; later calls return
     * the cached height even when the size arguments differ.
     */
    public final int measureHeight(int width, int height) {
    	if(!this.measured) {
    		this.measured = true;
    		this.measureChildren(0, width, 0, height);
    	}
    	
        return this.measuredHeight;
    }
    
    /**
     * Ignored while a move is in flight (states 0, 2, 8). The threshold is maxExtent minus
     * measuredHeight when collapsed and minExtent minus measuredHeight otherwise; for example,
     * maxExtent 600 and measuredHeight 80 give 520 while collapsed. A non-zero content top at or
     * below the threshold locks the drawer open through stopCycle; any other position releases a
     * lock held in state 16.
     */
    protected final void showNext() {
        if(this.state2 == 0 
                || this.state2 == 2 
                || this.state2 == 8) {
            return;
        }
        
        if(this.target != null) {
            Container target = this.target.getContent();
            
            if(target != null) {
                int y = target.getLayoutTop();
                int height = (this.state2 == 1) 
                        ? (this.maxExtent - this.measuredHeight) 
                                : (this.minExtent - this.measuredHeight);
                
                if(y <= height && y != 0) {
                    this.stopCycle();
                } else if(this.state2 == 16) {
                    this.startIdleTimer();
                }
            }
        }
    }
    
    /**
     * The tap area fills bounds; the title bar, or the header when there is none, is centred; the
     * expanders sit at the top left and top right. Example: bounds width 320 and a title bar 100
     * wide give x = 160 - 50 = 110. A title bar wider than bounds is pinned at 0 rather than going
     * negative.
     */
    @Override
    protected final void layoutScrollBar(Rect2 bounds) {
        this.content.setLayoutRect(bounds);
        
        int x, y;
        int width, height;
        
        if(this.titleBar2 != null) {
            width = this.titleBar2.getLayoutLeft();
            height = this.titleBar2.getLayoutTop();
            x = Math.max(0, (bounds.width / 2) - (width / 2));
            y = Math.max(0, (bounds.height / 2) - (height / 2));

            this.titleBar2.applyBounds(x, y, width, height);
        }
        else {
            width = this.header.getLayoutLeft();
            height = this.header.getLayoutTop();
            
            x = Math.max(0, (bounds.width / 2) - (width / 2));
            y = Math.max(0, (bounds.height / 2) - (height / 2));

            this.header.applyBounds(x, y, width, height);
        }
        
        width = this.leftExpander.getLayoutLeft();
        height = this.leftExpander.getLayoutTop();
        this.leftExpander.applyBounds(bounds.left, bounds.top, width, height);
        // The right expander is aligned to bounds.width minus its own width, clamped at 0 for
        // narrow bounds.
        this.rightExpander.applyBounds(Math.max(0, bounds.width - width), bounds.top, width, height);
    }
    
    /**
     * Fully detaches the old target before wiring the new one. Passing the current target does
     * nothing, and passing null only detaches.
     */
    public final void setTarget(TabPanel target) {
        if(this.target != target) {
            if(this.target != null) {
                this.target.setSecondaryBar(null);
                this.overlayView.setParent(null);
                this.target.removeFromParent();
                this.target.setListener(null);
            }
            
            this.target = target;
            
            if(this.target != null) {
                this.target.setSecondaryBar(this.titleBar2);
                this.target.setInteractive2(false);
                this.target.setListener(this);
                
                this.overlayView.setParent(this.target);
                this.target.markDirty();
                
                Container content = this.target.getContent();
                
                // Walks the new content once so that its items are prepared and showNext sees its
                // position without waiting for a change event.
                this.onContentChanged(this.target, content);
            }
        }
        
    }
    
    /**
     * Unlike measureHeight, this measures on every layout pass and hands measuredHeight to
     * setLayoutOrigin.
     */
    @Override
    protected final void layoutScroll(int x, int y, int width, int height) {
        this.measureChildren(x, y, width, height);
        this.setLayoutOrigin(y, this.measuredHeight);
    }
    
    /**
     * Without a target the overlay is not measured, and zero is stored as the second value.
     */
    @Override
    protected final void clampAndStore(int x, int y, int width, int height) {
    	int bottom = 0;
    	
        if(this.target != null) {
            this.overlayView.setBounds(x, y, width, height);
            bottom = this.overlayView.getLayoutTop();
        }
    	
        this.setLayoutOrigin(y, bottom);
    }
    
    @Override
    protected final void onLayout(Rect2 bounds) {
        if(this.target != null) {
            this.overlayView.setLayoutRect(bounds);
        } 
    }
    
    /**
     * A resize while collapsed or collapsing stops any move and snaps the drawer to collapsedPos
     * at maxExtent height; other states keep their position.
     */
    @Override
    public void onResize(Rect2 bounds) {
        super.onResize(bounds);
        
        if(this.state2 == 1 
                || this.state2 == 0) {
            this.cancelTransition();
            this.setLayoutBounds(this.left, this.collapsedPos, 
                    this.getLayoutLeft(), this.maxExtent);
        }
    }
    
    /**
     * Showing the drawer forces the expanded state and places it at expandedPos with minExtent
     * height before the superclass updates visibility. Hiding changes no drawer state.
     */
    @Override
    public boolean setHiddenState(boolean flag) {
        if(!flag) {
            this.setState((byte) 4);
            this.applyBounds(0, this.expandedPos, this.topLimit, this.minExtent);
        }
        
        return super.setHiddenState(flag);
    }
    
    /**
     * During a drag, an expander click only flips that expander's frame between 0 and 1.
     * Otherwise, kind 0 collapses the drawer and any other kind expands it. Other actions go to
     * the superclass, and the result is false in every case.
     */
    @Override
    public final boolean onItemClick(String action, ListItem source) {
        if(action == "com.altarel.browser.drawer.expand.action") {
        	ItemView expander = (ItemView)source;
        	
            if(this.dragging) {
                if(expander.getKind() == 0) {
                    expander.setFrame(1);
                } 
                else {
                    expander.setFrame(0);
                }
            } 
            else {
                if(expander.getKind() == 0) {
                    this.collapse();
                } else {
                    this.expand();
                }
            }
        }
        else {
            super.onItemClick(action, source);
        }
        
        return false;
    }

    /**
     * A long press on an expander marks it selected and reports the event handled instead of
     * passing it on.
     */
    @Override
    public final boolean onItemLongClick(String action, ListItem source) {
        boolean handled = false;
        
        if(action == "com.altarel.browser.drawer.expand.action") {
            source.setSelected(true);
            handled = true;
        } else {
            handled = super.onItemLongClick(action, source);
        }
        
        return handled;
    }
    
    /**
     * Toggles between expanded and collapsed; other states ignore the tap. ignoreNext is set even
     * when nothing toggles, so the matching release never snaps.
     */
    @Override
    public final void onTap(TapDetector view) {
        if(!this.dragging) {
            this.ignoreNext = true;
            
            if(this.state2 == 4) {
                this.collapse();
            } 
            else if(this.state2 == 1) {
                this.expand();
            }
        }
    }
    
    @Override
    public final void onPress(TapDetector detector, InputEvent event) {
    }
    
    @Override
    public void onContentChanged(TabPanel tab, Container item) {
        // Walks nested GroupItem items recursively, calling showNext for each level. BaseWidget
        // items get their timer cleared and background flag turned off. Every list item must be a
        // Panel.
        if(item instanceof GroupItem) {
            // showNext runs once for each nested group, so a deep tree can re-check the drawer
            // position several times.
            this.showNext();

            GroupItem container = (GroupItem)item;
            ObjectList2 list = container.getItems();
            int len = list.size();

            for(int i = 0; i < len; i++) {
            	Panel item2 = (Panel)list.get(i);
            	
                if(item2 instanceof GroupItem) {
                    this.onContentChanged(tab, (GroupItem)item2);
                } else if(item2 instanceof BaseWidget) {
                    item2.clearTimer();
                    ((BaseWidget)item2).setBackgroundFlag(false);
                }
            }
        }
    }
    
    /**
     * Any tab change re-checks the target's content position.
     */
    @Override
    public final void onTabsChanged(TabPanel tab) {
        this.showNext();
    }
    
    @Override
    public void onTabSelected(TabPanel tab, int index) {
    }
    
    /**
     * Handles only the drawer's own completed transition. States 2 and 8 settle to 4 and 16. For
     * these and for an already settled 4 or 16, the drawer is pinned at expandedPos with minExtent
     * height. A finished collapse in state 0 is not handled here.
     */
    @Override
    public void onAnimationEnd(Animation2 tween, boolean completed) {
        if(tween == this.getTransition()) {
            if(!completed) {
                return;
            }
            
            if(this.state2 == 4 
                    || this.state2 == 2 
                    || this.state2 == 8 
                    || this.state2 == 16) {
                if(this.state2 == 8) {
                    this.setState((byte) 16);
                } 
                else if(this.state2 == 2) {
                    this.setState((byte) 4);
                }
                
                this.cancelTransition();
                this.setLayoutBounds(this.left, this.expandedPos, 
                        this.width, this.minExtent);
            }
        }
        else {
            super.onAnimationEnd(tween, completed);
        }
    }
    
    /**
     * Settles a move once top has reached its target. Expanding or locking moves stop when top is
     * at expandedPos or larger; a collapse stops when top is at collapsedPos or smaller and
     * becomes state 1.
     */
    @Override
    protected final void onVisibilityChanged(boolean flag) {
        if(this.state2 == 2 
                || this.state2 == 8) {
            if(this.top >= this.expandedPos) {
                this.cancelTransition();
                
                if(this.state2 == 2) {
                    this.setState((byte) 4);
                } else if(this.state2 == 8) {
                    this.setState((byte) 16);
                }
            }
        } else if(this.state2 == 0) {
            if(this.top <= this.collapsedPos) {
                this.cancelTransition();
                this.setState((byte) 1);
            }
        }
    }
    
    /**
     * Clears the measure cache and restyles each child from the new style id, with each role
     * resolved through ClassIds.resolveId. The header is null-checked but content is not, so
     * createChildren must have run before a style change.
     */
    @Override
    public final void onStyleIdChanged(int style_id) {
        super.onStyleIdChanged(style_id);
        
        this.measured = false;

        this.leftExpander.setStyleId(ClassIds.resolveId(style_id, 95));
        this.rightExpander.setStyleId(ClassIds.resolveId(style_id, 95));
        
        this.overlayView.setStyleId(ClassIds.resolveId(style_id, 63));
        
        if(this.overlayView.hasVerticalBar()) {
            this.overlayView.getVerticalBar().setStyleId(ClassIds.resolveId(style_id, 66));
        }
        
        this.content.setStyleId(ClassIds.resolveId(style_id, 127));
        
        if(this.header != null) {
            this.header.setStyleId(ClassIds.resolveId(style_id, 55));
        }
       
    }
    
    /**
     * Creates the tap area and header that measureChildren, layoutScrollBar and onStyleIdChanged
     * rely on.
     */
    @Override
    protected final void createChildren() {
        this.content = new TapDetector();
        this.content.setListener((TapListener) this);
        this.addChild(this.content);

        this.header = new LabelView();
        
        this.addChild(this.header);
    }
    
    /**
     * The new top is the drawer's scroll rect top, mapped to root coordinates, plus the event's y;
     * drags are ignored in state 16. Example with collapsedPos 100 and expandedPos 500: top 300
     * and dy -250 give 50, so the drawer is marked collapsed; dy -100 gives 200, and the drawer
     * follows to 200 at maxExtent height. Crossing either limit only changes state and does not
     * move the drawer.
     */
    @Override
    public final void onDrag(TapDetector view, InputEvent value) {
        this.dragging = true;
        
        if(this.state2 == 16) {
            return;
        }
        
        Rect2 bounds = this.getScrollRect();
        bounds = this.mapRectTo(bounds, (Container) null);
        
        int dy = value.getY();
        int y = bounds.top + dy;
        
        if(dy < 0 && y < this.collapsedPos) {
            this.setState((byte) 1);
        } 
        else if(dy > 0 && y > this.expandedPos) {
            this.setState((byte) 4);
        } 
        else {
            this.setLayoutBounds(this.left, y, this.getLayoutLeft(), this.maxExtent);
        }
    }
    
    /**
     * After a tap, only the flags are cleared, and in state 16 nothing moves. Otherwise, the
     * mapped top and half of expandedPos are each passed through shrinkBy with collapsedPos. A top
     * below that threshold collapses the drawer, and any other top expands it.
     */
    @Override
    public final void onRelease(TapDetector view, InputEvent value) {
        if(this.ignoreNext) {
            this.dragging = false;
            this.ignoreNext = false;
            return;
        }
        
        this.dragging = false;
        
        if(this.state2 == 16) {
            return;
        }
        
        Rect2 bounds = this.getScrollRect();
        bounds = this.mapRectTo(bounds, (Container) null);
        
        int y = bounds.top;
        y = shrinkBy(y, this.collapsedPos);
        int h = shrinkBy((this.expandedPos / 2), this.collapsedPos);
        
        if(y < h) {
            this.collapse();
        } else if(y >= h) {
            this.expand();
        }
    }
}
