/*
 * Reads a binary resource file: a header and index are parsed up front into key-to-entry records,
 * and values are read on demand from the same forward-only stream. getObject skips ahead to an
 * entry's offset. When the target lies behind the current position, it rewinds with mark/reset or
 * reopens the resource by path. Type 1 is decoded as UTF-8 text; other types are returned as raw
 * bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceFile implements ResourceSource2
{
	private DataInputStream input;

	private final IntObjectMap index;

	private boolean marked;

	private int position;

	private int dataStart;

	private String path;

	protected ResourceFile()
	{
		this.index = new IntObjectMap();
		this.marked = false;
		// Integer.MAX_VALUE until readHeader sets the real position, so a read before that would
		// force a rewind or reopen.
		this.position = 2147483647;
		this.dataStart = 0;
	}

	public ResourceFile(String path, InputStream source)
	{
		this();
		this.path = path;
		this.readHeader(source);
	}

	@Override
	public final Object getObject(int key, boolean searchDefault)
	{
		// A key absent from the index, whether dropped as invalid or removed by removeId, throws
		// code 1.
		ResourceIndexEntry entry = (ResourceIndexEntry) this.index.get(key);
		if (entry == null)
			throw new ResourceException(1);
		try
		{
			// As readHeader fills them in, an entry's getLength value is its offset from the file
			// start, and getPosition is its byte count.
			int entryPosition = entry.getLength();
			if (this.position > entryPosition)
			{
				// the stream only moves forward: rewind to the mark or reopen the resource
				if (this.marked)
				{
					try
					{
						this.input.reset();
						this.position = this.dataStart;
					}
					catch (IOException e)
					{
						MiscUtil.noop();
					}
				}
				// Reached when there is no mark or reset failed: the resource is reopened and read
				// from offset 0.
				if (this.position > entryPosition)
				{
					this.input.close();
					InputStream is = MiscUtil.openResource(this.path);
					this.input = MiscUtil.toDataInputStream(is);
					this.position = 0;
				}
			}
			// Example: at position 40 with an entry at offset 100, 60 bytes are skipped, len bytes
			// are read, and position becomes 100 + len.
			MiscUtil.skipBytes(this.input, entryPosition - this.position, true);
			int len = entry.getPosition();
			byte[] data = new byte[len];
			this.input.readFully(data);
			this.position = entryPosition + len;
			Object result;
			// Type 1 becomes a String; any other type, such as 16, is returned as the byte array.
			switch (entry.getType())
			{
				case 1:
					result = MiscUtil.decodeUtf8(data, 0, data.length);
					break;
				default:
					result = data;
			}
			return result;
		}
		catch (Exception e)
		{
			// Any read or decode error is wrapped as code 5.
			throw new ResourceException(5);
		}
	}

	@Override
	public final IntEnumeration getIdSet()
	{
		return this.index.entryIterator();
	}

	@Override
	public final void removeId(int key)
	{
		this.index.remove(key);
	}

	protected final void readHeader(InputStream source)
	{
		try
		{
			int indexEntries;
			this.input = MiscUtil.toDataInputStream(source);
			int header = this.input.readInt();
			// The top 24 bits must match the expected signature, and bits 4 to 7 of the low byte
			// hold the format version, which must be 1.
			if ((header & 0xFFFFFF00) != -296924928)
				throw new ResourceException(5);
			int version = (header & 0xF0) >> 4;
			if (version != 1)
				throw new ResourceException(5);
			int indexSize = this.input.readInt();
			// each index entry is two ints: the key, then the type in the top byte and the offset below it
			indexEntries = indexSize / 8;
			ResourceIndexEntry last = null;
			for (int entryNum = 0; entryNum < indexEntries; entryNum++)
			{
				int key = this.input.readInt();
				int typeAndLength = this.input.readInt();
				byte type = (byte) (typeAndLength >> 24);
				int length = typeAndLength & 0xFFFFFF;
				// Each entry's byte count is the gap to the next entry's offset: offsets 0 and 30
				// give the first entry 30 bytes. Entries dropped as invalid still serve as
				// boundaries.
				if (last != null)
					last.setPosition(length - last.getLength());
				last = new ResourceIndexEntry(key, type, length);
				if (last.isValid())
					this.index.put(key, last);
			}
			// Offsets count from the file start, which holds two header ints and then the index,
			// so a 3-entry index of 24 bytes puts the data at 32.
			indexSize = indexSize + 8;
			this.position = indexSize;
			this.dataStart = this.position;
			if (this.input.markSupported())
				try
				{
					// Marking with the largest limit lets reset return to the start of data from
					// any later position.
					this.input.mark(2147483647);
					this.marked = true;
				}
			catch (Throwable e)
				{
					MiscUtil.noop();
				}
		}
		catch (Exception e)
		{
			throw new ResourceException(5);
		}
	}

	@Override
	public final void close()
	{
		if (this.input != null)
		{
			try
			{
				this.input.close();
			}
			catch (IOException e)
			{
				// A close failure becomes code 0 and leaves input set.
				throw new ResourceException(0);
			}
			this.input = null;
		}
	}
}
