package unnamed;

import java.io.IOException;

/**
 * This class represents a generic stream that supports seeking.
 *
 */
public interface SeekableStream {
	/**
	 * Gets the stream length.
	 *
	 * @return the stream length
	 */
	long getLength();

	// -----------------------------------------------------------------------
	/**
	 * Gets the position.
	 *
	 * @return the position
	 */
	long getPosition();

	// -----------------------------------------------------------------------
	/**
	 * Read.
	 *
	 * @param buffer
	 *            the buffer
	 * @param offset
	 *            the offset
	 * @param length
	 *            the byte length
	 * @return the number of bytes read
	 * @throws IOException
	 *             if the stream encountered an I/O error
	 */
	int read(byte[] buffer, int offset, int length) throws IOException;

	// -----------------------------------------------------------------------
	/**
	 * Skips bytes in the stream.
	 *
	 * @param skipCount
	 *            the skip count
	 * @return the result of the skip
	 * @throws IOException
	 *             if the stream encountered an I/O error
	 */
	long skip2(long skipCount) throws IOException;

	// -----------------------------------------------------------------------
	/**
	 * Gets the number of available bytes.
	 *
	 * @return the number of available bytes
	 */
	int available2();

	// -----------------------------------------------------------------------
	/**
	 * Gets how the stream can seek: 0 not at all, 1 back to the start only, 2 to any position.
	 *
	 * @return the seek type
	 */
	int getSeekType();
}
