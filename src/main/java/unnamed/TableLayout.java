/*
 * Arranges visible children in a row-major grid, with column widths shared out by weight and each
 * row as tall as its tallest cell. onLayout first derives the row and column counts, then splits
 * the width across columns and measures every cell to find the row heights. onBoundsChanged
 * repeats the walk to position cells and record separator positions, which onDrawContent paints.
 * getCell addresses cells as index colCount*row + col into the visible items, so only the first
 * rowCount*colCount visible items get a cell. wrapItem uses the same addressing to move focus
 * between cells in four headings.
 */
package unnamed;

public class TableLayout extends GroupItem
{
	private boolean separators;

	private short separatorWidth;
	private short vSpacing;
	private short hSpacing;

	/**
	 * Derived by computeDimensions on each layout; both are 0 for an empty grid.
	 */
	private short rowCount;
	private short colCount;
	/**
	 * A negative value means derive from the child count and 0 means lay out nothing; the defaults
	 * give a single column.
	 */
	private short preferredRows;
	private short preferredCols;

	/**
	 * Per-column widths filled by distributeSize.
	 */
	private int[] cellSizes;
	private int[] columnWeights;

	/**
	 * x positions of vertical lines between columns, drawn by paintSeparators.
	 */
	private IntList rowSeparatorPositions;
	/**
	 * y positions of horizontal lines between rows, drawn by paintRowSeparators.
	 */
	private IntList colSeparatorPositions;

	private Drawable2 listener;

	public TableLayout()
	{
		this.rowSeparatorPositions = new IntList();
		this.colSeparatorPositions = new IntList();

		this.cellSizes = MiscUtil.EMPTY_INTS;
		this.preferredRows = -1;
		this.preferredCols = 1;
		this.separatorWidth = 1;
	}

	private void distributeSize(int size)
	{
		int colCount = this.colCount;
		if (colCount < 0) return;

		// Relies on columnWeights having colCount entries, which onLayout ensures before calling.
		if (this.cellSizes.length != colCount)
		{
			this.cellSizes = new int[colCount];
		}

		int totalColumnWeight = 0;

		for (int col = 0; col < colCount; ++col)
		{
			totalColumnWeight += this.columnWeights[col];
		}

		// Each column ends at its cumulative weight share of size, so rounding never loses pixels:
		// weights 1,1,1 over 100 end at 33, 66 and 100, giving widths 33, 33 and 34. A weight
		// total of zero makes the integer division throw ArithmeticException.
		int columnWeightEndPos = 0;
		int totalColumnEndPos = 0;
		int col = 0;

		while (col < colCount)
		{
			columnWeightEndPos += this.columnWeights[col];

			int endOfColumn = columnWeightEndPos * size / totalColumnWeight;
			this.cellSizes[col] = Math.max(endOfColumn - totalColumnEndPos, 0);
			totalColumnEndPos = endOfColumn;
			++col;
		}
	}

	private void computeDimensions()
	{
		int count = getVisibleCount();
		if ((count == 0) ||
				(this.preferredRows == 0) ||
				(this.preferredCols == 0))
		{
			this.rowCount = 0;
			this.colCount = 0;
		}
		else if (this.preferredRows < 0)
		{
			if (this.preferredCols >= 0)
			{
				this.colCount = this.preferredCols;
				this.rowCount = (short) ((count - 1) / this.colCount + 1);
			}
			else
			{
				throw new IllegalStateException();
			}
		}
		else
		{
			this.rowCount = this.preferredRows;

			if (this.preferredCols >= 0)
			{
				this.colCount = this.preferredCols;
			}
			else
			{
				// Fixed rows and free columns, rounded up the same way.
				this.colCount = (short) ((count - 1) / this.rowCount + 1);
			}
		}
	}

	public final int getVSpacing()
	{
		return this.vSpacing;
	}

	public final void setListener(Drawable2 listener)
	{
		if (listener != this.listener)
		{
			this.listener = listener;
			invalidate();
		}
	}

	protected void onDrawContent(Canvas2 g, Rect2 boundsInsets)
	{
		if (listener != null)
		{
			Rect2 contentBounds = getContentRect();

			paintRowSeparators(g, contentBounds, boundsInsets);
			paintSeparators(g, contentBounds, boundsInsets);
		}
	}

	protected void paintRowSeparators(Canvas2 g, Rect2 bounds, Rect2 boundsInsets)
	{
		// Lines span the full content width; a line within separatorWidth above the visible top is
		// still drawn, and drawing stops at the first position at or below the bottom.
		int top = boundsInsets.top - separatorWidth;
		int bottom = boundsInsets.getBottom();
		int start = bounds.left;
		int end = bounds.width;

		for (int i = 0; i < this.colSeparatorPositions.size(); ++i)
		{
			int position = this.colSeparatorPositions.get(i);

			if (position >= bottom)
			{
				return;
			}
			else if (position > top)
			{
				listener.draw(g, start, position, end, this.separatorWidth);
			}
		}
	}

	protected void paintSeparators(Canvas2 g, Rect2 bounds, Rect2 boundsInsets)
	{
		// The vertical counterpart: lines span the content height and are filtered against the
		// left and right edges.
		int top = boundsInsets.left - separatorWidth;
		int bottom = boundsInsets.getRight();
		int start = bounds.top;
		int end = bounds.height;

		for (int i = 0; i < this.rowSeparatorPositions.size(); ++i)
		{
			int position = this.rowSeparatorPositions.get(i);

			if (position >= bottom)
			{
				return;
			}
			else if (position > top)
			{
				listener.draw(g, position, start, separatorWidth, end);
			}
		}
	}

	protected void onBoundsChanged(Rect2 bounds)
	{
		rowSeparatorPositions.clear();
		colSeparatorPositions.clear();

		int y =bounds.top;

		for (int row = 0; row < this.rowCount; ++row)
		{
			int x = bounds.left;
			Panel view = null;
			int rowHeight = 0;

			for (int col = 0; col < this.colCount; ++col)
			{
				view = getCell(row, col);

				if (view == null)
				{
					break;
				}

				// A row's height is its tallest measured cell; the scan stops at the first missing
				// cell.
				rowHeight = Math.max(rowHeight, view.getLayoutTop());
			}

			for (int col = 0; col < this.colCount; ++col)
			{
				view = getCell(row, col);

				if (view == null)
				{
					break;
				}
				else if (col > 0)
				{
					// Between columns, x advances by hSpacing; with separators, the line is
					// recorded at the middle of that spacing and x moves past its width: x 100,
					// hSpacing 10 and width 1 record 105 and start the next cell at 111.
					x += hSpacing;

					if (separators)
					{
						rowSeparatorPositions.add((hSpacing >> 1) + x - hSpacing);
						x +=separatorWidth;
					}
				}

				int cellWidth = this.cellSizes[col];

				// A hidden view keeps its column's width but is not positioned.
				if (!view.isHidden())
				{
					alignWithin(view, x, y, cellWidth, rowHeight);
				}

				x += cellWidth;
			}

			y += rowHeight;

			// Row spacing follows the same pattern, applied only between rows.
			if (row < (this.rowCount - 1))
			{
				y += vSpacing;

				if (separators)
				{
					colSeparatorPositions.add((vSpacing >> 1) + y - vSpacing);
					y += separatorWidth;
				}
			}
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

	public final void setColumnWeights(int[] newWeights)
	{
		// The column count follows the weight array's length.
		setPreferredCols(newWeights.length);

		if ((this.columnWeights == null) || (this.columnWeights.length != newWeights.length))
		{
			this.columnWeights = new int[newWeights.length];
		}

		System.arraycopy(newWeights, 0, this.columnWeights, 0, newWeights.length);
		markDirty();
	}

	public final void setSeparatorWidth(int separatorWidth)
	{
		if (separatorWidth != this.separatorWidth)
		{
			this.separatorWidth = (short) separatorWidth;
			markDirty();
		}
	}

	public final int getHSpacing()
	{
		return hSpacing;
	}

	public Panel wrapItem(Panel refView, int heading)
	{
		ObjectList2 items = getVisibleItems();
		int count = items.size();

		if (count == 0)
		{
			return null;
		}

		int row;
		int col;

		if (refView != null)
		{
			// The reference view's grid position comes from its index among visible items: with 2
			// columns, index 3 is row 1, column 1.
			int refIndex = items.lastIndexOf(refView);

			if (refIndex == -1)
			{
				return null;
			}

			row = refIndex / this.colCount;
			col = refIndex - (row * this.colCount);
		}
		else
		{
			// Without a reference, heading 1 or 4 starts top-left, heading 2 bottom-left and any
			// other top-right; that start cell is returned directly if it can take focus.
			switch (heading)
			{
			case 1:
			case 4:
				row = 0;
				col = 0;
				break;
			case 2:
				row = this.rowCount - 1;
				col = 0;
				break;
			default:
				row = 0;
				col = this.colCount - 1;
				break;
			}
		}

		Panel view;

		if (refView == null)
		{
			view = getCell(row, col);

			if (view == null)
			{
				return null;
			}
			else if ((view instanceof GroupItem) || view.isActiveState())
			{
				return view;
			}
		}

		boolean endX = false;
		boolean endY = false;

		if (refView == null)
		{
			// A single-row grid turns headings 1 and 2 into 4, and a single-column grid turns 4
			// and 3 into 1, so movement runs along the one line that exists.
			if ((this.rowCount == 1) &&
					((heading == 1) || (heading == 2)))
			{
				heading = 4;
			}

			if ((this.colCount == 1) &&
					((heading == 4) || (heading == 3)))
			{
				heading = 1;
			}
		}

		// Each step moves one cell: 1 down, 2 up, 3 left wrapping to the previous row's last
		// column, 4 right wrapping to the next row's first. Stepping past an edge or onto a
		// missing cell returns null; otherwise the loop repeats until a GroupItem or active item
		// is reached.
		do
		{
			switch (heading)
			{
			case 1:
				row++;

				if (row >= this.rowCount)
				{
					endY = true;
				}
				break;
			case 2:
				--row;

				if (row < 0)
				{
					endX = true;
				}
				break;
			case 3:
				--col;

				if (col < 0)
				{
					if (row > 0)
					{
						col = this.colCount - 1;
						--row;
					}
					else
					{
						endX = true;
					}
				}
				break;
			case 4:
				col++;

				if (col >= this.colCount)
				{
					if (row < (this.rowCount - 1))
					{
						++row;
						col = 0;
					}
					else
					{
						endY = true;
					}
				}
			}

			if (endX || endY)
			{
				return null;
			}

			view = getCell(row, col);

			if (view == null)
			{
				return null;
			}
		} while (!(view instanceof GroupItem) && !view.isActiveState());

		return view;
	}

	public final void setPreferredRows(int rowCount)
	{
		short preferredRows = (short) rowCount;

		if (preferredRows != this.preferredRows)
		{
			this.preferredRows = preferredRows;
			markDirty();
		}
	}

	protected void onLayout(int widthSpec, int width, int heightSpec, int height)
	{
		computeDimensions();

		// Weights are reset to 1 per column whenever their count no longer matches, which also
		// discards weights set for a different column count.
		if ((this.columnWeights == null) || (this.columnWeights.length != this.colCount))
		{
			this.columnWeights = new int[this.colCount];

			for (int col = 0; col < this.colCount; ++col)
			{
				this.columnWeights[col] = 1;
			}
		}

		int hGap = this.hSpacing;

		if (this.separators)
		{
			hGap += separatorWidth;
		}

		// Width left for cells after the gaps between columns, never below 0.
		int remainingWidth = Math.max(0, width - hGap * (this.colCount - 1));

		distributeSize(remainingWidth);

		if ((this.rowCount == 0) || (this.colCount == 0))
		{
			setLayoutOrigin(0, 0);
		}
		else
		{
			int totalHeight = 0;
			int defaultVSpacing = this.vSpacing;

			if (separators)
			{
				defaultVSpacing += separatorWidth;
			}

			// Total height is the row gaps plus each row's tallest cell, e.g. 3 rows of 20 with
			// vSpacing 4 and a 1-pixel separator give 2*5 + 60 = 70.
			totalHeight += defaultVSpacing * (this.rowCount - 1);

			for (int row = 0; row < this.rowCount; ++row)
			{
				Panel view = null;
				int rowHeight = 0;
				int stretchedCells = 0;

				for (int col = 0; col < this.colCount; ++col)
				{
					view = this.getCell(row, col);

					if (view == null)
					{
						break;
					}

					view.setBounds(0, cellSizes[col], 0, height);
					rowHeight = Math.max(rowHeight, view.getLayoutTop());

					// Cells with vertical align 64 are measured a second time with the row height
					// so they fill the row.
					if (view.getVerticalAlign() == 64)
					{
						++stretchedCells;
					}
				}

				if (stretchedCells > 0)
				{
					for (int col = 0; col < this.colCount; ++col)
					{
						view = getCell(row, col);

						if (view == null)
						{
							break;
						}
						else if (view.getVerticalAlign() == 64)
						{
							view.setBounds(0, cellSizes[col], 0, rowHeight);
						}
					}
				}

				totalHeight += rowHeight;
			}

			// The grid reports the full available width, not the sum of cell widths.
			setLayoutOrigin(width, totalHeight);
		}
	}

	public final Panel getCell(int row, int col)
	{
		ObjectList2 items = getVisibleItems();
		int index = this.colCount * row + col;

		// Returns null past the end of the visible items; row and col are not checked against the
		// counts.
		return (index >= items.size()) ? null : (Panel) items.get(index);
	}

	public final boolean getSeparators()
	{
		return this.separators;
	}

	public boolean isItemEnabled(int heading)
	{
		return (heading == 2) ||
		(heading == 1) ||
		(heading == 3) ||
		(heading == 4);
	}

	public final void setPreferredCols(int colCount)
	{
		short preferredCols = (short) colCount;

		if (preferredCols != this.preferredCols)
		{
			this.preferredCols = preferredCols;
			markDirty();
		}
	}

	public final void setVSpacing(int vSpacing)
	{
		if (this.vSpacing != vSpacing)
		{
			this.vSpacing = (short) vSpacing;
			markDirty();
		}
	}

	public final void setHSpacing(int hSpacing)
	{
		if (this.hSpacing != hSpacing)
		{
			this.hSpacing = (short) hSpacing;
			markDirty();
		}
	}

	protected final void applyStyle()
	{
		super.applyStyle();

		// Separators keep their current setting when flag 69 is absent. The painter and
		// separatorWidth are loaded only while separators are on, and the spacings keep their
		// current values when the style has none.
		setHighlighted(style.getFlag(
						69,
						this.getSeparators()));

		if (this.getSeparators())
		{
			setListener(style.buildPaintRange(68, 81));
			setSeparatorWidth(style.getIntFor(80, false, 1));
		}

		setVSpacing(style.getIntFor(119, false, this.getVSpacing()));
		setHSpacing(style.getIntFor(120, true, this.getHSpacing()));
	}
}
