/*
 * Holds a single row of SwitchButtons of which at most one is selected. The selected one is styled
 * from the group's style id resolved with 75 and the rest with 74, both in setSelectedIndex and
 * when the group's style id changes. Keyboard navigation wraps from one end of the row to the
 * other.
 */
package unnamed;

public final class SingleSelectGroup extends TableLayout
{
    private int    selectedIndex = -1;

    private SwitchButton buildItem(String title, Paint2 icons)
    {
        SwitchButton item = new SwitchButton(2);
        item.setStyleId(ClassIds.resolveId(getStyleId(), 74));
        item.setArrangement(4);
        item.setTitle(title);

        if (icons != null)
        {
            item.setPrimaryIcons(icons);
        }

        return item;
    }

    public SingleSelectGroup()
    {
        this.setPreferredCols(-1);
        this.setPreferredRows(1);
    }

    /**
     * Compares by identity and returns -1 when the item is not a child.
     */
    public int indexOf(SwitchButton item)
    {
        final int len = this.getChildCount();
        final ObjectList2 kids = this.getItems();

        for (int i = 0; i < len; ++i)
        {
            if (((SwitchButton) kids.get(i)) == item)
            {
                return i;
            }
        }

        return -1;
    }


	public SwitchButton addItem(String title, Paint2 icons)
	{
		SwitchButton item = this.buildItem(title, icons);
        this.addItem((Panel) item);
        return item;
	}

    public Panel wrapItem(Panel item, int direction)
    {
        final ObjectList2 children = this.getItems();
        final int cellCount = children.size();
        final boolean prevIsObsolete = direction == 3;
        final boolean nextIsObsolete = direction == 4;
    
        if (cellCount == 0)
        {
            return null;
        }
    
        final int posX = item != null ? children.lastIndexOf(item)
            : this.selectedIndex;
    
        // Direction 3 on the first item wraps to the last, and direction 4 on the last wraps to
        // the first, e.g. with 3 items and position 2, direction 4 gives item 0.
        if (prevIsObsolete && posX == 0)
        {
            return getItemAt(cellCount - 1);
        }
        else if (nextIsObsolete && posX == cellCount - 1)
        {
            // wrap around to the first item
            return getItemAt(0);
        }
    
        // With no item given, navigation starts at the selected item, or at item 0 when nothing is
        // selected.
        if (item == null)
        {
            return getItemAt(posX >= 0 ? posX : 0);
        }
    
        return super.wrapItem(item, direction);
    }

    public void onStyleIdChanged(int newStyleId)
    {
        final int a = ClassIds.resolveId(newStyleId, 74);

        final int a2 = ClassIds.resolveId(newStyleId, 75);

        final ObjectList2 kids = this.getItems();
        final int len = kids.size();

        for (int i = 0; i < len; ++i)
        {
            Panel e = (Panel) kids.get(i);

            // Every child is restyled so the selected index keeps its distinct style under the new
            // id.
            if (i != this.selectedIndex)
            {
                e.setStyleId(a);
            }
            else
            {
                e.setStyleId(a2);
            }
        }
    }

    public void setSelectedIndex(int index)
    {
        if (this.selectedIndex != index)
        {
            // The previous selection is restored to the normal style first; -1 means no selection,
            // so no cell is touched.
            if (this.selectedIndex != -1)
            {
                // Row 0 is used because the group has a single row.
                this.getCell(0, this.selectedIndex).setStyleId(
                    ClassIds.resolveId(getStyleId(), 74));
            }

            this.selectedIndex = index;

            if (this.selectedIndex != -1)
            {
                this.getCell(0, this.selectedIndex).setStyleId(
                    ClassIds.resolveId(this.getStyleId(), 75));
            }

        }
    }

	public boolean needsCustomLayout()
	{
		return true;
	}

	public void computeDimensions()
	{
		// The selection is cleared before the items, so the old selected cell is restyled while it
		// still exists.
		setSelectedIndex(-1);
		this.clearItems();
	}
	
    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }
}
