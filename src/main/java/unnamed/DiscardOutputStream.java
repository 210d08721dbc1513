/*
 * Accepts bytes and drops them: both write overloads return without storing anything, so a
 * PrintStream wrapped around it prints nothing.
 */
package unnamed;

import java.io.OutputStream;

/**
 * This {@link OutputStream} discards all output.
 *
 */
final class DiscardOutputStream extends OutputStream {
	final StringBuffer buffer = new StringBuffer();

	// -----------------------------------------------------------------------
	@Override
	public void write(final int b) {
	}

	// -----------------------------------------------------------------------
	@Override
	public void write(final byte b[], final int off, final int len) {
	}
}
