/*
 * Player control that paints a text label beside its icon and, while the media position and
 * duration are known, a progress bar. Events 601 and 607 feed updateProgress, which sets the bar
 * fraction and whether progress is known. When that known state changes, the bar is added or
 * removed as a child. onLayout adds the widest label to the child for the current state, and
 * onBoundsChanged lays out the icon column first, then aligns the bar and the text. The font comes
 * from the style, so applyStyle must have set it before layout or painting, which read its height.
 */
package unnamed;

public final class ProgressLabel extends PlayPauseControl implements EventListener {
	private SpriteAnimation progressBar;
	/**
	 * Whether the last update had a positive total with done not past it.
	 */
	private boolean hasProgress;
	/**
	 * Indexed by state: 0 is shown when inactive, 1 in state 1 when non-empty, and 2 otherwise
	 * while active.
	 */
	private String[] labels;
	private Font font;
	/**
	 * Text colours keyed 0 and 256, filled in by applyStyle.
	 */
	private PairTable fontSet;
	private Rect2 textRect;
	private Rect2 progressRect;
	private boolean autoRefresh;

	public ProgressLabel() {
		this.textRect = new Rect2();
		this.progressRect = new Rect2();
		this.fontSet = createLevelSet();
		UiFactory reg = this.getResourceManager();
		this.labels = new String[3];
		this.labels[0] = reg.getSoftKeyLabel(-11);
		this.labels[2] = reg.getSoftKeyLabel(-14);
		// Entry 1 starts empty, so state 1 falls back to entry 2 until setLabel fills it.
		this.labels[1] = "";
		this.progressBar = new SpriteAnimation();
		this.progressBar.setMode(0);
		this.animation = new SpriteAnimation();
		this.animation.setMode(1);
	}

	private void updateProgress(long total, long done) {
		float progress;
		// Known progress needs a positive total and done not past it: 30000 of 120000 gives 0.25.
		// Any other input shows 0 and marks progress unknown.
		if(total > 0 && done <= total) {
			this.hasProgress = true;
			progress = (float)done / (float)total;
		} else {
			this.hasProgress = false;
			progress = 0.0F;
		}

		this.progressBar.setProgress(progress);
	}

	private void paintLabel(Canvas2 g, boolean colorSet256) {
		String label;
		if(this.active) {
			if(this.getState() == 1) {
				if(this.labels[1].length() > 0) {
					label = this.labels[1];
				} else {
					label = this.labels[2];
				}
			} else {
				label = this.labels[2];
			}
		} else {
			label = this.labels[0];
		}

		// Colour key 256 is used when the control has a background, key 0 otherwise.
		if(colorSet256) {
			g.setColor(this.fontSet.get(256, true));
		} else {
			g.setColor(this.fontSet.get(0, true));
		}

		g.setFont(this.font);
		g.drawText(label, this.textRect.left, this.textRect.top, 0);
	}

	private int getMaxLabelWidth() {
		int maxWidth = 0;

		for(int index = 0; index < this.labels.length; ++index) {
			// Labels for which isNotEmpty is false count as width 0 and are not measured.
			int width = MiscUtil.isNotEmpty(this.labels[index])?this.font.measureWidth(this.labels[index]):0;
			maxWidth = Math.max(maxWidth, width);
		}

		return maxWidth;
	}

	public void setFont(Font font) {
		if(this.font != font) {
			this.font = font;
			this.markDirty();
		}
	}

	@Override
	protected void onBoundsChanged(Rect2 r) {
		int savedW = r.width;
		// Narrows the width to the widest of icon, overlay and animation so super places those in
		// one column, then restores it for the bar and the text.
		int maxPadded = Math.max(this.iconBounds.width, this.overlayBounds.width);
		if(this.animation != null) {
			maxPadded = Math.max(maxPadded, this.animation.getLayoutLeft());
		}

		r.width = maxPadded;
		super.onBoundsChanged(r);
		r.width = savedW;
		this.progressRect.width = this.progressBar.getLayoutLeft();
		this.progressRect.height = this.progressBar.getLayoutTop();
		this.progressRect.setAlignedTo(50, r);
		this.progressBar.setMinimumRect(this.progressRect);
		this.textRect.width = this.progressRect.left - this.textRect.left;
		this.textRect.height = this.font.getHeight();
		this.textRect.setAlignedTo(48, r);
		// The text starts just right of the icon column.
		this.textRect.left = maxPadded + r.left;
	}

	@Override
	protected boolean isHandled(int key, boolean down) {
		// Also claims presses of key 607.
		return super.isHandled(key, down) || key == 607 && down;
	}

	@Override
	protected void onLayout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
		super.onLayout(minWidth, maxWidth, minHeight, maxHeight);
		int labelWidth = this.getMaxLabelWidth();
		int lineHeight = this.font.getHeight();
		int childWidth = 0;
		int childHeight = 0;
		// Only the child for the current state adds width: the animation in state 1, the progress
		// bar in state 2, and nothing otherwise.
		switch(this.getState()) {
		case 1:
			this.animation.setBounds(0, maxWidth, 0, maxHeight);
			childHeight = this.animation.getLayoutTop();
			childWidth = this.animation.getLayoutLeft();
			break;
		case 2:
			this.progressBar.setBounds(0, maxWidth, 0, maxHeight);
			childHeight = this.progressBar.getLayoutTop();
			childWidth = this.progressBar.getLayoutLeft();
		}

		int width = labelWidth + childWidth;
		// The height is the tallest of super's raw height, one text line and that child.
		int height = Math.max(Math.max(this.getRawLayoutY(), lineHeight), childHeight);
		this.setLayoutOrigin(width, height);
	}

	@Override
	protected void dispatchEvent(int code, Flag event, Object object1, Object object2) {
		switch(code) {
		case 601:
			// object1 must be a Long total; done is 0, so a positive total gives 0 progress.
			this.updateProgress(((Long)object1).longValue(), 0L);
			break;
		case 607:
			long done = this.player.getPosition();
			long total = this.player.getDuration();
			boolean hadProgress = this.hasProgress;
			this.updateProgress(total, done);
			// Acts only when progress changes between known and unknown.
			if(this.hasProgress != hadProgress) {
				if(this.hasProgress) {
					if(this.progressBar.getParentContainer() == null) {
						this.addChild(this.progressBar);
					}
				} else if(this.progressBar.getParentContainer() != null) {
					this.removeChild(this.progressBar);
				}
			}
		}

		// Every event, handled here or not, also goes on to super.
		super.dispatchEvent(code, event, object1, object2);
	}

	public void setLabel(String label, int state) {
		// Compares references, so an equal but distinct string still triggers a relayout. null is
		// stored as empty, and a state outside 0 to 2 throws.
		if(label != this.labels[state]) {
			if(label == null) {
				this.labels[state] = "";
			} else {
				this.labels[state] = label;
			}

			this.markDirty();
		}
	}

	@Override
	protected void paintOverlay(Canvas2 g, Rect2 rect) {
		super.paintOverlay(g, rect);
		boolean highlighted = this.hasBackground();
		// Skips the label when the repainted area misses the text.
		if(rect.overlaps(this.textRect)) {
			this.paintLabel(g, highlighted);
		}

	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	@Override
	public void onStyleIdChanged(int styleId) {
		super.onStyleIdChanged(styleId);
		this.progressBar.setStyleId(ClassIds.resolveId(styleId, 82));
		this.animation.setStyleId(ClassIds.resolveId(styleId, 83));
	}

	protected void updateState() {
		// Inactive resets playback; active loads the current media.
		if(!this.active) {
			this.resetPlayback();
		} else {
			this.loadCurrent();
		}

	}

	@Override
	protected void onAttached() {
		super.onAttached();
		// With autoRefresh set, each attach starts from a reset player.
		if(this.autoRefresh) {
			this.resetPlayback();
		}

	}

	@Override
	protected void applyStyle() {
		super.applyStyle();
		this.setFont(this.style.getFontSpec());
		this.style.applyTo(this.fontSet);
		this.invalidate();
	}

	@Override
	protected void onPaused() {
		// Shows the bar only if progress was known at the last update.
		if(this.hasProgress) {
			this.addChild(this.progressBar);
		}

	}

	@Override
	protected void onStopped() {
		// Stopping always drops the bar.
		this.removeChild(this.progressBar);
	}
}
