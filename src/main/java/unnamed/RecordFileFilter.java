/*
 * Accepts file names ending in ".rs", the suffix the record store manager gives every store file;
 * the directory argument is not consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class RecordFileFilter
	implements FilenameFilter
{
	final FileRecordStoreManager owner;

	RecordFileFilter(FileRecordStoreManager owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".rs");
	}
}
