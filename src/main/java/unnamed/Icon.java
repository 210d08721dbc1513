/*
 * Base item model holding an index, a rank and three state flags, with abstract accessors for its
 * path, sizes, labels and visibility. getType reports the rank.
 */
package unnamed;

public abstract class Icon extends CacheKey implements StyleSource, Viewable {
	protected int index;

	protected boolean enabled;
	protected boolean selected;
	protected boolean locked;

	protected int rank;

	/**
	 * Index and rank start at −1, and all three flags start true.
	 */
	public Icon() {
		index = -1;
		enabled = true;
		selected = true;
		locked = true;

		rank = -1;
	}

	/**
	 * Takes its instance from the resource source held in cache slot 24, then sets the key, the
	 * rank from type and the index from state.
	 */
	public static Icon create(String key, String tip, String label, String path, String action, String icon, int type,
			int state, int pressed, int selected, long order) {
		Icon result = ((ResourceSource) MemoryCache.getCached(24)).getPrimary();
		result.setKey(key);
		result.setRank(type);
		result.setIndex(state);

		return result;
	}


	public final void setKey(String key) {
		this.key = key;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * The rank stored through setRank is what callers see as the type.
	 */
	@Override
	public final int getType() {
		return rank;
	}


	public abstract long getOffset();

	public abstract long getTotal();

	public abstract long getSize();

	public abstract String getPath();

	public abstract String getExtension();

	public abstract String getLabel();

	public abstract String getSubtitle();

	public abstract boolean isInteractive();

	public abstract boolean isVisible();

	public abstract boolean isRemovable();

	public abstract boolean isHidden();
}
