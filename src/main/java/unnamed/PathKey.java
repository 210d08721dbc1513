/*
 * Pairs a non-empty path with an enabled flag, and both fields decide equality and hashing.
 */
package unnamed;

public final class PathKey {

	private String path;
	private boolean enabled;

	public PathKey(String path, boolean enabled) {
		if (!MiscUtil.isNotEmpty(path))
			throw new IllegalArgumentException();
		this.path = path;
		this.enabled = enabled;
	}

	public String getPath() {
		return path;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof PathKey))
			return false;
		PathKey other = (PathKey) obj;
		return other.enabled == enabled && other.path.equals(path);
	}

	public int hashCode() {
		// The constant is ORed in, so equal keys hash alike, but keys that differ only in the flag
		// may still collide.
		return path.hashCode() | (enabled ? 0xd : 0xf);
	}
}
