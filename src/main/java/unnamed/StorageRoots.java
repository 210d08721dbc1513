/*
 * Discovers file-system roots and chooses directories for music, videos, ringtones, graphics,
 * database, cache, themes and promotions, keeping each until clear. getRoots lists StorageMonitor
 * roots minus an ignore list, folds roots that mirror a drive-letter volume, and caches the result
 * until invalidate. resolveDrive picks media directories from a saved preference, the remembered
 * last drive, or ranked candidates. resolveSubdir builds database and cache directories on the
 * private or music root. All state is static, guarded by the class lock plus two per-slot locks,
 * and the singleton turns storage and config events into invalidation, notifications and case
 * sensitivity.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class StorageRoots implements EventListener, StorageListener {
	static final String[] memoryCardRoots = new String[] { "/Mmc/", "/SD/",
			"/SDMusics/", "/SDMusic/", "/SDCard/", "/Storage Card/", "/Card/",
			"/E:/", "/MemoryCard/" };
	/**
	 * Each folder-name array pairs with the default-path array of the same kind, and both go into
	 * the DriveSpec for music, videos, ringtones or graphics.
	 */
	private static final String[] musicFolders = new String[] { "/Music/",
			"/Sounds/", "/SDMusics/", "/SDMusic/" };
	private static final String[] videoFolders = new String[] { "/Video/",
			"/Videos/", "/SDVideos/", "/SDVideo/" };
	private static final String[] ringtoneFolders = new String[] {
			"/Ringtones/", "/SDRingtones/", "/Tones/" };
	private static final String[] pictureFolders = new String[] {
			"/Pictures/", "/Graphics/", "/Images/", "/SDPictures/" };
	private static final String[] defaultMusicPaths = new String[] { "Music/",
			"predefgallery/predefmusic/", "Sounds/Digital/", "Sounds/",
			"Data/Sounds/Digital/", "Data/Sounds/", "Nokia/Sounds/Digital/",
			"Nokia/Sounds/", "BlackBerry/music/", "home/user/music/", "audio/",
			"My Documents/My Music/", };
	private static final String[] defaultVideoPaths = new String[] { "Videos/",
			"Video/", "predefgallery/predefvideos/", "Data/Video/",
			"Nokia/Video/", "BlackBerry/videos/", "home/user/videos/" };
	private static final String[] defaultRingtonePaths = new String[] {
			"Ringtones/", "predefgallery/tones/", "predefgallery/predeftones/",
			"Tones/Ringtones/", "BlackBerry/ringtones/", "home/user/ringtones/",
			"Default sounds/Ring tones/", "music/ringtones/",
			"Data/Sounds/Simple/", "Nokia/Sounds/Simple/", "Music/Sounds/",
			"Music/", };
	private static final String[] defaultPicturePaths = new String[] {
			"Wallpapers/", "Graphics/StaticWallpapers/",
			"predefgallery/predefgraphics/", "home/user/pictures/",
			"BlackBerry/pictures/", "Data/Images/Backgrounds/",
			"Nokia/Images/Backgrounds/", "Data/Images/", "Nokia/Images/",
			"Pictures/", "Picture/", "Graphics/", "Images/" };
	/**
	 * Sole instance. ensureRootsLoaded registers it with StorageMonitor, and its instance methods
	 * turn storage and config events into changes of the static state.
	 */
	private static final StorageRoots INSTANCE = new StorageRoots();
	/**
	 * Roots kept by the last getRoots call, where null forces a fresh enumeration. rootFreeSpace
	 * runs parallel to it, index for index, and getRoots fills it with each root's total size.
	 */
	private static ObjectList rootCache = null;
	private static long[] rootFreeSpace = null;
	private static boolean rootsLoaded = false;
	private static boolean rootsStale = false;
	private static String musicDir = null;
	/**
	 * Each resolved flag is set before its directory is resolved, so a null result is cached too
	 * and not retried until clear.
	 */
	private static boolean musicResolved = false;
	private static String videosDir = null;
	private static boolean videosResolved = false;
	private static String ringtonesDir = null;
	private static boolean ringtonesResolved = false;
	private static String graphicsDir = null;
	private static boolean graphicsResolved = false;
	private static ObjectList2 fsRoots = null;
	/**
	 * Records each media directory that resolved to non-null; clear empties it.
	 */
	private static final ObjectList usedDirs = new ObjectList();
	/**
	 * Stays -1 until getRootFreeSpace can compare the cache and music roots. It then becomes 1
	 * when both share a root prefix, so one cache slot serves both, or 0 otherwise.
	 */
	private static byte drivePreference = -1;
	private static boolean caseSensitive;
	private static String dbDir;
	private static String cacheDir;
	private static String themesDir;
	private static String promotionsDir;
	/**
	 * Two-slot free-space cache, with slot 0 for the cache dir and slot 1 for the music dir.
	 * Creation is gated on cacheTimes alone, so nulling it makes getRootFreeSpace rebuild all
	 * three arrays.
	 */
	private static long[] cachedSizes = null;
	private static long[] cacheTimes = null;
	private static Object[] cacheLocks = null;

	private static boolean scanned = false;

	private StorageRoots() {
	}

	/**
	 * Keeps the part of oldPath after the prefix that Url.getFileRootPrefix reports, and puts
	 * newRoot in front of it.
	 */
	public static String rebasePath(String oldPath, String newRoot) {
		String prefix = Url.getFileRootPrefix(oldPath);
		return newRoot + oldPath.substring(prefix.length());
	}

	/**
	 * Returns the root remembered under spec.lastDriveKey only while it is an existing directory
	 * with enough free space, and null for specs without that key. saveMemoryConfiguration runs
	 * first, so a changed set of roots erases the remembered drives before they are read.
	 */
	private static String findOldDrive(DriveSpec spec) {
		String drive = null;
		AppConfig settings = AppConfig.getInstance();
		if (spec.hasLastDrive()) {
			saveMemoryConfiguration(settings);
			drive = normalizeDir(settings.getString(spec.lastDriveKey));
			if (drive != null && getDirStatus(drive) == 1) {
				long freeSpace = getFreeSpace(drive);
				// A drive reporting between 0 and 10485760 bytes (10 MiB) free is not taken as the
				// old drive. A reported 0, meaning unknown, keeps it.
				if (freeSpace > 0L && freeSpace < 10485760L)
					drive = null;
			} else {
				logError("No old drive");
				drive = null;
			}
		}
		return drive;
	}

	/**
	 * Drops only the root list, so the next getRoots enumerates again; resolved directories are
	 * kept.
	 */
	public static synchronized void invalidate() {
		rootCache = null;
		rootsStale = false;
	}

	/**
	 * Compares a fingerprint of the current roots and sizes with the stored one. On any difference
	 * it stores the new fingerprint and forgets both remembered drives, so findOldDrive returns
	 * null and resolution falls back to ranking.
	 */
	private static void saveMemoryConfiguration(AppConfig settings) {
		String current = getMemoryConfiguration();
		String previous = settings
				.getString("storage.last.memory.configuration");
		if (previous == null || !previous.equals(current)) {
			settings.setValue("storage.last.memory.configuration", current);
			settings.remove("storage.last.drive");
			settings.remove("storage.last.drive.video");
		}
	}

	public static synchronized void setCaseSensitive(boolean sensitive) {
		caseSensitive = sensitive;
	}

	/**
	 * Creates dir and any missing ancestors by recursion, parent first. Status 1 (existing
	 * directory) ends the climb with success. Any status other than 0 (missing), or any exception,
	 * makes the whole chain report false.
	 */
	public static boolean ensureDirectory(String dir, boolean hidden) {
		try {
			int status = getDirStatus(dir);
			if (status == 1)
				return true;
			if (status != 0)
				return false;
			if (ensureDirectory(Url.getParentDir(dir), hidden)) {
				makeDirectory(dir, hidden);
				return true;
			}
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Two roots count as one volume when total sizes are equal and free spaces differ by under 262144
	 * bytes, e.g. 1,000,000 and 1,200,000 free.
	 */
	private static boolean sameVolume(long[] spaceA, long[] spaceB) {
		return spaceA[0] == spaceB[0]
				&& Math.abs(spaceA[1] - spaceB[1]) < 262144L;
	}

	public static long[] getSpaceInfo(String fileSystemPath) {
		// The result holds {total, available}. Total stays -1 when the query fails.
		long[] result = { -1L, 0L };
		FileConnection connection = null;
		try {
			connection = FileUtils.openConnection(fileSystemPath, 1);
			result[0] = connection.getTotalSize();
			result[1] = connection.getAvailableSize();
		} catch (Exception ignored) {
		} finally {
			FileUtils.closeQuietly((Connection) connection);
		}
		return result;
	}

	/**
	 * The arrays and the slot lock are read under the class lock, then the slot is checked under
	 * its own lock, so a slow file query blocks only callers of the same slot. While the cache is
	 * not built, for example after resetSizeCache, it queries directly.
	 */
	private static long getCachedFreeSpace(int cacheIndex, String dir) {
		long[] times;
		long[] sizes;
		Object lock;
		synchronized (StorageRoots.class) {
			times = cacheTimes;
			sizes = cachedSizes;
			lock = cacheLocks != null ? cacheLocks[cacheIndex] : null;
		}
		if (times == null || sizes == null || lock == null)
			return getFreeSpace(dir);
		synchronized (lock) {
			long now = System.currentTimeMillis();
			// Each slot is requeried at most once every 5000 ms. The stored value comes from
			// getFreeSpace.
			if (now - times[cacheIndex] > 5000L) {
				sizes[cacheIndex] = getFreeSpace(dir);
				times[cacheIndex] = now;
			}
			return sizes[cacheIndex];
		}
	}

	/**
	 * Returns the total size of the path's file system, or -1 on any failure.
	 */
	public static long getTotalSpace(String fileSystemPath) {
		FileConnection connection = null;
		long result;
		try {
			connection = FileUtils.openConnection(fileSystemPath, 1);
			result = connection.getTotalSize();
		} catch (Exception e) {
			result = -1L;
		} finally {
			FileUtils.closeQuietly((Connection) connection);
		}
		return result;
	}

	/**
	 * forCacheDir selects slot 0 with the cache dir, otherwise slot 1 with the music dir. The
	 * first call may resolve either directory here, under the class lock.
	 */
	public static long getRootFreeSpace(boolean forCacheDir) {
		String path;
		int cacheIndex;
		synchronized (StorageRoots.class) {
			if (cacheTimes == null) {
				cacheTimes = new long[2];
				cachedSizes = new long[2];
				cacheLocks = new Object[2];
				for (cacheIndex = 0; cacheIndex < 2; cacheIndex++) {
					cacheTimes[cacheIndex] = 0L;
					cacheLocks[cacheIndex] = new Object();
				}
			}
			if (forCacheDir) {
				cacheIndex = 0;
				path = getCacheDir();
			} else {
				cacheIndex = 1;
				path = getMusicDir();
			}
			// Decided once. After music is resolved and the cache dir is known, the two slots are
			// merged into slot 0 when both directories share a root prefix. The more recently
			// queried entry is kept, and the slot locks are taken in the order 0, then 1.
			if (drivePreference == -1 && musicResolved && cacheDir != null)
				if (musicDir != null
						&& Url.getFileRootPrefix(cacheDir).equals(
								Url.getFileRootPrefix(musicDir))) {
					drivePreference = 1;
					synchronized (cacheLocks[0]) {
						synchronized (cacheLocks[1]) {
							if (cacheTimes[1] > cacheTimes[0]) {
								cacheTimes[0] = cacheTimes[1];
								cachedSizes[0] = cachedSizes[1];
							}
						}
					}
				} else
					drivePreference = 0;
			// With a shared root, every call, music included, reads slot 0 with the cache dir
			// path, so both share one query per 5000 ms.
			if (drivePreference == 1) {
				cacheIndex = 0;
				path = cacheDir;
			}
		}
		return getCachedFreeSpace(cacheIndex, path);
	}

	private static String resolveSubdir(String base, String subdir) {
		AppConfig settings = AppConfig.getInstance();
		String cacheRoot = settings.getString("db.cache.root.path");
		String chosen;
		if (cacheRoot != null) {
			String musicDir = getMusicDir();
			if (musicDir != null) {
				String path = Url.getFileRootPrefix(musicDir) + cacheRoot
						+ subdir;
				if (ensureDirectory(path, true))
					return path;
			}
		}
		if (base != null) {
			String path = base + subdir;
			if (ensureDirectory(path, true))
				return path;
		}
		chosen = getMusicDir();
		if (chosen == null)
			throw new ErrorCodeException(70000);
		String platform = System.getProperty("microedition.platform");
		if (platform != null && platform.startsWith("SonyEricsson")) {
			String path = Url.getFileRootPrefix(chosen) + "system/" + subdir;
			if (ensureDirectory(path, true))
				return path;
		}
		String path = chosen + subdir;
		if (ensureDirectory(path, true))
			chosen = path;
		else if (chosen.equalsIgnoreCase("file:///SDMusics/")) {
			path = "file:///SDOthers/" + subdir;
			if (ensureDirectory(path, true))
				chosen = path;
		}
		return chosen;
	}

	static String lookupExistingRoot(String prefix, String[] suffixes) {
		return findExistingRoot(prefix, suffixes);
	}

	/**
	 * Picks a directory for one media kind from a saved preference under spec.prefKey, then the
	 * remembered old drive, then all roots ranked. A stage yields only when FileCandidate.resolve
	 * returns non-null, so otherwise resolution falls through to the next stage.
	 */
	private static String resolveDrive(DriveSpec spec) {
		ensureRootsLoaded();
		AppConfig settings = AppConfig.getInstance();
		String savedPref = normalizeDir(settings.getString(spec.prefKey));
		String result;
		if (savedPref != null) {
			result = new FileCandidate(spec, savedPref).resolve(true);
			if (result != null)
				return result;
		}
		String oldDrive = findOldDrive(spec);
		if (oldDrive != null) {
			result = new FileCandidate(spec, oldDrive).resolve(true);
			if (result != null)
				return result;
		}
		ObjectList2 roots = getRoots();
		FileCandidate[] candidates = new FileCandidate[roots.size()];
		for (int i = 0; i < roots.size(); i++)
			candidates[i] = new FileCandidate(spec, (String) roots.get(i));
		CandidateComparator comparator = new CandidateComparator(true);
		int i = 0;
		for (; i < candidates.length; i++)
			candidates[i].loadTimestamp();
		Sorts.sort(candidates, comparator);
		// Ranks start from the largest long, so the first candidate gets rank 1. A new rank begins
		// only when a value lies more than 262144 below its predecessor. For example, 5,000,000
		// then 4,900,000 then 1,000,000 give ranks 1, 1 and 2.
		long previousTimestamp = 9223372036854775807L;
		int rank = 0;
		i = 0;
		while (i < candidates.length) {
			FileCandidate c = candidates[i];
			long ts = c.getTimestamp();
			if (262144L + ts < previousTimestamp)
				rank++;
			c.setRank(rank);
			i++;
			previousTimestamp = ts;
		}
		// When saveLast is false, any rank group holding an external candidate is lifted by 1000
		// as a whole. The rank < 1000 test stops a group from being lifted twice when several of
		// its members are external.
		if (!spec.saveLast) {
			for (i = 0; i < candidates.length; i++) {
				FileCandidate current = candidates[i];
				rank = current.getRank();
				if (rank < 1000 && current.isExternal()) {
					for (int j = 0; j < candidates.length; j++) {
						FileCandidate candidate = candidates[j];
						if (candidate.getRank() == rank)
							candidate.setRank(rank + 1000);
					}
				}
			}
		}
		comparator.disableByTime();
		Sorts.sort(candidates, comparator);
		// The first candidate in the re-sorted order whose resolve returns non-null wins.
		for (i = 0; i < candidates.length; i++) {
			FileCandidate c = candidates[i];
			result = c.resolve(true);
			if (result != null) {
				long ts = c.getTimestamp();
				// A winner whose value is positive but under 204800 raises ErrorCodeException
				// 70002 instead of being returned; a value of 0 passes.
				if (ts > 0L && ts < 204800L)
					throw new ErrorCodeException(70002);
				return result;
			}
		}
		return null;
	}

	/**
	 * Resets every resolution flag and cache so that each getter resolves again on next use. The
	 * old directory values stay in their fields until they are replaced.
	 */
	public static synchronized void clear() {
		invalidate();
		dbDir = null;
		cacheDir = null;
		musicResolved = false;
		videosResolved = false;
		ringtonesResolved = false;
		graphicsResolved = false;
		fsRoots = null;
		cacheTimes = null;
		rootsLoaded = false;
		drivePreference = -1;
		cacheTimes = null;
		scanned = false;
		usedDirs.clear();
	}

	/**
	 * Dispatches the removal with the root URL and whether a resolved directory lived on it.
	 */
	private void fireRootRemoved(String root, boolean wasUsed) {
		Hashtable params = new Hashtable();
		params.put("url", root);
		params.put("inuse", MiscUtil.toBoolean(wasUsed));
		ListenerRegistry.getInstance().dispatch(
				"mobile.toolbox.StorageUtil.rootRemoved", params, getClass());
	}

	/**
	 * Returns 0 for a null path or any failure, so unknown looks like full. findOldDrive keeps a
	 * drive that reports 0.
	 */
	public static long getFreeSpace(String fileSystemPath) {
		if (fileSystemPath == null)
			return 0L;
		FileConnection connection = null;
		long size;
		try {
			connection = FileUtils.openConnection(fileSystemPath, 1);
			size = connection.getAvailableSize();
		} catch (Exception e) {
			size = 0L;
		} finally {
			FileUtils.closeQuietly((Connection) connection);
		}

		return size;
	}

	/**
	 * Returns the first prefix plus suffix that is an existing directory, checked in suffix order,
	 * or null.
	 */
	static String findExistingRoot(String prefix, String[] suffixes) {
		for (int i = 0; i < suffixes.length; i++) {
			String candidate = prefix + suffixes[i];
			if (getDirStatus(candidate) == 1)
				return candidate;
		}
		return null;
	}

	public static synchronized ObjectList2 getRoots() {
		if (rootCache != null)
			return rootCache;
		ensureRootsLoaded();
		ObjectList filtered = new ObjectList();
		filtered.add("file:///system/");
		filtered.add("file:///Z:/");
		String privateProp = System.getProperty("fileconn.dir.private");
		filtered.add(privateProp != null ? privateProp : "file:///Private/");
		String settingsValue = AppConfig.getInstance().getString(
				"storage.ignore.fs.roots");
		if (settingsValue != null)
			filtered.addAll(MiscUtil.split(settingsValue, ';'));
		for (int i = 0; i < filtered.size(); i++)
			filtered.set(
					i,
					normalizeDir((String) filtered.get(i))
							.toLowerCase());
		ObjectList result = new ObjectList();
		Enumeration enumeration = StorageMonitor.getRoots();
		boolean hasDriveRoot = false;
		while (enumeration.hasMoreElements()) {
			String root = normalizeDir((String) enumeration
					.nextElement());
			if (!filtered.contains(root.toLowerCase()))
				if (isDriveRoot(root)) {
					hasDriveRoot = true;
					result.add(root);
				} else
					result.add(root);
		}
		long[][] spaceInfos = null;
		int count = result.size();
		// Only when a drive-letter root exists: any other root with a positive total that
		// sameVolume matches to a drive root is nulled as an alias, so the volume is listed once
		// under its drive name.
		if (hasDriveRoot) {
			spaceInfos = new long[count][];
			boolean[] isDrive = new boolean[count];
			for (int i = 0; i < count; i++) {
				String root = (String) result.get(i);
				spaceInfos[i] = getSpaceInfo(root);
				isDrive[i] = isDriveRoot(root);
			}
			for (int i = 0; i < spaceInfos.length; i++) {
				long[] space = spaceInfos[i];
				if (isDrive[i] || space[0] <= 0L)
					continue;
				for (int j = 0; j < spaceInfos.length; j++) {
					if (j != i && isDrive[j]
							&& sameVolume(space, spaceInfos[j])) {
						result.set(i, null);
						count--;
						break;
					}
				}
			}
		}
		// rootFreeSpace is sized to the survivors. As nulls are removed in place, i steps back and
		// removed counts them, so i + removed still indexes spaceInfos. For example, with [null,
		// B], B moves to index 0 and reads spaceInfos[1].
		rootFreeSpace = new long[count];
		int removed = 0;
		for (int i = 0; i < result.size(); i++) {
			String root = (String) result.get(i);
			if (root == null) {
				result.removeAt(i);
				i--;
				removed++;
				continue;
			}
			long space = spaceInfos != null ? spaceInfos[i + removed][0]
					: getTotalSpace(root);
			rootFreeSpace[i] = space;
		}
		result.trimToSize();
		rootCache = result;
		return result;
	}

	private static void makeDirectory(String fileSystemPath, boolean hidden)
			throws IOException {
		FileConnection connection = FileUtils
				.openFile(fileSystemPath);
		try {
			if (!connection.exists()) {
				connection.mkdir();
				if (hidden)
					FileUtils.setHidden(connection);
			}
		} finally {
			FileUtils.closeQuietly((Connection) connection);
		}
	}

	public static void resetSizeCache() {
		synchronized (StorageRoots.class) {
			cacheTimes = null;
		}
	}

	/**
	 * Case-insensitive suffix test against each entry; suffixes longer than path are skipped.
	 */
	static boolean endsWithAny(String path, String[] suffixes) {
		int pathLength = path.length();
		for (int i = 0; i < suffixes.length; i++) {
			String suffix = suffixes[i];
			int suffixLength = suffix.length();
			if (pathLength >= suffixLength) {
				String tail = path.substring(pathLength - suffixLength,
						pathLength);
				if (tail.equalsIgnoreCase(suffix))
					return true;
			}
		}
		return false;
	}

	public static String getMusicDir() {
		ensureMusicDir();
		return musicDir;
	}

	/**
	 * On success the video root prefix is saved under storage.last.drive.video, which findOldDrive
	 * reads on later resolutions.
	 */
	public static synchronized String getVideosDir() {
		if (!videosResolved) {
			videosResolved = true;
			DriveSpec spec = new DriveSpec("fileconn.dir.videos",
					"storage.last.drive.video", "storage.drive.video",
					videoFolders, defaultVideoPaths, true);
			videosDir = resolveDrive(spec);
			if (videosDir != null) {
				AppConfig.getInstance().setValue(
						"storage.last.drive.video",
						Url.getFileRootPrefix(videosDir));
				usedDirs.add(videosDir);
			}
		}
		return videosDir;
	}

	private void fireRootAdded(String root) {
		Hashtable params = new Hashtable();
		params.put("url", root);
		ListenerRegistry.getInstance().dispatch(
				"mobile.toolbox.StorageUtil.rootAdded", params, getClass());
	}

	public static synchronized String getRingtonesDir() {
		if (!ringtonesResolved) {
			ringtonesResolved = true;
			// Ringtones and graphics have no last-drive key and saveLast is false, so resolveDrive
			// skips the remembered drive and lifts rank groups that hold external roots.
			DriveSpec spec = new DriveSpec("fileconn.dir.tones", null,
					"storage.drive.ringtone", ringtoneFolders,
					defaultRingtonePaths, false);
			ringtonesDir = resolveDrive(spec);
			if (ringtonesDir != null)
				usedDirs.add(ringtonesDir);
		}
		return ringtonesDir;
	}

	private static synchronized boolean isRootInUse(String root) {
		return (musicDir != null && musicDir.startsWith(root))
				|| (videosDir != null && videosDir.startsWith(root))
				|| (ringtonesDir != null && ringtonesDir.startsWith(root))
				|| (graphicsDir != null && graphicsDir.startsWith(root))
				|| (dbDir != null && dbDir.startsWith(root))
				|| (cacheDir != null && cacheDir.startsWith(root));
	}

	public static synchronized String getGraphicsDir() {
		if (!graphicsResolved) {
			graphicsResolved = true;
			DriveSpec spec = new DriveSpec("fileconn.dir.graphics", null,
					"storage.drive.wallpaper", pictureFolders,
					defaultPicturePaths, false);
			graphicsDir = resolveDrive(spec);
			if (graphicsDir != null)
				usedDirs.add(graphicsDir);
		}
		return graphicsDir;
	}

	private static boolean isDriveRoot(String url) {
		int length = url.length();
		return length >= "/X:/".length()
				&& url.charAt(length - 4) == '/'
				&& url.charAt(length - 2) == ':'
				&& url.charAt(length - 1) == '/';
	}

	public static String getDbDir() {
		ensureDbDir();
		return dbDir;
	}

	/**
	 * Refuses a MIDlet scratch folder under private/ or system/ when microedition.profiles is
	 * missing or lists MIDP-2.0. The storage.no.private.dir setting also refuses any private dir.
	 */
	private static boolean isPrivateDirUsable(String privateDir) {
		if (privateDir == null)
			return false;
		String lower = privateDir.toLowerCase();
		if ((lower.indexOf("/private/") >= 0 || lower.indexOf("/system/") >= 0)
				&& lower.indexOf("/midlets/") >= 0
				&& lower.endsWith("/scratch/")) {
			String profiles = System.getProperty("microedition.profiles");
			if (profiles == null || profiles.toUpperCase().indexOf("MIDP-2.0") >= 0)
				return false;
		}
		if (AppConfig.getInstance().getBoolean(
				"storage.no.private.dir", false))
			return false;
		// Reads the musicDir field directly. The dir is accepted when there is no music dir or the
		// root prefixes match. Otherwise only the listed music/private pairs qualify, and only
		// when sameVolume finds them to be one volume.
		if (musicDir == null
				|| Url.getFileRootPrefix(musicDir).equalsIgnoreCase(
						Url.getFileRootPrefix(privateDir)))
			return true;
		String[][] exceptions = {
				{ "file:///Music/", "file:///filesystem/" },
				{ "file:///Sounds/", "file:///Private/" },
				{ "file:///Music/", "file:///Private/" },
				{ "file:///SDMusics/", "file:///Private/" } };
		for (int i = 0; i < exceptions.length; i++) {
			String[] pair = exceptions[i];
			if (pair[0].equalsIgnoreCase(musicDir)
					&& pair[1].equalsIgnoreCase(privateDir))
				return sameVolume(getSpaceInfo(musicDir),
						getSpaceInfo(privateDir));
		}
		return false;
	}

	public static String getThemesDir() {
		ensureCacheDirs();
		return themesDir;
	}

	/**
	 * Adds a trailing slash when one is missing, then converts through Url.toFileUrl; null stays
	 * null.
	 */
	static String normalizeDir(String dir) {
		if (dir == null)
			return null;
		if (dir.length() <= 0 || dir.charAt(dir.length() - 1) != '/')
			dir += "/";
		return Url.toFileUrl(dir);
	}

	/**
	 * Status codes: 1 means an existing directory, or a non-directory entry that equals a listed
	 * root. 0 means missing or a SecurityException. -1 means some other entry, and -2 means an
	 * open or query failure.
	 */
	static int getDirStatus(String fullPath) {
		int result = -2;
		FileConnection connection;
		try {
			connection = FileUtils
					.openConnection(fullPath, 1);
		} catch (Exception e) {
			return result;
		}
		try {
			if (!connection.exists()) {
				result = 0;
				return result;
			}
			if (connection.isDirectory()) {
				result = 1;
				return result;
			}
			result = -1;
			ObjectList2 roots = getRoots();
			for (int i = 0; i < roots.size(); i++) {
				if (roots.get(i).equals(fullPath)) {
					result = 1;
					break;
				}
			}
		} catch (SecurityException ignored) {
			result = 0;
		} catch (Exception ignored) {
			result = -2;
		} finally {
			FileUtils.closeQuietly((Connection) connection);
		}
		return result;
	}

	public static String getCacheDir() {
		ensureCacheDirs();
		return cacheDir;
	}

	private static void logError(String message) {
		AppLog.log(28, message);
	}

	/**
	 * Registers the singleton with StorageMonitor on first use. clear resets rootsLoaded, so the
	 * next call registers it again.
	 */
	private static synchronized void ensureRootsLoaded() {
		if (!rootsLoaded) {
			rootsLoaded = true;
			StorageMonitor.addListener(INSTANCE);
		}
	}

	/**
	 * Joins roots and stored sizes with '-'. For example, roots A and B with sizes 10 and 20 give
	 * A-10-B-20. It reads rootCache after getRoots has set it.
	 */
	private static String getMemoryConfiguration() {
		getRoots();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < rootCache.size(); i++) {
			if (i != 0)
				result.append('-');
			result.append(rootCache.get(i));
			result.append('-');
			result.append(rootFreeSpace[i]);
		}
		return result.toString();
	}

	/**
	 * Returns the fileconn.dir.private directory only when it exists as a directory.
	 */
	private static String getPrivateDir() {
		String dir = normalizeDir(System.getProperty("fileconn.dir.private"));
		if (dir == null || getDirStatus(dir) != 1)
			return null;
		return dir;
	}

	private static synchronized void ensureDbDir() {
		if (dbDir == null) {
			ensureRootsLoaded();
			String privateDir = getPrivateDir();
			// Called for its side effect, because isPrivateDirUsable reads the musicDir field.
			getMusicDir();
			if (!isPrivateDirUsable(privateDir))
				privateDir = null;
			dbDir = resolveSubdir(privateDir, "db/");
		}
	}

	private static synchronized void ensureCacheDirs() {
		// Only cacheDir is checked. Themes and promotions are resolved together with it, against
		// the same base, and never on their own.
		if (cacheDir == null) {
			ensureRootsLoaded();
			String privateDir = getPrivateDir();
			cacheDir = resolveSubdir(privateDir, "cache/");
			themesDir = resolveSubdir(privateDir, "themes/");
			promotionsDir = resolveSubdir(privateDir, "promotions/");
		}
	}

	/**
	 * On success the music root prefix is saved under storage.last.drive for findOldDrive. With no
	 * result a notice is logged, and null is kept until clear.
	 */
	private static synchronized void ensureMusicDir() {
		if (!musicResolved) {
			musicResolved = true;
			DriveSpec spec = new DriveSpec("fileconn.dir.music",
					"storage.last.drive", "storage.drive", musicFolders,
					defaultMusicPaths, true);
			musicDir = resolveDrive(spec);
			if (musicDir == null)
				AppLog.logNotice(28, "No music directory");
			else {
				AppConfig.getInstance().setValue("storage.last.drive",
						Url.getFileRootPrefix(musicDir));
				usedDirs.add(musicDir);
			}
		}
	}

	/**
	 * Drops the root cache before dispatching, so listeners that call getRoots see the new set.
	 * Type 0 is an added root and type 1 a removed one; other types only invalidate.
	 */
	public void onStorageChanged(int changeType, String root) {
		invalidate();
		String url = normalizeDir(root);
		switch (changeType) {
		case 0:
			fireRootAdded(url);
			break;
		case 1:
			boolean wasUsed = isRootInUse(url);
			fireRootRemoved(url, wasUsed);
			break;
		}
	}

	public void onEvent(int type, Flag skipTransientCheck, Object source,
			Object context) {
		// Only event 901 carrying AppConfig updates case sensitivity.
		if (type != 901)
			return;
		if (!(context instanceof AppConfig))
			return;
		setCaseSensitive(((AppConfig) context)
				.getBoolean("filename.casesensitive", false));
	}
}
