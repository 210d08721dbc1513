package unnamed;

/**
 * Filtering option for tags.
 *
 * <p> The boolean flag, if present, must match the flag supplied by the tag.
 *
 * @see PathKey
 */
public final class TagFilterOption {

    // the title of the filter option
    private String label;

    // the tag to match, null for the ALL option
    private String value;

    // the value of the boolean enable flag
    private boolean matchFlag;

    /**
     * Constructs an option for the ALL filter.
     * @param label the title of the filter option.
     */
    public TagFilterOption(String label) {
        // The "All" option keeps a null value and a false match flag.
        if (!MiscUtil.isNotEmpty(label)) {
            throw new IllegalArgumentException();
        }
        this.label = label;
    }

    /**
     * Constructs a filter option.
     * @param label the title of the filter option
     * @param value the tag
     * @param flag the matching flag
     */
    public TagFilterOption(String label, String value, boolean flag) {
        // Only the tag is checked here; the label may be empty or null.
        if (!MiscUtil.isNotEmpty(value)) {
            throw new IllegalArgumentException();
        }
        this.label = label;
        this.value = value;
        this.matchFlag = flag;
    }

    /**
     * Matches the tag against this option.
     * @param tag the tag and flag to match against.
     * @return 1 if the tag matches, 0 otherwise.
     */
    public int matchScore(PathKey tag) {
        int score = 0;
        // Both the path and the enabled flag must agree. For example, an equal path with
        // isEnabled() true against a false match flag scores 0.
        if (tag.getPath().equals(value) && tag.isEnabled() == matchFlag) {
            score = 1;
        }
        return score;
    }

    /**
     * Returns the title of the filter.
     * @return the title of the filter.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * True if this option matches all tags, false otherwise.
     * @return true if this option matches all tags, false otherwise.
     */
    public final boolean isAllOption() {
        return value == null;
    }

    /**
     * Returns the tag object if the option is not a match all option.
     * @return the tag object or null if the option is a match all option.
     */
    public PathKey toTag() {
        // Each call returns a new PathKey. The "All" option returns null.
        return value != null? new PathKey(value, matchFlag): null;
    }
}
