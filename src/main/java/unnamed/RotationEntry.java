/*
 * Pairs the image drawn by RotatingContainer with the content object it attaches when the entry is
 * chosen.
 */
package unnamed;

public final class RotationEntry
{
	public ImageRequest view;
	public Object content;
}
