/*
 * A browser page view that holds up to four panel layers (base, bottom, main, top) and tracks the
 * selected node within them. It also keeps a filter menu list, a property table with change
 * listeners, and a delayed load of a pending URL. Selection goes through selectNode or
 * setSelectedNode, which update selectedNode and activeLayer and then call onSelectionChanged;
 * that call may refresh the window and always dispatches a notification. findNextNode walks the
 * groups of a layer and moves on to the next layer through findAdjacentLayer. setActive(true) arms
 * the timer when a URL is pending, each UI event restarts it through onEvent and resume, and fire
 * opens the pending URL once the delay passes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class BrowserView2 extends BasePanel implements MessageListener, TimerListener {

    /**
     * Created on first use by getCancelFilter and shared by every instance of this class.
     */
    private static MenuItemModel cancelFilter;

    /**
     * Time in milliseconds that isExpired compares with the current time.
     */
    private long expiry;
    /**
     * Delay in milliseconds before pendingUrl is opened. setDelay keeps it at zero or above, and
     * zero turns the timed load off.
     */
    private long delay;
    private long startTime;
    private int priority;
    /**
     * selectNode does nothing while this is above zero, so every suspend call needs a matching
     * unsuspend.
     */
    private int suspendDepth;

    protected BrowserController window;
    private String title;
    protected String location = "";
    private String pendingUrl;
    private GroupItem topLayer;
    private GroupItem bottomLayer;
    private GroupItem mainLayer;
    private GroupItem baseLayer;
    /**
     * Parent page of the selected node. The layer setters reset it to null when they replace the
     * layer it points to.
     */
    private GroupItem activeLayer;
    private TabPanel toolbar;
    /**
     * Filter or search bar panel that loadUrl finds or creates in the top layer. handleFilterEvent
     * and handleFilterCancel read it, so loadUrl must have set it first.
     */
    private TimedRefreshPanel command;
    private Panel selectedNode;
    /**
     * Set only by setSelectedNode and cleared when restorePreviousNode uses it. selectNode does
     * not change it.
     */
    private Panel previousNode;
    /**
     * Non-null only while a countdown is armed. pause resets it to null so that startTimer can
     * create a new one.
     */
    private ScheduledEvent timerTask;
    private Hashtable properties;
    private ObjectList listeners;

    /**
     * Stays DEFAULT until loadUrl records a search configuration.
     */
    private volatile SearchConfig loadState = SearchConfig.DEFAULT;
    private Transition leftPanel = null;
    private Transition rightPanel = null;
    /**
     * Bit 1 is enabled, bit 4 means setLocked was called, bit 8 is the locked value, bit 32 is
     * visible, bit 64 is primed and bit 128 marks an http location.
     */
    private int flags;
    /**
     * Path in the format of getSelectionPath, which selectDefaultNode uses to find the node to
     * select again.
     */
    private IntList currentPath;

    /**
     * Read through the synchronized getter; applyFilters uses it when the selected node has no
     * attributes of its own.
     */
    private static ObjectList sharedCache;

    /**
     * Ordered list in which later entries win. getFilter searches it from the end and addFilter
     * appends to it.
     */
    private final ObjectList filters;

    public BrowserView2() {
        super();
        // The largest long value keeps isExpired false until a real expiry is set.
        setExpiry(Long.MAX_VALUE);
        flags |= 0x10;
        filters = new ObjectList();
    }

    // Returns the next non-null layer after the given one, cycling forwards or backwards depending on direction.
    private GroupItem findAdjacentLayer(GroupItem layer, int direction) {
        // Layers are indexed 0 base, 1 bottom, 2 main and 3 top. If the given layer is not found,
        // the search starts from index 0.
        int index = 0;
        GroupItem candidate;
        byte step;

        int delta;
        for(step = 0; step < 4; ++step) {
            switch(step) {
            case 0:
                candidate = this.baseLayer;
                break;
            case 1:
                candidate = this.bottomLayer;
                break;
            case 2:
                candidate = this.mainLayer;
                break;
            default:
                candidate = this.topLayer;
            }

            if (candidate == layer) {
                index = step;
                break;
            }
        }

        // Direction 1 steps toward the base layer and any other value steps toward the top. For
        // example, with main and direction 2 and a null top layer, index 3 is skipped, index wraps
        // to 0, and base is returned.
        if (direction == 2) {
            delta = 1;
        } else if (direction == 1) {
            delta = -1;
        } else {
            delta = 1;
        }

        // Four steps visit every slot and end on the layer's own index, so a layer that is the
        // only non-null one is returned again.
        for(step = 0; step < 4; ++step) {
            index += delta;
            if (index < 0) {
                index = 3;
            } else if (index >= 4) {
                index = 0;
            }

            switch(index) {
            case 0:
                candidate = this.baseLayer;
                break;
            case 1:
                candidate = this.bottomLayer;
                break;
            case 2:
                candidate = this.mainLayer;
                break;
            default:
                candidate = this.topLayer;
            }

            if (candidate != null) {
                return candidate;
            }
        }

        // Reached only when all four slots are null.
        return layer;
    }

    private void startTimer() {
        // Ignored while a task is armed, so repeated calls never stack up timers.
        if (this.timerTask == null) {
            this.timerTask = new ScheduledEvent(this.delay, this);
            BaseApp.getInstance().addTimer(this.timerTask);
        }

    }

    private void handleFilterEvent(ListItem item) {
        // The label holds the typed text. When the panel carries data, that data is used as a
        // prefix for the encoded text and the result is opened as a URL. Otherwise the text
        // becomes a filter on the main layer, which is created if it is missing.
        String url = this.command.getLabel();
        String data = (String) this.command.getData();
        if (MiscUtil.isNotEmpty(data)) {
            url = data + Url.encodeUrlComponent(url);
            this.getWindow().openUrl(url);
        } else {
            this.getMainLayer().setFilter(new TextFilter(url));
        }

    }

    private void onSelectionChanged(Panel selected, Panel previous) {
        ObjectList2 selectedAttributes = selected != null ? selected.getAttributes() : null;
        ObjectList2 previousAttributes = previous != null? previous.getAttributes() : null;
        // Attribute lists are compared by reference, so two nodes that share one list, or both
        // have none, cause no refresh.
        if (previousAttributes != selectedAttributes) {
            this.refreshWindow();
        }

        // Always dispatched, even when the selection is null or the attributes are unchanged.
        ListenerRegistry.getInstance().dispatch("mobile.browser.pc.selectionDidChange", selected, this);
    }

    private static synchronized ObjectList2 getSharedCache() {
        return sharedCache;
    }

    private BrowserPanel findFirstPageNode() {
        // With no selection, findNextNode starts from the beginning of the main layer.
        Panel node = this.selectedNode;
        if (node instanceof BrowserPanel) {
            return (BrowserPanel)node;
        } else {
            int limit = Integer.MAX_VALUE;
            int steps = 0;
            Panel mark = null;

            // The mark is moved forward at growing intervals so that a cycle without pages ends the search.
            do {
                if (mark == null) {
                    mark = node;
                    // The mark first moves after 10 steps, then after 40, then after 160, so a
                    // loop of any length is caught once the mark lands inside it.
                    limit = 10;
                    steps = 0;
                } else if (++steps > limit) {
                    mark = node;
                    limit *= 4;
                    steps = 0;
                }

                node = this.findNextNode(node, 1, null);
                if (node == null) {
                    return null;
                }

                if (node instanceof BrowserPanel) {
                    return (BrowserPanel)node;
                }
            } while(node != mark);

            return null;
        }
    }

    private static MenuItemModel getCancelFilter() {
        if (cancelFilter == null) {
            UiFactory factory = BaseApp.getInstance().getResources();
            // The action string is the one onItemClick sends to handleFilterCancel.
            cancelFilter = new MenuItemModel(factory.getSoftKeyLabel(-3), 5, 0, "com.altarel.browser.filter.cancel", null);
            cancelFilter.setFlags(0, 2);
        }

        return cancelFilter;
    }

    private int mirrorDirection(GroupItem group, int direction) {
        // Only when the group does not allow the direction are 1 and 4 swapped, and 2 and 3
        // swapped. For example, 2 becomes 3, and any other value passes through unchanged.
        if (!group.isItemEnabled(direction)) {
            switch(direction) {
            case 1:
                direction = 4;
                break;
            case 2:
                direction = 3;
                break;
            case 3:
                direction = 2;
                break;
            case 4:
                direction = 1;
            }
        }

        return direction;
    }

    private void pause() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

    }

    private void handleFilterCancel(ListItem item) {
        // The editor is cleared first. An active filter on the main layer is removed and the view
        // stays. With panel data present, or with no filter, the window goes back one page
        // instead.
        String data = (String)this.command.getData();
        this.command.setEditorText("");
        if (!MiscUtil.isNotEmpty(data)) {
            GroupItem layer = this.getMainLayer();
            if (layer.getFilter() != null) {
                layer.setFilter((Filter)null);
                return;
            }
        }

        this.getWindow().goBackOne();
    }

    private void resume() {
        // Cancelling before restarting makes the delay count again from now. Because onEvent calls
        // this on every UI event, the URL opens only after a full delay with no input.
        this.pause();
        this.startTimer();
    }

    public final GroupItem getMainLayer() {
        // Lazy creation goes through setMainLayer, so the new layer also gets the delegate and
        // becomes the view's content.
        if (this.mainLayer == null) {
            this.setMainLayer(this.createLayer());
        }

        return this.mainLayer;
    }

    /**
     * Factory used by the lazy getters for the main, top and bottom layers.
     */
    public GroupItem createLayer() {
        return new LinearLayout2();
    }

    public final GroupItem getTopLayer() {
        if (this.topLayer == null) {
            this.setTopLayer(this.createLayer());
        }

        return this.topLayer;
    }

    public final GroupItem getBottomLayer() {
        if (this.bottomLayer == null) {
            this.setBottomLayer(this.createLayer());
        }

        return this.bottomLayer;
    }

    /**
     * Unlike the other layer getters, this one never creates a layer and may return null.
     */
    protected GroupItem getBaseLayer() {
        return this.baseLayer;
    }

    public boolean hasAsButtons() {
        AppConfig config = AppConfig.getInstance();
        return config.getBoolean("com.mobile.ui.browser.commands.as.buttons", false);
    }

    public void refreshLayers() {
        // Only layers that already exist are refreshed; none are created here.
        if (this.mainLayer != null) {
            this.mainLayer.refreshAll();
        }

        if (this.topLayer != null) {
            this.topLayer.refreshAll();
        }

        if (this.bottomLayer != null) {
            this.bottomLayer.refreshAll();
        }

        if (this.baseLayer != null) {
            this.baseLayer.refreshAll();
        }

    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final boolean isLocked() {
        // Bit 4 is set by every setLocked call whatever its argument, and cleared by setActive.
        // The locked value itself is bit 8.
        return (this.flags & 4) != 0;
    }

    void onDelayExpired() {
        // Undoes what setActive(true) sets up: the timer, app event delivery and the registration
        // for UI events.
        this.pause();
        BaseApp.getInstance().setEventsEnabled(false);
        ListenerRegistry.getInstance().unregister(this, "mobile.ui.didReceiveEvent");
    }

    public Panel getNextNode() {
        return this.findNextNode(null, 1, null);
    }

    public Panel getPreviousNode() {
        return this.findNextNode(null, 2, null);
    }

    public final IntList getSelectionPath() {
        IntList path;
        if (this.selectedNode == null) {
            path = null;
        } else {
            // The path is built leaf first: each node's index in its parent up to the layer, then
            // the layer code (0 top, 1 main, 2 bottom, 3 base), which is 0 if the node is in no
            // layer. For example, item 2 of a group that is item 5 of the main layer gives [2, 5,
            // 1].
            path = new IntList(4);
            int layerIndex = this.selectedNode.isDescendantOf(this.mainLayer) ? 1 : (this.selectedNode.isDescendantOf(this.topLayer) ? 0 : (this.selectedNode.isDescendantOf(this.bottomLayer) ? 2 : (this.selectedNode.isDescendantOf(this.baseLayer) ? 3 : 0)));
            Panel node = this.selectedNode;

            GroupItem parent;
            do {
                parent = node.getParentPage();
                if (parent != null) {
                    path.add(parent.getItems().indexOf(node));
                    node = parent;
                }
            } while(parent != null);

            path.add(layerIndex);
        }

        return path;
    }

    public final Panel getSelectedNode() {
        return this.selectedNode;
    }

    public final void restorePreviousNode() {
        // The stored node is used once. If it is no longer in the active state, the selection is
        // cleared instead.
        Panel previous = this.previousNode;
        if (previous != null) {
            this.previousNode = null;
            this.selectNode(!previous.isActiveState() ? null : previous, 0, false, false);
        }

    }

    public final void clearPreviousNode() {
        this.previousNode = null;
    }

    public final void suspend() {
        ++this.suspendDepth;
    }

    public final void unsuspend() {
        --this.suspendDepth;
    }

    public final boolean hasActiveChild() {
        // Needs mainLayer to be set, because this method does not create it.
        Enumeration items = this.mainLayer.getVisibleItems().elements();

        while(items.hasMoreElements()) {
            if (((Panel)items.nextElement()).isEmbedded()) {
                return true;
            }
        }

        return false;
    }

    public final TabPanel getToolbar() {
        return this.toolbar;
    }

    public final boolean hasToolbar() {
        return this.toolbar != null;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Transition getLeftPanel() {
        return this.leftPanel;
    }

    public final Transition getRightPanel() {
        return this.rightPanel;
    }

    public final boolean hasLeftPanel() {
        return this.leftPanel != null;
    }

    public final boolean hasRightPanel() {
        return this.rightPanel != null;
    }

    // Walks the layer tree in the given direction, descending into groups and moving on to the adjacent layer at the end of one.
    public Panel findNextNode(Panel from, int direction, boolean[] wrapped) {
        // With no start node the walk begins in the main layer. wrapped[0] is reset here and set
        // to true each time the walk crosses into another layer.
        GroupItem group = from != null ? from.getParentPage() : this.mainLayer;
        if (wrapped != null) {
            wrapped[0] = false;
        }

        // If the starting group does not allow this direction, the result is null at once.
        if (group.isItemEnabled(direction)) {
            GroupItem firstLayer = null;
            Panel after = from;

            while(true) {
                // Groups are entered from their first item in the current direction, and the first
                // candidate that is not a group is returned.
                Panel candidate = group.wrapItem(after, direction);
                GroupItem current = group;

                while(true) {
                    if (candidate != null && !(candidate instanceof GroupItem)) {
                        return candidate;
                    }

                    if (candidate == null) {
                        // A group held by a widget (the tab bar's buttons) goes on from the widget.
                        Panel holder = current.getParentContainer() instanceof BaseWidget ? (Panel) current.getParentContainer() : current;
                        group = holder.getParentPage();
                        if (group == null) {
                            // With no parent page, current is a whole layer, so the walk moves to
                            // the adjacent layer and starts from its beginning.
                            group = this.findAdjacentLayer(current, direction);
                            if (firstLayer == null) {
                                firstLayer = group;
                            } else if (firstLayer == group) {
                                return null;
                            }

                            if (wrapped != null) {
                                wrapped[0] = true;
                            }

                            current = null;
                        }

                        // The direction may flip here for the new group, and the flipped value
                        // carries on for the rest of the walk.
                        direction = this.mirrorDirection(group, direction);
                        after = current != null ? holder : null;
                        break;
                    }

                    current = (GroupItem)candidate;
                    direction = this.mirrorDirection(current, direction);
                    candidate = current.wrapItem(null, direction);
                }
            }
        }

        return null;
    }

    public final MenuItemModel getFilter(int type) {
        // Searched from the end so that the most recently added filter of that type wins. The
        // result is null when there is no match.
        for(int index = this.filters.size() - 1; index >= 0; --index) {
            MenuItemModel filter = (MenuItemModel)this.filters.get(index);
            if (filter.getType() == type) {
                return filter;
            }
        }

        return null;
    }

    public final void setDelay(long delay) {
        this.delay = Math.max(delay, 0L);
    }

    public final void setProperty(String key, Object value) {
        // The table is created on first use. A null value removes the key because Hashtable cannot
        // store nulls.
        if (this.properties == null) {
            this.properties = new Hashtable();
        }

        if (value != null) {
            this.properties.put(key, value);
        } else {
            this.properties.remove(key);
        }

        // Each listener is told of every change, even the removal of a key that was absent.
        // Exceptions are swallowed so that one failing listener does not stop the others.
        if (this.listeners != null) {
            int count = this.listeners.size();

            for(int index = 0; index < count; ++index) {
                ResultCallback2 listener = (ResultCallback2)this.listeners.get(index);

                try {
                    listener.accept(this);
                } catch (Exception e) {
                    ;
                }
            }
        }

    }

    @Override
    public void onEvent(String name, Object source, Object data) {
        // Each UI event restarts the countdown through resume.
        if ("mobile.ui.didReceiveEvent" == name) {
            this.resume();
        }

    }

    public void loadUrl(String targetUrl, String description, String searchUrl) {
        // The first call with a search URL, while the state is still DEFAULT, only records a
        // search configuration of type 3 and builds no panel.
        if (this.loadState == SearchConfig.DEFAULT && MiscUtil.isNotEmpty(searchUrl)) {
            this.setLoadState(SearchConfig.create(searchUrl, null, targetUrl, description, 3));
        } else {
            UiFactory factory = this.getManager();
            GroupItem layer = this.getTopLayer();
            ObjectList2 items = layer.getItems();
            boolean found = false;
            int count = items.size();

            int index;
            // The first TimedRefreshPanel in the top layer is reused; only if there is none is a
            // new one created and added.
            for(index = 0; index < count; ++index) {
                if (items.get(index) instanceof TimedRefreshPanel) {
                    this.command = (TimedRefreshPanel)items.get(index);
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.command = factory.createSeparator();
                layer.addItem(this.command);
            }

            // This action string sends clicks back through onItemClick to handleFilterEvent.
            this.command.setUrl("com.altarel.browser.filter");
            this.command.setTarget(this);
            this.command.setPlaceholder(targetUrl);
            this.command.setEditorText(description);
            // With a search URL, refresh is off and the URL is kept as user data. Without one, the
            // cancel item is attached, refresh is on and the user data is cleared.
            if (MiscUtil.isNotEmpty(searchUrl)) {
                this.command.setRefreshEnabled(false);
                this.command.setUserData(searchUrl);
            } else {
                this.command.addAttribute(getCancelFilter());
                this.command.setRefreshEnabled(true);
                this.command.setUserData(null);
            }
        }

    }

    public void setCurrentPath(IntCollection path) {
        // Null clears the stored path, so selectDefaultNode falls back to walking from the start.
        if (path == null) {
            this.currentPath = null;
        } else {
            this.currentPath = new IntList(path);
        }
    }

    public final void setFilters(ObjectList2 filters) {
        // The final list is refilled in place, so references returned by getFilters see the new
        // content.
        this.filters.clear();
        this.filters.addAll(filters);
        this.refreshWindow();
    }

    @Override
    public void fire(ScheduledEvent event, long time) {
        // The identity check ignores events from a task that pause has already cancelled, and
        // nothing happens without a window.
        if (event == this.timerTask && this.window != null) {
            this.onDelayExpired();
            this.window.openUrl(this.pendingUrl);
        }

    }

    public final void setWindow(BrowserController window) {
        this.window = window;
    }

    public final void setLoadState(SearchConfig loadState) {
        this.loadState = loadState;
    }

    public final void addListener(ResultCallback2 listener) {
        if (this.listeners == null) {
            this.listeners = new ObjectList();
        }

        // A listener that is already present is not added again.
        if (this.listeners.lastIndexOf(listener) == -1) {
            this.listeners.add(listener);
        }

    }

    public final void setMainLayer(GroupItem layer) {
        // Setting the same layer again does nothing. The old layer loses the delegate and stops
        // being the content, and activeLayer is cleared if it pointed to it.
        if (this.mainLayer != layer) {
            if (this.mainLayer != null) {
                if (this.activeLayer == this.mainLayer) {
                    this.activeLayer = null;
                }

                this.mainLayer.setDelegate((BasePanel)null);
                this.setContent((Container)null);
            }

            this.mainLayer = layer;
            if (this.mainLayer != null) {
                // Unlike the top and bottom layers, the main layer also becomes the view's
                // content.
                this.mainLayer.setStyleId(92161);
                this.mainLayer.setDelegate(this);
                this.setContent((Container)this.mainLayer);
            }
        }

    }

    public final void setSelectedNode(Panel node) {
        // Unlike selectNode, this records previousNode and ignores suspension. It needs a non-null
        // node because getParentPage is called on it.
        if (this.selectedNode != node) {
            this.previousNode = this.selectedNode;
            if (this.selectedNode != null) {
                this.selectedNode.clearTimer();
            }

            this.selectedNode = node;
            this.activeLayer = node.getParentPage();
            this.selectedNode.onIndexChanged(0);
            this.onSelectionChanged(this.selectedNode, this.previousNode);
        }

    }

    public final void selectNode(Panel node, int index, boolean show, boolean focus) {
        // Ignored while suspended.
        if (this.suspendDepth <= 0) {
            Panel previous = this.selectedNode;
            GroupItem layer = node != null ? node.getParentPage() : null;
            // Reselecting the same node only updates its index and optionally shows it, without a
            // selection notification.
            if (previous == node) {
                if (node != null) {
                    node.onIndexChanged(index);
                    if (show) {
                        this.showNodeInWindow(node, focus);
                    }
                }

            } else {
                if (previous != null) {
                    previous.clearTimer();
                    this.selectedNode = null;
                }

                this.selectedNode = node;
                this.activeLayer = layer;
                if (node != null) {
                    node.onIndexChanged(index);
                    if (show) {
                        this.showNodeInWindow(node, focus);
                    }
                } else {
                    // A null selection gives focus back to the main layer, so mainLayer must be
                    // set.
                    AppFrame frame = this.mainLayer.getRoot();
                    if (frame != null) {
                        frame.requestFocus(this.mainLayer);
                    }
                }

                this.onSelectionChanged(node, previous);
            }
        }
    }

    public final void selectNodeWithFocus(Panel node, boolean focus) {
        this.selectNode(node, 0, true, focus);
    }

    public final void selectNodeWithOptions(Panel node, boolean show, boolean focus) {
        this.selectNode(node, 0, show, focus);
    }

    public final void setToolbar(TabPanel toolbar) {
        this.toolbar = toolbar;
    }

    public final void setPanels(Transition left, Transition right) {
        this.leftPanel = left;
        this.rightPanel = right;
    }

    public final void addFilter(MenuItemModel filter) {
        int type = filter.getType();
        // Type 7 may appear many times. For any other type, the latest entry of the same type is
        // removed before appending; for example, [A type 2, B type 5] plus C type 2 becomes [B,
        // C].
        if (type != 7) {
            for(int index = this.filters.size() - 1; index >= 0; --index) {
                if (((MenuItemModel)this.filters.get(index)).getType() == type) {
                    this.filters.removeAt(index);
                    break;
                }
            }
        }

        this.filters.add(filter);
        this.refreshWindow();
    }

    public final void applyFilters(AppFrame frame) {
        ObjectList2 nodeFilters = null;
        // Without a selection, only the view's own filters are added. A selected node with no
        // attributes uses the shared cache.
        if (this.selectedNode != null) {
            nodeFilters = this.selectedNode.getAttributes();
            if (nodeFilters == null) {
                nodeFilters = getSharedCache();
            }
        }

        ObjectList2 ownFilters = this.getFilters();
        int count = ownFilters.size();

        int index;
        // The view's own filters are added before the node's entries.
        for(index = 0; index < count; ++index) {
            frame.addMenuItem((MenuItemModel)ownFilters.get(index));
        }

        if (nodeFilters != null) {
            count = nodeFilters.size();

            for(index = 0; index < count; ++index) {
                frame.addMenuItem((MenuItemModel)nodeFilters.get(index));
            }
        }

    }

    public final void setPrimed(boolean primed) {
        if (primed) {
            this.flags |= 64;
        } else {
            // -65 is every bit except 64, so this clears only the primed bit.
            this.flags &= -65;
        }

    }

    public final void setChildrenAlpha(boolean enabled, float scale) {
        Enumeration items = this.mainLayer.getVisibleItems().elements();

        while(items.hasMoreElements()) {
            Panel item = (Panel)items.nextElement();
            // Only embedded visible items of the main layer are told of the change.
            if (item.isEmbedded()) {
                item.onScaleChanged(enabled, scale);
            }
        }

    }

    @Override
    public boolean onItemClick(String action, ListItem item) {
        // The return value tells the caller whether the action was handled.
        if ("com.altarel.browser.filter" == action) {
            this.handleFilterEvent(item);
            return true;
        } else if ("com.altarel.browser.filter.cancel" == action) {
            this.handleFilterCancel(item);
            return true;
        } else {
            return false;
        }
    }

    public final SearchConfig getLoadState() {
        return this.loadState;
    }

    public Panel findNodeByPath(IntCollection path) {
        Panel node;
        if (path != null && !path.isEmpty()) {
            // The last element is the layer code written by getSelectionPath, and the indexes are
            // read from there back to the first element. For [2, 5, 1], the main layer gives item
            // 5, which is a group, and that group gives item 2.
            int last = path.size() - 1;
            int index = last - 1;
            int layerIndex = path.get(last);
            GroupItem group;
            switch(layerIndex) {
            case 0:
                group = this.topLayer;
                break;
            case 1:
                group = this.mainLayer;
                break;
            case 2:
                group = this.bottomLayer;
                break;
            case 3:
                group = this.baseLayer;
                break;
            default:
                group = null;
            }

            if (group != null) {
                node = null;
                while(index >= 0) {
                    int next = index - 1;
                    try {
                        node = group.getItemAt(path.get(index));
                        // A group moves the walk one level down. The first item that is not a
                        // group is returned even if indexes remain.
                        if (node instanceof GroupItem) {
                            group = (GroupItem)node;
                            index = next;
                            continue;
                        }

                        return node;
                    } catch (IndexOutOfBoundsException e) {
                        return null;
                    }
                }

                // A path holding only the layer code reaches this line with node still null.
                return node;
            }

            node = null;
        } else {
            node = null;
        }

        return node;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public final void setLocation(String location) {
        // Null is stored as an empty string, and bit 128 then records whether the location is an
        // http URL.
        if (location != null) {
            this.location = location;
        } else {
            this.location = "";
        }

        if (Url.isHttpUrl(this.location)) {
            this.flags |= 128;
        } else {
            this.flags &= -129;
        }

    }

    public final void removeListener(ResultCallback2 listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }

    }

    public final void setTopLayer(GroupItem layer) {
        // Same replacement rules as setMainLayer, except that the top layer never becomes the
        // content.
        if (this.topLayer != layer) {
            if (this.topLayer != null) {
                if (this.activeLayer == this.topLayer) {
                    this.activeLayer = null;
                }

                this.topLayer.setDelegate((BasePanel)null);
            }

            this.topLayer = layer;
            if (this.topLayer != null) {
                this.topLayer.setDelegate(this);
                this.topLayer.setStyleId(93185);
            }
        }

    }

    public final void handleNodeRemoved(Panel node) {
        if (this.selectedNode == node) {
            // findNextNode reads the node's parent page, so the node must still be attached when
            // this is called.
            Panel next = this.findNextNode(node, 1, null);
            this.selectNode(next, 1, true, true);
        }

    }

    public final void showNodeInWindow(Panel node, boolean focus) {
        // Does nothing without a window. The window's content is expected to be a BrowserView.
        if (this.window != null) {
            ((BrowserView)this.window.getContent()).focusItem(node, focus);
        }

    }

    public final void setVisible(boolean visible) {
        if (visible) {
            this.flags |= 32;
        } else {
            this.flags &= -33;
        }

    }

    @Override
    public boolean onItemLongClick(String action, ListItem item) {
        // A long press on either filter action marks the item selected and consumes the event.
        if (action != "com.altarel.browser.filter" && action != "com.altarel.browser.filter.cancel") {
            return false;
        } else {
            item.setSelected(true);
            return true;
        }
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    public final void setBottomLayer(GroupItem layer) {
        // Same replacement rules as setTopLayer, with its own style id.
        if (this.bottomLayer != layer) {
            if (this.bottomLayer != null) {
                if (this.activeLayer == this.bottomLayer) {
                    this.activeLayer = null;
                }

                this.bottomLayer.setDelegate((BasePanel)null);
            }

            this.bottomLayer = layer;
            if (this.bottomLayer != null) {
                this.bottomLayer.setDelegate(this);
                this.bottomLayer.setStyleId(94209);
            }
        }

    }

    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.flags |= 1;
        } else {
            this.flags &= -2;
        }

    }

    public int getPriority() {
        return this.priority;
    }

    public final Object getProperty(String key) {
        return this.properties == null ? null : this.properties.get(key);
    }

    protected void setBaseLayer(GroupItem layer) {
        // A plain assignment, without the delegate, style or activeLayer handling of the other
        // layer setters.
        this.baseLayer = layer;
    }

    public void setLocked(boolean locked) {
        // Bit 4 is set for both true and false, and bit 8 holds the value.
        this.flags |= 4;
        if (locked) {
            this.flags |= 8;
        } else {
            this.flags &= -9;
        }

        // Only the main, top and bottom layers are collapsed; the base layer is left alone.
        if (this.mainLayer != null) {
            this.mainLayer.setCollapsed(locked);
            this.mainLayer.setHighlighted(false);
        }

        if (this.topLayer != null) {
            this.topLayer.setCollapsed(locked);
            this.topLayer.setHighlighted(false);
        }

        if (this.bottomLayer != null) {
            this.bottomLayer.setCollapsed(locked);
            this.bottomLayer.setHighlighted(false);
        }

        // Locking refreshes the window, while unlocking stops any timed load through
        // onDelayExpired.
        if (locked) {
            this.refreshWindow();
        } else {
            this.onDelayExpired();
        }

    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        // -13 clears bits 4 and 8, so activating or deactivating resets the lock state that
        // isLocked reports.
        this.flags &= -13;
        if (this.mainLayer != null) {
            this.mainLayer.setHighlighted(true);
            this.mainLayer.setSortable(active);
        }

        if (this.topLayer != null) {
            this.topLayer.setHighlighted(true);
            this.topLayer.setSortable(active);
        }

        if (this.bottomLayer != null) {
            this.bottomLayer.setHighlighted(true);
            this.bottomLayer.setSortable(active);
        }

        // On activation the start time is recorded, and a pending URL with a positive delay arms
        // the timer and event tracking that onDelayExpired later removes.
        if (active) {
            this.setStartTime(System.currentTimeMillis());
            if (this.isTimedLoadPending()) {
                this.startTimer();
                ListenerRegistry.getInstance().register(this, "mobile.ui.didReceiveEvent");
                BaseApp.getInstance().setEventsEnabled(true);
            }
        } else if (this.selectedNode != null) {
            this.selectedNode.clearTimer();
        }

    }

    public boolean isEnabled2() {
        return (this.flags & 1) != 0;
    }

    public void selectDefaultNode(boolean show) {
        Panel node;
        // The stored path is tried first; a missing or inactive node makes the search step forward
        // from it, or from the start of the main layer.
        if (this.mainLayer != null && this.currentPath != null && !this.currentPath.isEmpty()) {
            node = this.findNodeByPath(this.currentPath);
        } else {
            node = null;
        }

        if (node == null || !node.isActiveState()) {
            node = this.findNextNode(node, 1, null);
            // A BrowserPanel is passed over for the next node that is not one. The search stops
            // when it comes back to that first node, and keeps it when it runs out of nodes.
            if (node instanceof BrowserPanel) {
                Panel next = node;

                while((next = this.findNextNode(next, 1, null)) != null) {
                    if (!(next instanceof BrowserPanel) || next == node) {
                        node = next;
                        break;
                    }
                }
            }
        }

        // The node is shown only if asked and is never focused.
        this.selectNodeWithOptions(node, show, false);
    }

    public boolean dispatchToPage(InputEvent event) {
        BrowserPanel page = this.findFirstPageNode();
        if (page != null) {
            TextEditor3 editor = page.getEditor();
            // Focus is requested only when the editor's input session is not already active. The
            // press event is then forwarded to the editor.
            this.selectNodeWithFocus(page, !editor.getInputSession().isActive());
            editor.activate(false);
            editor.onPress(event);
            return true;
        } else {
            return false;
        }
    }

    public final BrowserController getWindow() {
        return this.window;
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getBaseLocation() {
        // The base is the text before the last occurrence of character 35, or the whole location
        // when that character is absent.
        int hashIndex = this.location.lastIndexOf(35);
        return hashIndex != -1 ? this.location.substring(0, hashIndex) : this.location;
    }

    public final String getFragment() {
        String fragment = null;
        // Returns null when the character is absent, and an empty string when it is the last
        // character.
        int hashIndex = this.location.lastIndexOf(35);
        if (hashIndex != -1) {
            fragment = this.location.substring(hashIndex + 1);
        }

        return fragment;
    }

    public final boolean isPrimed() {
        return (this.flags & 64) != 0;
    }

    public final boolean isTimedLoadPending() {
        // Both a non-empty URL and a positive delay are required, so setDelay(0) turns the timed
        // load off.
        return MiscUtil.isNotEmpty(this.pendingUrl) && this.delay > 0L;
    }

    public final boolean isVisible2() {
        return (this.flags & 32) != 0;
    }

    public long getExpiry() {
        return this.expiry;
    }

    public boolean isExpired() {
        // The comparison is strict, and the default expiry of Long.MAX_VALUE never counts as
        // expired.
        return this.expiry < System.currentTimeMillis();
    }

    public final ObjectList2 getFilters() {
        // Returns the live list itself, so changes made by callers affect getFilter and
        // applyFilters.
        return this.filters;
    }

    public final void refreshWindow() {
        // Only acts when this view is the window's current page.
        if (this.window != null && this.window.getCurrentPage() == this) {
            this.window.requestShutdown();
        }

    }
}
