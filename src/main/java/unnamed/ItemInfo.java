package unnamed;

/**
 * Information about a single item that can be assigned to a slot of the view.
 */
public final class ItemInfo {
    /**
     * Title shown for the slot.
     */
    public String title;

    /**
     * Description shown for the slot.
     */
    public String subtitle;

    /**
     * Image set for the slot.
     */
    public Paint2 iconSet;

    /**
     * Data bound when the slot is shown.
     */
    public Object payload;

    /**
     * Flag stored for the slot.
     */
    public boolean selected;
}
