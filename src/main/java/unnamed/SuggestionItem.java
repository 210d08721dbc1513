package unnamed;

/**
 * Represents a suggested item.
 */
public final class SuggestionItem {

    private String name;
    private String description;
    private String url;
    private String icon;

    /**
     * A null name, description or url is stored as an empty string.
     *
     * @param name Name of the item.
     * @param desc Description of the item.
     * @param url  URL of the item.
     * @param icon Icon of the item.
     */
    public SuggestionItem(String name, String desc, String url, String icon) {
        this.name = name;
        if (this.name == null) {
            this.name = "";
        }

        this.description = desc;
        if (this.description == null) {
            this.description = "";
        }

        this.url = url;
        if (this.url == null) {
            this.url = "";
        }

        // Unlike the other fields, icon stays null when none is given, so callers must check it.
        this.icon = icon;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getDescription() {
        return this.description;
    }
}
