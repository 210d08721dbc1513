package unnamed;

/**
 * This utility class enumerates common media [stream] MIME types.
 */
public final class MediaMimeTypes {
	/**
	 * Enumerates the media streaming MIME types.
	 *
	 * @param application
	 *            Unused.
	 * @return A non-<code>null</code> list of MIME types.
	 */
	public static String[] getMediaMimeTypes(final String application) {
		// A new array is returned on every call, so callers may change it. The argument is
		// ignored.
		return new String[] { "audio/3gpp", "audio/mpeg", "audio/mp4", "audio/ogg", "video/3gpp", "video/mp4" };
	}

	// -----------------------------------------------------------------------
	/** Do not allow instantiation of this class. */
	private MediaMimeTypes() {}
}
