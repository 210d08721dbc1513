/*
 * Lets ImageStrip ask an item whether its image is loaded, and lets the item report to a
 * SlidingPager.
 */
package unnamed;

public interface ImageHolder {
	public abstract boolean isLoaded();

	public abstract void setListener(SlidingPager listener);
}
