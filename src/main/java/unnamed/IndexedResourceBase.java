/*
 * Holds the fixed signature that opens an indexed resource stream, and measures the bytes taken by
 * that signature, each name with an int, and one more int.
 */
package unnamed;

/**
 * Base class for {@link IndexedResourceReader}.
 */
public class IndexedResourceBase
{
	public static final byte[] HEADER = new byte[]
	{
		-1*45, 82, 101, 97, 108, 82, 65, 65,
		13, 10, 26, 10
	};

	protected IndexedResourceBase() {}

	protected static final int headerSize(String[] names)
	{
		DataBuffer buf = new DataBuffer();

		for (int i = 0; i < names.length; i++)
		{
			buf.writeUtf(names[i]);
			buf.writeInt(0);
		}

		// This extra int makes the total match the table that the reader skips when it reopens a
		// source.
		buf.writeInt(0);
		return HEADER.length + buf.getSize();
	}
}
