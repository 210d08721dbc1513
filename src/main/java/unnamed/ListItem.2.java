package unnamed;

/**
 * Plain holder with public fields that are never checked, so any of them may be null.
 */
public class ListItem {
    public String key;
    public String label;
    public ImageRequest icon;
    public Object data;
}
