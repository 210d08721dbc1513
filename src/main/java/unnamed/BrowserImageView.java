/*
 * Shows an image with a title, subtitle, caption, link text and an optional action box, and
 * reports image load results to a SlidingPager listener. Layout runs in two steps: onLayout
 * measures the children with one of two schemes, then onBoundsChanged places them with the
 * matching method, reading the sizes that the measuring step stored. In the stacked scheme
 * (layoutPlain, then layoutTopAligned) the text block sits at the bottom of the bounds. In the
 * side scheme (clampAndStore, then layoutLeftAligned) the text fills a panel beside the image or
 * over its right end. The highlight bit that measuring sets picks hoverStyle or normalStyle as
 * currentStyle, and currentStyle drives the backdrop container.
 */
package unnamed;

public final class BrowserImageView extends BaseWidget implements ImageHolder, ImageListener2 {
	/**
	 * Receives the action strings sent by onLoaded, onFailed and loadImage; while it is null
	 * nothing is sent.
	 */
	private SlidingPager listener;
	private String source;
	// bit 1: compact layout, bit 2: highlighted style
	private byte flags;
	/**
	 * Width of the text panel in the side scheme; clampAndStore computes it and layoutLeftAligned
	 * reads it.
	 */
	private int imageWidth;
	private StyleMap normalStyle;
	private StyleMap hoverStyle;
	/**
	 * Panel width as a percentage of the available width; stays 40 until applyStyle reads a value
	 * from hoverStyle.
	 */
	private int imageRatio = 40;
	/**
	 * Holds the ImageRequest; hasImage, the status checks and the load methods all go through its
	 * drawable.
	 */
	private Indicator imageView = new Indicator();
	private LabelView titleLabel;
	private LabelView subtitleLabel;
	private WrappedTextView captionLabel;
	private WrappedTextView linkLabel;
	private ItemView imageBox;
	/**
	 * Backdrop behind the text; updateBackground sets its fill and interactivity from
	 * currentStyle.
	 */
	private Container background2;
	/**
	 * Either hoverStyle or normalStyle, as chosen by updateStyle; null until onStyleIdChanged has
	 * run.
	 */
	private StyleMap currentStyle;
	/**
	 * Bitmap taken from the request after a successful load; onFailed and clearImage clear it.
	 */
	private IconSource image;

	public BrowserImageView() {
		// The image view starts hidden and is shown only once a load succeeds or is found already
		// done.
		this.imageView.setHiddenState(true);
		this.addChild(this.imageView);
		this.background2 = new Container();
		this.background2.setEnabled(true);
		this.background2.setFocusable(true);
		this.addChild(this.background2);
		this.titleLabel = new LabelView();
		this.titleLabel.setMode(4);
		this.titleLabel.setFocusable(true);
		this.addChild(this.titleLabel);
		this.subtitleLabel = new LabelView();
		this.subtitleLabel.setMode(4);
		this.subtitleLabel.setFocusable(true);
		this.addChild(this.subtitleLabel);
		this.captionLabel = new WrappedTextView();
		this.captionLabel.setMode(0);
		this.captionLabel.setFocusable(true);
		this.addChild(this.captionLabel);
		this.linkLabel = new WrappedTextView();
		this.linkLabel.setMode(0);
		this.linkLabel.setFocusable(true);
		// flags is still zero during construction, so isCompact() is false and the gravity is
		// always applied here.
		if(!this.isCompact()) {
			this.linkLabel.setGravity2(1);
		}

		this.addChild(this.linkLabel);
		this.imageBox = new ItemView(1);
		// Stays hidden until setGotoAction gives it a title and target.
		this.imageBox.setHiddenState(true);
		this.addChild(this.imageBox);
		this.setFocusableFlag(false);
		this.setBackgroundFlag(false);
		this.setPressedFlag(false);
	}

	private boolean isCompact() {
		return (this.flags & 1) != 0;
	}

	/**
	 * currentStyle must be set first, or this throws. A fill from the style enables the backdrop,
	 * and it becomes interactive when the style's int value is 1. With no fill, the backdrop is
	 * cleared and disabled.
	 */
	private void updateBackground() {
		Drawable2 fill = this.currentStyle.buildDefaultFill();
		if(fill != null) {
			this.background2.setBackground(fill);
			this.background2.setEnabled(true);
			this.background2.setInteractive(this.currentStyle.getIntValue() == 1);
		} else {
			this.background2.setBackground((Drawable2)null);
			this.background2.setEnabled(false);
			this.background2.setInteractive(false);
		}

	}

	private boolean isHighlighted() {
		return (this.flags & 2) != 0;
	}

	private void updateStyle() {
		if(this.isHighlighted()) {
			this.currentStyle = this.hoverStyle;
		} else {
			this.currentStyle = this.normalStyle;
		}

	}

	/**
	 * Only a real change touches flags and restyles, so repeated layout passes with the same
	 * result do no extra work. Clearing uses -3, which has every bit set except value 2: flags 3
	 * becomes 1.
	 */
	private void setHighlighted(boolean value) {
		if(value != this.isHighlighted()) {
			if(value) {
				this.flags |= 2;
			} else {
				this.flags &= -3;
			}

			this.updateStyle();
			this.updateBackground();
		}

	}

	public final boolean hasImage() {
		return this.imageView.getDrawable() != null;
	}

	/**
	 * Throws when no drawable is set; callers check hasImage first, as isImageReady does.
	 */
	public final int getImageStatus() {
		return this.imageView.getDrawable().getState();
	}

	/**
	 * Shows the action box with its title and keeps the url as its tag. The second icon is applied
	 * only together with a first one, under state key 256. markDirty asks for a new layout because
	 * the box size feeds both measuring schemes.
	 */
	public final void setGotoAction(String title, String url, ImageRequest image, ImageRequest imageAt) {
		this.imageBox.setTitle(title);
		this.imageBox.setName("com.altarel.browser.goto");
		this.imageBox.setTag((Object)url);
		this.imageBox.setHiddenState(false);
		if(image != null) {
			this.imageBox.setIcon(image);
			if(imageAt != null) {
				this.imageBox.setIconAt(imageAt, 256);
			}
		}

		this.markDirty();
	}

	@Override
	public final void setListener(SlidingPager listener) {
		this.listener = listener;
	}

	@Override
	public final void onLoaded(ImageRequest image) {
		// The bitmap is kept and the image shown only while the view still holds a drawable; the
		// listener is told in either case.
		if(this.hasImage()) {
			this.image = image.getBitmap();
			this.imageView.setHiddenState(false);
		} else {
			this.image = null;
		}

		if(this.listener != null) {
			this.listener.onPageAction(this, "com.altarel.browser.image.loaded");
		}

	}

	@Override
	public final void onFailed(ImageRequest image, Throwable throwable) {
		this.image = null;
		// Hides the image again so a failed request leaves no visible area.
		if(this.hasImage()) {
			this.imageView.setHiddenState(true);
		}

		if(this.listener != null) {
			this.listener.onPageAction(this, "com.altarel.browser.image.failed");
		}

	}

	@Override
	protected final void onBoundsChanged(Rect2 rect) {
		// Uses the same test as onLayout, so each placement method reads the sizes stored by its
		// own measuring method.
		if(this.hasImage()) {
			if(!this.isCompact() && !this.isPlatformReady()) {
				this.layoutTopAligned(rect);
			} else {
				this.layoutLeftAligned(rect);
			}
		}

	}

	@Override
	public final boolean matchKey(String key, int i) {
		// True when indexOfIgnoreCase finds key from position i in the title, subtitle or caption;
		// the link text is not searched.
		return MiscUtil.indexOfIgnoreCase(key, this.titleLabel.getLabel(), i) != -1?true:(MiscUtil.indexOfIgnoreCase(key, this.subtitleLabel.getLabel(), i) != -1?true:MiscUtil.indexOfIgnoreCase(key, this.captionLabel.getLabel(), i) != -1);
	}

	@Override
	public final Object getProperty(String s) {
		return "title".equals(s)?this.getTitle7():super.getProperty(s);
	}

	@Override
	protected final void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
		if(!this.hasImage()) {
			// Without a drawable the widget reports a zero size and no child is measured.
			this.setLayoutOrigin(0, 0);
		} else {
			if(!this.isCompact() && !this.isPlatformReady()) {
				this.layoutPlain(minWidth, maxWidth, minHeight, maxHeight);
			} else {
				this.clampAndStore(minWidth, maxWidth, minHeight, maxHeight);
			}

			// Makes currentStyle match the highlight bit even when setHighlighted saw no change
			// and skipped its own update.
			this.updateStyle();
		}
	}

	protected final void layoutLeftAligned(Rect2 rect) {
		int boxWidth = this.imageBox.getLayoutLeft();
		int boxHeight = this.imageBox.getLayoutTop();
		int titleHeight = this.titleLabel.getLayoutTop();
		int subtitleHeight = this.subtitleLabel.getLayoutTop();
		int captionHeight = this.captionLabel.getLayoutTop();
		int linkWidth = this.linkLabel.getLayoutLeft();
		int linkHeight = this.linkLabel.getLayoutTop();
		// The image goes at the rect origin, clipped to the rect; the text rows stack in a panel
		// imageWidth wide.
		int width = Math.min(this.imageView.getLayoutLeft(), rect.width);
		int height = Math.min(this.imageView.getLayoutTop(), rect.height);
		this.imageView.applyBounds(rect.left, rect.top, width, height);
		// When highlighted, the panel covers the right end of the image; otherwise it starts where
		// the image ends. With rect.left 0, image width 300 and imageWidth 120, it starts at 180
		// when highlighted and at 300 when not.
		int panelX = Math.max(0, rect.left + width - (this.isHighlighted()?this.imageWidth:0));
		this.background2.applyBounds(panelX, 0, this.imageWidth, rect.height);
		this.titleLabel.applyBounds(panelX, 0, this.imageWidth, titleHeight);
		// Text rows start at y 0 rather than at rect.top.
		int y = 0 + titleHeight;
		this.subtitleLabel.applyBounds(panelX, y, this.imageWidth, subtitleHeight);
		y += subtitleHeight;
		this.captionLabel.applyBounds(panelX, y, this.imageWidth, captionHeight);
		y += captionHeight;
		this.linkLabel.applyBounds(panelX, y, linkWidth, linkHeight);
		y += linkHeight;
		// The action box goes below the text, or lower if its centred position in the rect is
		// further down. With height 200 and a 40-high box the centre is 80, so text ending at 100
		// puts the box at 100, and text ending at 50 puts it at 80.
		y = Math.max(y, rect.top + Math.max(0, (rect.height - boxHeight) / 2));
		// Centred across the panel, and never left of the panel's start.
		int boxX = panelX + Math.max((this.imageWidth - boxWidth) / 2, 0);
		this.imageBox.applyBounds(boxX, y, boxWidth, boxHeight);
	}

	protected final void clampAndStore(int minWidth, int maxWidth, int minHeight, int maxHeight) {
		this.imageView.setBounds(0, maxWidth, 0, maxHeight);
		int width = this.imageView.getLayoutLeft();
		int height = this.imageView.getLayoutTop();
		this.imageBox.setBounds(0, maxWidth, 0, maxHeight);
		// Text may use the image height minus the action box height.
		int remaining = Math.max(0, height - this.imageBox.getLayoutTop());
		// With maxWidth 320 and ratio 40 this is 128. An image 240 wide leaves 80 spare, so the
		// threshold is 32 + 80 = 112; 128 is larger, so the panel overlays. An image 160 wide
		// gives a threshold of 192, so the panel takes the 160 spare pixels beside it and the
		// width becomes 320.
		this.imageWidth = this.imageRatio * maxWidth / 100;
		int spare = Math.max(0, maxWidth - width);
		int threshold = maxWidth * 10 / 100 + spare;
		if(this.imageWidth <= threshold) {
			this.imageWidth = spare;
			width += this.imageWidth;
			this.setHighlighted(false);
		} else {
			this.setHighlighted(true);
		}

		// Each non-empty label is measured at panel width in the height still left, and its height
		// is taken off remaining; empty labels are not measured again.
		if(MiscUtil.isNotEmpty(this.titleLabel.getLabel())) {
			this.titleLabel.setBounds(0, this.imageWidth, 0, remaining);
			remaining = Math.max(0, remaining - this.titleLabel.getLayoutTop());
		}

		if(MiscUtil.isNotEmpty(this.subtitleLabel.getLabel())) {
			this.subtitleLabel.setBounds(0, this.imageWidth, 0, remaining);
			remaining = Math.max(0, remaining - this.subtitleLabel.getLayoutTop());
		}

		if(MiscUtil.isNotEmpty(this.captionLabel.getLabel())) {
			this.captionLabel.setBounds(0, this.imageWidth, 0, remaining);
			remaining = Math.max(0, remaining - this.captionLabel.getLayoutTop());
		}

		if(MiscUtil.isNotEmpty(this.source)) {
			int linkHeight = remaining;
			// Outside compact mode the link is capped at three font lines plus the padding rect's
			// left and top values.
			if(!this.isCompact()) {
				int limit = this.linkLabel.getFont().getHeight() * 3 + this.linkLabel.getPaddingRect().getLeft() + this.linkLabel.getPaddingRect().getTop();
				linkHeight = Math.min(remaining, limit);
			}

			this.linkLabel.setBounds(0, this.imageWidth, 0, linkHeight);
		}

		// The reported size is the image height and the image width, plus the panel width when the
		// panel sits beside the image.
		this.setLayoutOrigin(width, height);
	}

	public final void setTitle(String title) {
		// getLabel() must not be null; the text is passed to matchesPrefix only when it differs
		// from the current one.
		if(!this.titleLabel.getLabel().equals(title)) {
			this.titleLabel.matchesPrefix(title);
		}

	}

	public final void setImage(ImageRequest drawable) {
		this.imageView.setDrawable(drawable);
		if(drawable != null) {
			// Registers this view as the request's listener so load results reach onLoaded and
			// onFailed.
			this.imageView.getDrawable().setListener(this);
		}

	}

	protected final void layoutTopAligned(Rect2 rect) {
		int boxWidth = this.imageBox.getLayoutLeft();
		int boxHeight = this.imageBox.getLayoutTop();
		int titleWidth = this.titleLabel.getLayoutLeft();
		int titleHeight = this.titleLabel.getLayoutTop();
		int subtitleWidth = this.subtitleLabel.getLayoutLeft();
		int subtitleHeight = this.subtitleLabel.getLayoutTop();
		int captionWidth = this.captionLabel.getLayoutLeft();
		int captionHeight = this.captionLabel.getLayoutTop();
		int linkWidth = this.linkLabel.getLayoutLeft();
		int linkHeight = this.linkLabel.getLayoutTop();
		int width = Math.min(this.imageView.getLayoutLeft(), rect.width);
		int height = Math.min(this.imageView.getLayoutTop(), rect.height);
		this.imageView.applyBounds(rect.left, rect.top, width, height);
		// Only non-empty labels count toward the text block, which is placed at the bottom of the
		// rect.
		int textHeight = 0;
		int left = rect.left;
		int boxLeft = rect.left;
		int top = rect.top;
		if(MiscUtil.isNotEmpty(this.titleLabel.getLabel())) {
			textHeight += titleHeight;
		}

		if(MiscUtil.isNotEmpty(this.subtitleLabel.getLabel())) {
			textHeight += subtitleHeight;
		}

		if(MiscUtil.isNotEmpty(this.captionLabel.getLabel())) {
			textHeight += captionHeight;
		}

		if(MiscUtil.isNotEmpty(this.linkLabel.getLabel())) {
			textHeight += linkHeight;
		}

		int y = rect.top + Math.max(0, rect.height - textHeight);
		// The action box goes in the bottom-right corner of the image.
		int boxX = boxLeft + Math.max(0, rect.width - boxWidth);
		int boxY = top + Math.max(0, height - boxHeight);
		// Stretches the backdrop up to the box when the text starts below the box top. With rect
		// top 0, height 300, image height 300 and a 40-high box, boxY is 260. Text 20 high starts
		// at 280, so the backdrop covers 260 to 300. Text 60 high starts at 240, so there is no
		// overlap.
		int overlap = Math.max(0, y - boxY);
		this.background2.applyBounds(left, y - overlap, rect.width, textHeight + overlap);
		if(MiscUtil.isNotEmpty(this.titleLabel.getLabel())) {
			this.titleLabel.applyBounds(left, y, titleWidth, titleHeight);
			y += titleHeight;
		} else {
			// Empty labels get zero bounds so no stale text shows.
			this.titleLabel.applyBounds(0, 0, 0, 0);
		}

		if(MiscUtil.isNotEmpty(this.subtitleLabel.getLabel())) {
			this.subtitleLabel.applyBounds(left, y, subtitleWidth, subtitleHeight);
			y += subtitleHeight;
		} else {
			this.subtitleLabel.applyBounds(0, 0, 0, 0);
		}

		if(MiscUtil.isNotEmpty(this.captionLabel.getLabel())) {
			this.captionLabel.applyBounds(left, y, captionWidth, captionHeight);
			y += captionHeight;
		} else {
			this.captionLabel.applyBounds(0, 0, 0, 0);
		}

		if(MiscUtil.isNotEmpty(this.linkLabel.getLabel())) {
			this.linkLabel.applyBounds(left, y, linkWidth, linkHeight);
		} else {
			this.linkLabel.applyBounds(0, 0, 0, 0);
		}

		this.imageBox.applyBounds(boxX, boxY, boxWidth, boxHeight);
	}

	@Override
	public final void onStyleIdChanged(int styleId) {
		super.onStyleIdChanged(styleId);
		// Builds both style maps for the new id before updateStyle chooses between them, then
		// gives each child an id derived from it.
		this.hoverStyle = createStyle(this.style, styleId, 87);
		this.normalStyle = createStyle(this.style, styleId, 128);
		this.updateStyle();
		this.titleLabel.setStyleId(ClassIds.resolveId(styleId, 55));
		this.subtitleLabel.setStyleId(ClassIds.resolveId(styleId, 56));
		this.captionLabel.setStyleId(ClassIds.resolveId(styleId, 103));
		this.linkLabel.setStyleId(ClassIds.resolveId(styleId, 104));
		this.imageBox.setStyleId(ClassIds.resolveId(styleId, 95));
	}

	public final int getImageWidth() {
		return this.imageView.getLayoutLeft();
	}

	/**
	 * Stacks the image and the text at full width. remaining starts as maxHeight minus the image
	 * height and shrinks with each non-empty label, while contentHeight adds their heights up.
	 */
	protected final void layoutPlain(int minWidth, int maxWidth, int minHeight, int maxHeight) {
		this.imageView.setBounds(0, maxWidth, 0, maxHeight);
		int contentHeight = this.imageView.getLayoutTop() + 0;
		this.imageBox.setBounds(0, maxWidth, 0, maxHeight);
		int remaining = Math.max(0, maxHeight - this.imageView.getLayoutTop());
		if(MiscUtil.isNotEmpty(this.titleLabel.getLabel())) {
			this.titleLabel.setBounds(0, maxWidth, 0, remaining);
			remaining = Math.max(0, remaining - this.titleLabel.getLayoutTop());
			contentHeight += this.titleLabel.getLayoutTop();
		}

		if(MiscUtil.isNotEmpty(this.subtitleLabel.getLabel())) {
			this.subtitleLabel.setBounds(0, maxWidth, 0, remaining);
			remaining = Math.max(0, remaining - this.subtitleLabel.getLayoutTop());
			contentHeight += this.subtitleLabel.getLayoutTop();
		}

		if(MiscUtil.isNotEmpty(this.captionLabel.getLabel())) {
			this.captionLabel.setBounds(0, maxWidth, 0, remaining);
			remaining = Math.max(0, remaining - this.captionLabel.getLayoutTop());
			contentHeight += this.captionLabel.getLayoutTop();
		}

		if(MiscUtil.isNotEmpty(this.source)) {
			// The link is capped at two font lines plus the padding left and top, one line less
			// than in clampAndStore.
			int limit = this.linkLabel.getFont().getHeight() * 2 + this.linkLabel.getPaddingRect().getLeft() + this.linkLabel.getPaddingRect().getTop();
			remaining = Math.min(remaining, limit);
			this.linkLabel.setBounds(0, maxWidth, 0, remaining);
			contentHeight += this.linkLabel.getLayoutTop();
		}

		// This scheme never overlays the text on the image, so the highlight bit is cleared.
		this.setHighlighted(false);
		this.setLayoutOrigin(maxWidth, contentHeight);
	}

	public final void setSubtitle(String subtitle) {
		if(!this.subtitleLabel.getLabel().equals(subtitle)) {
			this.subtitleLabel.matchesPrefix(subtitle);
		}

	}

	public final void setCaption(String caption) {
		if(!this.captionLabel.getLabel().equals(caption)) {
			this.captionLabel.matchesPrefix(caption);
		}

	}

	public final void setUrl2(String url) {
		// source is stored on its own because measuring checks it, not the link label, to decide
		// whether the link gets space.
		this.source = url;
		if(!this.linkLabel.getLabel().equals(url)) {
			this.linkLabel.matchesPrefix(url);
		}

	}

	@Override
	protected final void applyStyle() {
		super.applyStyle();
		this.updateBackground();
		// Entry 106 of hoverStyle, when present, replaces imageRatio; markDirty then measures
		// again so the new panel width takes effect.
		if(this.hoverStyle != null) {
			CssValue ratio = this.hoverStyle.lookup(106);
			if(ratio != null) {
				this.imageRatio = ratio.intValue();
			}
		}

		this.markDirty();
	}

	public final int getImageHeight() {
		return this.imageView.getLayoutTop();
	}

	@Override
	public final boolean isLoaded() {
		// Lets ImageStrip draw this item as loaded or pending.
		return this.isImageReady();
	}

	public final String getTitle7() {
		return this.titleLabel.getLabel();
	}

	public final String getUrl() {
		return this.source;
	}

	public final void loadImage() {
		// Does nothing without a drawable. A request not at status 2 is started; one already
		// loaded is shown and reported to the listener at once.
		if(this.hasImage()) {
			if(!this.isImageReady()) {
				this.imageView.getDrawable().startLoad();
			} else {
				this.imageView.setHiddenState(false);
				if(this.listener != null) {
					this.listener.onPageAction(this, "com.altarel.browser.image.alreadyLoaded");
				}
			}
		}

	}

	public final void clearImage() {
		// Drops the kept bitmap and cancels any running load; the drawable itself stays set.
		this.image = null;
		if(this.hasImage()) {
			this.imageView.getDrawable().cancelLoad();
		}

	}

	public final boolean isImageReady() {
		// Status 2 counts as loaded.
		return this.hasImage() && this.getImageStatus() == 2;
	}

	protected ItemView getImageBox() {
		return this.imageBox;
	}
}
