/*
 * A mutable record of strings, a cover ImageRequest with an optional pixel size, a count, a
 * position, an expiry time and a listener list, with part of it exposed through StyleSource. Four
 * booleans share one int of bits: the setters write them through setFlag, and StyleSource methods
 * read them back, so isFocusable, isDefault and isInherited report the bits that setSelected,
 * setPlayable and setLocked write. getType and getName report the position and the image path. The
 * cover size getters fall back to AppConfig when no size was set.
 */
package unnamed;

public final class AlbumItem implements StyleSource
{
    private String title;
    private String subtitle;
    private String description;
    private String imagePath;
    private String label;
    private String thumbnailUrl;
    private int count;
    private ImageRequest cover;
    private int coverWidth;
    private int coverHeight;
    private int position;
    private String extra;
    /**
     * Stays null until the first addListener call, so getListeners returns null for an item that
     * never had a listener added.
     */
    private ObjectList listeners;
    /**
     * Starts at Long.MAX_VALUE, so an item whose setExpiresAt is never called carries the largest
     * possible time.
     */
    private long expiresAt;
    private int flags;
    
    public AlbumItem() {
        this.expiresAt = Long.MAX_VALUE;
        // 15 sets bits 1, 2, 4 and 8, so every new item starts with all four booleans true until a
        // setter clears one.
        this.flags = 15;
    }
    
    /**
     * Sets or clears only the bits in mask and leaves the others as they are; with flags 15,
     * setFlag(4, false) gives 11.
     */
    private void setFlag(final int mask, final boolean enabled) {
        if (enabled) {
            this.flags |= mask;
        }
        else {
            this.flags &= ~mask;
        }
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setCoverWidth(final int coverWidth) {
        this.coverWidth = coverWidth;
    }
    
    public void setExpiresAt(final long expiresAt) {
        this.expiresAt = expiresAt;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public void addListener(final MenuItemModel menuItemModel) {
        if (this.listeners == null) {
            this.listeners = new ObjectList(1);
        }
        this.listeners.add(menuItemModel);
    }
    
    public void setCover(final ImageRequest cover) {
        this.cover = cover;
    }
    
    public void setEnabled(final boolean enabled) {
        this.setFlag(1, enabled);
    }
    
    public String getSubtitle() {
        return this.subtitle;
    }
    
    public void setCoverHeight(final int coverHeight) {
        this.coverHeight = coverHeight;
    }
    
    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }
    
    public void setPlayable(final boolean playable) {
        this.setFlag(4, playable);
    }
    
    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    
    public void setLocked(final boolean locked) {
        this.setFlag(8, locked);
    }
    
    public void setCount(final int count) {
        this.count = count;
    }
    
    public boolean isEnabled() {
        return (this.flags & 0x1) != 0x0;
    }
    
    public int getCoverWidth() {
        int width;
        // Zero means no width was set, so any nonzero value, even a negative one, is returned as
        // it stands.
        if (this.coverWidth != 0) {
            width = this.coverWidth;
        }
        else {
            // Read from AppConfig on each call, with 140 as the default; for example, coverWidth 0
            // and no such setting gives 140.
            width = AppConfig.getInstance().getInt("album.cover.width", 140);
        }
        return width;
    }
    
    public void setPosition(final int position) {
        this.position = position;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public void setSelected(final boolean selected) {
        this.setFlag(2, selected);
    }
    
    @Override
    public boolean isFocusable() {
        return (this.flags & 0x2) != 0x0;
    }
    
    public int getCoverHeight() {
        int height;
        // Uses the same fallback as getCoverWidth, with the "album.cover.height" setting and a
        // default of 140.
        if (this.coverHeight != 0) {
            height = this.coverHeight;
        }
        else {
            height = AppConfig.getInstance().getInt("album.cover.height", 140);
        }
        return height;
    }
    
    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }
    
    @Override
    public int getType() {
        return this.position;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setExtra(final String extra) {
        this.extra = extra;
    }
    
    public int getCount() {
        return this.count;
    }
    
    @Override
    public String getName() {
        return this.imagePath;
    }
    
    @Override
    public int getPriority() {
        return 2;
    }
    
    @Override
    public boolean isInherited() {
        return (this.flags & 0x8) != 0x0;
    }
    
    @Override
    public boolean isDefault() {
        return (this.flags & 0x4) != 0x0;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public ImageRequest getCover() {
        return this.cover;
    }
    
    public ObjectList getListeners() {
        return this.listeners;
    }
    
    public String getExtra() {
        return this.extra;
    }
}
