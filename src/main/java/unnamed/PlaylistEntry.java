package unnamed;

/**
 * Mutable playlist item filled through setters and exposed through StyleSource. getType reports
 * the index, not the type field; getPriority reports the flags; getName reports the label.
 */
public final class PlaylistEntry implements StyleSource {
    private String label;
    private String url;
    private String description;
    /**
     * Has no setter, so getType2 always returns -1.
     */
    private int type;
    private long duration;
    private int flags;
    /**
     * -1 until setIndex; reported by getType.
     */
    private int index;

    public int getType2() {
        return this.type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PlaylistEntry() {
        this.label = null;
        this.url = null;
        this.description = null;
        this.type = -1;
        this.duration = 0L;
        this.flags = 0;
        this.index = -1;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public int getType() {
        return this.index;
    }

    @Override
    public boolean isInherited() {
        return true;
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public int getPriority() {
        return this.flags;
    }

    @Override
    public String getName() {
        return this.label;
    }
}
