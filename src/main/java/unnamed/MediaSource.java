package unnamed;

import java.io.IOException;

/**
 * This class represents a source object that provides one or more streams.
 *
 */
public abstract class MediaSource {
	/** The name of this source. */
	private final String name;

	// -----------------------------------------------------------------------
	public MediaSource(final String name) {
		// The name is stored as given, without a null check.
		this.name = name;
	}

	// -----------------------------------------------------------------------
	/**
	 * Gets the name this source was made with, or null.
	 */
	public final String getUri() {
		return name;
	}

	// -----------------------------------------------------------------------
	/**
	 * Close.
	 */
	public abstract void close();

	// -----------------------------------------------------------------------
	/**
	 * Gets the content type.
	 *
	 * @return the content type
	 */
	public abstract String getContentType();

	// -----------------------------------------------------------------------
	/**
	 * Gets the streams.
	 *
	 * @return the streams
	 */
	public abstract SeekableStream[] getStreams();

	// -----------------------------------------------------------------------
	/**
	 * Open.
	 *
	 * @throws IOException
	 *             the iO exception
	 */
	public abstract void open() throws IOException;

	// -----------------------------------------------------------------------
	/**
	 * Stop.
	 */
	public abstract void stop();
}
