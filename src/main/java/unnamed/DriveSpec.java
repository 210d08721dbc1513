/*
 * Bundles one media kind's lookup settings: the normalized directory from a named system property,
 * config keys, folder names, default paths and a saveLast flag.
 */
package unnamed;

final class DriveSpec {
	final String dir;
	final String prefKey;
	final String[] folderNames;
	final String[] defaultPaths;
	final String lastDriveKey;
	final boolean saveLast;

	DriveSpec(String dirProp, String lastDriveKey, String prefKey,
			String[] folderNames, String[] defaultPaths, boolean saveLast) {
		String dir = System.getProperty(dirProp);
		// A graphics directory ending in /Images/Pictures/ is cut back to its /Images/ parent by
		// dropping the final Pictures/.
		if (dir != null && dirProp.equals("fileconn.dir.graphics")
				&& dir.endsWith("/Images/Pictures/"))
			dir = dir.substring(0, dir.length() - "Pictures/".length());
		this.dir = StorageRoots.normalizeDir(dir);
		this.lastDriveKey = lastDriveKey;
		this.prefKey = prefKey;
		this.folderNames = folderNames;
		this.defaultPaths = defaultPaths;
		this.saveLast = saveLast;
	}

	boolean hasLastDrive() {
		return lastDriveKey != null;
	}
}
