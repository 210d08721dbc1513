package unnamed;

/**
 * One card of a CoverFlow: title and subtitle texts, the card image and the caller's data. A plain
 * holder with public fields that are never checked, so any of them may be null.
 */
public class Item {
    public String title;
    public String subtitle;
    public ImageRequest icon;
    public Object data;
}
