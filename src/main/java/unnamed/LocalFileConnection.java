package unnamed;

import android.os.StatFs;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

public final class LocalFileConnection implements FileConnection
{
	private final int mode;

	private final boolean atRoot;

	InputStream inputStream;

	OutputStream outputStream;

	private String path;

	private File file;

	private boolean directory;

	LocalFileConnection(String url, int mode)
			throws UnsupportedProtocolException
	{
		this.directory = false;
		this.mode = mode;
		// For "localhost/sd/dir/a.txt" or "/sd/dir/a.txt", the host is "localhost" or empty, the
		// root is "sd/" and the path is "dir/a.txt". Any other host throws
		// UnsupportedProtocolException.
		int pos = url.indexOf('/');
		if (pos == -1)
			throw new UnsupportedProtocolException();
		String provider = url.substring(0, pos);
		if ((provider.length() != 0) && (!provider.equalsIgnoreCase("localhost")))
			throw new UnsupportedProtocolException();
		url = url.substring(pos + 1);
		// A ".." segment anywhere after the host is rejected before the File is built.
		if (hasParentSegment(url))
			throw new IllegalArgumentException();
		pos = url.indexOf('/');
		// A root without a following slash, such as "sd" alone, is refused.
		if (pos == -1)
			throw new UnsupportedProtocolException();
		String root = url.substring(0, pos + 1);
		this.path = url.substring(pos + 1);
		// atRoot holds when nothing follows the root's slash, as in "sd/", which leaves path
		// empty.
		this.atRoot = ((pos == -1) || (pos == url.length() - 1));
		// One trailing slash is dropped, so "dir/" and "dir" name the same path.
		if ((this.path.length() > 0) && (this.path.charAt(this.path.length() - 1) == '/'))
			this.path = this.path.substring(0, this.path.length() - 1);
		StorageMonitor m = StorageMonitor.getInstance();
		this.file = m.getFile(root, this.path);
		// directory is read once here; afterwards only mkdir and delete change it, so outside
		// changes to the file are not seen.
		this.directory = this.file.isDirectory();
	}

	private Enumeration listEntries(String filter, boolean hidden)
			throws IOException
	{
		checkReadable();
		NameFilter nameFilter = null;
		// A null filter or "*" lists everything; any other pattern goes to NameFilter.
		if ((filter != null) && (!filter.equals("*")))
			nameFilter = new NameFilter(filter);
		File[] entries = this.file.listFiles(nameFilter);
		// File.listFiles returns null when the file is not a directory or cannot be read, and that
		// case becomes IOException.
		if (entries == null)
			throw new IOException();
		Vector result = new Vector(entries.length);
		for (int i = 0; i < entries.length; i++)
		{
			File entry = entries[i];
			// Hidden entries are left out unless hidden is true. Directories get a trailing "/",
			// matching what getName returns for them.
			if ((hidden) || (!entry.isHidden()))
			{
				String name = entry.getName();
				if (entry.isDirectory())
					name = name + "/";
				result.add(name);
			}
		}
		return result.elements();
	}

	private static boolean hasParentSegment(String p)
	{
		// Splitting on '/' means only a whole ".." segment matches, so a name like "a..b" passes.
		String[] segments = p.split("/");
		for (int i = 0; i < segments.length; i++)
			if (segments[i].equals(".."))
				return true;
		return false;
	}

	private void ensureOpen()
	{
		if (this.file == null)
			throw new ConnectionRuntimeException();
	}

	private void checkReadable()
	{
		ensureOpen();
		// A connection opened with mode 3 has both bits set and passes both the read and the write
		// checks.
		if ((this.mode & 0x1) == 0)
			throw new StorageRuntimeException();
	}

	private void checkWritable()
	{
		ensureOpen();
		if ((this.mode & 0x2) == 0)
			throw new StorageRuntimeException();
	}

	private void checkNotDirectory()
			throws IOException
	{
		if (this.directory)
			throw new IOException();
	}

	@Override
	public DataInputStream openDataInputStream()
			throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	@Override
	public OutputStream openOutputStream(long offset)
			throws IOException
	{
		checkWritable();
		checkNotDirectory();
		if (this.outputStream != null)
			throw new IOException();
		// "rw" creates the file if it is missing and does not truncate it, so writing from offset
		// overwrites bytes in place.
		RandomAccessFile raf = new RandomAccessFile(this.file, "rw");
		raf.seek(offset);
		// The stream shares the RandomAccessFile's descriptor, so it starts at the seeked offset;
		// it also takes the RandomAccessFile so it can close it.
		this.outputStream = new FileConnectionOutputStream(this, raf.getFD(), raf);
		return this.outputStream;
	}

	@Override
	public void rename(String name)
			throws IOException
	{
		checkWritable();
		// The new name must be a single segment, and the file stays in its current parent
		// directory.
		if ((name.indexOf('/') != -1) || (name.equals("..")))
			throw new IllegalArgumentException();
		File f = new File(this.file.getParentFile(), name);
		if (!this.file.renameTo(f))
			throw new IOException();
		// getDirPath is evaluated before path is reassigned, so it still describes the old
		// location's directory.
		this.path = (getDirPath() + name);
	}

	@Override
	public void setHidden(boolean hidden)
	{
		checkWritable();
	}

	@Override
	public long getTotalSize()
	{
		checkReadable();
		StatFs stat = new StatFs(this.file.getAbsolutePath());
		// getBlockCount is widened to long before multiplying, so large volumes do not overflow
		// int.
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	@Override
	public void truncate(long size)
			throws IOException
	{
		checkWritable();
		RandomAccessFile raf = new RandomAccessFile(this.file, "rw");
		try
		{
			// setLength cuts the file or extends it with unspecified bytes; the "rw" open creates
			// the file first if it is missing.
			raf.setLength(size);
		}
		finally
		{
			raf.close();
		}
	}

	@Override
	public long getAvailableSize()
	{
		checkReadable();
		StatFs stat = new StatFs(this.file.getAbsolutePath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	@Override
	public void close()
	{
		// Only the File reference is dropped; streams already handed out stay open and usable.
		this.file = null;
	}

	@Override
	public long getFileSize()
			throws IOException
	{
		checkReadable();
		// A missing file returns -1 before the directory check, so a missing path does not throw
		// here.
		if (!this.file.exists())
			return -1L;
		checkNotDirectory();
		return this.file.length();
	}

	@Override
	public Enumeration listFiles()
			throws IOException
	{
		return listEntries(null, false);
	}

	@Override
	public void create()
			throws IOException
	{
		checkWritable();
		// createNewFile returns false when the file already exists, and that becomes IOException.
		if (!this.file.createNewFile())
			throw new IOException();
	}

	@Override
	public void mkdir()
			throws IOException
	{
		checkWritable();
		if (!this.file.mkdir()) {
			throw new IOException();
		}
		this.directory = true;
	}

	@Override
	public boolean exists()
	{
		checkReadable();
		return this.file.exists();
	}

	@Override
	public InputStream openInputStream()
			throws IOException
	{
		checkReadable();
		checkNotDirectory();
		if (this.inputStream != null)
			throw new IOException();
		this.inputStream = new FileConnectionInputStream(this, this.file);
		return this.inputStream;
	}

	@Override
	public OutputStream openOutputStream()
			throws IOException
	{
		return openOutputStream(0L);
	}

	@Override
	public boolean isDirectory()
	{
		checkReadable();
		return this.directory;
	}

	@Override
	public void delete()
			throws IOException
	{
		checkWritable();
		if (!this.file.delete()) {
			throw new IOException();
		}
		this.directory = false;
	}

	@Override
	public String getName()
	{
		// The root gives an empty name, and directories end in "/", the same form listEntries
		// produces.
		return this.atRoot ? "" : this.directory ? this.file.getName() + "/" : this.file.getName();
	}

	@Override
	public File getFile()
	{
		ensureOpen();
		return this.file;
	}

	public String getDirPath()
	{
		String res;
		if (this.atRoot)
			res = "/" + this.path + "/";
		else {
			// Outside the root, "dir/a.txt" gives "/dir/" and "a.txt" gives "/".
			int lastSlash = this.path.lastIndexOf('/');
			if (lastSlash == -1)
				res = "/";
			else
				res = "/" + this.path.substring(0, lastSlash + 1);
		}
		return res;
	}
}
