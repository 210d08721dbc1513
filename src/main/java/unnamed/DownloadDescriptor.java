/*
 * Holds the metadata of one download and works out where its files go on the device. The counted
 * constructor sizes three parallel arrays (urls, nextUrls, partSizes), which the add methods fill
 * in order. state, a value from 0 to 4, decides which fields isValid requires and how getLocalUrls
 * computes paths on its first call, drawing on cached objects, config and storage roots. The
 * computed paths are stored and the prepared flag set, so later calls reuse them.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public final class DownloadDescriptor extends CacheKey implements Serializable {

    private String drmType;
    private String serverUrl;
    /**
     * Parallel to nextUrls and partSizes; isValid requires all three to have the same length.
     */
    private String[] urls;
    private String[] nextUrls;
    private long[] partSizes;
    private String sourceUrl;
    private int minSize;
    private String licenseUrl;
    private String[] localUrls;
    private String url;
    private String localUrl2;
    private boolean protectedContent;
    private String displayName;
    private String filePath;
    private String mimeHint;
    private int index;
    private int rangeStart;
    private int rangeEnd;
    private long rightsTimestamp;
    private long timestamp;
    private String extraInfo;
    private int priority;
    private long size;
    private byte encryptionType;
    private byte cryptoMode;
    private boolean live;
    /**
     * urlCount, nextUrlCount and segmentCount are the next free slots in the three arrays.
     */
    private int urlCount;
    private int nextUrlCount;
    private int segmentCount;
    private int protocol;
    private int flags;
    private int[] offsets;
    /**
     * Only 0 to 4 pass setState; the value selects both the isValid rule and the getLocalUrls
     * path.
     */
    private int state;
    private boolean resumed;
    private int sequence;
    private String outputName;
    /**
     * Set by each preparation method once it has computed paths, so paths are computed at most
     * once; a preparation that throws leaves it false.
     */
    private boolean prepared;
    private long fileLength;
    private int mediaType;
    private int format;

    /**
     * Leaves the three arrays null, so isValid, getTotalSize and the add methods need the counted
     * constructor.
     */
    public DownloadDescriptor() {
        state = 0;
        timestamp = -1L;
        urlCount = 0;
        nextUrlCount = 0;
        segmentCount = 0;
        flags = 0;
        sequence = -1;
        format = 2;
        resumed = false;
        drmType = "omadrm1";
        protocol = -1;
        size = 0L;
    }

    public DownloadDescriptor(final int n) {
        state = 0;
        timestamp = -1L;
        urlCount = 0;
        nextUrlCount = 0;
        segmentCount = 0;
        flags = 0;
        sequence = -1;
        format = 2;
        resumed = false;
        drmType = "omadrm1";
        protocol = -1;
        size = 0L;
        // A count of zero or less is rejected before any array is made.
        if (n <= 0) {
            throw new IllegalArgumentException("download file count must be > 0");
        }
        urls = new String[n];
        nextUrls = new String[n];
        partSizes = new long[n];
    }

    /**
     * Used for state 0: takes a base path and an output name from buildDownloadPaths, then picks
     * the extension from drmType; an unknown drmType fails with 70001 before prepared is set.
     */
    private void resolveOutput() {
        final NativeMenuSource nativeMenuSource = (NativeMenuSource)MemoryCache.getCached(2);
        final String[] buildDownloadPaths = buildDownloadPaths(index, rangeStart, serverUrl, licenseUrl, url, nativeMenuSource);
        final String s = buildDownloadPaths[0];
        outputName = buildDownloadPaths[1];
        final String fileExtension = this.getFileExtension(drmType);
        if (fileExtension == null) {
            throw new ErrorCodeException(70001, "Unsupported download type");
        }
        localUrls = new String[] { Url.replaceExtension(s, fileExtension) };
        localUrl2 = localUrls[0];
        prepared = true;
    }

    private boolean hasEnoughData() {
        Theme order = null;
        try {
            // An IOException counts as no theme, which makes the result false.
            order = ThemeManager.getInstance().getTheme(sourceUrl);
        }
        catch (IOException ex) {
            MiscUtil.noop();
        }
        // True only when a theme exists for sourceUrl and its version reaches minSize. Example:
        // minSize 3 with version 2 gives false.
        return order != null && order.getVersion() >= minSize;
    }

    private void prepareThaiPa() {
        final String string = StorageRoots.getThemesDir() + MiscUtil.toSafeFileName(url);
        // Two paths from one base: the first ends in tha when drmType is thaipa and in thm
        // otherwise, and the second ends in ipa.
        localUrls = new String[] { Url.replaceExtension(string, "thaipa".equals(drmType) ? "tha" : "thm"), Url.replaceExtension(string, "ipa") };
        prepared = true;
    }

    /**
     * A missing ValueStore in the registry is reported the same way as an unknown drmType, as
     * error 70001.
     */
    private void prepareFromCache() {
        final ValueStore pathResolver = (ValueStore)MemoryCache.getCached(20);
        if (pathResolver == null) {
            throw new ErrorCodeException(70001, "Unsupported download type");
        }
        // A single path comes from the ValueStore lookup on url, index and drmType.
        localUrls = new String[] { pathResolver.lookup(url, index, drmType) };
        prepared = true;
    }

    private void prepareFromParts() {
        // The first part size is cast to int and used as an entry index into the EntryList cached
        // under 14, whose entry name is prefixed to the safe file name.
        final String s = ((EntryList)MemoryCache.getCached(14)).getEntryName((int)partSizes[0]) + MiscUtil.toSafeFileName(url);
        final String fileExtension = this.getFileExtension(drmType);
        if (fileExtension == null) {
            throw new ErrorCodeException(70001, "Unsupported download type");
        }
        localUrls = new String[] { Url.replaceExtension(s, fileExtension) };
        prepared = true;
    }

    public static String limitNameLength(final String s, final AppConfig appSettings) {
        // A positive max.album.artist.dir.name.length wins; otherwise the limit is 15 if
        // player.max.filename.length is positive, and unlimited if not. Example: neither key set
        // gives Integer.MAX_VALUE.
        int int1 = appSettings.getInt("max.album.artist.dir.name.length", -1);
        if (int1 <= 0) {
            if (appSettings.getInt("player.max.filename.length", -1) > 0) {
                int1 = 15;
            }
            else {
                int1 = Integer.MAX_VALUE;
            }
        }
        return MiscUtil.toFileName(s, int1, appSettings);
    }

    /**
     * Returns base path then output name. If nativeMenuSource has an item for n, both come from
     * that item. Otherwise the base path is the music directory, plus optional s and s2
     * sub-directories, plus the safe form of s3, and the output name is the temp name for n2.
     */
    public static String[] buildDownloadPaths(final int n, final int n2, final String s, final String s2, final String s3, final NativeMenuSource nativeMenuSource) {
        final String[] array = new String[2];
        final Icon item = nativeMenuSource.getItem(n);
        if (item != null) {
            final String name = item.getName();
            final String extension = item.getExtension();
            final int lastIndex = name.lastIndexOf(46);
            // A dot at position 0 (a name such as .mp3) or no dot at all returns null.
            if (lastIndex <= 0) {
                return null;
            }
            array[0] = name.substring(0, lastIndex);
            if (MiscUtil.isNotEmpty(extension)) {
                // The item's extension string, with its own extension stripped, becomes the output
                // name; when it is empty the temp name is used instead.
                array[1] = Url.replaceExtension(extension, "");
            }
            else {
                array[1] = buildTempName(n2);
            }
            StorageRoots.ensureDirectory(Url.getParentDir(array[0]), false);
            StorageRoots.ensureDirectory(Url.getParentDir(array[1]), false);
        }
        else {
            final AppConfig instance = AppConfig.getInstance();
            String s4;
            if (MiscUtil.isNotEmpty(s)) {
                s4 = limitNameLength(s, instance);
                if (s4.length() > 0) {
                    s4 += "/";
                }
            }
            else {
                s4 = "";
            }
            String s5;
            if (MiscUtil.isNotEmpty(s2)) {
                s5 = limitNameLength(s2, instance);
                if (s5.length() > 0) {
                    s5 += "/";
                }
            }
            else {
                s5 = "";
            }
            final String musicDir = StorageRoots.getMusicDir();
            // A missing or non-positive player.max.filename.length means no limit.
            int n3 = instance.getInt("player.max.filename.length", Integer.MAX_VALUE);
            if (n3 <= 0) {
                n3 = Integer.MAX_VALUE;
            }
            final String safeFileName = MiscUtil.toSafeFileName(s3);
            // n4 is the length left for sub-directories: the limit minus the music directory and
            // the file name with a four-character extension. Example: a limit of 100, a
            // 20-character music directory and a 15-character name.xxx leave 65.
            final int n4 = n3 - musicDir.length() - Url.replaceExtension(safeFileName, ".xxx").length();
            final StringBuffer sb = new StringBuffer(musicDir);
            // sub-directories are only added while the full path stays within the length limit
            if (s4.length() <= n4) {
                sb.append(s4);
                // s5 is added only after s4, and only when the two together still fit.
                if (s4.length() + s5.length() <= n4) {
                    sb.append(s5);
                }
            }
            StringBuffer sb2;
            // If the chosen directory cannot be ensured, the file goes straight into the music
            // directory.
            if (StorageRoots.ensureDirectory(sb.toString(), false)) {
                sb2 = sb;
            }
            else {
                sb2 = new StringBuffer(musicDir);
            }
            sb2.append(safeFileName);
            array[0] = sb2.toString();
            array[1] = buildTempName(n2);
        }
        return array;
    }

    /**
     * Returns a new array with each entry passed through decode with the TaskScheduler store; null
     * gives null, and the stored array itself is not returned.
     */
    private String[] sanitizeNames(final String[] array) {
        String[] array2;
        if (array == null) {
            array2 = null;
        }
        else {
            array2 = new String[array.length];
            final PropertyStore taskScheduler = TaskScheduler.getInstance();
            for (int i = 0; i < array.length; ++i) {
                array2[i] = this.decode(array[i], taskScheduler);
            }
        }
        return array2;
    }

    /**
     * Example: n of 7 gives the cache directory followed by a7.
     */
    public static String buildTempName(final int n) {
        return StorageRoots.getCacheDir() + "a" + n;
    }

    /**
     * Maps drmType to a file extension, or to null for an unknown type, which both callers turn
     * into error 70001.
     */
    private String getFileExtension(final String anObject) {
        String s = null;
        if ("omadrm1".equals(anObject)) {
            s = ".dcf";
            // With player.dcf.rename3gp on, omadrm1 uses player.dcf.fileextension, or .3gp when
            // that is empty, and omadrm2 and omadrm21 switch to .3gp.
            if (AppConfig.getInstance().getBoolean("player.dcf.rename3gp", false)) {
                s = AppConfig.getInstance().getString("player.dcf.fileextension");
                if (!MiscUtil.isNotEmpty(s)) {
                    s = ".3gp";
                }
            }
        }
        else if ("omadrm2".equals(anObject) || "omadrm21".equals(anObject)) {
            s = ".odf";
            if (AppConfig.getInstance().getBoolean("player.dcf.rename3gp", false)) {
                s = ".3gp";
            }
        }
        else if ("mp3".equals(anObject)) {
            s = ".mp3";
        }
        else if ("plain3gp".equals(anObject)) {
            s = ".3gp";
        }
        else if ("3gp".equals(anObject)) {
            s = ".3gp";
        }
        else if ("mp4".equals(anObject)) {
            s = ".mp4";
        }
        else if ("aac".equals(anObject)) {
            s = ".aac";
        }
        else if ("m4a".equals(anObject)) {
            s = ".m4a";
        }
        else if ("wma".equals(anObject) || "wmadrm".equals(anObject)) {
            s = ".wma";
        }
        return s;
    }

    public String getLocalUrl() {
        // Only resolveOutput sets localUrl2 and outputName, so after a preparation for another
        // state these stay null.
        if (!prepared) {
            this.resolveOutput();
        }
        return localUrl2;
    }

    public String getOutputName() {
        if (!prepared) {
            this.resolveOutput();
        }
        return outputName;
    }

    public long getSize() {
        return size;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public int getProtocol() {
        return protocol;
    }

    @Override
    public int computeHash(final int n) {
        // Hash key 2 is the index; other keys use the base class.
        switch (n) {
            default: {
                return super.computeHash(n);
            }
            case 2: {
                return this.getIndex();
            }
        }
    }

    public String getDrmType() {
        return drmType;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isOmaDrm() {
        return "omadrm1".equals(drmType) || "omadrm2".equals(drmType) || "omadrm21".equals(drmType);
    }

    public boolean isWmaDrm() {
        return "wmadrm".equals(drmType);
    }

    public boolean isProtectedContent() {
        return protectedContent;
    }

    public boolean isAvailable() {
        // True unless state is 3 and the theme for sourceUrl already reaches minSize.
        return state != 3 || !this.hasEnoughData();
    }

    public boolean isUsable() {
        // Same rule as isAvailable.
        return state != 3 || !this.hasEnoughData();
    }

    public boolean isComplete() {
        // The state 0 rule in isValid: every listed field must be set, with -1 counting as unset
        // for the ints.
        return this.getServerUrl() != null && this.getKey() != null && this.getIndex() != -1 && this.getRangeStart() != -1 && this.getLicenseUrl() != null && this.getSafeDisplayName() != null && this.getRangeEnd() != -1 && this.getExtraInfo() != null;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getMinSize() {
        return minSize;
    }

    public boolean hasSource() {
        return this.getSourceUrl() != null && this.getMinSize() >= 0;
    }

    public int getTrackIndex() {
        return index;
    }

    public boolean hasTrackIndex() {
        return this.getTrackIndex() >= 0;
    }

    public int getCurrentIndex() {
        return index;
    }

    public boolean isConfigured() {
        return this.getServerUrl() != null && this.getKey() != null && this.getIndex() != -1;
    }

    public boolean hasFilePath() {
        return MiscUtil.isNotEmpty(filePath);
    }

    public int getState() {
        return state;
    }

    public void setEncryptionType(final byte encryptionType) {
        this.encryptionType = encryptionType;
    }

    public void setState(final int state) {
        // Values outside 0 to 4 throw, which keeps state within the cases isValid and getLocalUrls
        // handle.
        if (state < 0 || state > 4) {
            throw new IllegalArgumentException();
        }
        this.state = state;
    }

    public void setFlagsAndOffsets(final int protocol, final int[] offsets) {
        this.protocol = protocol;
        this.offsets = offsets;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLive(final boolean live) {
        this.live = live;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setProtected(final boolean protectedContent) {
        this.protectedContent = protectedContent;
    }

    public void setCryptoMode(final byte n) {
        cryptoMode = n;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public void addPartSize(final long n) {
        // Fills the next slot; more calls than the constructor count throw
        // ArrayIndexOutOfBoundsException, as addUrl and addNextUrl also do.
        partSizes[segmentCount++] = n;
    }

    public void addUrl(final String s) {
        // Null is rejected before the counter moves, so a failed call leaves no gap.
        if (s == null) {
            throw new IllegalArgumentException();
        }
        urls[urlCount++] = s;
    }

    public void setRightsTimestamp(final long rightsTimestamp) {
        this.rightsTimestamp = rightsTimestamp;
    }

    public void addNextUrl(final String s) {
        if (s == null) {
            throw new IllegalArgumentException("null next url");
        }
        nextUrls[nextUrlCount++] = s;
    }

    public String[] getUrls() {
        // Returns decoded copies rather than the stored array.
        return this.sanitizeNames(urls);
    }

    public void setFileLength(final long fileLength) {
        this.fileLength = fileLength;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String[] getNextUrls() {
        return this.sanitizeNames(nextUrls);
    }

    public long getTotalSize() {
        // Sums all part sizes, including unfilled slots, which hold 0.
        long n = 0L;
        for (int i = 0; i < partSizes.length; ++i) {
            n += partSizes[i];
        }
        return n;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String[] getLocalUrls() {
        if (!prepared) {
            // State 1 has no case, so localUrls stays as it is and prepared stays false.
            switch (state) {
                case 0: {
                    this.resolveOutput();
                    break;
                }
                case 4: {
                    this.prepareFromCache();
                    break;
                }
                case 3: {
                    this.prepareThaiPa();
                    break;
                }
                case 2: {
                    this.prepareFromParts();
                    break;
                }
            }
        }
        return localUrls;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public void setLicenseUrl(final String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public boolean isValid() {
        boolean b = false;
        // All three arrays must have the same length and url must be set before the state rule
        // applies; state 1 needs nothing more.
        if (nextUrls.length == urls.length && partSizes.length == urls.length && url != null) {
            switch (state) {
                case 0: {
                    b = this.isComplete();
                    break;
                }
                case 1: {
                    b = true;
                    break;
                }
                case 2: {
                    b = this.isConfigured();
                    break;
                }
                case 3: {
                    b = this.hasSource();
                    break;
                }
                case 4: {
                    b = this.hasTrackIndex();
                    break;
                }
            }
        }
        return b;
    }

    public void setExtraInfo(final String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRangeEnd(final int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void setRangeStart(final int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public boolean isSkipped() {
        return false;
    }

    public void setDrmType(final String drmType) {
        this.drmType = drmType;
    }

    public void setMediaType(final int mediaType) {
        this.mediaType = mediaType;
    }

    public int getFlags() {
        return flags;
    }

    public void setSourceUrl(final String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setMinSize(final int minSize) {
        this.minSize = minSize;
    }

    public void setMimeHint(final String mimeHint) {
        this.mimeHint = mimeHint;
    }

    public int getPriority() {
        return priority;
    }

    public void setActiveIndex(final int index) {
        // setIndex, setActiveIndex and setSelectedIndex all write the field read by getIndex,
        // getTrackIndex and getCurrentIndex.
        this.index = index;
    }

    public void setSelectedIndex(final int index) {
        this.index = index;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIndex() {
        return index;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSafeDisplayName() {
        // Decoded on each call from the stored raw name.
        return this.decode(displayName, TaskScheduler.getInstance());
    }

    public byte getEncryptionType() {
        return encryptionType;
    }

    public byte getCryptoMode() {
        return cryptoMode;
    }

    public int getMediaType() {
        return mediaType;
    }
}
