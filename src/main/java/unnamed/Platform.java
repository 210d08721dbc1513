/*
 * Holds one platform instance, a ScreenHost created by init; get returns null before init.
 */
package unnamed;

public abstract class Platform {
	public static void init() {
		instance = new ScreenHost();
	}

	public static Platform get() {
		return instance;
	}

	public abstract int getCapabilities();

	public final boolean hasCapability(int id) {
		int flags = getCapabilities();

		// True only when every bit of id is set.
		return ((flags & id) == id);
	}

	public abstract float scaleFloat(float size, int units);

	public abstract void setCapabilities(Surface surface);

	private static Platform instance;
}
