package unnamed;

/**
 * The ad session service kept in slot 26: the ad items by key, the one on show, and whether an
 * item may be shown now; it makes the pages' ads and holds the page an ad delays.
 */
public interface AdManager2 extends Sortable {
    Transition getCurrentItem();

    Transition getItemByKey(String key);

    boolean canPlay(Transition media, boolean simpleOnly);

    void init(BrowserController commander, BrowserView2 group, int session);

    void advanceIndex(int elementType, boolean reset);

    void setCurrentItem(Transition content);

    Transition createItem(String creatorKey, String styleKey);

    ThrottlePolicy getPolicy(String forType);

    void releasePlaylist();
}
