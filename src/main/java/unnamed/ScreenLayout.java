package unnamed;

/**
 *  <p><code>ScreenLayout</code> holds the current UI state for the application.
 *  specifically, rotation, and bounds of each panel region.</p>
 */
public final class ScreenLayout {
	/**
	 * The constructor does not set this; it stays null until setInstance is called.
	 */
	private static ScreenLayout instance = null; // one instance per VM

	private int width; // Current Width of Screen
	
	private int height; // Current Height of Screen
	
	private byte rotation; 
	
	private Rect2 primaryRect;  // first rect for panel bounds layout
	private Rect2 secondaryRect;  // second rect for panel bounds

    private UiHost config;

    private int cachedWidth;
    private int cachedHeight;


	/**
	 * Size is set before rotation because setRotation records the current size as the cached size.
	 * The primary rect starts as the full screen.
	 */
	ScreenLayout(Surface mComponent, UiHost config) {
		this.config = config;

        // initial screen size
        int w = mComponent.getWidth();
        int h = mComponent.getHeight();
        setSize(w, h);

        // initial rotation
        AppStoreManager p = (AppStoreManager) MemoryCache.getCached(10);
        setRotation(p.pickRotation(w, h));

		primaryRect = new Rect2(0, 0, width, height);
		secondaryRect = new Rect2();
	}


	//
	// Methods for setting the screen bounds and orientation for next layoutPanel update
	//

	/**
	 * Return current instance of ScreenLayout object
	 * 
	 * @return {@link ScreenLayout}
	 */
	public static ScreenLayout getInstance() {
		return instance;
	}

	/**
	 * Set instance of ScreenLayout Object
	 * 
	 * @param sl
	 */
	static void setInstance(ScreenLayout sl) {
		instance = sl;
	}

	/**
	 * Assign screen rotation and remember the current size
	 * 
	 * @param orientation
	 *            The new orientation
	 */
	protected void setRotation(int orientation) {
		// Narrowed to a byte, so getRotation returns the wrapped value for orientations outside
		// -128..127.
		rotation = (byte) orientation;
        // The cached size is the size at the last rotation change; setSize alone leaves it
        // unchanged.
        cachedHeight = height;
        cachedWidth = width;
	}

	/**
	 * Assign screen size to internal bounds property
	 * 
	 * @param w
	 *            The new width
	 * @param h
	 *            The new height
	 */
	protected void setSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Layout Panel based on bounds settings
	 * 
	 * @param orientation
	 *            The panel position: 0 top, 1 left, 2 bottom, 3 right.
	 * @param shouldLayout
	 *            Whether the orientation support should be used. When false,
	 *            width x height bounds is assumed.
	 */
	public void layoutPanel(int orientation, boolean shouldLayout) {
		if (shouldLayout) { // if layout should be used
			// set the proper panel bounds
			// based on the requested orientation
			int swidth = BaseApp.getInstance().getViewport().preferredSize(orientation);

			// Any orientation other than 0..3 leaves both rects as they were.
			switch (orientation) {
			case 0: // menu on top
				primaryRect.left = 0;
				// Clamped so the primary rect starts inside the screen. E.g. height 300 and panel
				// 400 give top 300 and height 0.
				primaryRect.top = Math.min(swidth, height);
				primaryRect.width = width;
				primaryRect.height = Math.max(height - swidth, 0);

				secondaryRect.left = 0;
				secondaryRect.top = 0;
				secondaryRect.width = width;
				secondaryRect.height = swidth;
				break;

			case 1: // menu on left
				primaryRect.left = Math.min(swidth, width);
				primaryRect.top = 0;
				primaryRect.width = Math.max(width - swidth, 0);
				primaryRect.height = height;

                secondaryRect.left = 0;
				secondaryRect.top = 0;
				secondaryRect.width = swidth;
				secondaryRect.height = height;
				break;

			//-------------------------------------

			case 2: // menu on bottom
				primaryRect.left = 0;
				primaryRect.top = 0;
				primaryRect.width = width;
				primaryRect.height = Math.max(height - swidth, 0);

				secondaryRect.left = 0;
				// The panel starts right below the primary area, at height - swidth, or at 0 when
				// the panel is larger than the screen.
				secondaryRect.top = primaryRect.height;
				secondaryRect.width = width;
				secondaryRect.height = swidth;
				break;

			case 3: // menu on right
				primaryRect.left = 0;
				primaryRect.top = 0;
				primaryRect.width = Math.max(width - swidth, 0);
				primaryRect.height = height;

				secondaryRect.left = primaryRect.width;
				secondaryRect.top = 0;
				secondaryRect.width = swidth;
				secondaryRect.height = height;
				break;
			}
		} else {
			primaryRect.left = 0;
			primaryRect.top = 0;
			primaryRect.width = width;
			primaryRect.height = height;

			secondaryRect.left = 0;
			secondaryRect.top = 0;
			secondaryRect.width = 0;
			secondaryRect.height = 0;
		}
	}

    public int getCachedWidth() {
        return cachedWidth;
    }

    public int getCachedHeight() {
        return cachedHeight;
    }

	/**
	 * Get Screen size in a new Rect2 instance (position 0,0)
	 * 
	 * @return {@link Rect2} The screen bounds;
	 */
	public Rect2 getBounds() {
		return new Rect2(0, 0, width, height);
	}

	/**
	 * Get Primary Panel rectangle area
	 * 
	 * @return {@link Rect2} The Primary Panel Bounds
	 */
	public Rect2 getPrimaryRect() {
		return new Rect2(primaryRect);
	}

	/**
	 * Get Secondary Panel rectangle area
	 * 
	 * @return {@link Rect2} The Secondary Panel Bounds
	 */
	public Rect2 getSecondaryRect() {
		return new Rect2(secondaryRect);
	}

	/**
	 * Returns the current rotation
	 * 
	 * @return int
	 */
	public int getRotation() {
		return (int) rotation;
	}

	/**
	 * Returns true when the rotation is 2.
	 * 
	 * @return boolean
	 */
	public boolean isLandscape() {
		return rotation == 2;
	}
}
