package unnamed;

import java.util.Hashtable;

/**
 * Keeps views ordered by getHeight2, lowest first. It routes input to the modal content, the
 * touched view or the focused view, collects the dirty region and handles screen size changes.
 */
public final class PanelManager implements MessageListener {

	private Surface host;
	private UiFactory factory;
	
	/** VIEW-RELATED ITEM **/
	private AppFrame[] views; // Internal List of View Objects
	private int viewCount; // # of active views in |views|
	private Rect2 dirtyRect; // Region waiting to be redrawn
	private Rect2 tempRect;
	private Hashtable panelStates;
	private boolean resizing;
	
	/** PANEL-RELATED ITEM **/
	private ThemeHolder topPanel;
	private BaseFrame menu; // Navigation bar
	private AnimatedPanel tooltip;
	private Rect2 screenRect;
	private Container modalContent; // receives the filtered input first while set
	private ModalFilter modalFilter;
	
	private AppFrame hoverView;
	private AppFrame focusedView;
	
	/** SCREEN/VIEW LAYOUT MANAGER **/
	private AppStoreManager config;
	
	// State Variables
	private boolean wideLayout;
	private int largestArea = 0;
	/**
	 * A nesting count: going from 0 to 1 shows the menu, and returning to exactly 0 hides it.
	 */
	private int pauseCount; // Menu visibility
	private int busyCount; // nesting count of tooltip requests
	private AppFrame touchedView; // used for dispatching press to views.

	/**
	 * <p>Constructs a new <code>PanelManager</code> object.</p>
	 * 
	 * @param host {@link Surface}
	 */
	public PanelManager(Surface host, UiFactory manager) {
		this.factory = manager;
		this.host = host; // Screen Drawing Component

        // -----------------------------------------------
        // --------- Managed Display FRAMES --------
        views = new AppFrame[2]; // List of Display / Drawing Items
		viewCount = 0;
		panelStates = new Hashtable();
		dirtyRect = new Rect2(); // Used to manage invalid screen regions
		tempRect = new Rect2();
		
		// Store initial Bounds for Screen
		screenRect = new Rect2();
		screenRect.width = host.getWidth();
		screenRect.height = host.getHeight();
		// largestArea only ever grows; the dynamic layout policy compares the current area against
		// it.
		largestArea = screenRect.getArea();
		config = (AppStoreManager) MemoryCache.getCached(10);
		wideLayout = false;
		
		// Register for the theme change event
        ListenerRegistry.getInstance().register(this, "com.altarel.mobile.ui.themeChanged");
        
		// The menu is still null here, so dispatchMessage does nothing until the menu exists.
		applyTouchSlop();
		dispatchMessage(AppConfig.getInstance());
	}
	
	/**
	 * Open a panel
	 * @param frame {@link MenuScreen}
	 * @return {@link ThemeHolder}
	 */
	public ThemeHolder openPanel(AppFrame frame) {
		String eventStr = "mobile.ui.panel.willOpen";
        // Listeners are notified before the state is stored, so topPanel still refers to the
        // previous panel while they run.
        ListenerRegistry.getInstance().dispatch(eventStr, frame , this);
		ThemeHolder state = new ThemeHolder();
		state.root = frame;
		
		// store in internal panel stateList to be used
		// later for mapping open views.
		panelStates.put(frame, state);
		
		// set the newly opened panel as the topPanel
		topPanel = state;
		// tryClose is setShown(false, true): the panel is shown and may take the focus.
		frame.tryClose();
		return state;
	}
	
	/**
	 * Close a panel
	 */
	public void closePanel(ThemeHolder state) {
        String eventStr;
        state.root.setHiddenState(true);
        eventStr = "mobile.ui.panel.didClose";
        ListenerRegistry.getInstance().dispatch(eventStr, state.root , this);

        // topPanel is cleared only once no panel states remain.
        panelStates.remove(state.root);
        if (panelStates.isEmpty()) {
            topPanel = null;
        }
    }

	/**
	 * Pass new screen bounds to all views, the visible menu last
	 * @param bounds {@link Rect2}
	 */
	private void applyBounds(Rect2 bounds) {
        // The menu is skipped in the loop and resized after it, and only when visible. An
        // exception in one view does not stop the others.
        boolean menuVisible = menu != null && !menu.isHidden();

		// iterate and signal change to all Display items
		for (int i = 0; i < viewCount; i++) {
            try {
			    if (views[i] != menu) {
				    views[i].onResize(bounds);
			    }
            }
            catch(Exception e) {
            }
		}

		if (menuVisible) {
            try {
                menu.onResize(bounds);
            }
            catch(Exception e) {
            }
		}
		
		// notify listeners of new screen bounds
		ListenerRegistry.getInstance().dispatch("mobile.ui.screen.bounds.didChange",
        		ScreenLayout.getInstance() , BaseApp.getInstance());
	}

	// ----------------------------------------------
	// ------------ END PANEL HANDLING ----------------
	// ----------------------------------------------

    private void notifyBoundsWillChange() {
        // Listeners hear of the change first. Then the visible menu is destroyed before the other
        // views, the reverse of the order in applyBounds.
        boolean menuVisible = menu != null && !menu.isHidden();
        ListenerRegistry.getInstance().dispatch("mobile.ui.screen.bounds.willChange",
                ScreenLayout.getInstance(), BaseApp.getInstance());

        if (menuVisible) {
            try {
                menu.onDestroy();
            }
            catch(Exception e) {
            }
        }

        for (int i = 0; i < viewCount; i++) {
            try {
                if (views[i] != menu) {
                    views[i].onDestroy();
                }
            }
            catch(Exception e) {
            }
        }
    }

	/**
	 * Adds a Display Item to the Stack 
	 * @param bi
	 */
	public void addView(AppFrame bi) {
		// Capacity doubles when full, e.g. 2, 4, 8. An empty array grows to 4.
		if (viewCount == views.length) { // reached max capacity, so grow
			AppFrame[] rs = new AppFrame[views.length == 0 ? 4 : (views.length * 2)];
			if (views.length > 0) {
				System.arraycopy(views, 0, rs, 0, views.length);
			}
			views = rs;
		}

		int newHeight = bi.getHeight2();
		int index;
		// Stops at the first view with a greater getHeight2, so views of equal value keep the
		// order they were added in.
		for (index = 0; index < viewCount; index++) {
			if (views[index].getHeight2() > newHeight) {
				break;
			}
		}

		if (index < viewCount) {
			// Shifts the tail up one slot. The dropped last slot is free, because the array had
			// spare room after the growth check.
			System.arraycopy(views, index, views, index + 1, views.length
					- (index + 1));
		}
		views[index] = bi;
		viewCount++;
		// Mark the view's area as needing redraw
		setClipBounds(bi.getLeft(), bi.getTop(), bi.getWidth(), bi.getHeight());
	}

	/**
	 * Find the topmost view overlapping the given rectangle
	 * @param p {@link Rect2}
	 * @return
	 */
	public AppFrame findViewAt(Rect2 p) {
		int i;
		// Walks from the end, where getHeight2 is highest, so the first overlap found is the
		// topmost.
		for (i = viewCount - 1; i >= 0; i--) {
			AppFrame bi = views[i];
			if (bi.getBounds().overlaps(p)) {
				return bi;
			}
		}
		return null;
	}

	/**
	 * Redraw the whole screen
	 */
	public void invalidateScreen() {
		setClipBounds(screenRect.left, screenRect.top, screenRect.width, screenRect.height);
	}

	/**
	 * Assign Default view for handling Key Events
	 * @param f {@link AppFrame}
	 */
	public void setFocusedView(AppFrame f) {
		// Dispatch Events
		if (focusedView != f) {
			if (focusedView != null) {
				focusedView.detachFocus();
			}
			focusedView = f;
			if (focusedView != null) {
				focusedView.attachFocus();
			}
		}
	}

    /**
     * Menu orientation from the current rotation and the hover view's layer, 0 when there is no
     * hover view. This needs ScreenLayout.setInstance to have run.
     */
    private int computeViewLayer() {
        // setup the proper orientation for the menu object
        int r = ScreenLayout.getInstance().getRotation();
        AppFrame v = getHoverView();
        int layer = v != null ? v.getLayerType() : 0;
        int orientation = factory.pickOrientation(r, layer);
        return orientation;
    }


	/**
	 * Assign default view for scroll data events
	 * @param f {@link AppFrame}
	 */
	public void setHoverView(AppFrame f) {
		// Dispatch Events
		if (hoverView != f) {
			if (hoverView != null) {
				hoverView.disableRepaint();
			}
			hoverView = f;
			if (hoverView != null) {
				hoverView.enableRepaint();
			}
		}
	}
	
	/**
	 * Find the topmost view that can take the focus.
	 * @return AppFrame
	 */
	private AppFrame findTopmostFocusable() {
		AppFrame answer = null;
		for (int i = viewCount - 1; i >= 0; i--) {
			AppFrame bi = views[i];
			if (bi.isWidthUnlimited()) {
				answer = bi;
				break;
			}
		}
		return answer;
	}
	
	/**
	 * Find the topmost view that can take scroll events.
	 * @return AppFrame
	 */
	private AppFrame findTopmostScrollable() {
		int i;
		AppFrame answer = null;
		for (i = viewCount - 1; i >= 0; i--) {
			AppFrame bi = views[i];
			if (bi.isRootAllowed()) {
				answer = bi;
				break;
			}
		}
		return answer;
	}

	/**
	 * Get the current view assigned as default Focus Handler
	 * @return
	 */
	public AppFrame getFocusedView() {
		return focusedView;
	}

	/**
	 * Get the current view assigned as default Scroll Handler
	 * @return
	 */
	public AppFrame getHoverView() {
		return hoverView;
	}

	/**
	 * Returns the view of the top panel
	 * @return {@link AppFrame}
	 */
	public AppFrame getTopPanelView() {
		return topPanel != null ? topPanel.root : null;
	}

	/**
	 * Drawing method for drawing panels
	 * 
	 * @param context
	 *            {@link Graphics}
	 * @param clipX
	 *            int
	 * @param clipY
	 *            int
	 * @param clipW
	 *            int
	 * @param clipH
	 *            int
	 */
	public void drawPanels(Canvas2 context, int clipX, int clipY, int clipW,
			int clipH) {
		int start = 0;
		int end = viewCount;
		// Views below the topmost isTransparent view that strictly encloses the clip are not
		// drawn. A clip reaching that view's right or bottom edge does not count as enclosed.
		for (int i = end - 1; i >= 0; i--) {
			AppFrame bi = views[i];
			if (bi.isTransparent()) {
				int bx = bi.getLeft();
				int by = bi.getTop();
				int bw = bi.getWidth();
				int bh = bi.getHeight();
				if (clipX >= bx && (clipX + clipW) < bx + bw && clipY >= by
						&& (clipY + clipH) < by + bh) {
					start = i;
					break;
				}
			}
		}

		int savedFontSize = context.getHeightHint();
		for (int i = start; i < end; i++) {
			AppFrame bi = views[i];
			try {
			    bi.draw(context, clipX, clipY, clipW, clipH, tempRect);
			} catch(Throwable ex) {
		        // A failing view may leave the height hint changed; it is restored so the next
		        // view starts from the same value.
		        context.restoreTo(savedFontSize);
                context.getHeightHint();
			}
		}

		context.restoreTo(savedFontSize);
	}

	/**
	 * Get or Create the Menu Bar (NavigationBar)
	 * @return {@link BaseFrame}
	 */
	public BaseFrame getOrCreateMenu() {
		if (menu == null) {
			menu = factory.createNavBar();

			// while input is paused, the new menu is shown right away
			if (menu != null && pauseCount > 0) {
                // setup the proper orientation for the menu object
                int orientation = computeViewLayer();

				menu.setOrientation(orientation);
				menu.setHiddenState(false);
			}
		}
		return menu;
	}

	/**
	 * Increments the pause count; the first pause shows the menu.
	 */
	public void pauseInput() {
		pauseCount++;

		// Only the first of nested pauses shows the menu; later pauses only count.
		if (pauseCount == 1) {
            int orientation = computeViewLayer();

			// get the menu bar
			BaseFrame menu = getOrCreateMenu();
			if (menu != null) {
				menu.setOrientation(orientation);
				menu.setHiddenState(false);
			}
		}
	}

	/**
	 * Removes a View from the viewer list
	 * 
	 * @param bi
	 */
	public void removeView(AppFrame bi) {
		int index;
		ThemeHolder pns = null;
		int i = indexOfView(bi);
		if (i != -1) {
			setClipBounds(bi.getLeft(), bi.getTop(), bi.getWidth(), bi
					.getHeight());

			index = i;
			// Shifts the tail down over the removed slot and clears the freed last slot.
			System.arraycopy(views, index + 1, views, index, viewCount
					- (index + 1));
			viewCount--;
			views[viewCount] = null;

			// Find new Focus Item
			if (focusedView == bi) {
				AppFrame f = findTopmostFocusable();
				setFocusedView(f);

				pns = findPanelState(f);
			}

			if (hoverView == bi) {
				AppFrame f = findTopmostScrollable();
				setHoverView(f);

				if (pns == null) {
					pns = findPanelState(f);
				}
			}

			// Find new Top Panel Item
			if (topPanel == null || topPanel.root == bi) {
				topPanel = pns;
			}
		}
	}

    public void requestRedraw() {
        // Ignored while a resize is running; the deferred request is also skipped in wide layout.
        if (!resizing && !isWideLayout()) {
            config.setRedraw(true);
        }
    }

    public void requestRedrawNow() {
        if (!resizing) {
            config.setRedraw(false);
        }
    }

	/**
	 * Add an area to the region waiting to be redrawn.
	 * @param x int
	 * @param y int
	 * @param w int
	 * @param h int
	 */
	public void setClipBounds(int x, int y, int w, int h) {

		// clamp left and top boundaries so that 
		// bounding box does not go past top-left
		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}

		// clamp width to screen width.
		int width = (x + w) > screenRect.width ? (screenRect.width - x) : w;

		// clamp height to screen height
		int height = (y + h) > screenRect.height ? (screenRect.height - y) : h;

		dirtyRect.union(x, y, width, height);
	}
	
	/**
	 * Decrements the pause count; when it reaches zero the menu is hidden.
	 */
	public void resumeInput() {
		pauseCount--;

		// Only reaching exactly zero hides the menu.
		if (pauseCount == 0 && menu != null) {
			// hide menu
			menu.setHiddenState(true);
		}
	}

	/**
	 * Ask all views to validate their layout.
	 */
	public void validateLayouts() {
		for (int i = 0; i < viewCount; i++) {
			AppFrame bi = views[i];
			try {
				bi.validateLayout();
			}
			catch(Exception e) {
			}
		}
	}

	/**
	 * Handle screen resize invocation
	 * @param width
	 * @param height
	 */
	public void onScreenSizeChanged(int width, int height) {

		// Same size: the screen is only redrawn, with no relayout or notifications.
		if (width == screenRect.width && height == screenRect.height) {
			invalidateScreen();
			return;
		}

		// While set, requestRedraw and requestRedrawNow do nothing.
		resizing = true;

        // store new screen metrics as baseline
        screenRect.width = width;
        screenRect.height = height;

		// Updated before the dynamic check, so a new largest size is never wide. E.g. largest
		// 480x800 = 384000, and 480x400 = 192000 is below 288000, so that layout is wide.
		largestArea = Math.max(largestArea, screenRect.getArea());

		notifyBoundsWillChange();

        // determine whether the wide layout is used
        boolean wide;
        int devicePolicy = config.getOrientationMode();
        switch (devicePolicy) {
            case 0:
                wide = false;
                break;

            case 1:
                wide = true;
                break;

            default:
                // dynamic
                wide = width * height < (largestArea * 3 / 4);
                break;
        }

        ScreenLayout bounds = ScreenLayout.getInstance();

        int prevRotation = bounds.getRotation();
        int newRotation = ((AppStoreManager) MemoryCache.getCached(10))
                .pickRotation(width, height);

        // screen bounds and rotation
        bounds.setSize(width, height);

        // setRotation also stores the cached size, so it must run after setSize.
        if (prevRotation != newRotation || wideLayout != wide) {
            bounds.setRotation(newRotation);

            suspendViews();
        }

        // handle the screen policy change
        if (wideLayout != wide) {
            // Entering wide layout resumes input, which may hide the menu; leaving it pauses
            // input, which shows the menu.
            if (wide) {
                resumeInput();
            } else {
                pauseInput();
            }

            wideLayout = wide;
        }

        boolean menuVisible = menu != null && !menu.isHidden();

        int o;
        if (menuVisible) {
            // setup the proper orientation for the menu object
            o = computeViewLayer();
            menu.setOrientation(o);
        }
        else {
            // layoutPanel ignores this value because menuVisible is false, and the whole screen
            // goes to the primary rect.
            o = 2;
        }
        bounds.layoutPanel(o, menuVisible);

        // Process touch-slop extension
        applyTouchSlop();
        applyBounds(screenRect);

        resizing = false;
    }

	/**
	 * Handle application message
	 * @param msg {@link AppConfig}
	 */
	public void dispatchMessage(AppConfig msg) {
		// Tell the menubar
		if (menu != null) {
			menu.onAction(msg);
		}
	}

	/**
	 * Handle event message
	 * 
	 * @param m
	 *            {@link InputEvent}
	 */
	public void dispatchEvent(InputEvent m) {
		// events accepted by the modal filter go to the modal content,
		// all others to the views
		switch (m.getType()) {
		case 1:
            if (!shouldDeliverToModal(m)) {
                dispatchToPanels(m);
             } else {
            	if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onPress(m);
            	}
             }
            break;
		
		case 2:
            if (!shouldDeliverToModal(m)) {
                dispatchToPanels(m);
             } else {
            	if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onRelease(m);
            	}            	 
            }
            break;

		case 3: // pointer down
            if (!shouldDeliverToModal(m)) {
            	dispatchMouseDown(m);
        	} else {
        		if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onRepeat(m);
            	}
        	}	        
			break;

		case 4: // pointer move
			if (!shouldDeliverToModal(m)) {
				dispatchMouseMove(m);
			} else {
				if (modalContent instanceof AppFrame) {
            		((AppFrame) modalContent).routeEvent(m);
            	} else {
            		modalContent.onLongPress(m);
            	}
			}
			break;

		case 5: // pointer up
            if (!shouldDeliverToModal(m)) {
                releaseTouch(m);
            } else {
            	if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onFocusIn(m);
            	}            	
            }
            break;

		case 6: // pointer canceled
            if (!shouldDeliverToModal(m)) {
                releaseTouch(m);
            } else {
            	if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onFocusOut(m);
            	}            	 
            }
            break;

		case 7:
            if (!shouldDeliverToModal(m)) {
                dispatchMouseMove(m);
            } else {
            	if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onLongPress(m);
            	}            	
            }
			break;

		case 8:
            if (!shouldDeliverToModal(m)) {
                dispatchMouseMove(m);
            } else {
            	if (modalContent instanceof AppFrame) {
            		((AppFrame)modalContent).routeEvent(m);
            	} else {
            		modalContent.onRepeat(m);
            	}            	
            }
            break;

		case 9:
			invalidateScreen();
			break;

		case 10:
			try {
				// The resize event carries the new width and height as its origin. Failures are
				// swallowed so that m.dispatch still runs.
				onScreenSizeChanged(m.getX(), m.getY());
			} catch(Exception ex) {
				resizing = false;
				
			}
			m.invokeCallback();
			break;
		}
    }

	/**
	 * Assign a content as Modal processing for the application.
	 *
	 */
	public void setModalContent(Container content, ModalFilter mask) {
		// store the new modal Item to preempt the current handler.
		modalContent = content;
		if (modalContent != null) {
			// A non-null content needs a non-null filter, since its mask is changed in place
			// below.
			modalFilter = mask;
			// keep only the bits of event codes 1 to 8
			modalFilter.mask &= 0x1fe;

		} else {		
			modalFilter = null;
		}
	}

	/**
	 * Offer a key event to the menu presenter and the views in turn
	 * @param m {@link InputEvent}
	 */
	private void dispatchToPanels(InputEvent m) {
        // Order: menu shortcuts, the focused view, the hover view, then the other opaque views
        // top-down. The first to return true consumes the event; otherwise the focused view gets
        // routeEvent.
        MenuPresenter menuPresenter = BaseApp.getInstance().getRenderer();

        if (menuPresenter != null) {
			if (menuPresenter.onShortcut(m)) {
				return;
			}
		}

		if (focusedView != null) {
			if (focusedView.onKeyDown(m)) {
				return;
			}
		}

		if (focusedView != hoverView && hoverView != null) {
			if (hoverView.onKeyDown(m)) {
				return;
			}
		}
		
		for (int i = viewCount - 1; i >= 0; i--) {
			AppFrame f = views[i];
			if (f.isOpaque() && f != focusedView && f != hoverView && f != menu) {
				if (f.onKeyDown(m)) {
					return;
				}
			}
		}

		// if no one else handled the event, route it to the focused view
		if (focusedView != null) {
			focusedView.routeEvent(m);
		}
	}

    private boolean shouldDeliverToModal(InputEvent m) {
        if (modalFilter == null) {
            return false;
        }

        // Bit n stands for event code n, e.g. code 3 tests 0x8.
        int keyCode = (1 << m.getType());
        boolean handlesEvent = (modalFilter.mask & keyCode) != 0;

        if (!handlesEvent) {
            return false;
        } else {
            // with pass through, a modal view only takes events inside its bounds
            if (!modalFilter.passThrough) {
                return true;
            }

        	if (modalContent instanceof AppFrame) {
	            Point p = m.getPoint();
	            return ((AppFrame) modalContent).getBounds().containsPoint(p);
        	} else {
        		return true;
        	}
        }
    }

    /**
	 * Handles the theme change event.
	 */
	@Override
	public void onEvent(String event, Object target, Object context) {
		// Compared by reference, so it matches only when the same interned literal is dispatched.
		if (event == "com.altarel.mobile.ui.themeChanged") {
			suspendViews();
			applyMenuLayout();
		}
	}

	private void applyMenuLayout() {
		if (menu != null) {
			ScreenLayout.getInstance().layoutPanel(menu.stopCycle(), !menu.isHidden());
			menu.startSlowTimer();
		}
	}
	
	/**
	 * Redraw the dirty region, if any
	 * @return true when there was something to redraw
	 */
	public boolean flushDirty() {
		// The dirty region is handed to the host and then emptied, so each region is sent once.
		if (dirtyRect.isEmpty()) {
			return false;
		}

		host.setBounds(dirtyRect);
		dirtyRect.setEmpty();
		return true;
	}

	/**
	 * Indicates whether or not the wide layout is used.
	 * @return boolean
	 */
	public boolean isWideLayout() {
		return wideLayout;
	}
	
	/**
	 * Returns the index of the view in the view stack, or -1.
	 * @return Index
	 */
	private int indexOfView(AppFrame bi) {
		for (int i=0; i < viewCount; i++) {
			if (views[i] == bi) {
				return i;
			}
		}
		
		return -1;
	}
	
	private void applyTouchSlop() {
		int largestDimension = Math.max(screenRect.width, screenRect.height);
		// Three percent of the larger side, in whole hundreds of pixels, kept within 5..16. E.g.
		// 800 gives 24, so 16; 480 gives 12; 100 gives 3, so 5.
		int slop = (largestDimension / 100) * 3;
		if (slop < 5) {
			slop = 5;
		}

		InputEvent.setSequence(slop > 16 ? 16 : slop);
	}
	
	private void suspendViews() {
        boolean menuHidden = menu != null && menu.isHidden();

        // hidden menu and tooltip are not in the view list
        if (menuHidden) {
            menu.applyDefaultBackground();
        }

        boolean tooltipHidden = tooltip != null && tooltip.isHidden();
        if (tooltipHidden) {
            tooltip.applyDefaultBackground();
        }

        for (int i = 0; i < viewCount; i++) {
            AppFrame f = views[i];
            try {
                f.applyDefaultBackground();
            }
            catch(Exception e) {
            }
        }
    }
	
	public void endBusy() {
		busyCount--;
		
		// The tooltip is created only in showTooltip, so a call before it fails. Hides at zero or
		// below.
		if (busyCount <= 0) {
			tooltip.closeScreen();
		}
	}
	
	private void releaseTouch(InputEvent m) {
		// Up and cancel end the touch; later moves go nowhere until the next pointer down.
		if (touchedView != null) {
            touchedView.routeEvent(m);
            touchedView = null;
		}
	}
	
	public void showTooltip(String title, AlertListener listener) {
		busyCount++;
		// Only the outermost request sets up and shows the tooltip; nested requests only count.
		if (busyCount <= 1) {
			if (tooltip == null) {
				tooltip = factory.createMenuBar();
			}
			tooltip.setText(title);
			if (listener != null) {
				tooltip.addCommand(factory.getSoftKeyLabel(-3), 5, 0);
				
				tooltip.setListener(listener);
			} else {
				tooltip.setListener(null);
				tooltip.clearMenu();
			}
			tooltip.show();
		}
	}
	
	/**
	 * Handle pointer down: find the view under the pointer and
	 * route the event to it or to the top panel.
	 * 
	 * @param m
	 *            {@link InputEvent}
	 */
	private void dispatchMouseDown(InputEvent m) {
		// iterate and look for overlaping AppFrames
		AppFrame firstOpaqueOverlap = null;

		// Hidden views are never pointer targets. The search goes top-down and
		// stops at the first hit.
		for (int i = viewCount - 1; i >= 0; i--) {
			AppFrame bi = views[i];
			if (bi.isHidden()) {
				continue;
			}

			// check if AppFrame surface contains the point
			boolean hit = bi.containsPoint(m.getPoint(), m);
			if (hit) {
				firstOpaqueOverlap = bi;
				break;
			}
		}
		
		// With a top panel open, a hit on a non-opaque view goes to the panel root instead. The
		// chosen view also receives the later move, up and cancel events.
		if (firstOpaqueOverlap != null) {
			if (topPanel == null) {
				touchedView = firstOpaqueOverlap;
                touchedView.routeEvent(m);
			} else {
				if (firstOpaqueOverlap.isOpaque()) {
					touchedView = firstOpaqueOverlap;
                    touchedView.routeEvent(m);
                } else {
					touchedView = topPanel.root;
                    touchedView.routeEvent(m);
				}
			}
		}
	}

	private void dispatchMouseMove(InputEvent m) {
		// motion goes to the view that received the press
		if (touchedView != null) {
            touchedView.routeEvent(m);
         }
	}

	private ThemeHolder findPanelState(AppFrame f) {
		if (f != null) {
			return (ThemeHolder) panelStates.get(f);
		}
		return null;
	}


}
