/*
 * Shows a header label above a horizontally scrolling strip of items, keeping the selected strip
 * item centred in the scroll view. The constructor wires the strip as its own item listener and as
 * the scroll listener of the body pane, whose content is a CenteredScroller, so both clicks and
 * scroll changes reach the strip. onStyleIdChanged turns a style id into two style maps, and
 * applyStyle reads them for the header and strip text, so applyStyle depends on onStyleIdChanged
 * having run first. onLayout measures the two children and onBoundsChanged places them, with a
 * 4-pixel gap between them.
 */
package unnamed;

/**
 * 广告面板
 */
public final class BillboardPanel extends BaseWidget
{
	/**
	 * Style map derived with slot 55; supplies the header's font and the value passed to
	 * setHeaderHeight.
	 */
	private StyleMap prevIcon;
	/**
	 * Style map derived with slot 56; supplies the strip's text style and tint.
	 */
	private StyleMap nextIcon;

	private LabelView header;
	private TabStrip billboard;
	private ScrollPane body;

	public BillboardPanel()
	{
		this.header = new LabelView();
		this.addChild(this.header);

		this.billboard = new TabStrip();
		// onItemClick and onItemLongClick compare commands against this same literal, so the three
		// must change together.
		this.billboard.setName("com.altarel.browser.billboard.click");
		this.billboard.setListener(this);

		this.body = new ScrollPane();
		this.body.setContent(new CenteredScroller());

		this.body.setParent(this.billboard);
		this.body.addScrollListener(this.billboard);
		this.addChild(this.body);

		setUrl("com.altarel.browser.goto");
	}

	protected void onSizeChanged(int newSize, int oldSize)
	{
		// Reacts only when bit 2 is set in oldSize; the body's focusability and the strip's
		// selected state then follow whether bit 0x200 is clear in newSize.
		if ((oldSize & 2) != 0)
		{
			boolean enabled = (newSize & 0x200) == 0;
			this.body.setContentFocusable(enabled);
			this.billboard.setSelected(enabled);
		}
	}

	public void setBillboardIndex(int index, boolean animate)
	{
		this.billboard.setSelectedIndex(index, animate);
	}

	public void setHeader(Font font)
	{
		this.header.setFont(font);
	}

	protected void onBoundsChanged(Rect2 deltaInsets)
	{
		int left1;
		int top1;
		int width1;
		int top2;
		// getLayoutTop gives the extent that onLayout summed as each child's height.
		int bottom1 = this.header.getLayoutTop();
		int bottom2 = this.body.getLayoutTop();

		if (bottom1 > 0)
		{
			left1 = deltaInsets.left;
			top1 = deltaInsets.top;
			width1 = deltaInsets.width;
			// The body starts 4 pixels below the header, matching the gap onLayout reserves; with
			// no header height it starts at 0.
			top2 = top1 + bottom1 + 4;
		}
		else
		{
			bottom1 = left1 = top1 = width1 = top2 = 0;
		}

		this.header.applyBounds(left1, top1, width1, bottom1);

		int left2;
		int width2;

		if (bottom2 > 0)
		{
			left2 = deltaInsets.left;
			width2 = deltaInsets.width;
		}
		else
		{
			// A body with no height collapses to an empty rectangle.
			bottom2 = left2 = top2 = width2 = 0;
		}

		this.body.applyBounds(left2, top2, width2, bottom2);

		// With no selection, the middle-left item is chosen without animation: 5 items give index
		// 5/2-1 = 1, and 1 item gives max(-1, 0) = 0.
		if (getSelectedIndex() == -1)
		{
			setBillboardIndex(Math.max((this.billboard.getCount() / 2) - 1, 0), false);
		}
		else
		{
			// Otherwise the scroll offset is corrected so the selected item's centre lands on the
			// view's horizontal centre, e.g. view width 200 and item centre 450 scroll to x 350.
			ScrollLayout view = getScroller();
			int viewWidth = view.getWidth();
			int halfViewWidth = viewWidth / 2;
			int itemScrollX = view.getScrollX();
			int itemCenterX = itemScrollX + halfViewWidth;
			int itemIndex = this.billboard.getSelectedIndex();
			int itemX = this.billboard.getItemCenter(itemIndex);

			if (itemX != itemCenterX)
			{
				this.billboard.scrollToPoint(new Point(itemX - halfViewWidth, 0), false);
			}
		}
	}

	public boolean onItemClick(String command, ListItem source)
	{
		if (command == "com.altarel.browser.billboard.click")
		{
			int hoverIndex = this.billboard.getHoverIndex();

			// The hovered item's topText is passed to the header before activation, and this
			// command returns false while other commands go to the superclass.
			this.header.matchesPrefix(this.billboard.getItem(hoverIndex).topText);
			activate();
			return false;
		}

		return super.onItemClick(command, source);
	}

	public Object getProperty(String key)
	{
		// The "title" key is answered with the header's label text; all other keys fall through.
		return ("title".equals(key)) ? getTitle2() : super.getProperty(key);
	}

	public void setHeaderHeight(int pixelHeight)
	{
		this.header.setWidth(pixelHeight);
	}

	protected void onLayout(int widthSpec, int width, int heightSpec, int height)
	{
		// Header and body are each measured against the full width; the reported width is the
		// wider of the two and the height is header + 4 + body, or just the body when the header
		// is empty, e.g. 20 and 100 give 124.
		this.header.setBounds(0, width, 0, Integer.MAX_VALUE);

		int maxX = 0;
		int y = 0;
		int headerWidth = this.header.getLayoutLeft();
		int headerHeight = this.header.getLayoutTop();

		this.body.setBounds(0, width, 0, Integer.MAX_VALUE);

		int bodyWidth = this.body.getLayoutLeft();
		int bodyHeight = this.body.getLayoutTop();

		maxX = Math.max(headerWidth, bodyWidth);

		y += headerHeight;

		if (headerHeight > 0)
		{
			y += 4;
		}

		y += bodyHeight;
		setLayoutOrigin(maxX, y);
	}

	public boolean onItemLongClick(String command, ListItem source)
	{
		if (command == "com.altarel.browser.billboard.click")
		{
			// A long click on the strip sets the item's selected state to whether this panel is
			// shown and returns true.
			source.setSelected(isShown());
			return true;
		}

		return super.onItemLongClick(command, source);
	}

	public void onStyleIdChanged(int bgId)
	{
		this.prevIcon = createStyle(style, bgId, 55);
		this.nextIcon = createStyle(style, bgId, 56);
	}

	public String getTitle2()
	{
		return this.header.getLabel();
	}

	protected void applyStyle()
	{
		super.applyStyle();
		// prevIcon and nextIcon are null until onStyleIdChanged has run.
		setHeader(this.prevIcon.getFontSpec());
		setHeaderHeight(this.prevIcon.getIntAt(6, true));
		this.billboard.setTextStyle(this.nextIcon.getFontSpec());
		this.billboard.setTint(this.nextIcon.getIntAt(6, true));
	}

	public int getSelectedIndex()
	{
		return billboard.getSelectedIndex();
	}
}
