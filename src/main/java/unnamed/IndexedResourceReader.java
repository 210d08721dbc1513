package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Layout: HEADER, entry count, then a UTF name and int size per entry, followed by the entry
 * bodies in order. Reading goes forward only, so going back needs a reset or a reopen.
 */
public final class IndexedResourceReader extends IndexedResourceBase
{
	// Source types:
	private static final int SOURCE_FILE = 1;
	private static final int SOURCE_RES  = 2;

	private final String[] names;
	private final int[]  offsets;
	private DataInputStream stream;
	private String source;
	private int sourceType;
	private int bytesConsumed;
	private boolean markSet;

	private IndexedResourceReader(int entryCount, DataInputStream stream)
	{
		names = new String[entryCount];
		// One extra slot holds the total, so entry i spans offsets[i] to offsets[i+1]. Sizes 10
		// and 5 give offsets 0, 10, 15.
		offsets = new int[entryCount + 1];
		this.stream = stream;
		this.source = null;
		this.sourceType = 0;
	}

	public static IndexedResourceReader open(InputStream inputStream) 
	{
		try
		{
			DataInputStream stream = MiscUtil.toDataInputStream(inputStream);

			byte[] header = new byte[HEADER.length];
			stream.readFully(header);
			
			for (int i = 0; i < header.length; i++) 
			{
				if (header[i] != HEADER[i]) 
				{
					throw new IOException();
				}
			}

			int entryCount = stream.readInt();
			if (entryCount < 0)
				throw new IOException();

			Vector entryNames = new Vector();
			Vector entryOffsets = new Vector();
	
			int offset = 0;
			for (int i = 0; i < entryCount; i++) 
			{
				entryNames.addElement(stream.readUTF());
				int size = stream.readInt();
				// Rejects negative sizes and any running total past Integer.MAX_VALUE.
				if (size < 0 || size > Integer.MAX_VALUE - offset)
					throw new IOException();
				entryOffsets.addElement(new Integer(offset));
				offset += size;
			}

			IndexedResourceReader result = new IndexedResourceReader(entryCount, stream);
			for (int i = 0; i < entryCount; i++) 
			{
				result.names[i] = (String)entryNames.elementAt(i);
				result.offsets[i] = ((Integer)entryOffsets.elementAt(i)).intValue();
			}
			result.offsets[entryCount] = offset;

			// Offsets and bytesConsumed count from the first body, where the mark is set.
			result.markStream();
			result.bytesConsumed = 0;
	
			return result;
		}
		catch (Throwable e)
		{ throw rethrow(e); }
	}
	
	public static IndexedResourceReader open(String url)
	{
		int type;
		// Anything that is neither a "res:" URL nor a file URL is refused.
		if (url.startsWith("res:"))
			type = SOURCE_RES;
		else if (Url.isFileUrl(url))
			type = SOURCE_FILE;
		else
			throw new ErrorCodeException(44444);
		
		return open(url, type);
	}
	
	public static IndexedResourceReader open(String url, int type)
	{
		DataInputStream stream = openStream(url, type);
		IndexedResourceReader result;
		try
		{
			result = open(stream);
		}
		catch (Throwable e)
		{
			FileUtils.closeQuietly(stream);
			throw rethrow(e);
		}

		// Kept so reopen() can open the source again. Readers from the InputStream overload keep
		// type 0, so reopening them without a mark throws IOException.
		result.source = url;
		result.sourceType = type;
		
		return result;
	}
	
	/**
	 * Skips forward to the beginning of a specific entry. If the entry is
	 * behind the current stream position, the stream is seeked to the start.
	 * 
	 * @param index Index of the entry to skip to.
	 * @return The start offset of the entry.
	 * @throws IOException If the stream couldn't be opened or re-opened.
	 */
	private int skipTo(int index) throws IOException 
	{
		if (stream == null)
		{
			reopen();
		}
		
		int currentOffset = offsets[index];
		int delta = currentOffset - bytesConsumed;
		
		// The target lies behind the current position, so go back to the first body and skip from
		// there.
		if (delta < 0) 
		{
			reopen();
			delta = currentOffset;
		}

		if (delta > 0)
		{
			MiscUtil.skipBytes(stream, delta, false);
			bytesConsumed += delta;
		}
		
		return currentOffset;
	}
	/**
	 * Tries to open an input stream from a given string.
	 * 
	 * @param      source A stream provider, which can either be a file URL or a resource URL.
	 * @param      sourceType The type of the stream provider.
	 * @return     The opened stream.
	 * @exception  IOException If the stream could not be opened.
	 */
	private static DataInputStream openStream(String source, int sourceType)
	{
		InputStream stream;

		try
		{
			switch (sourceType)
			{
				case SOURCE_FILE:
					stream = ConnectionManager.openInputStream(source);
					break;

				case SOURCE_RES:
					stream = MiscUtil.openResource(Url.toResourcePath(source));
					if (null == stream) //Resource does not exist?
						throw new IOException();
					break;

				default:
					throw new IOException();
			}

			return new DataInputStream(new BufferedInput(stream));
		}
		catch (Throwable e)
		{ throw rethrow(e); }
	}
	
	/**
	 * Marks the current position in the stream, so that reopen() can reset
	 * the stream instead of opening the source again.
	 */
	private void markStream() 
	{
		InputStream s = this.stream;
		if (s.markSupported()) 
		{
			// The read limit is the total body size, so reset() stays valid even after reading to
			// the end.
			s.mark(offsets[offsets.length - 1]);
			markSet = true;
		}
		else 
		{
			markSet = false;
		}
	}

	private void reopen() throws IOException 
	{
		if (markSet && stream != null)
		{
			stream.reset();
		}
		else
		{
			close(); //In case the stream was opened but not marked.

			stream = openStream(source, sourceType);
			// A freshly opened stream starts at the file header, which must be skipped to reach
			// offset 0.
			MiscUtil.skipBytes(stream, headerSize(), false);
			markStream();
		}

		bytesConsumed = 0;
	}

	/**
	 * The header size of the reader instance.
	 */
	private int headerSize() 
	{
		return headerSize(names);
	}

	public void close() 
	{
		if (stream != null) 
		{
			try 
			{
				stream.close();
			} 
			catch (IOException e) 
			{
				MiscUtil.noop();
			}

			// A null stream makes the next read reopen the source.
			stream = null;
			markSet = false;
		}
	}

	/**
	 * Reads a specific entry and returns it as a byte array.
	 * @param index The index of the entry.
	 * @return The entry converted to bytes.
	 * @throws IOException
	 */
	public byte[] readEntry(int index) throws IOException 
	{
		
		int currentOffset = skipTo(index);
		int size = offsets[index + 1] - currentOffset; // nextOffset - currentOffset;
		byte[] result = new byte[size];
		stream.readFully(result);
		bytesConsumed += size;
		return result;
	}

	/**
	 * Reads an entry from the stream by requested name.
	 * @param name The name of the entry.
	 * @return The entry converted to bytes.
	 * @throws IOException
	 */
	public byte[] readEntryByName(String name) throws IOException 
	{
		for (int i = 0; i < names.length; i++) 
		{
			// Matching ignores case and the first match wins. No match throws IOException.
			if (names[i].equalsIgnoreCase(name)) 
			{
				return readEntry(i);
			}
		}
		
		throw new IOException();
	}

	// Rethrows any exception, including checked ones, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
		// T is inferred as an unchecked type at the call site, so the caller can write "throw
		// rethrow(e)" without declaring checked exceptions.
		throw (T)e;
	}

}
