package unnamed;

/**
 * Lays out a title, secondary text, a rating row (a RatingLabel and the subtitle side by side), an
 * icon on the left and an end view on the right. The values read from getLayoutLeft and
 * getLayoutTop are used as each child's width and height, and a width of zero counts as an absent
 * child.
 */
public final class RatingLayout extends TitleBar {
	private boolean vertical;
	private RatingLabel label;

	public RatingLayout() {
		label = new RatingLabel();
		addChild(label);
		// vertical already starts false, so this call does not mark the layout dirty.
		setVertical(false);
	}

	@Override
	protected void onBoundsChanged(Rect2 availableSize) {
		// Horizontal mode stacks title, secondary text, rating row; vertical mode stacks title,
		// rating row, secondary text.
		if (!vertical) {
			layoutHorizontal(availableSize);
		} else {
			layoutVertical(availableSize);
		}
	}

	/**
	 * Lays out the child views with the secondary text directly below the title
	 *
	 * @param availableSize
	 *            the bounds of this item
	 */
	protected void layoutHorizontal(Rect2 availableSize) {
		int margin = 6;
		int iW = titleLabel.getLayoutLeft();
		int iH = titleLabel.getLayoutTop();
		int tW = titleView.getLayoutLeft();
		int tH = titleView.getLayoutTop();
		int sW = gotoButton.getLayoutLeft();
		int sH = gotoButton.getLayoutTop();
		int stW = subtitleView.getLayoutLeft();
		int stH = subtitleView.getLayoutTop();
		int rW = label.getLayoutLeft();
		int rH = label.getLayoutTop();
		int eW = urlLabel.getLayoutLeft();
		int eH = urlLabel.getLayoutTop();

		boolean hasSub = stW > 0;
		boolean hasSecondary = sW > 0;
		boolean hasTitle = tW > 0;

		final int iconX;
		final int iconMargin;
		final int endAreaMargin;
		final int endAreaW;
		int l, t, w, h;

		// Text starts after the icon plus a 6 px margin; with left 0 and a 32 px icon, iconX is
		// 38.
		iconX = availableSize.left + iW + (iW > 0 ? margin : 0);
		iconMargin = 0;
		endAreaMargin = eW > 0 ? margin : 0;
		// Clamped at zero so a narrow bounds never yields a negative width. With width 200, a 20
		// px end view and iconX 38: 200 - 6 - 20 - 0 - 38 = 136.
		endAreaW = Math.max(availableSize.width - endAreaMargin - eW - iconMargin - (iconX - availableSize.left), 0);

		// layout the title
		l = t = w = h = 0;
		if (tW > 0) {
			l = iconX;
			t = availableSize.top;
			if (!hasSecondary && !hasSub && (availableSize.height > tH)) {
				// the title is the only text, center it vertically
				t += (availableSize.height - tH) / 2;
			}
			w = endAreaW;
			h = tH;
		}
		titleView.applyBounds(l, t, w, h);

		// layout the secondary text
		l = t = w = h = 0;
		if (hasSecondary) {
			l = iconX;
			t = availableSize.top;
			if (!hasTitle && !hasSub && (availableSize.height > sH)) {
				// the secondary text is the only text, center it vertically
				t += (availableSize.height - sH) / 2;
			}
			else if (hasTitle) {
				t += tH;
			}
			w = endAreaW;
			h = sH;
		}
		gotoButton.applyBounds(l, t, w, h);

		// position the rating label
		t = availableSize.top;
		// h still holds the secondary step's value, which is zero when there is no secondary text.
		if (!hasTitle && !hasSecondary && (availableSize.height > h)) {
			// the rating row is the only content, center it vertically
			t += (availableSize.height - Math.max(rH, stH)) / 2;
		}
		else if (hasTitle && hasSecondary) {
			// both title and secondary text present
			t += tH + sH;
		}
		else if (hasTitle) {
			// title but no secondary text
			t += tH;
		}
		else if (hasSecondary) {
			// secondary text but no title
			t += sH;
		}
		// The unshifted row top, so the subtitle can be centred against the same row as the label.
		int rowTop = t;
		// The shorter of label and subtitle is centred in a row as tall as the taller one; rH 10
		// and stH 16 move the label down 3.
		if (rH < stH) {
			t += (stH - rH) / 2;
		}
		label.applyBounds(iconX, t, rW, rH);

		// position the subtitle beside the rating label
		t = l = w = h = 0;
		if (stW > 0) {
			t = rowTop;
			if (stH < rH) {
				t += (rH - stH) / 2;
			}
			// The subtitle begins right where the label's width ends, with no margin.
			l = iconX + rW;
			w = Math.max(endAreaW - rW, 0);
			h = stH;
		}
		subtitleView.applyBounds(l, t, w, h);

		// position the icon
		l = t = w = h = 0;
		if (iW > 0) {
			// center the icon horizontally when there is neither secondary text nor subtitle
			t = availableSize.top + ((availableSize.height - iH) / 2);
			// With the title as the only text, the icon is centred across the full width.
			l = (!hasSecondary && !hasSub) ? availableSize.left + ((availableSize.width - iW) / 2) : availableSize.left;
			w = iW;
			h = iH;
		}
		titleLabel.applyBounds(l, t, w, h);

		// position the end area
		l = t = w = h = 0;
		if (eW > 0) {
			t = availableSize.top + ((availableSize.height - eH) / 2);
			// The end view is flush with the right edge and centred vertically.
			l = availableSize.left + availableSize.width - eW;
			w = eW;
			h = eH;
		}
		urlLabel.applyBounds(l, t, w, h);
	}

	protected void layoutVertical(Rect2 availableSize) {
		int margin = 6;
		int iW = titleLabel.getLayoutLeft();
		int iH = titleLabel.getLayoutTop();
		int tW = titleView.getLayoutLeft();
		int tH = titleView.getLayoutTop();
		int sW = gotoButton.getLayoutLeft();
		int sH = gotoButton.getLayoutTop();
		int stW = subtitleView.getLayoutLeft();
		int stH = subtitleView.getLayoutTop();
		int rW = label.getLayoutLeft();
		int rH = label.getLayoutTop();
		int eW = urlLabel.getLayoutLeft();
		int eH = urlLabel.getLayoutTop();

		boolean hasSub = stW > 0;
		boolean hasSecondary = sW > 0;
		boolean hasTitle = tW > 0;

		final int iconX;
		final int iconMargin;
		final int endAreaMargin;
		final int endAreaW;
		int l, t, w, h;

		iconX = availableSize.left + iW + (iW > 0 ? margin : 0);
		iconMargin = 0;
		endAreaMargin = eW > 0 ? margin : 0;
		endAreaW = Math.max(availableSize.width - endAreaMargin - eW - iconMargin - (iconX - availableSize.left), 0);

		// layout the title
		l = t = w = h = 0;
		if (tW > 0) {
			l = iconX;
			t = availableSize.top;
			if (!hasSecondary && !hasSub && (availableSize.height > tH)) {
				// the title is the only text, center it
				// vertically
				t += (availableSize.height - tH) / 2;
			}
			w = endAreaW;
			h = tH;
		}
		titleView.applyBounds(l, t, w, h);

		// position the rating label
		t = availableSize.top;
		// h still holds the title step's value, which is zero when there is no title.
		if (!hasTitle && !hasSecondary && (availableSize.height > h)) {
			// the rating row is the only content, center it
			// vertically
			t += (availableSize.height - Math.max(rH, stH)) / 2;
		}
		else if (hasTitle) {
			// the rating row goes below the title
			t += tH;
		}
		int rowTop = t;
		if (rH < stH) {
			t += (stH - rH) / 2;
		}
		label.applyBounds(iconX, t, rW, rH);

		// position the subtitle beside the rating label
		t = l = w = h = 0;
		if (stW > 0) {
			t = rowTop;
			if (stH < rH) {
				t += (rH - stH) / 2;
			}
			l = iconX + rW;
			w = Math.max(endAreaW - rW, 0);
			h = stH;
		}
		subtitleView.applyBounds(l, t, w, h);

		// position the secondary text
		t = l = w = h = 0;
		if (sW > 0) {
			l = iconX;
			t = availableSize.top;
			// The rating row height is added when a subtitle or a non-empty rating label is
			// present.
			if (!hasTitle && !hasSub && (availableSize.height > sH)) {
				// the secondary text is the only text, center it
				// vertically
				t += (availableSize.height - sH) / 2;
			}
			else if (hasTitle && (hasSub || rW > 0)) {
				// below the title and the rating row
				t += tH + Math.max(rH, stH);
			}
			else if (hasTitle) {
				// below the title
				t += tH;
			}
			else if (hasSub || rW > 0) {
				// below the rating row, no title present
				t += Math.max(rH, stH);
			}
			w = endAreaW;
			h = sH;
		}
		gotoButton.applyBounds(l, t, w, h);

		// position the icon
		l = t = w = h = 0;
		if (iW > 0) {
			// center the icon horizontally when there is neither
			// secondary text nor subtitle
			t = availableSize.top + ((availableSize.height - iH) / 2);
			l = (!hasSecondary && !hasSub) ? availableSize.left + ((availableSize.width - iW) / 2) : availableSize.left;
			w = iW;
			h = iH;
		}
		titleLabel.applyBounds(l, t, w, h);

		// position the end widget
		l = t = w = h = 0;
		if (eW > 0) {
			t = availableSize.top + ((availableSize.height - eH) / 2);
			l = availableSize.left + availableSize.width - eW;
			w = eW;
			h = eH;
		}
		urlLabel.applyBounds(l, t, w, h);
	}

	@Override
	protected void onLayout(int flags, int width, int height, int state) {
		int margin = 6;
		// Each child is measured first; text children are bounded by the given width, the rest are
		// unbounded.
		titleLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		int icoW = titleLabel.getLayoutLeft();
		int icoH = titleLabel.getLayoutTop();

		titleView.setBounds(0, width, 0, Integer.MAX_VALUE);
		int titW = titleView.getLayoutLeft();
		int titH = titleView.getLayoutTop();

		gotoButton.setBounds(0, width, 0, Integer.MAX_VALUE);
		int secW = gotoButton.getLayoutLeft();
		int secH = gotoButton.getLayoutTop();

		subtitleView.setBounds(0, width, 0, Integer.MAX_VALUE);
		int durW = subtitleView.getLayoutLeft();
		int durH = subtitleView.getLayoutTop();

		label.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		int labelW = label.getLayoutLeft();
		int labelH = label.getLayoutTop();

		urlLabel.setBounds(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		int endW = urlLabel.getLayoutLeft();
		int endH = urlLabel.getLayoutTop();

		int w = 0;
		int h = 0;
		int staticRating = 0;

		if (icoW > 0) {
			w = icoW + margin;
			h = icoH;
		}
		if (endW > 0) {
			w += endW;
			h = Math.max(h, endH);
		}
		// Heights of the three text rows add up; with titH 20, secH 14, durH 16 and labelH 12 this
		// is 50.
		staticRating = titH + secH + Math.max(durH, labelH);
		// The widest text row plus the icon-and-margin and end widths; the label and subtitle
		// share one row, so their widths add.
		w = Math.max(Math.max(titW, secW), labelW + durW) + w;
		h = Math.max(h, staticRating);

		setLayoutOrigin(w, h);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStyleIdChanged(int styleId) {
		super.onStyleIdChanged(styleId);

		int rId = ClassIds.resolveId(styleId, 98);
		label.setStyleId(rId);
	}

	/**
	 * Sets the number of highlighted items of the rating label
	 *
	 * @param ratings
	 *            the number of highlighted items
	 * @see RatingLabel#setAlignment(int)
	 */
	public void setRating(int ratings) {
		label.setAlignment(ratings);
	}

	/**
	 * Stacks the views to the vertical axis.
	 *
	 * @param vertical
	 *            <code>true</code> to stack views in the vertical axis;
	 *            otherwise <code>false</code> to stack views in the horizontal
	 *            axis
	 */
	public void setVertical(boolean vertical) {
		// Only a real change marks the layout dirty.
		if (this.vertical != vertical) {
			this.vertical = vertical;
			markDirty();
		}
	}
}
