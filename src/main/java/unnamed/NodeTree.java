/*
 * Declares a tree of Transition nodes found by URL strings, with insertion and removal, expansion
 * by position and selection, throttle policies looked up by id, and binding to a browser
 * controller and view.
 */
package unnamed;

/**
 * A tree of nodes.
 */
public interface NodeTree extends Sortable {

    Transition findNode(String url);

    Transition findNode(String url, String parent_id);

    Transition getRoot();

    void setExpanded(int pos, boolean expanded);

    void addNode(Transition node);

    void removeNode(Transition node);

    boolean removeNode(Transition node, boolean del);

    void clear();

    ThrottlePolicy getPolicy(String policyId);

    void select(String url);

    void attach(BrowserController ctrl, BrowserView2 browserView, int flags);
}
