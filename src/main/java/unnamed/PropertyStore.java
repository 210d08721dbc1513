/*
 * Caches string key/value pairs in a Hashtable and persists them as record 1 of a RecordStore
 * called name. load reads the record only while dirty is set; put and remove set dirty when they
 * change the table; save rewrites the whole store when dirty and then clears the flag. Because
 * dirty starts true, the first load reads the record, so changes should be saved before any later
 * load.
 */
package unnamed;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyStore
{
	private boolean dirty = true;
	private final Hashtable properties;
	private final String name;

	public PropertyStore(String name)
	{
		this.name = name;
		properties = new Hashtable();
	}

	public String get(String key)
	{
		return (String)properties.get(key);
	}

	public void load()
	throws RecordStoreIoException
	{
		if (dirty)
		{
			RecordStore store = null;

			try
			{
				store = RecordStore.openStore(name, true);
				byte[] buffer = store.getRecord(1);
				
				if (buffer != null) 
				{
					properties.clear();
					DataBuffer buf = new DataBuffer(buffer);
					int p;

					while (buf.remaining() > 0)
					{
						String kvp = buf.readUtf();
						// Splits at the first '=', so a key cannot contain '=' but a value can:
						// "a=b=c" gives key "a" and value "b=c".
						p = kvp.indexOf('=');
						String key = kvp.substring(0, p);   // before '='
						String val = kvp.substring(p + 1);  // after '='
						properties.put(key, val);
					}

					// Reached only when record 1 existed; otherwise dirty stays set and a later
					// load tries again.
					dirty = false;
				}
			}
			catch (EOFException e)
			{
				MiscUtil.noop();
			}
			catch (InvalidRecordException e)
			{
				MiscUtil.noop();
			}
			finally
			{
				FileUtils.closeQuietly(store);
			}
		}
	}

	public boolean put(String key, String value)
	{
		boolean overwritten = false;

		if (value != null)
		{
			// Hashtable.put returns the previous value: storing "1" over "1" gives false, and a
			// new key gives true.
			overwritten = !value.equals(properties.put(key, value));
			dirty |= overwritten;
		}

		return overwritten;
	}

	public void save()
	throws RecordStoreException 
	{
		if (dirty)
		{
			synchronized (this)
			{
				RecordStore store = null;
				Enumeration keys;
				DataBuffer buf;
				String key;

				try
				{
					buf = new DataBuffer();

					keys = properties.keys();
					while (keys.hasMoreElements())
					{
						key = (String)keys.nextElement();
						buf.writeUtf(key + "=" + get(key));
					}

					try
					{
						// Deletes the old store first, ignoring failure, so the recreated store
						// holds only what sendTo writes.
						RecordStore.deleteStore(name);
					}
					catch (RecordStoreException e)
					{
						MiscUtil.noop();
					}

					store = RecordStore.openStore(name, true);
					buf.sendTo(store);
				}
				finally
				{
					FileUtils.closeQuietly(store);
				}
			}

			dirty = false;
		}
	}

	public boolean remove(String key)
	{
		boolean removed;
		removed = properties.remove(key) != null;
		dirty |= removed;

		return removed;
	}
}
