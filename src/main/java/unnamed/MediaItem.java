package unnamed;

/**
 * One row read by a CursorQuery: its first two columns as primary and secondary text, and the
 * type name of its third column.
 */
public final class MediaItem {
    private final String primaryText;
    private final String secondaryText;
    private final String type;

    public MediaItem(String primaryText, String secondaryText, String type) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.type = type;
    }

    public String getPrimaryText() {
        return this.primaryText;
    }

    public String getSecondaryText() {
        return this.secondaryText;
    }
}
