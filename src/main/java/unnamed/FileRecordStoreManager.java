/*
 * Keeps each record store in its own file, named after the store plus ".rs", inside the activity's
 * "rms" directory. openRecordStore reads the file into a RecordStoreImpl or, when allowed, creates
 * and writes a fresh one, then opens it and registers it by file name. deleteRecordStore refuses
 * while that registered store is open. saveRecordStore rewrites the whole file through the store's
 * save method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Hashtable;

public final class FileRecordStoreManager implements RecordStoreManager
{
	/**
	 * Stores opened here, keyed by file name; opening the same name again replaces the entry.
	 */
	private final Hashtable openRecords;

	private final FilenameFilter recordFilter;

	public FileRecordStoreManager()
	{
		this.openRecords = new Hashtable();

		FilenameFilter filter=new RecordFileFilter(this);
		recordFilter=filter;
	}

	private File getStoreDir()
	{
		return MidletActivity.getCurrent().getDir("rms", 0);
	}

	private RecordStoreImpl readRecord(File file)
			throws IOException
	{
		DataInputStream stream = new DataInputStream(new FileInputStream(file));
		try
		{
			RecordStoreImpl store = new RecordStoreImpl(this, stream);
			return store;
		}
		finally
		{
			// The stream is closed whether or not the RecordStoreImpl constructor throws while
			// parsing it.
			stream.close();
		}
	}

	private void writeRecord(File file, RecordStoreImpl store)
			throws RecordStoreException
	{
		// The rms directory is created on first write; if it cannot be created,
		// RecordStoreException is thrown before any file is touched.
		if ((!file.getParentFile().exists()) && (!file.getParentFile().mkdirs()))
			throw new RecordStoreException();
		try
		{
			DataOutputStream stream = new DataOutputStream(new FileOutputStream(file));
			try
			{
				store.save(stream);
			}
			finally
			{
				stream.close();
			}
		}
		catch (IOException e)
		{
			throw new RecordStoreException();
		}
	}

	@Override
	public RecordStore openRecordStore(String name, boolean createIfNecessary)
	{
		try
		{
			int length = name.length();
			// Names of 1 to 32 characters are accepted. An empty name or a 33-character one gets
			// IllegalArgumentException, which the outer catch rethrows unchanged.
			if ((length <= 0) || (length > 32))
				throw new IllegalArgumentException();
			File file = new File(getStoreDir(), name + ".rs");
			RecordStoreImpl store;
			try
			{
				// FileNotFoundException is caught before the IOException handler because it is a
				// subclass, so a missing file and an unreadable file take different paths.
				store = readRecord(file);
			}
				catch (FileNotFoundException e)
			{
				if (!createIfNecessary)
					throw new RecordStoreLimitException();
				store = new RecordStoreImpl(this, name);
				writeRecord(file, store);
			}
				catch (IOException e)
			{
				// The file is deleted before createIfNecessary is tested, so a file that fails to
				// parse is removed even when no new store is made and RecordStoreException
				// follows.
				if ((file.delete()) && (createIfNecessary))
				{
					store = new RecordStoreImpl(this, name);
					writeRecord(file, store);
				}
				else
				{
					throw new RecordStoreException();
				}
			}
			store.open();
			// The key is the file name, name plus ".rs", which is the same key deleteRecordStore
			// builds to find this entry.
			this.openRecords.put(file.getName(), store);
			return store;
		}
		catch (Throwable thrown)
		{
			// Every Throwable, checked ones such as RecordStoreException included, leaves through
			// sneakyThrow unchanged, because the interface method declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void deleteRecordStore(String name)
			throws RecordStoreException
	{
		File file = new File(getStoreDir(), name + ".rs");
		RecordStoreImpl store = (RecordStoreImpl)this.openRecords.get(file.getName());
		// An open store of that name blocks deletion, and a missing file gives
		// RecordStoreLimitException.
		if ((store != null) && (store.isOpen()))
			throw new RecordStoreException();
		if (!file.exists())
			throw new RecordStoreLimitException();
		file.delete();
	}

	@Override
	public void saveRecordStore(RecordStoreImpl store)
			throws RecordStoreException
	{
		writeRecord(new File(getStoreDir(), store.getName() + ".rs"), store);
	}

	@Override
	public int getMaxSize(RecordStoreImpl store)
	{
		// Every store gets the same fixed limit, whatever its contents.
		return 1048576;
	}

	// Passes checked exceptions on without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T lets any Throwable be thrown without a throws clause. The
		// declared RuntimeException is never returned; it only lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}
}
