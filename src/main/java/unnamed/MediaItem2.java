package unnamed;

/**
 * A media item kept by the native media source: the values of the download that made it, plus
 * the id, rank, weight, timestamps and states the source uses to order and clean up its items.
 */
public class MediaItem2 {
    private int id;
    private int index;
    private int rank;
    private int weight;
    private String contentUrl;
    private String serverUrl;
    private String licenseUrl;
    private String extraInfo;
    private String localUrl;
    private String outputName;
    private int rangeStart;
    private int rangeEnd;
    private int mediaType;
    private long size;
    private long created;
    private long lastAccess;
    private boolean enabled;
    private boolean locked;

    /**
     * A new item has id -1, is enabled and unlocked, and has not been accessed (lastAccess -1).
     */
    public MediaItem2() {
        this.id = -1;
        this.index = -1;
        this.created = System.currentTimeMillis();
        this.lastAccess = -1L;
        this.enabled = true;
    }

    /**
     * Builds an item from the values of a finished download; size is the number of bytes
     * downloaded.
     */
    public static MediaItem2 create(String contentUrl, String serverUrl, String licenseUrl, String extraInfo,
            String localUrl, String outputName, int index, int rangeStart, int rangeEnd, int mediaType, long size) {
        MediaItem2 item = new MediaItem2();
        item.contentUrl = contentUrl;
        item.serverUrl = serverUrl;
        item.licenseUrl = licenseUrl;
        item.extraInfo = extraInfo;
        item.localUrl = localUrl;
        item.outputName = outputName;
        item.index = index;
        item.rangeStart = rangeStart;
        item.rangeEnd = rangeEnd;
        item.mediaType = mediaType;
        item.size = size;
        return item;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the content index the item was downloaded for (the value of setIndex).
     */
    public int getType() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRank() {
        return this.rank;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * The downloaded file.
     */
    public String getLocalUrl() {
        return this.localUrl;
    }

    public long getCreated() {
        return this.created;
    }

    public long getLastAccess() {
        return this.lastAccess;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLocked() {
        return this.locked;
    }
}
