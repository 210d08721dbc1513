/*
 * Renders a share control made of an icon, a text label, a progress sprite and an extra indicator,
 * and posts a link through a LinkService obtained only when the service name is "facebook".
 * Attaching the button starts two service queries. Their answers arrive through onResult and
 * onProgress, are posted to the main loop as ShareEventTask or ShareResultTask, and update shared,
 * shareCount and pendingOps before refreshLabel redraws the text. Activation either opens a
 * comment dialog built here or submits directly, depending on mode, and confirming the dialog
 * copies the typed text into commentText before sendShare. Layout reserves room for the widest
 * count label so the button keeps its width as counts arrive.
 */
package unnamed;

/**
 * Button to initiate sharing a piece of content with a supported service,
 * currently only supports <code>facebook</code>
 */

public final class ShareButton extends BaseWidget implements
    ResultCallback
{
    /**
     * Names canShare accepts; any other service name leaves the share actions deselected in
     * onItemLongClick.
     */
    public static final String SERVICES[] = new String[] { "facebook" };

    private Event              dialog;

    protected String           label;

	private String caption;
	
	private String imageUrl;
	
	private String serviceName;
	
	private String linkUrl;

	private String commentText;

	private LinkService service;
	
	/**
	 * Any value other than "prompt" makes activate submit at once, without the comment dialog.
	 */
	private String mode = "prompt";
	
	/**
	 * Package-private so the result tasks can write it; when true, refreshLabel shows "Shared"
	 * instead of "Share".
	 */
	boolean shared = false;
	
	/**
	 * Share count from the service, -1 while unknown or after a failed count query; only values of
	 * 0 or more are appended to the label.
	 */
	int shareCount = -1;

	private boolean sharing = false;
	
	/**
	 * Queries still outstanding: beginShare sets it to 2 and each result task decrements it, and
	 * refreshLabel only shows the count and hides the sprite once it reaches 0.
	 */
	int pendingOps = 0;
	
    /**
     * Bit 0x01 is the auto-submit flag; setAutoSubmit changes only that bit.
     */
    private byte    flags12 = 0x00;

    /**
     * Digits reserved for the count in measuredLabel; refreshLabel only ever raises it.
     */
    private int labelWidth = 4;
    /**
     * Widest expected label, used only for measuring in onLayout, e.g. "Share (9999)" for a width
     * of 4.
     */
    private String measuredLabel;

	private String pageUrl;

	/**
	 * Construct a new instance for the given service and URL.
	 * 
	 * @param service name of the sharing service
	 * @param url URL to mark as shared
	 */
	public ShareButton(String service, String url)
	{
	    this.pageUrl = url;
	    setServiceName(service);
	    setTarget((ItemListener) this);
        // onItemClick matches this action string to open the comment dialog.
        setUrl("com.altarel.action.share.commentdialog.show");
        
        this.textStyle = createLevelSet();
        
        imageBox = new Indicator();
        imageBox.setVerticalAlign(48);
        addChild(imageBox);
        
        labelBox = new LabelView();
        labelBox.setMode(1);
        labelBox.setVerticalAlign(48);
        addChild(labelBox);
        
        shareBar = new SpriteAnimation();
        shareBar.setMode(1);
        shareBar.setVerticalAlign(48);
        shareBar.setHiddenState(true);
        addChild(shareBar);
        
        extraBox = new Indicator();
        extraBox.setVerticalAlign(48);
        addChild(extraBox);
        
        // Built here so the first layout already reserves the full count width.
        measuredLabel = buildLabel();
	    setSelected(1);
	}

    /**
     * Enters the active state before the request; the outcome returns to onResult or onProgress on
     * this button.
     */
    private void sendShare()
	{
		setActive(true);
		service.submitLink(pageUrl, commentText, imageUrl, caption, linkUrl, this);
	}
	
    private boolean canShare()
    {
        if (MiscUtil.isNotEmpty(pageUrl) && MiscUtil.isNotEmpty(serviceName))
        {
            return MiscUtil.indexOf3(serviceName, SERVICES, 0) != -1;
        }
        
        return false;
    }

    /**
     * Returns early while queries are pending or when no service was found, so a second call
     * cannot push pendingOps above 2.
     */
    void beginShare()
    {
        if (pendingOps > 0 || this.service == null)
        {
            return;
        }
        
        // Each of the two queries below is later matched by a result task that decrements the
        // counter.
        pendingOps = 2;
        hideBusy();
        this.service.queryStats(pageUrl, this);
        this.service.queryCount(pageUrl, this);
    }

    void refreshLabel()
    {
        String text = "Share";

        if (shared)
        {
            text = "Shared";
        }

        // While queries are pending the label stays plain and the sprite keeps running.
        if (pendingOps == 0)
        {
            if (shareCount >= 0)
            {
                text += " (" + shareCount + ")";
    
                String valueString = Integer.toString(shareCount);
    
                // E.g. a count of 12345 has 5 digits; with labelWidth 4 the width becomes 5 and
                // measuredLabel is rebuilt as "Share (99999)", so layout widens once.
                if (valueString.length() > labelWidth)
                {
                    labelWidth = valueString.length();
                    measuredLabel = buildLabel();
                }
            }

            showBusy();
        }

        setLabel(text);
        BaseApp.getInstance().routeDefault(this, this, null);
    }

    /**
     * Stops the sprite's timer and hides it; does nothing when it is already hidden.
     */
    private void showBusy()
    {

        if (!shareBar.isHidden())
        {
            shareBar.stopTimer();
            shareBar.setHiddenState(true);
        }
    }

	/**
	 * Shows the sprite and starts its timer only when hidden, so repeated calls do not restart the
	 * animation.
	 */
	private void hideBusy()
	{
		if (shareBar.isHidden())
		{
			shareBar.setHiddenState(false);
			shareBar.startTimer();
		}
	}

	private String buildLabel()
	{
		StringBuffer label = new StringBuffer();
		label.append("Share");

		// extra label size
		label.append(" (");

		for (int i = 0; i < labelWidth; ++i)
		{
			// append(int) adds the digit 9 once per reserved position.
			label.append(9);
		}

		return label.append(")").toString();
	}
	
    private void setImage(ImageRequest img)
    {
        imageBox.setDrawable(img);
        imageBox.setHiddenState(img == null);
    }

    private void setExtraImage(ImageRequest img)
    {
        extraBox.setDrawable(img);
        // The indicator always starts hidden here; ShareResultTask reveals it when a submission
        // ends with result 0 or 1.
        extraBox.setHiddenState(true);
    }

    /**
     * Acts only on a change: leaving the active state calls flushAsync, entering it calls
     * openPage(null, null).
     */
    void setActive(boolean newstate)
    {
        if (newstate != sharing)
        {
            if (sharing)
            {
                BaseApp.getInstance().flushAsync();
            }
            else
            {
                BaseApp.getInstance().openPage(null, null);
            }
            
            sharing = newstate;
        }
    }

	private void submitByMode()
	{
		if ("prompt".equals(mode))
		{
			// In prompt mode the command is routed through dispatchCommand; onItemClick opens the
			// dialog when it receives the show action set in the constructor.
			dispatchCommand(getTitle(), getTarget(), this);
		}
		else
		{
			sendShare();
		}
	}
	
    private void dismissDialog()
	{
		if (isDialogOpen())
		{
			dialog.closeScreen();
			dialog = null;			
		}
	}

	private boolean isDialogOpen()
	{
		return dialog != null;
	}

	/**
	 * Builds and shows the comment dialog with a header, a hint line, a text entry as the third
	 * item, and Share and Cancel menu items whose actions return to onItemClick.
	 */
	private void buildDialog()
	{
		Event dialog = new Event(1);
		dialog.setTitle("Facebook Share");
		dialog.setStyleId(ClassIds.toId("@facebook-comment-dialog"));
		
		BrowserView2 dialogBrowser = new BrowserView2();
		dialog.setPage(dialogBrowser);
		GroupItem scrollPanel = dialogBrowser.getMainLayer();

		// image + caption + subtitle
		ShareCommentPanel headerPanel = new ShareCommentPanel();

		headerPanel.setStyleId(ClassIds
            .toId("@facebook-comment-dialog-featured"));
	    // Without an image URL the header gets a derived default image of the same 100 by 100
	    // size.
	    headerPanel.setImageLoader(MiscUtil.isNotEmpty(imageUrl) 
	        ? ImageRequest.fromUrl(imageUrl, 100, 100, 1, 0)
	            : ImageRequest.derive(ImageRequest.forState(true), 
	                100, 100, 1, 1));
		headerPanel.setCaptionText(caption);
		headerPanel.setSubtitleText(linkUrl);
		
		scrollPanel.addItem(headerPanel);
			
		HeaderBar hintBar = new HeaderBar();
		hintBar.setStyleId(ClassIds.toId("@facebook-comment-dialog-text"));
		hintBar.setHeaderText("Share with friends and family on Facebook.");
		scrollPanel.addItem(hintBar);

		SelectionControl textButton = new SelectionControl();
		textButton.setStyleId(ClassIds.toId("@facebook-comment-entry"));
		textButton.setPrefix(MiscUtil.isNotEmpty(commentText) 
            ? commentText : "Optional Message");
		textButton.setMode(2);
		textButton.setUrl("com.altarel.browser.select");
		textButton.setTarget((ItemListener) this);
		scrollPanel.addItem(textButton);

		UiFactory resourceManager = getResourceManager();
		
		MenuItemModel okButton = new MenuItemModel("Share", 4, 1);
		MenuItemModel cancelButton = new MenuItemModel(resourceManager.getSoftKeyLabel(-3), 
			5, 2);
		
		okButton.setTarget2("com.altarel.action.share.comment.confirm");
		okButton.setAction(this);
		
		cancelButton.setTarget2("com.altarel.action.share.comment.cancel");
		cancelButton.setAction(this);

		dialog.addMenuItem(okButton);
		dialog.addMenuItem(cancelButton);
		dialog.setStyle(findInheritedStyleSet());

		dialog.show();

		// Focus moves to the entry after the dialog is shown so typing starts there.
		AppFrame root = textButton.getRoot();
		root.requestFocus(textButton); 
		textButton.activate();

		// Assigned only after show, so isDialogOpen stays false while the dialog is being built.
		this.dialog = dialog;
	}

	protected void onSizeChanged(int width, int height)
    {
        super.onSizeChanged(width, height);
        labelBox.setWidth(this.textStyle.get(this.getFlags(), true));
    }
	
	/**
	 * Receive a result event from the share service
	 */
	public void onResult(int eventType, Object event)
    {
        BaseApp core = BaseApp.getInstance();
        // The result is handled later on the main loop through runOnMain, not on the calling
        // thread.
        core.runOnMain(new ShareEventTask(this, eventType, event));
    }

    protected final void onEventState(InputEvent source, Point event, boolean triggered)
    {
        if (triggered)
        {
            activate();
        }
    }

    protected final void onBoundsChanged(Rect2 targetBounds)
    {
        int x = targetBounds.left;
        int off;
        
        // Children are placed left to right, with a gap of 6 after the icon.
        off = placeVertical(imageBox, targetBounds, x) + 6;
        off += placeVertical(labelBox, targetBounds, x + off);

        if (!this.shareBar.isHidden())
        {
            off += placeVertical(this.shareBar, targetBounds, x + off);
        }
        else
        {
            extraBox.applyBounds(0, 0, 0, 0);
        }
        
        if (this.extraBox != null & !this.extraBox.isHidden())
        {
            placeVertical(this.extraBox, targetBounds, x + off);
        }
        else
        {
            extraBox.applyBounds(0, 0, 0, 0);
        }
    }

    public final boolean onItemClick(String name, ListItem item)
    {
    	
        if ("com.altarel.action.share.comment.cancel" == name)
        {
            dismissDialog();
        }
        else if ("com.altarel.action.share.comment.confirm" == name)
        {
        	if (dialog != null)
        	{
        		// Child 2 is the text entry, the third item buildDialog adds; the instanceof check
        		// skips the copy if the layout differs.
        		Container contentNodes = dialog.getPage().getMainLayer().getChild(2);
        		
        		if (contentNodes instanceof SelectionControl)
        		{
        		    SelectionControl textButton = (SelectionControl) contentNodes;
        		    setCommentText(textButton.getLabel());
        		}
        		
        		dismissDialog();
        	}        
        	
        	// Submits even when no dialog was open, using whatever commentText holds.
        	sendShare();
        }
        else if ("com.altarel.action.share.commentdialog.show" == name)
        {
        	// At most one dialog exists at a time; a second show request is ignored.
        	if (!isDialogOpen())
        	{
        		buildDialog();
        	}
        }
        else
        {        	
        	return super.onItemClick(name, item);
        }
        
        return true;
    }

    public final Object getProperty(String key)
	{
		if ("title".equals(key))
		{
			return this.getLabel();
		}
		
		return super.getProperty(key);
	}

	protected final void onLayout(int root, int errorY, int docWidth,
	    int limit3)
	{
	    int width;
	    int height;
	    
	    if (!this.imageBox.isHidden())
	    {
    		imageBox.setBounds(0, errorY, 0, limit3);
    		width = this.imageBox.getLayoutLeft();
    		height = this.imageBox.getLayoutTop();
	    }
	    else
	    {
	        width = height = 0;
	    }
        
        int x = width > 0 ? width + 6 : 0;
        
        // measure with the widest possible label first
        this.labelBox.setHint(measuredLabel);
		this.labelBox.setBounds(0, shrinkBy(errorY, x), 0, limit3);

        // Width taken with the widest label, so the final width never drops below it.
        int baseX = x + labelBox.getLayoutLeft();
        
        this.labelBox.setHint(labelBox.getLabel());
        this.labelBox.setBounds(0, shrinkBy(errorY, x), 0, limit3);
		
        x += labelBox.getLayoutLeft();
        int labelHeight = labelBox.getLayoutTop();
		int h2 = 0;
		
        // show/hide share bar
        if (!this.shareBar.isHidden())
        {
            shareBar.setBounds(0, shrinkBy(errorY, x), 0, limit3);
            
            x += shareBar.getLayoutLeft();
            h2 = shareBar.getLayoutTop();
        }
                
        int h3 = 0;
        
        if (this.extraBox != null && !this.extraBox.isHidden())
        {
            this.extraBox.setBounds(0, shrinkBy(errorY, x), 0, limit3);
            
            x += this.extraBox.getLayoutLeft();
            h3 = this.extraBox.getLayoutTop();
        }
        
        // Height is the tallest visible child, raised to the background height when a background
        // is set.
        int maxHeight = Math.max(Math.max(height, Math.max(h2, h3)), labelHeight);
        
        if (this.background != null)
        {
            maxHeight = Math.max(maxHeight, this.background.getHeight());
        }
        
		// The larger of the real and reserved widths wins, e.g. "Share" alone still gets the width
		// of "Share (9999)".
		setLayoutOrigin(Math.max(x, baseX), maxHeight);
	}

    public final boolean onItemLongClick(String action, ListItem listItem)
    {
        if ("com.altarel.action.share.comment.confirm".equals(action)
            || "com.altarel.action.share.comment.cancel".equals(action)
            || "com.altarel.action.share.commentdialog.show".equals(action))
        {
            // These actions are enabled only while canShare holds: a non-empty page URL and a
            // service name listed in SERVICES.
            listItem.setSelected(canShare());
        }
        else
        {
            super.onItemLongClick(action, listItem);
        }
        
        return true;
    }

	/**
	 * Receive a progress event from the share service
	 */
	public final void onProgress(int eventType, int progress)
    {
        BaseApp core = BaseApp.getInstance();
        core.runOnMain(new ShareResultTask(this, eventType, progress));
    }

	/**
	 * Set the sharing service this button should attempt to use.
	 * 
	 * Service availibility is based on the presence of the page URL
	 * 
	 * @param newName new service name, only currently supported option is
	 * <code>facebook</code>
	 */
	public final void setServiceName(String newName)
	{
		this.serviceName = newName;
		
		if ("facebook".equals(this.serviceName))
		{
			// Other names leave service unchanged, null unless set earlier, and beginShare then
			// does nothing.
			this.service = (LinkService) MemoryCache.getCached(27);            
		}
	}

	public final void setAutoSubmit(boolean value)
	{
		if (value)
		{			
			flags12 |= 0x01;
		}
		else
		{
			// Clears only bit 0x01 and keeps the other flag bits.
			flags12 &= 0xFE;
		}
	}

	public final void onStyleIdChanged(int styleId)
	{
		super.onStyleIdChanged(styleId);
		
		shareBar.setStyleId(ClassIds.resolveId(styleId, 64));
	}

	/**
	 * Set Caption
	 * 
	 * @param caption text of share object
	 */
	public final void setCaption(String caption)
	{
		this.caption = caption;
	}

	/**
	 * Set Image URL
	 * 
	 * @param img image of share object
	 */
    public final void setImageUrl(String img)
    {
        this.imageUrl = img;
    }

	/**
	 * Set URL
	 * 
	 * @param linkUrl URL of object for link
	 */
	public final void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}

	/**
	 * Set Comment Text
	 * 
	 * @param commentText Comment text, typically the user's message
	 */
	public final void setCommentText(String commentText)
	{
		this.commentText = commentText;
	}

	/**
	 * Set the operation mode
	 * 
	 * @param newmode operation mode, default is prompt
	 */
    public final void setMode(String newmode)
	{
		this.mode = newmode;
	}

    public final void setLabel(String text)
    {
        // Updates labelBox only when a different string object is passed.
        if (this.label != text)
        {
            this.label = text;
            this.labelBox.matchesPrefix(text);
        }
    }

    protected final void onAttached()
    {
        super.onAttached();

        // With auto-submit on and a count already known, no new queries are sent; otherwise the
        // stats and count are requested again.
        if (isAutoSubmit() && this.shareCount >= 0)
        {
            refreshLabel();
        }
        else
        {
            beginShare();
            refreshLabel();
        }
    }

	protected final void applyStyle()
	{
		super.applyStyle();

        ImageRequest icon = this.style.getImageRequest(26);
        
        if (icon != null)
        {
            setImage(icon);
        }

        icon = this.style.getImageRequest(18);
        
        // The style's extra image is used only if no drawable was set before.
        if (icon != null && extraBox.getDrawable() == null)
        {
            setExtraImage(icon);
        }
        
        style.applyTo(textStyle);
        
        // Recomputed after the style is copied into textStyle so the label width follows the new
        // style.
        labelBox.setWidth(this.textStyle.get(this.getFlags(), true));
        labelBox.setBackground(this.style.buildDefaultFill());
        labelBox.setFont(this.style.getFontSpec());
	}

	public final void activate()
	{
		submitByMode();
	}

	protected final void onDetached()
	{
		// Stops the sprite and leaves the active state before the base detach runs.
		showBusy();
		setActive(false);
		
		super.onDetached();
	}

    /**
	 * @return caption
	 */
	public final String getCaption()
	{
		return this.caption;
	}
	
	/**
	 * @return image url
	 */
	public final String getImageUrl()
	{
		return this.imageUrl;
	}
	
	/**
	 * @return current label
	 */
	public final String getLabel()
	{
		return this.label;
	}

	/**
	 * @return true if the auto submit flag is set
	 */
	public final boolean isAutoSubmit()
	{
		return (flags12 & 0x01) != 0;
	}
	
	protected PairTable textStyle;
	
	protected Indicator imageBox;
	protected LabelView labelBox;
	private SpriteAnimation shareBar;
	protected Indicator extraBox;
}
