/*
 * Holds what a parsed page produced: a title, entry panels and optional item and extras lists.
 * setItems and setExtras keep a copy of a non-empty list and store null otherwise, so their
 * getters give null rather than an empty list. The entries list exists from construction, grows
 * only through addEntry and is returned directly.
 */
package unnamed;

public final class MediaResult {

    private String title;

    private ObjectList items;
    private ObjectList extras;
    private final ObjectList entries;

    public MediaResult() {
        this.entries = new ObjectList();
    }

    public ObjectList2 getEntries() {
        return this.entries;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    public void setItems(ObjectList collection) {
        if (collection != null && collection.size() > 0) {
            this.items = collection.copy();
        } else {
            this.items = null;
        }
    }

    public void addEntry(Panel entry) {
        this.entries.add(entry);
    }

    public String getTitle() {
        return this.title;
    }

    public void setExtras(ObjectList collection) {
        if (collection != null && collection.size() > 0) {
            this.extras = collection.copy();
        } else {
            this.extras = null;
        }
    }

    public ObjectList getItems() {
        return items;
    }

    public ObjectList getExtras() {
        return extras;
    }
}
