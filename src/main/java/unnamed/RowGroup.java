package unnamed;

/**
 * One group of rows of an ExpandableTableView: an optional header row across the full width,
 * then the items in rows. Layout mode 1 puts columnCount items in a row, in the given column
 * sizes; mode 0 puts one item in a row across the full width. Rows are parted by spacing, and by
 * a strip of indent pixels whose offsets getOffsets returns.
 */
final class RowGroup
{
	private final int columnCount;

	private Panel header;

	private ObjectList items;

	private IntList offsets;

	private int indent;

	private int spacing;

	private int gap;

	private int[] columnSizes;

	private int layoutMode;

	private int width;

	private int height;

	public RowGroup(int columnCount)
	{
		this.columnCount = Math.max(columnCount, 1);
		this.items = new ObjectList();
		this.offsets = new IntList();
		this.columnSizes = MiscUtil.EMPTY_INTS;
	}

	public void setHeader(Panel header)
	{
		this.header = header;
	}

	public void addItem(Panel item)
	{
		items.add(item);
	}

	public void setIndent(int indent)
	{
		this.indent = indent;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	public void setGap(int gap)
	{
		this.gap = gap;
	}

	public void setColumnSizes(int[] columnSizes)
	{
		this.columnSizes = columnSizes;
	}

	public void setLayoutMode(int layoutMode)
	{
		this.layoutMode = layoutMode;
	}

	/**
	 * The y offsets of the strips between rows, ascending, as the last place recorded them.
	 */
	public IntList getOffsets()
	{
		return offsets;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean contains(Panel item)
	{
		return item != null && (item == header || items.containsIdentity(item));
	}

	private int getColumns()
	{
		return layoutMode == 1 ? columnCount : 1;
	}

	private int getRowCount()
	{
		int count = items.size();
		int rows = count == 0 ? 0 : (count - 1) / getColumns() + 1;
		return header != null ? rows + 1 : rows;
	}

	/**
	 * The cell at row and column, the header being row 0 when there is one; null past the end.
	 */
	private Panel getCell(int row, int col)
	{
		if (header != null)
		{
			if (row == 0)
			{
				return col == 0 ? header : null;
			}
			--row;
		}
		int columns = getColumns();
		if (col >= columns)
		{
			return null;
		}
		int index = row * columns + col;
		return index < items.size() ? (Panel) items.get(index) : null;
	}

	private int getCellWidth(int row, int col)
	{
		if (getColumns() == 1 || (header != null && row == 0))
		{
			return width;
		}
		return col < columnSizes.length ? columnSizes[col] : 0;
	}

	/**
	 * Measures every cell at its width against maxHeight, and sums the row heights with the
	 * spacing and the strip between rows.
	 */
	public void layout(int minWidth, int maxWidth, int minHeight, int maxHeight)
	{
		width = maxWidth;
		int rows = getRowCount();
		int total = 0;
		for (int row = 0; row < rows; ++row)
		{
			int rowHeight = 0;
			for (int col = 0; ; ++col)
			{
				Panel view = getCell(row, col);
				if (view == null)
				{
					break;
				}
				view.setBounds(0, getCellWidth(row, col), 0, maxHeight);
				rowHeight = Math.max(rowHeight, view.getLayoutTop());
			}
			total += rowHeight;
			if (row < rows - 1)
			{
				total += spacing + indent;
			}
		}
		height = total;
	}

	/**
	 * Places the rows from top down, columns parted by gap, and returns the bottom of the group.
	 * Each cell is aligned within its column width and its row height.
	 */
	public int place(Rect2 bounds, int top)
	{
		offsets.clear();
		int rows = getRowCount();
		int y = top;
		for (int row = 0; row < rows; ++row)
		{
			int rowHeight = 0;
			for (int col = 0; ; ++col)
			{
				Panel view = getCell(row, col);
				if (view == null)
				{
					break;
				}
				rowHeight = Math.max(rowHeight, view.getLayoutTop());
			}
			int x = bounds.left;
			for (int col = 0; ; ++col)
			{
				Panel view = getCell(row, col);
				if (view == null)
				{
					break;
				}
				int cellWidth = getCellWidth(row, col);
				Container.alignWithin(view, x, y, cellWidth, rowHeight);
				x += cellWidth + gap;
			}
			y += rowHeight;
			if (row < rows - 1)
			{
				y += spacing;
				if (indent > 0)
				{
					offsets.add(y);
					y += indent;
				}
			}
		}
		return y;
	}

	/**
	 * Finds the next cell that is a GroupItem or in active state. Direction 1 moves down and 2 up;
	 * 3 moves left and 4 right, each wrapping to the next row. A null target starts at the edge the
	 * direction comes from, which is a candidate itself. Walking off the group returns null.
	 */
	public Panel wrap(Panel target, int direction)
	{
		int rows = getRowCount();
		if (rows == 0)
		{
			return null;
		}
		int row;
		int col;
		if (target != null)
		{
			if (target == header)
			{
				row = 0;
				col = 0;
			}
			else
			{
				int index = items.lastIndexOf(target);
				if (index == -1)
				{
					return null;
				}
				row = index / getColumns();
				col = index - row * getColumns();
				if (header != null)
				{
					++row;
				}
			}
		}
		else
		{
			switch (direction)
			{
			case 2:
				row = rows - 1;
				col = 0;
				break;
			case 3:
				row = rows - 1;
				col = getColumns() - 1;
				while (col > 0 && getCell(row, col) == null)
				{
					--col;
				}
				break;
			default:
				row = 0;
				col = 0;
				break;
			}
			Panel view = getCell(row, col);
			if (view != null && ((view instanceof GroupItem) || view.isActiveState()))
			{
				return view;
			}
		}
		while (true)
		{
			switch (direction)
			{
			case 1:
				++row;
				col = Math.min(col, getRowWidth(row) - 1);
				break;
			case 2:
				--row;
				col = Math.min(col, getRowWidth(row) - 1);
				break;
			case 3:
				--col;
				if (col < 0)
				{
					--row;
					col = getRowWidth(row) - 1;
				}
				break;
			default:
				++col;
				if (col >= getRowWidth(row))
				{
					++row;
					col = 0;
				}
				break;
			}
			if (row < 0 || row >= rows || col < 0)
			{
				return null;
			}
			Panel view = getCell(row, col);
			if (view == null)
			{
				return null;
			}
			if ((view instanceof GroupItem) || view.isActiveState())
			{
				return view;
			}
		}
	}

	private int getRowWidth(int row)
	{
		int col = 0;
		while (row >= 0 && getCell(row, col) != null)
		{
			++col;
		}
		return col;
	}
}
