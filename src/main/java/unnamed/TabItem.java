/*
 * Plain holder for one tab's image, tag and two text lines.
 */
package unnamed;

public final class TabItem {

    public ImageRequest component;
    public Object tag;
    public String topText, bottomText;
}
