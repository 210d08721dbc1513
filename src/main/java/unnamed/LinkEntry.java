/*
 * Holds a link's title, URL template and needed space, built from explicit values or from a URI's
 * query parameters. For type 0, getRequiredSpace takes off the sizes of required items already
 * held and records whether all of them were found and held. buildUrl reads that record to fill the
 * STATUS placeholder, so its output depends on whether getRequiredSpace ran first. Types 1 to 4
 * return the stored space unchanged; any other type returns 0.
 */
package unnamed;

import java.util.Hashtable;

public final class LinkEntry {
    private final int type;
    private final long requiredSpace;
    private final String title;
    private final String url;
    private int[] requiredItems;
    private boolean ayceContext;
    private boolean allAvailable;

    public LinkEntry(int type, long requiredSpace, String title, String url) {
        this.type = type;
        this.requiredSpace = requiredSpace;
        
        this.title = title;
        this.url = url;
        
        ayceContext = false;
    }

    /**
     * Throws IllegalArgumentException when title or url is missing, or when requiredSpace is
     * absent or negative; the -1 default makes an absent value fail. The entry is type 0 with no
     * required items, so getRequiredSpace returns the parsed space and marks everything available.
     */
    public LinkEntry(String uriString) {
        this.title = Url.getParam(uriString, "title");
        this.url = Url.getParam(uriString, "url");
        
        if ((title == null) || (url == null)) {
            throw new IllegalArgumentException();
        }
        
        this.requiredSpace = Url.getLongParam(uriString, "requiredSpace", -1);
        
        // verify
        if (requiredSpace < 0) {
            throw new IllegalArgumentException();
        }
        
        // check the context param
        this.ayceContext = "ayce".equals(Url.getParam(uriString, "context"));
        
        type = 0;
        requiredItems = MiscUtil.EMPTY_INTS;
    }
    
    /**
     * Example: needed space 500 and two held items of sizes 200 and 400 give 500-200-400=-100,
     * clamped to 0, with allAvailable true. An item the source lacks, or holds but has not
     * enabled, leaves the result unchanged and sets allAvailable false.
     */
    private long computeAvailableSpace() {
        long result = requiredSpace;

        NativeMenuSource nativeProv =
            (NativeMenuSource) MemoryCache.getCached(2);

        boolean allFound = true;
        
        for (int i=0; i<requiredItems.length; i++) {
            MediaItem2 mi = nativeProv.getEntry(requiredItems[i]);

            if (mi == null) {
                allFound = false;
                continue;
            }

            boolean alreadyHave = nativeProv.isEnabledAt(mi.getId());

            long itemSize = mi.getSize();

            if (alreadyHave) {
                result -= itemSize;
            } else {
                allFound = false;
            }
        }

        if (result < 0)
            result = 0;

        allAvailable = allFound;
        return result;
    }

    public int getType() {
        return type;
    }

    public void setRequiredItems(String itemListSepByColon) {
        this.requiredItems = MiscUtil.parseIntArray(itemListSepByColon);
    }
    
    public void setAyceContext(boolean alreadyHaveContext) {
        this.ayceContext = alreadyHaveContext;
    }

    public String getTitle() {
        return title;
    }

    public String buildUrl() {
        Hashtable<String, String> substitutions =
                        new Hashtable<String, String>(1);

        // allAvailable stays false until a type 0 getRequiredSpace call sets it, so STATUS is 900
        // before then.
        substitutions.put("STATUS", String.valueOf(
            allAvailable
                        ? 899
                        : 900));

        return Url.expandPlaceholders(url, substitutions);
    }

    public long getRequiredSpace() {
        long result = 0;
        switch (type) {
        case 0:
            result = computeAvailableSpace();
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            result = requiredSpace;
            break;
        default:
            result = 0;
        }

        return result;
    }
    
    public boolean isAyceContext() {
        return ayceContext;
    }
}
