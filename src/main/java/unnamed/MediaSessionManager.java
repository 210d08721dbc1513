package unnamed;

import java.util.HashMap;

/**
 * Tracks display and video media items and decides, through per-style
 * throttle policies, whether an item may be shown.
 */

public final class MediaSessionManager implements AdManager2
{
    private BrowserController mediaHost;
    private BrowserView2      playlist;
    private int               hostId;
    private Transition        currentItem    = null;
    /**
     * The indices are -1 until the first advance.
     */
    private int               displayIndex   = -1;
    private int               videoIndex     = -1;
    private long              startTime      = -1;
    private int               itemCounter  = 0;

    /**
     * Policies are keyed by style name; items are keyed by their generated names.
     */
    private HashMap rulesByKey = new HashMap();
    private HashMap itemsByKey   = new HashMap();

    /**
     * Return the currently presented media item.
     * 
     * @return current item or <code>null<code> if none was set
     */
    public Transition getCurrentItem()
    {
        return currentItem;
    }

    /**
     * Retrieve an item by key
     * 
     * @param key item's stored key
     * @return <code>Transition</code> with matching key
     */
    public Transition getItemByKey(String key)
    {
        return (Transition) itemsByKey.get(key);
    }

    /**
     * Create a new ad element
     * 
     * @param creatorKey key used to identify the ad element
     * @param styleKey key of style item to configure
     * @return new item, <code>null</code> if generation is impossible
     */
    public Transition createItem(String creatorKey, String styleKey)
    {
        Transition result = null;

        // Only "Rhythm", in any case, yields an item; other keys return null. creatorKey must not
        // be null.
        if (creatorKey.equalsIgnoreCase("Rhythm"))
        {
            result = new RhythmNewMediaAd(styleKey);
        }

        registerItem(result);

        return result;
    }

    /**
     * Bumps the counter for the type and, on reset, sets it to 0 and restarts the start time
     * shared by both types. Other types are ignored.
     */
    public void advanceIndex(int elementType, boolean reset)
    {
        switch (elementType)
        {
            case 1:
                displayIndex++;

                if (reset)
                {
                    displayIndex = 0;
                    startTime = System.currentTimeMillis();
                }

                break;
            case 2:
                videoIndex++;

                if (reset)
                {
                    videoIndex = 0;
                    startTime = System.currentTimeMillis();
                }

                break;
        }

    }

    /**
     * Initialize the manager.
     * 
     * @param commander browser used to execute the transition
     * @param group view that transition commands acess
     * @param session id assigned for this session
     */
    public void init(BrowserController commander, BrowserView2 group,
        int session)
    {
        this.mediaHost = commander;
        this.playlist = group;
        this.hostId = session;
    }

    public void removeItem(Transition display)
    {
        if (display != null)
        {
            itemsByKey.remove(display.getName());
            // The current item is cleared even if a different item was removed.
            currentItem = null;
        }
    }

    public void onSortChanged(boolean pauseState)
    {
    }

    public boolean canPlay(Transition media, boolean simpleOnly)
    {
        // Null is never playable, and type 2 is refused when only simple items are allowed.
        // Without a policy for the style, play is allowed.
        if (media == null)
        {
            return false;
        }
        else if (simpleOnly && media.getType() == 2)
        {
            return false;
        }

        if (rulesByKey != null)
        {
            ThrottlePolicy throttle = (ThrottlePolicy) rulesByKey.get(media
                .getStyleName());

            if (throttle != null)
            {
                return throttle.shouldFire(media, displayIndex, videoIndex,
                    startTime);
            }
        }

        return true;
    }

    public ThrottlePolicy getPolicy(String forType)
    {
        if (rulesByKey == null)
        {
            rulesByKey = new HashMap();
        }

        // Created on first request, so repeated calls for a type share one policy.
        ThrottlePolicy result = (ThrottlePolicy) rulesByKey.get(forType);

        if (result == null)
        {
            result = new ThrottlePolicy(forType);
            rulesByKey.put(forType, result);
        }

        return result;
    }

    /**
     * Release the playlist at the host and clear the host state.
     */
    public void releasePlaylist()
    {
        if (mediaHost != null)
        {
            mediaHost.selectPageLater(playlist, hostId);

            // State is reset only when a host is present.
            resetState();
        }
    }

    /**
     * Signals that the provided content is currently visible
     * 
     * @param content item being made current
     */
    public void setCurrentItem(Transition content)
    {
        // Null is ignored and the current item is kept.
        if (content != null)
        {
        	this.currentItem = content;
            this.currentItem.apply();
        }
    }

    public void resetState()
    {
        this.mediaHost = null;
        this.playlist = null;
        this.hostId = -1;
    }

    public void openUrl(String url)
    {
        if (mediaHost != null)
        {
            mediaHost.openUrl(url);
        }
    }

    private void registerItem(Transition item)
    {
        if (item != null)
        {
            String prefix = null;
            int type = item.getType();
            
            switch (type)
            {
                case 1:
                    prefix = "display";
                    break;
                case 2:
                    prefix = "video";
                    break;
            }

            // The counter is shared across types, so keys are unique: "display0", then "video1".
            // For an unknown type the null prefix concatenates as "null".
            String newItemKey = prefix + (itemCounter++);

            item.setName(newItemKey);
            itemsByKey.put(newItemKey, item);
        }
    }
}
