/*
 * Static logging entry points that accept a module ID and a message, with two package-visible
 * tables of the same length and order mapping each module ID to a display name and a short
 * upper-case tag. Every logging method has an empty body, so messages and exceptions passed in are
 * dropped. getLogLevel reports Integer.MAX_VALUE for every module, and isLoggable compares a
 * requested level against that threshold.
 */
package unnamed;

public final class AppLog
{
    // index by module ID
    static final String[] moduleNames = {
        "Debug",
        "Comm",
        "Model",
        "Player",
        "UI",
        "Parser",
        "Node Notifications",
        "Cache",
        "Mock Player",
        "Node Cache Monitor",
        "Database",
        "Metadata Parser",
        "File Browser",
        "File",
        "Browser",
        "Radea",
        "ISO Chunker",
        "Media Controller",
        "Chunk Player",
        "Local File",
        "Player Memory",
        "App Config",
        "App Controller",
        "Record Store",
        "License Manager",
        "Player Data",
        "Reporting",
        "Syncing",
        "Storage Util",
        "Media Library",
        "Promotions",
        "Native Device",
        "LastFm",
        "EventManager",
        "Channel Manager",
        "CSS Parser",
        "App Lifecycle",
        "SocialIntegration",
        "Authentication"
    };

    // index by module ID
    static final String[] moduleIds = {
        "DEBUG",
        "COMM",
        "MODEL",
        "PLAYER",
        "UI",
        "PARSER",
        "NODENOTIFY",
        "CACHE",
        "MOCKPLAY",
        "NODEMONITOR",
        "DB",
        "METAPARSER",
        "FS",
        "RAND_ACC_FILE",
        "BROWSER",
        "RADEA",
        "ISO_CHUNKER",
        "MEDIA_CONTROLLER",
        "CHUNK_PLAYER",
        "LOCAL_FILE",
        "PLAYER_MEM",
        "APP_CONFIG",
        "APP_CNTRL",
        "RECORD_STORE",
        "LICENSE_MGR",
        "PLAYER_DATA",
        "REPORTING",
        "SYNCING",
        "STORAGE",
        "MEDIALIB",
        "PROMO",
        "NATIVE",
        "LASTFM",
        "EVENT",
        "CHANNEL",
        "CSS",
        "APPLIFE",
        "SOCIAL",
        "AUTH"
    };

    /**
     * Level display names indexed by level number, from Verbose at 0 to Suppress at 5; levelChars
     * must keep the same order.
     */
    private static final String[] levelNames = {
        "Verbose",
        "Debug",
        "Notice",
        "Warning",
        "Error",
        "Suppress"
    };

    /**
     * One-letter tag per level, at the same index as its name in levelNames.
     */
    private static final char[] levelChars = {
        'V',
        'D',
        'N',
        'W',
        'E',
        'S'
    };

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private AppLog()
    {
    }

    public static int getLogLevel(int i)
    {
        // The module ID is ignored, so every module gets the same threshold.
        return Integer.MAX_VALUE;
    }

    /**
     * Empty body: the message is discarded whatever the module ID.
     */
    public static void log(int i, String s)
    {
    }

    public static void logException(int i, String s, Throwable throwable)
    {
    }

    public static boolean isLoggable(int i, int i1)
    {
        // True only when i1 equals Integer.MAX_VALUE; for example, the Error level 4 gives
        // MAX_VALUE <= 4, which is false.
        return getLogLevel(i) <= i1;
    }

    public static void logDebug(int i, final String msg)
    {
    }

    public static void logNotice(final int logID, final String msg)
    {
    }

    public static void logWarning(int logID, final String msg)
    {
    }


}
