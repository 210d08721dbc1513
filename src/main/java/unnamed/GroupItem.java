package unnamed;

/**
 *
 * A type of widget that supports the management of a list of other
 * items.
 *
 */
public abstract class GroupItem extends Panel {
    
    /**
     * A subclass can override this method to set a new styling property to
     * object to reflect states, such as highlighted, collapsed, or selected.
     * 
     * @param state true to put on state, false otherwise.
     */
    public void setHighlighted(boolean state) {}
    
    /**
     * A subclass can override this method to change the style of the
     * object being edited to reflect editing states, such as sortable.
     *  
     * @param state true to put on sortable states, false otherwise.
     */
    public void setSortable(boolean state) {}

    /**
     * Indicate whether the group is collapsed or expanded
     * @param state
     */
    public void setCollapsed(boolean state) {}

    /**
     * Store to logical UI item corresponding to a list node.
     * <p>
     * Each node can contain another group item as well. 
     */
    protected ObjectList items;
 
    /**
     * The optional filter object for filtering sub-items.
     */
    private Filter filter;

    /**
     * The list of items that are filtered.
     */
    private ObjectList filteredItems;

    /**
     * The back-reference to the browser parent.
     */
    private BrowserView2 host;

    /**
     * Sets the back-reference to the browser parent.
     *
     * @param host the back-reference to the parent browser.
     */
    private void setHost(BrowserView2 host) {
        // This is private, but attachItem and detachItem call it on other GroupItem instances.
        this.host = host;
    }

    /**
     * Filters the specific item.
     *
     * @param f0 the filter object.
     * @param item the item to be filtered.
     */
    private void filterItem(Filter f0, Panel item) {
        // Hides an item the current filter rejects and records it, so refilter can show it again.
        // An item that matches is left as it is and is not unhidden here.
        if (!filter.matches(item)) {
            item.setHiddenState(true);
            filteredItems.add(item);
        } 
    }   

    /**
     * Constructs an empty group item.
     */
    protected GroupItem() {
        this.items = new ObjectList();
    }

    /**
     * Wraps the browser node, and returns a new composite object.
     * 
     * @param item the drawable entity to wrap.
     * @param styleId the style identifier of the group item.
     */
    public abstract Panel wrapItem(Panel item, int styleId);

    /**
     * Returns whether the item at the specified index is enabled.
     *
     * @param index the index of the item.
     * @return true if the item is enabled.
     */
    public abstract boolean isItemEnabled(int index);

    /**
     * Adds a new child to the end of the list.
     *
     * @param item the item to add.
     */
    public void addItem(Panel item) {
        // Appends through insertItem, so the same order of steps applies.
        insertItem(item, items.size());
    }

    /**
     * Inserts the new item at the specified index and associates with the
     * specified model item.
     *
     * @param position the position to add.
     * @param item the item to add.
     */
    public final void insertItem(Panel item, int position) {
        // The list is updated before insertChild and attachItem, so both see the item already in
        // place.
        items.insert(position, item);
        insertChild(item, position);
        attachItem(item);        
    }

    /**
     * Returns the item at the specified location.
     *
     * @param index the index to retrieve.
     * @return the item at the specified location.
     */
    public final Panel getItemAt(int index) {
        return (Panel) items.get(index);
    }
    
    /**
     * Removes the specified collection of items.
     *
     * @param index the start position in the list of items to remove.
     * @param count the number of items to remove.
     */
    public final void removeItems(int index, int count) {
    	
        // Removes at the same index count times because the list shifts left after each removal.
        // For example, index 2 and count 3 remove the items originally at 2, 3 and 4. An item with
        // a timer first clears the container's focused node. Each item is detached before it
        // leaves the list.
        BrowserView2 browser;
        for (int i = 0; i < count; i++) {
            Panel item = (Panel) items.get(index);
            if (item.hasTimer()) {
                if ((browser = getContainer()) != null) {
                    browser.selectNodeWithFocus(null, false);
                }
            }
            detachItem(item);
            items.removeAt(index);
            removeChild(item);
        }
    }

    /**
     * Removes the child items.
     */
    public void clearItems() {
        removeItems(0, items.size());
    }
    
    /**
     * Returns the list of logical items.
     * <p> 
     * <b>Note:</b> The method does not CHECK for the item enabled states.
     * The caller should invoke isItemEnabled to determine if the item is enabled.
     * 
     * @return the logical list of node items.
     */
    public final ObjectList2 getItems() {
        // Returns the live list itself, not a copy.
        return items;
    }

    /**
     * Returns the number of items.
     *
     * @return the number of items.
     */
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Returns the number of visible items.
     *
     * @return the number of visible items.
     */
    public final int getVisibleCount() {
        // Counts direct children only; nested groups count as one item each.
        ObjectList2 l = getItems();
        int j = 0;
        for (int i = 0, n = items.size(); i < n; i++) {
            Panel item = (Panel) l.get(i);
            if (! item.isHidden()) {
                j++;
            }
        }
        return j;
    }

    /**
     * Sets the filter to use.
     * @param f0 the filter object to use.
     */
    public final void setFilter(Filter f0) {
        // The filter is compared by reference, so passing the same instance again does nothing.
        if (filter != f0) {
            // the reference to the filter has to be set before the
            // contents are refreshed.
            filter = f0;
            // allocate a list to track the filtered items so that we can restore
            // all items when the filter is no longer in force
            if (f0 != null && filteredItems == null) {
                // Keeps the rule that filteredItems is non-null whenever a filter is set, which
                // refilter relies on.
                filteredItems = new ObjectList();
            }
            //
            // recursively search widget sub-tree for GroupItem
            //
            ObjectList2 l = getItems();
            // Child groups are filtered before this group's own items.
            for (int i = 0, n = l.size(); i < n; i++) {
                Panel item = (Panel) l.get(i);
                if (item instanceof GroupItem) {
                    ((GroupItem) item).setFilter(f0);
                }
            }
            // Filters the child sub-components of the item
            refilter(f0);
            // if filter is removed, then release all visible items
            // by clearing the filtered items list
            if (f0 == null) {
                // refilter has already made the hidden items visible again, so the list can be
                // dropped.
                filteredItems = null;
            }
        }
    }

    /**
     * Returns the filter.
     * @return the filter.
     */
    public final Filter getFilter() {
        return filter;
    }

    /**
     * Refilters the child items.
     *
     * @param f0 the new filter to use
     */
    protected void refilter(Filter f0) {
        // restore the old set of filtered items to visible
        for (int i = 0, n = filteredItems.size(); i < n; i++) {
            // Only items this group hid itself are made visible again.
            Panel item = (Panel) filteredItems.get(i);
            item.setHiddenState(false);
        }
        filteredItems.clear();

        // if there is a filter, then scan for end products
        if (f0 != null) {
            // suspend and unsuspend bracket the batch of visibility changes.
            BrowserView2 container = getContainer();
        	
        	if (container != null) {
                container.suspend();
            }
            ObjectList2 l = getItems();
            for (int i = 0, n = l.size(); i < n; i++) {
                Panel item = (Panel) l.get(i);
                // the subtree structure nesting is
                // currently a single list
                if (! (item instanceof GroupItem)) {
                    // Nested groups filter their own children through setFilter, so only plain
                    // items are tested here.
                    filterItem(f0, item);
                }
            }
        	if (container != null) {
                container.unsuspend();
            }
            markDirty();
        }
    }


    /**
     * Attaches an individual item to the list.
     * <p>
     * A plain item is filtered with the current filter; a group item gets
     * the host and the current filter.
     *
     * @param item the object to attach.
     */
    protected void attachItem(Panel item) {
    	// A new plain item is filtered right away when a filter is set. A new group gets the host,
    	// plus the filter unless it already has it.
    	if (! (item instanceof GroupItem)) {
            if (filter != null) {
            		filterItem(filter, item);
            	}
            }
    	else {
    		GroupItem group = (GroupItem) item;
    		group.setHost(host);
    		if (filter != null && filter != group.getFilter()) {
    			group.setFilter(filter);
    		}
    	}
    }

    /**
     * Detaches an individual item from the list.
     * <p>
     * A group item loses its host, and the item is no longer tracked as
     * filtered.
     *
     * @param item the object to detach.
     */
    protected void detachItem(Panel item) {
        // Dropping the item from filteredItems keeps a later refilter from unhiding an item that
        // is no longer in the list.
        if (item instanceof GroupItem) {
            ((GroupItem) item).setHost(null);
        }
        if (filteredItems != null) {
            filteredItems.remove(item);
        }
    }


    /**
     * Refreshes the subtree of elements when needed.
     */
    public void refreshAll() {
    	refreshRange(0, getItemCount());
    }

    /**
     * Refreshes a subrange of items.
     * <p>
     * The items are recursively searched using a DFS search to update the
     * subtree of items.
     *
     * @param start the start position.
     * @param end the end position.
     */
    public void refreshRange(int start, int end) {
        // start is inclusive and end exclusive; hidden items are skipped. The finally block ends
        // the batch even when an item throws.
        BaseApp delegate = BaseApp.getInstance();
        BrowserView2 container = getContainer();

        ObjectList2 l = getItems();

        if (container != null) {
            container.suspend();
        }

        try {
            for (int i = start; i < end; i++) {
                Panel item = (Panel) l.get(i);
                if (!item.isHidden()) {
                    // must check target, not sendTo
                    if (item instanceof BaseWidget) {
                        BaseWidget mi = (BaseWidget) item;
                    	// An item is deselected when its default route is not handled.
                    	if (! delegate.routeDefault(mi.getTarget(), mi, mi)) {
                    		// deselect the item when the default route does not handle it
                    		((BaseWidget) item).setSelected(false);
                    	}
                    }
                    // drill down for children
                    else if (item instanceof GroupItem) {
                        ((GroupItem) item).refreshAll();
                    }
                }
            }
        }
        finally {
            if (container != null) {
                container.unsuspend();
            }
        }
    }

    /**
     * Lets the container handle an event with modifiers first.
     */
    @Override
    public void onPress(InputEvent e) {
        BrowserView2 root;
        // Events with modifiers go to the page first. If the page consumes one, this item does not
        // handle it.
        if (e.isTextInput() && (root = getContainer()) != null) {
        	if (root.dispatchToPage(e)) {
        		return;
        	}
        }
        super.onPress(e);
    }

    /**
     * Returns true as the item is always enabled.
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public boolean onItemClick(String key, ListItem item) {
        // subclasses should intercept
        return false;
    }

    /**
     * Returns true when the long click selects the item.
     *
     * @param key the key of the button exposed to the handler
     * @param item the sender.
     */
    @Override
    public boolean onItemLongClick(String key, ListItem item) {
        boolean b = false;
        // only items placed in a frame are selected
        if (item instanceof LabelledView && ((LabelledView) item).getParentForm() != null) {
            item.setSelected(true);
            b = true;
        }
        return b;
    }

    /**
     * Notifies marking a node selected.
     *
     * @param item the selected item.
     */
    public void notifySelected(Panel item) {
        BrowserView2 manager = getContainer();
        if (manager != null) {
            manager.setSelectedNode(item);
        }
    }

    /**
     * Notifies opening an item.
     * <p>
     * The method clears the previously selected node from the traversal set
     * so that the focus or selection state can be properly made.
     *
     * @param item the node being opened.
     */
    public void notifyItemOpened(Panel item) {
        BrowserView2 manager = getContainer();
        if (manager != null) {
            manager.clearPreviousNode();
        }
    }

    /**
     * Notifies an item that has been closed.
     * <p>
     * The method restores the previous node into the previous location.
     *
     * @param item the node being closed.
     */
    public void notifyItemClosed(Panel item) {
        BrowserView2 manager = getContainer();
        if (manager != null) {
            manager.restorePreviousNode();
        }
    }

    /**
     * Checks if any of the immediate child items is in a active state.
     *
     * @return true when the item has an active state, false
     * otherwise.
     */
    public boolean hasActiveItem() {
        ObjectList2 l = getItems();
        for (int i = 0, n = l.size(); i < n; i++) {
            Panel item = (Panel) l.get(i);
            if (item.isActiveState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the item is available for navigation.
     * <p>
     * When active, the focus returns to the node last selected in the container.
     *
     * @return true when the item has an active state, false
     * otherwise.
     */
    @Override
    public boolean isActive() {
        if (isEnabled()) {
            BrowserView2 container = getContainer();
            // This returns false when there is no root or no container, even though the group is
            // always enabled.
            if (root != null && container != null) {
                Panel selected = container.getSelectedNode();
                // force the focus to return to the last selected object
                if (selected != null) {
                    root.requestFocus((Focusable) selected);
                }
                return true;
            }
        }
        return false;
    }



    /**
     * Returns the container from the parent, the host or the delegate.
     * @return the container reference.
     */
    @Override
    public final BrowserView2 getContainer() {
        BrowserView2 manager;
        // The container is looked up through the parent first, then the host, then the delegate
        // when it is a BrowserView2. Otherwise it is null.
        if (parent instanceof Panel) {
            manager = ((Panel) parent).getContainer();
        }
        else if (host != null) {
            manager = host;
        }
        else {
            BasePanel delegate = getDelegate();
            manager = (delegate instanceof BrowserView2)? (BrowserView2)delegate: null;
        }
        return manager;
    }
    
    /**
     * Returns a new list of the items that are not hidden.
     *
     * @return the collection of visible items.
     *
     * @see #addItem
     */
    public ObjectList2 getVisibleItems() {
        // Returns a new list, so changes to it do not affect the items.
        ObjectList2 list = getItems();
        int n = list.size();
        ObjectList l = new ObjectList(n);
        for (int i = 0; i < n; i++) {
            Panel item = (Panel) list.get(i);
            if (! item.isHidden()) {
                l.add(item);
            }
        }
        return l;
    }
}
