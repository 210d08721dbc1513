/*
 * Stacks visible children vertically and can draw separator lines between neighbouring interactive
 * items. onLayout measures the children to compute the total size. onBoundsChanged walks them
 * again with the same spacing rules to place them and record separator y positions, and
 * onDrawContent paints those positions with the painter set by setListener. The two walks must
 * stay in agreement, or placement drifts from the measured height. wrapItem steps forward or
 * backward through the children to find the next focus target.
 */
package unnamed;

public class LinearLayout2 extends GroupItem
{
	private boolean separators;
	private boolean stretch;
	private boolean trailingSeparator;

	private short gap;
	private short padding2;

	/**
	 * y positions recorded by onBoundsChanged in top-to-bottom order and read by onDrawContent.
	 */
	private IntList separatorPositions;

	/**
	 * Separator painter; nothing is drawn while it is null.
	 */
	private Drawable2 listener;

	public LinearLayout2()
	{
		this.separatorPositions = new IntList();
	}

	// 0: enabled interactive item, 1: any other item, 2: panel or page
	private int getChildKind(Panel item)
	{
		int kind;

		if (item == null)
		{
			kind = 1;
		}
		else if ((item instanceof SelectionPanel) ||
				(item instanceof TitledPage))
		{
			kind = 2;
		}
		else if (item instanceof BaseWidget &&
				((BaseWidget) item).isEnabledFlag())
		{
			kind = 0;
		}
		else
		{
			kind = 1;
		}

		return kind;
	}

	public final void setListener(Drawable2 listener)
	{
		if (listener != this.listener)
		{
			this.listener = listener;
			invalidate();
		}
	}

	protected void onDrawContent(Canvas2 g, Rect2 contentPane)
	{
		if (this.listener != null)
		{
			if (!this.separatorPositions.isEmpty())
			{
				// Starting one gap above the visible top keeps a separator that straddles the top
				// edge; the loop stops at the first position at or past the bottom because
				// positions are ascending.
				int top = contentPane.top - gap;
				int bottom = contentPane.getBottom();

				Rect2 bounds = getContentRect();

				int start = bounds.left;
				int end = bounds.width;

				for (int i = 0; i < this.separatorPositions.size(); ++i)
				{
					int position = this.separatorPositions.get(i);

					if (position >= bottom)
					{
						break;
					}
					else if (position > top)
					{
						this.listener.draw(g, start, position, end, this.gap);
					}
				}
			}
		}
	}

	protected void onBoundsChanged(Rect2 bounds)
	{
		ObjectList2 items = getItems();
		int count = items.size();
		int prevPadding = padding2;
		int gap = this.gap;
		boolean separators = this.separators;

		Spacing prevFrame = Insets.ZERO;
		int prevKind = 1;
		int y = bounds.top;

		this.separatorPositions.clear();

		for (int i = 0; i < count; ++i)
		{
			Panel view = (Panel) items.get(i);

			if (view.isHidden())
			{
				continue;
			}

			int currentKind = getChildKind(view);
			Spacing currentFrame = view.getFrame();

			// Spacing is added before every child after index 0.
			if (i > 0)
			{
				// Two adjacent kind-0 items get a separator gap when separators are on; any other
				// pair overlaps by the smaller of the two facing frame insets.
				boolean separator = ((prevKind == 0) && (currentKind == 0));

				if (separator)
				{
					if (separators)
					{
						// The line sits half the padding below the current y and is recorded
						// before the gap and padding advance it: y 100, padding 8 and gap 1 record
						// 104 and place the next child at 109.
						separatorPositions.add((prevPadding >> 1) + y);
						y += gap;
					}
				}
				else
				{
					int leadingShift = Math.min(prevFrame.getRight(), currentFrame.getLeft());
					y -= leadingShift;
				}

				y += prevPadding;
			}

			y += placeHorizontal(view, bounds, y);
			prevKind = currentKind;
			prevFrame = currentFrame;
		}

		// A trailing line after a final interactive item is recorded only when both separators and
		// trailingSeparator are enabled.
		if (separators && trailingSeparator && (prevKind == 0))
		{
			separatorPositions.add((prevPadding >> 1) + y);
		}
	}

	public final void setHighlighted(boolean highlighted)
	{
		if (separators != highlighted)
		{
			separators = highlighted;
			markDirty();
		}
	}

	public Panel wrapItem(Panel refView, int heading)
	{
		ObjectList2 items = getItems();
		int count = items.size();

		if (count == 0)
		{
			return null;
		}

		int index;
		Panel item;

		// Heading 2 searches backward from refView, or from the end when refView is null, and
		// heading 1 searches forward; the first GroupItem or item in active state is returned, and
		// any other heading gives null.
		if (heading == 2)
		{
			index = (refView != null) ? items.lastIndexOf(refView) : count;

			for (--index; index >= 0; --index)
			{
				item = (Panel) items.get(index);

				if ((item instanceof GroupItem) || item.isActiveState())
				{
					return item;
				}
			}
		}
		else if (heading == 1)
		{
			index = (refView != null) ? items.lastIndexOf(refView) : -1;

			for (++index; index < count; ++index)
			{
				item = (Panel) items.get(index);

				if ((item instanceof GroupItem) || item.isActiveState())
				{
					return item;
				}
			}
		}

		return null;
	}

	protected void onLayout(int widthSpec, int width, int heightSpec, int height)
	{
		ObjectList2 items = getItems();
		int count = items.size();
		int maxX = 0;
		int y = 0;
		boolean separators = this.separators;

		int prevPadding = padding2;
		int gap = this.gap;

		Spacing prevFrame = Insets.ZERO;
		int prevKind = 1;

		for (int index = 0; index < count; ++index)
		{
			Panel view = (Panel) items.get(index);

			if (view.isHidden())
			{
				continue;
			}

			int currentKind = getChildKind(view);
			Spacing currentFrame = view.getFrame();

			if (index > 0)
			{
				boolean separator = ((prevKind == 0) && (currentKind == 0));

				if (separator)
				{
					if (separators)
					{
						y += gap;
					}
				}
				else
				{
					int leadingShift = Math.min(prevFrame.getRight(), currentFrame.getLeft());
					y -= leadingShift;
				}

				y += prevPadding;
			}

			int stretchHeight = 0;

			// The last child reserves the trailing separator gap. When stretch is on and
			// heightSpec is positive, it is also given the leftover heightSpec - y as its stretch
			// height, never negative.
			if (index == (count - 1))
			{
				if (separators && trailingSeparator && (currentKind == 0))
				{
					y += gap;
				}

				if (stretch && (heightSpec > 0))
				{
					stretchHeight = Math.max(heightSpec - y, 0);
				}
			}

			view.setBounds(0,
					width,
					stretchHeight,
							shrinkBy(height,
									y));

			maxX = Math.max(maxX, view.getLayoutLeft());
			y += view.getLayoutTop();

			prevKind = currentKind;
			prevFrame = currentFrame;
		}

		setLayoutOrigin(maxX, y);
	}

	public final void setStretch(boolean stretch)
	{
		if (this.stretch != stretch)
		{
			this.stretch = stretch;
			markDirty();
		}
	}

	public final boolean isItemEnabled(int heading)
	{
		// Only the backward and forward headings (2 and 1) that wrapItem handles are supported.
		return (heading == 2) || (heading == 1);
	}

	public final void setPadding(int verticalPadding)
	{
		if (verticalPadding != this.padding2)
		{
			// Negative padding is stored as 0.
			this.padding2 = (short) Math.max(verticalPadding, 0);
			markDirty();
		}
	}

	public final void setTrailingSeparator(boolean trailingSeparator)
	{
		if (this.trailingSeparator != trailingSeparator)
		{
			this.trailingSeparator = trailingSeparator;
			markDirty();
		}
	}

	public final void setGap(int gap)
	{
		if (gap != this.gap)
		{
			this.gap = (short) gap;
			markDirty();
		}
	}

	protected void applyStyle()
	{
		super.applyStyle();
		// Separators default to off when the style lacks flag 69; the painter and gap are loaded
		// only while they are on, while padding is always refreshed.
		setHighlighted(style.getFlag(69, false));

		if (this.getSeparators())
		{
			setListener(style.buildPaintRange(68, 81));
			setGap(style.getIntFor(80, false, 1));
		}

		setPadding(style.getIntFor(15, true, 0));
	}

	public final boolean getSeparators()
	{
		return this.separators;
	}
}
